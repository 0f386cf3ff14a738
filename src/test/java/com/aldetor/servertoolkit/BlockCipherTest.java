/*
 * Checks that one BlockCipher object, though built for SEED in CBC mode, picks its algorithm from
 * the key length. A 32-byte key gives AES/CBC/PKCS5 output that the JDK decrypts. A 16-byte key
 * gives SEED output that minevo's SeedCipher decrypts. The same instance is re-initialised between
 * these steps, so init must fully replace the key, IV and direction.
 */
package com.aldetor.servertoolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import com.minevo.security.SeedCipher;
import com.normerio.hsjpki.common.util.HsjpkiProvider;

class BlockCipherTest {

    /**
     * Sixteen ASCII bytes, one block for both AES and SEED, shared by every init in the test.
     */
    private static final byte[] IV = "abcdefghijklmnop".getBytes(StandardCharsets.US_ASCII);

    @Test
    void thirtyTwoByteKeySelectsAesOtherwiseSeed() throws Exception {
        HsjpkiProvider.initMobile();
        byte[] plain = "\ud55c\uae00 abc".getBytes(StandardCharsets.UTF_8);
        byte[] key32 = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
        // The algorithm asked for here is SEED, yet the next init with a 32-byte key must yield
        // AES, as the JDK check below proves.
        BlockCipher bc = new BlockCipher(BlockCipher.algorithmSeed, BlockCipher.modeCbc);

        bc.init(BlockCipher.encryptMode, key32, IV);
        byte[] aes = bc.doFinal(plain);
        Cipher jce = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jce.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key32, "AES"), new IvParameterSpec(IV));
        assertArrayEquals(plain, jce.doFinal(aes));
        // Re-initialising the same object for decryption must drop the encrypt state of the
        // previous call.
        bc.init(BlockCipher.decryptMode, key32, IV);
        assertArrayEquals(plain, bc.doFinal(aes));

        // a 16-byte key takes the SEED path that minevo's SeedCipher also takes
        byte[] key16 = "1234567890123456".getBytes(StandardCharsets.US_ASCII);
        // Same BlockCipher instance: the shorter key must switch it back to SEED with no new
        // constructor.
        bc.init(BlockCipher.encryptMode, key16, IV);
        byte[] seed = bc.doFinal(plain);
        SeedCipher sc = new SeedCipher(SeedCipher.ALGORITHM, SeedCipher.MODE);
        sc.setOperation(SeedCipher.DECRYPT_MODE, key16, IV);
        assertArrayEquals(plain, sc.process(seed));

        // Flips the low bit of the first key byte after the ciphertext was made, so the decrypt
        // below uses a key that differs from the encrypting one.
        key16[0] ^= 1;
        sc.setOperation(SeedCipher.DECRYPT_MODE, key16, IV);
        // A wrong key must raise an exception rather than return bytes.
        assertThrows(Exception.class, () -> sc.process(seed));
    }
}
