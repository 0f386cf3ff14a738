/*
 * Checks that RSACipher, loaded from an encrypted private-key file and its password, decrypts what
 * the JDK encrypted with RSA/PKCS#1 v1.5 to the public key of the matching test certificate. A
 * wrong password must fail already at init.
 */
package com.aldetor.servertoolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.testpki.TestPki;

class RSACipherTest {

    @Test
    void decryptsWhatTheJdkEncryptedToTheCertificate() throws Exception {
        java.security.cert.Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(TestPki.userCert()));
        // PKCS#1 v1.5 padding, which RSACipher.doFinal must undo.
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        byte[] secret = "\ud55c\uae00 session key".getBytes(StandardCharsets.UTF_8);
        // The key file holds the encrypted form of the user key that matches the certificate's
        // public key.
        String keyPath = TestPki.file("rsa-cipher.key", TestPki.userKeyEnc()).toString();

        RSACipher rsa = new RSACipher();
        rsa.init(keyPath, TestPki.PASSWORD);
        assertArrayEquals(secret, rsa.doFinal(jdk.doFinal(secret)));
        // A wrong password must throw at init, before any decrypt is tried.
        assertThrows(Exception.class, () -> new RSACipher().init(keyPath, "wrong-password"));
    }
}
