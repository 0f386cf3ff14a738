/*
 * Checks that Cipher2 from the hsjpki provider does an RSA round trip with a 1024-bit key pair,
 * and that an unknown algorithm and an unknown provider each raise their own exception type.
 */
package com.normerio.hsjpki.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;

class Cipher2Test {

    @BeforeAll
    static void install() {
        HsjpkiProvider.initMobile();
    }

    @Test
    void rsaRoundTripThroughProvider() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
        // 1024 bits, which fixes the ciphertext length checked below.
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // This tree's names: getPublic() returns the private key (PrivateKey2), getPrivate() the public key (SecretKey).
        PrivateKey2 privateKey = pair.getPublic();
        SecretKey publicKey = pair.getPrivate();
        byte[] input = "hsjpki round trip".getBytes("UTF-8");

        Cipher2 enc = Cipher2.getInstance("RSA/1/PKCS1Padding", "hsjpki");
        // Mode 1 encrypts, here with the key that getPublic() returns.
        enc.init(1, privateKey);
        byte[] encrypted = enc.doFinal(input);
        // 1024 bits / 8 = 128 bytes, one modulus-sized block for a short input.
        assertEquals(128, encrypted.length);

        Cipher2 dec = Cipher2.getInstance("RSA/1/PKCS1Padding", "hsjpki");
        // Mode 2 decrypts with the other half of the pair.
        dec.init(2, publicKey);
        assertArrayEquals(input, dec.doFinal(encrypted));
    }

    @Test
    void unknownAlgorithmOrProviderIsRefused() {
        // An unknown algorithm gives CryptoException3.
        assertThrows(CryptoException3.class, () -> Cipher2.getInstance("NOSUCH/1/PKCS1Padding", "hsjpki"));
        // An unknown provider gives CryptoException2, a different type from the unknown-algorithm
        // case.
        assertThrows(CryptoException2.class, () -> Cipher2.getInstance("RSA/1/PKCS1Padding", "nosuchprovider"));
    }
}
