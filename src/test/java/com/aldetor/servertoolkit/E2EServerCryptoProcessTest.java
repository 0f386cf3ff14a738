/*
 * Runs the end-to-end channel between the client FilterE2ECrypto and E2EServerCryptoProcess over a
 * server RSA key loaded once for the class. The first client message carries CID, KEY and DATA
 * parts. The server opens it, learns the client ID and answers with the session key. Later
 * messages carry only CID and DATA and still open at fresh server objects, so the session keys
 * live in shared state, KeyExpiryTask.keyTable, that the lifecycle service prunes by age.
 */
package com.aldetor.servertoolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.aldetor.app.security.StringUtility;
import com.minevo.androidtoolkit.FilterE2ECrypto;
import com.normerio.hsjpki.process.KeyExpiryTask;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.testpki.TestPki;

class E2EServerCryptoProcessTest {

    @BeforeAll
    static void server() throws Exception {
        // Writes the encrypted test private key to a file and loads it with the test password.
        // This must run before any server object decrypts, so it sits in BeforeAll.
        E2EServerRSAKey.initKey(TestPki.file("e2e-server.key", TestPki.userKeyEnc()).toString(), TestPki.PASSWORD);
        // Starts the background expiry service. The third test calls run() directly and expects
        // 600 to act as the key lifetime in seconds.
        new E2EServerKeyLifeCycleService().startService(600, 1000, 600);
    }

    @Test
    void clientMessageOpensAtServerAndReplyOpensAtClient() throws Exception {
        FilterE2ECrypto client = FilterE2ECrypto.getInstance();
        // The client is a singleton, so this init also sets up the session that the other
        // FilterE2ECrypto class uses further down.
        client.init(StringUtility.bin2str(TestPki.userCert()), true);
        String first = client.stringEncData("\ud55c\uae00 hello");
        // CID is 30 lowercase hex characters, followed by a hex-encoded KEY part and a hex-encoded
        // DATA part.
        assertTrue(first.matches("CID:[0-9a-f]{30}#KEY:[0-9a-f]+#DATA:[0-9a-f]+"), first);

        E2EServerCryptoProcess server = new E2EServerCryptoProcess();
        // The server takes the message URL-encoded with its charset name, as a form field would
        // carry it.
        String plain = server.decryptData(URLEncoder.encode(first, "UTF-8"), "UTF-8");
        assertEquals("\ud55c\uae00 hello", URLDecoder.decode(plain, "UTF-8"));
        // substring(4, 34) skips the four characters of "CID:" and takes the next 30, the client
        // ID the server must report.
        assertEquals(first.substring(4, 34), server.getClientID());
        // The server reply is encrypted with the session key it just took from the KEY part, and
        // the client must open it.
        assertEquals("\uc751\ub2f5 ok", client.stringDecData(server.encryptData("\uc751\ub2f5 ok", "UTF-8")));

        // later messages carry no KEY; the other client classes share the same session
        String second = com.aldetor.app.security.FilterE2ECrypto.getInstance().stringEncData("second");
        assertFalse(second.contains("KEY:"));
        // A new server object, given the message without URL encoding, still finds the session by
        // CID alone.
        assertEquals("second", new E2EServerCryptoProcess().decryptData(second, "UTF-8"));

        E2EServerCryptoProcess other = new E2EServerCryptoProcess();
        // An unknown CID gives null, not an exception, and the reason is left in getErrorCode().
        assertNull(other.decryptData("CID:0011223344#DATA:00112233445566778899aabbccddeeff", "UTF-8"));
        assertEquals(1, other.getErrorCode());
        // A certificate hex string of two bytes must make init fail.
        assertThrows(Exception.class, () -> client.init("3082", true));
    }

    @Test
    void restoredKeyEncryptsTheReply() throws Exception {
        FilterE2ECrypto client = FilterE2ECrypto.getInstance();
        client.init(StringUtility.bin2str(TestPki.userCert()), true);
        E2EServerCryptoProcess server = new E2EServerCryptoProcess();
        server.decryptData(URLEncoder.encode(client.stringEncData("hello"), "UTF-8"), "UTF-8");

        E2EServerCryptoProcess restored = new E2EServerCryptoProcess();
        // Only the key bytes pass to the new object. Its reply must still open at the client, so
        // encryptData needs nothing else from the first decrypt.
        restored.setCurrentKeyByte(server.getCurrentKeyByte());
        assertEquals("reply", client.stringDecData(restored.encryptData("reply", "UTF-8")));
    }

    @Test
    void keysExpireAfterTheirLifetimeInSeconds() {
        E2EServerCryptoProcess server = new E2EServerCryptoProcess();
        // Entry ages against the lifetime of 600 s: 5 000 ms is 5 s, well inside it.
        server.putKeySet("young", keySet(System.currentTimeMillis() - 5000, "young"));
        // 601 000 ms is 601 s, one second past the lifetime, so the single run() below must remove
        // this entry.
        server.putKeySet("old", keySet(System.currentTimeMillis() - 601000, "old"));
        new E2EServerKeyLifeCycleService().run();
        assertTrue(KeyExpiryTask.keyTable.containsKey("young"));
        assertFalse(KeyExpiryTask.keyTable.containsKey("old"));
    }

    /**
     * Builds a key-table entry in the order the expiry code reads it: creation time in ms, two
     * 16-byte arrays, then the client ID.
     */
    private static UtilPlainText keySet(long time, String cid) {
        UtilPlainText t = new UtilPlainText();
        t.add(time);
        t.add(new byte[16]);
        t.add(new byte[16]);
        t.add(cid);
        return t;
    }
}
