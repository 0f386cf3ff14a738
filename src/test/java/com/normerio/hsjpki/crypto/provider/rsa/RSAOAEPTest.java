/*
 * Checks that an RSA-OAEP Cipher2 from the hsjpki provider encrypts a five-byte message with the
 * test user's public key and decrypts it back with the matching private key, using separate cipher
 * objects.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.testpki.TestPki;

class RSAOAEPTest {

    @Test
    void shortMessageDecryptsBack() throws Exception {
        HsjpkiProvider.initMobile();
        byte[] plain = "short".getBytes(StandardCharsets.US_ASCII);

        // A new object for each direction, so no state carries over from encryption.
        Cipher2 enc = Cipher2.getInstance("RSA-OAEP", "hsjpki");
        enc.init(Cipher2.ENCRYPT_MODE, TestPki.userPublicKey());
        byte[] encrypted = enc.doFinal(plain);

        Cipher2 dec = Cipher2.getInstance("RSA-OAEP", "hsjpki");
        dec.init(Cipher2.DECRYPT_MODE, TestPki.userPrivateKey());
        assertArrayEquals(plain, dec.doFinal(encrypted));
    }
}
