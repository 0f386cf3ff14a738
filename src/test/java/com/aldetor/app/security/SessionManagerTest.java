/*
 * Checks that initServerCert wraps the session key and the IV in two separate RSA blocks under the
 * certificate's key, and that the session cipher matches CryptoUtility's.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.testpki.TestPki;

class SessionManagerTest {

    @Test
    void initServerCertWrapsKeyAndIvSeparately() throws Exception {
        SessionManager sm = SessionManager.getInstance();
        sm.initServerCert(StringUtility.bin2str(TestPki.userCert()));
        Cipher2 rsa = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
        rsa.init(2, TestPki.userPrivateKey());
        byte[] key = rsa.doFinal(StringUtility.str2bin(sm.getEncSessionKey()));
        byte[] iv = rsa.doFinal(StringUtility.str2bin(sm.getEncSessionIV()));

        byte[] plain = "\ud55c\uae00 session".getBytes(StandardCharsets.UTF_8);
        byte[] enc = sm.encrypt(plain);
        // Decrypting with CryptoUtility and the unwrapped key and IV shows that the manager
        // encrypts the same way.
        assertArrayEquals(plain, new CryptoUtility().simpleDecByte(enc, key, iv));
        assertArrayEquals(plain, sm.decrypt(enc));
        // A short string that is not a whole certificate is refused with a CryptoException.
        assertThrows(CryptoException.class, () -> sm.initServerCert("3082"));
    }
}
