/*
 * Checks UtilCipher's SEED in CBC mode with PKCS5 padding against BouncyCastle's output for the
 * same key and IV, and that a 15-byte key is refused.
 */
package com.normerio.hsjpki.process;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.CryptoParameterException;

class UtilCipherTest {

    /**
     * Each is 16 ASCII bytes: a 128-bit SEED key and an IV of one 16-byte block.
     */
    private static final byte[] KEY = "1234567890123456".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "6543210987654321".getBytes(StandardCharsets.US_ASCII);

    @BeforeAll
    static void provider() {
        HsjpkiProvider.initMobile();
    }

    @Test
    void seedCbcPkcs5EncryptsAsBouncyCastleAndDecryptsBack() throws Exception {
        // doFinal returns the BouncyCastle cipher to its initial IV, so one instance serves every
        // length in the loop.
        Cipher bc = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "SEED"), new IvParameterSpec(IV));
        UtilCipher c = new UtilCipher();
        c.setInfo(UtilCipher.SEED, UtilCipher.CBC, UtilCipher.PKCS5_PADDING, KEY, IV);
        // 0 bytes encrypt to one 16-byte padding block, 6 pad to 16, 16 gain a whole block (32
        // out) and 33 pad to 48.
        for (int len : new int[] {0, 6, 16, 33}) {
            byte[] plain = new byte[len];
            for (int i = 0; i < len; i++) plain[i] = (byte) ('a' + i);
            byte[] enc = c.encryptByte2Byte(plain);
            assertArrayEquals(bc.doFinal(plain), enc, "length " + len);
            assertArrayEquals(plain, c.decryptByte2Byte(enc), "length " + len);
        }
    }

    @Test
    void wrongKeyLengthIsRefused() throws Exception {
        UtilCipher c = new UtilCipher();
        // setInfo accepts the 15-byte key; the refusal comes only with the first encryption.
        c.setInfo(UtilCipher.SEED, UtilCipher.CBC, UtilCipher.PKCS5_PADDING, new byte[15], IV);
        assertThrows(CryptoParameterException.class, () -> c.encryptByte2Byte(new byte[4]));
    }
}
