/*
 * Runs app registration and the device-ID and token exchanges against a local server that holds a
 * certificate and private key: AppRegistrar registers the app, RequestProcess builds each request
 * and verifies each answer, and MakeMessage wraps the device-ID request for the server's public
 * key and parses the reply.
 */
package com.aldetor.app.security.aaplus.message;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.minevo.security.AppRegistrar;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.hsjpki.testpki.TestPki;
import com.normerio.hsjpki.toolkit.HSJUtil;

import stubs.aaplus.AaplusServer;

class AaplusJobTest {

    @Test
    void registersAppThenGetsDeviceIdAndToken() throws Exception {
        // Behind setLicensePath: the mobile path instead of a licence file.
        HsjpkiProvider.initMobile();
        AaplusServer server = AaplusServer.start(0, TestPki.userCert(), KeyCertLoader.loadPrivateKey(TestPki.userKeyEnc(), TestPki.PASSWORD));
        try {
            AppRegistrar reg = new AppRegistrar();
            reg.setServerInfo("127.0.0.1", server.getPort());
            assertEquals(0, reg.setApplicationIDValue("1.0", "com.test.app", "Android", "http://127.0.0.1:9000/", "test"));
            assertEquals(0, reg.regist(), reg.getErrorDesc());
            // The server's application ID is Base64-encoded because both later requests take it in
            // that form.
            String appId = HSJUtil.encodeB64(server.applicationId("com.test.app"));

            RequestProcess rp = new RequestProcess("Android", "11", "unique-1", "user-1");
            assertEquals(0, rp.makeDeviceIDMsg(appId));
            assertEquals("http://127.0.0.1:9000/", rp.getAAPlusURL());
            MakeMessage mm = new MakeMessage();
            assertEquals(0, mm.init(rp.getServerPublicKey()));
            assertEquals(0, mm.makeRequestData(rp.getRequestMessage()));
            assertEquals(0, mm.parseResponseData(server.respond(mm.getRequestData())));
            assertEquals(0, mm.getResCode());
            // A zero response code means the response data is the device ID, which the token
            // request needs.
            byte[] deviceId = mm.getResData();
            assertEquals(0, rp.verifyDeviceID(deviceId));

            assertEquals(0, rp.makeTokenMsg(appId, HSJUtil.encodeB64(deviceId)));
            byte[] token = server.token(rp.getRequestMessage());
            assertEquals(0, rp.verifyToken(token));
            // ISO-8859-1 maps each byte to one char and back, so only the user ID bytes change,
            // and verifyToken returns 68.
            String tampered = new String(token, "ISO-8859-1").replace("user-1", "user-2");
            assertEquals(68, rp.verifyToken(tampered.getBytes("ISO-8859-1")));
        } finally {
            server.stop();
        }
    }
}
