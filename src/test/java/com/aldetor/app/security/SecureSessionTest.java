/*
 * Tests SecureSession's symmetric and key-wrapping forms: a 32-byte key string splits into a
 * 16-byte key and a 16-byte IV, the string methods encode text as EUC-KR, and generateEx wraps a
 * fresh session key and IV with a certificate's RSA key.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.testpki.TestPki;

class SecureSessionTest {

    private static final byte[] KEY32 = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);

    @Test
    void simpleStringFormsUseKeyThenIvAndEucKr() throws Exception {
        SecureSession s = SecureSession.getInstance();
        String text = "\ud55c\uae001234\ud55c\uae001234$%^:abcdef";
        // Bytes 0 to 15 of KEY32 are the key and bytes 16 to 31 the IV, the split the string
        // methods are checked against below.
        byte[] key = Arrays.copyOf(KEY32, 16), iv = Arrays.copyOfRange(KEY32, 16, 32);

        String b64 = s.simpleEncipherExString(text, KEY32);
        assertEquals(text, s.simpleDecipherExString(b64, KEY32));
        byte[] enc = Base64.getDecoder().decode(b64);
        assertArrayEquals(text.getBytes("EUC-KR"), s.decipherEx(SecureSession.MODE_0, key, iv, enc));
        // MODE_2 encryption of the EUC-KR bytes must give exactly the ciphertext of the string
        // form, which MODE_0 decryption accepts.
        assertArrayEquals(enc, s.encipherEx(SecureSession.MODE_2, key, iv, text.getBytes("EUC-KR")));

        byte[] wrong = KEY32.clone();
        // Flipping the lowest bit of the first byte changes only the key half and leaves the IV as
        // it was.
        wrong[0] ^= 1;
        assertThrows(CryptoException.class, () -> s.simpleDecipherExString(b64, wrong));
        assertEquals(1005, assertThrows(CryptoException.class,
                () -> s.decipherEx(SecureSession.MODE_1, Arrays.copyOf(wrong, 16), iv, enc)).getErrorCode());
        // MODE_7 on encryption fails with error code 1 rather than returning data.
        assertEquals(1, assertThrows(CryptoException.class,
                () -> s.encipherEx(SecureSession.MODE_7, key, iv, enc)).getErrorCode());
    }

    @Test
    void generateExWrapsSessionKeyAndIvForTheCertificate() throws Exception {
        SecureSession s = SecureSession.getInstance();
        String wrapped = s.generateEx(SecureSession.MODE_0,
                "-----BEGIN CERTIFICATE-----|" + Base64.getEncoder().encodeToString(TestPki.userCert()) + "|-----END CERTIFICATE-----");
        assertEquals(wrapped, s.getKeyIV());
        Cipher2 rsa = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
        rsa.init(2, TestPki.userPrivateKey());
        // Unwrapping with the certificate owner's private key must give 32 bytes, the session key
        // followed by its IV.
        byte[] keyIv = rsa.doFinal(Base64.getDecoder().decode(wrapped));
        assertEquals(32, keyIv.length);

        byte[] enc = s.encipherEx(SecureSession.MODE_0, "\ud55c\uae00".getBytes("EUC-KR"));
        assertArrayEquals("\ud55c\uae00".getBytes("EUC-KR"),
                s.decipherEx(SecureSession.MODE_0, Arrays.copyOf(keyIv, 16), Arrays.copyOfRange(keyIv, 16, 32), enc));
        // The two-argument decipherEx uses the session state set by generateEx and gives the same
        // plaintext as the explicit key and IV.
        assertArrayEquals("\ud55c\uae00".getBytes("EUC-KR"), s.decipherEx(SecureSession.MODE_0, enc));
        assertThrows(CryptoException.class, () -> s.generateEx(SecureSession.MODE_0, "|bm90IGEgY2VydA==|"));
    }

    @Test
    void generateExTakesABareBase64Certificate() throws Exception {
        SecureSession s = SecureSession.getInstance();
        String wrapped = s.generateEx(SecureSession.MODE_0, Base64.getEncoder().encodeToString(TestPki.userCert()));
        Cipher2 rsa = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
        rsa.init(2, TestPki.userPrivateKey());
        assertEquals(32, rsa.doFinal(Base64.getDecoder().decode(wrapped)).length);
    }
}
