/*
 * Checks the provider's SEED cipher through Cipher2 in ECB, CBC with PKCS5 padding, and CFB8. It
 * uses fixed vectors, the IV chaining of CBC, agreement with Bouncy Castle for CFB8, and a refused
 * 8-byte key. One Cipher2 object is re-initialised for decryption in each test.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;

class SEEDTest {

    private static final HexFormat HEX = HexFormat.of();

    @BeforeAll
    static void provider() {
        HsjpkiProvider.initMobile();
    }

    @Test
    void ecbBlocksMatchRfc4269() throws Exception {
        Cipher2 c = Cipher2.getInstance("SEED/ECB/NoPadding", "hsjpki");
        // Encrypt direction with one key. The same object is then re-initialised below with
        // another key and direction.
        c.init(Cipher2.ENCRYPT_MODE, new RawSecretKey(new byte[16], "RAW"));
        assertEquals("5ebac6e0054e166819aff1cc6d346cdb",
                HEX.formatHex(c.doFinal(HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a"))));
        // Decrypt direction, so the expected hex is the plaintext of the given ciphertext block
        // under this key.
        c.init(Cipher2.DECRYPT_MODE, new RawSecretKey(HEX.parseHex("476c4c2e06f424792b42e30c398b6abc"), "RAW"));
        assertEquals("83a2f8a288641fb9a4e9a5cc2f131c7d",
                HEX.formatHex(c.doFinal(HEX.parseHex("ee54d13ebcae706d226bc3142cd40d4a"))));
    }

    @Test
    void cbcWithPkcs5PaddingChainsTheIvAndRoundTrips() throws Exception {
        // as UtilCipher uses it: CBC block 1 = E(P1 ^ IV); with P1 = IV that is E(0), the RFC 4269 vector
        RawSecretKey key = new RawSecretKey(HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a"), "RAW");
        byte[] iv = "1234567890123456".getBytes(StandardCharsets.US_ASCII);
        // 27 bytes: PKCS5 adds 5 to reach 32, two blocks, matching the length asserted below.
        byte[] plain = "1234567890123456 and a tail".getBytes(StandardCharsets.US_ASCII);
        Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding", "hsjpki");
        c.init(Cipher2.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] enc = c.doFinal(plain);
        assertEquals(32, enc.length);
        assertEquals("c11f22f20140505084483597e4370f43", HEX.formatHex(Arrays.copyOf(enc, 16)));
        c.init(Cipher2.DECRYPT_MODE, key, new IvParameterSpec(iv));
        assertArrayEquals(plain, c.doFinal(enc));
    }

    @Test
    void cfb8RunsByteSegmentsAsBouncyCastleAndDecryptsBack() throws Exception {
        byte[] key = HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a");
        byte[] iv = "1234567890123456".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "thirty-two bytes of plain text..".getBytes(StandardCharsets.US_ASCII);
        // Bouncy Castle serves as the reference for CFB8, with one byte fed back per step.
        javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance("SEED/CFB8/NoPadding", new BouncyCastleProvider());
        bc.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new javax.crypto.spec.IvParameterSpec(iv));
        Cipher2 c = Cipher2.getInstance("SEED/CFB8/NoPadding", "hsjpki");
        c.init(Cipher2.ENCRYPT_MODE, new RawSecretKey(key, "RAW"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(plain);
        // CFB8 with no padding keeps the 32-byte length and must match the reference byte for
        // byte.
        assertArrayEquals(bc.doFinal(plain), enc);
        c.init(Cipher2.DECRYPT_MODE, new RawSecretKey(key, "RAW"), new IvParameterSpec(iv));
        assertArrayEquals(plain, c.doFinal(enc));
    }

    @Test
    void keyOfWrongLengthIsRefused() throws Exception {
        Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding", "hsjpki");
        // SEED needs a 16-byte key, so an 8-byte key must fail at init with
        // CryptoParameterException.
        assertThrows(CryptoParameterException.class, () -> c.init(Cipher2.ENCRYPT_MODE,
                new RawSecretKey(new byte[8], "RAW"), new IvParameterSpec(new byte[16])));
    }
}
