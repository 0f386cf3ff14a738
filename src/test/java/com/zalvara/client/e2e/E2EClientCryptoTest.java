/*
 * Drives E2EClientCrypto against local key-registration servers: the online init registers with a
 * server holding the user certificate's key, a message round-trips through it, and a server with
 * another key makes init fail. Then the 10-argument init with a fixed key and IV is checked
 * against SEED/CBC/PKCS5 from UtilCipher.
 */
package com.zalvara.client.e2e;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.testpki.TestPki;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.normerio.network.HttpsClient;

import stubs.e2e.KeyRegistServer;

class E2EClientCryptoTest {

    private static final String PATH = "/ModuleE2E2.0/zalvara_e2e/key_regist.jsp";

    /** Online first: the toolkit instance is shared and stays offline once the 10-argument init ran. */
    @Test
    void registersKeyOnlineThenEncryptsOffline() throws Exception {
        String certHex = HSJUtil.bin2str(TestPki.userCert());
        // Non-ASCII text, so any mix-up between characters and UTF-8 bytes would show.
        String text = "\ud55c\uae00 data";
        E2EClientCrypto client = new E2EClientCrypto();
        // Port 0 lets each server take a free port, read back with getPort().
        KeyRegistServer server = KeyRegistServer.start(0, TestPki.userPrivateKey());
        KeyRegistServer otherKey = KeyRegistServer.start(0, TestPki.caPrivateKey());
        try {
            client.init(certHex, true, "127.0.0.1", server.getPort(), PATH, "localhost", 20, false);
            assertEquals(0, client.checkE2EKey());
            String msg = client.stringEncData(text);
            assertTrue(msg.startsWith("CID:an12"), msg);
            // The message goes form-encoded as enc_param, and the client opens the server's reply
            // with stringDecData.
            byte[] reply = HttpsClient.httpPost("http://127.0.0.1:" + server.getPort() + PATH,
                    ("enc_param=" + URLEncoder.encode(msg, "UTF-8")).getBytes(), null, 5);
            assertEquals(text, client.stringDecData(new String(reply)));

            // A server that does not hold the certificate's key cannot open the registration.
            Exception e = assertThrows(Exception.class, () -> client.init(certHex, true, "127.0.0.1", otherKey.getPort(), PATH, "localhost", 20, false));
            assertTrue(e.getMessage().contains("E2E_ERROR_001"), e.getMessage());
        } finally {
            server.stop();
            otherKey.stop();
        }

        String key = "000102030405060708090a0b0c0d0e0f", iv = "f0e0d0c0b0a090807060504030201000";
        // Port 1 is passed after both servers have stopped; the 32-hex-digit key and IV give 16
        // bytes each.
        client.init(certHex, true, "127.0.0.1", 1, PATH, "localhost", 20, false, key, iv);
        // The part after "#DATA:" is the hex cipher text, equal to UtilCipher's output for the
        // UTF-8 bytes; stringDecData also accepts this bare part.
        String data = client.stringEncData(text).split("#DATA:")[1];
        UtilCipher seed = new UtilCipher();
        seed.setInfo("SEED", "CBC", "PKCS5Padding", HSJUtil.str2bin(key), HSJUtil.str2bin(iv));
        assertEquals(HSJUtil.bin2str(seed.encryptByte2Byte(text.getBytes("UTF-8"))), data);
        assertEquals(text, client.stringDecData(data));
    }
}
