/*
 * Tests SessionManager.initData against a local key server that holds a certificate, its private
 * key and the key string 11223344: a matching string yields a working session, and any other
 * string a CryptoException.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.testpki.TestPki;

import stubs.session.SessionKeyServer;

class SessionKeyExchangeTest {

    @Test
    void initDataAgreesSessionKeyAndRefusesAnotherKeyString() throws Exception {
        SessionKeyServer server = SessionKeyServer.start(0, TestPki.userCert(), TestPki.userPrivateKey(), "11223344");
        try {
            SessionManager sm = SessionManager.getInstance();
            sm.initData("127.0.0.1", server.getPort(), "11223344");
            byte[] plain = "session data".getBytes();
            // Encrypting and then decrypting through the same manager returns the input only if
            // the agreed session key is in place.
            assertArrayEquals(plain, sm.decrypt(sm.encrypt(plain)));

            // The server answers with its own key string; the client's comparison refuses it.
            CryptoException e = assertThrows(CryptoException.class, () -> sm.initData("127.0.0.1", server.getPort(), "99999999"));
            assertEquals(1, e.getErrorCode());
            assertTrue(e.getMessage().contains("\uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4"), e.getMessage());
        } finally {
            server.stop();
        }
    }
}
