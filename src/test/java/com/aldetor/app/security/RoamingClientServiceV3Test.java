/*
 * Runs the version 3 roaming flow over HTTP against a local server: one client uploads signing and
 * KM certificates and keys under a roaming code, another downloads them with that code, and
 * failures come back as result codes, not exceptions.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.testpki.TestPki;
import com.zalvara.client.roaming.RoamingServiceV3;

import stubs.roaming.RoamingServer;

/** Roaming V3 over HTTP against the stand-in stubs.roaming.RoamingServer. */
class RoamingClientServiceV3Test {

	@Test
	void uploadFromPcThenDownloadToPhone() throws Exception {
		byte[] cert = TestPki.userCert(), key = TestPki.userKeyEnc(), kmCert = TestPki.caCert();
		// Port 0 lets the server pick a free port, and getPort gives the real one to both clients.
		RoamingServer server = RoamingServer.start(0);
		try {
			RoamingClientServiceV3 pc = new RoamingClientServiceV3();
			// The same encrypted key is uploaded as both the signing and the KM private key, so
			// each downloaded key is compared with it.
			assertEquals(0, pc.initToPCData("127.0.0.1", server.getPort(), false, TestPki.ID_NUMBER, "roam5678",
					cert, key, kmCert, key, TestPki.PASSWORD));
			pc.initToPCPath("/roamingsvc/uploadstep1.jsp", "/roamingsvc/uploadstep2.jsp");
			assertEquals(0, pc.processRoamingToPC(5), pc.getErrorString());

			// The phone side goes through the zalvara facade.
			RoamingServiceV3 phone = new RoamingServiceV3();
			phone.initToPhoneData("127.0.0.1", server.getPort(), false, "roam5678");
			phone.initToPhonePath("/roamingsvc/download.jsp");
			assertEquals(0, phone.processRoamingToPhone(5), phone.getErrorString());
			assertArrayEquals(cert, phone.getSignCertificate());
			assertArrayEquals(key, phone.getSignPrivateKey());
			assertArrayEquals(kmCert, phone.getKMCertificate());
			assertArrayEquals(key, phone.getKMPrivateKey());

			// A different roaming code gives RESULT_PARSE_ERROR as a return value instead of any
			// data.
			phone.initToPhoneData("127.0.0.1", server.getPort(), false, "wrong5678");
			assertEquals(RoamingClientServiceV3.RESULT_PARSE_ERROR, phone.processRoamingToPhone(5));
		} finally {
			server.stop();
		}
	}

	@Test
	void unreachableServerGivesErrorCode() throws Exception {
		int closedPort;
		// Binding and then closing a socket leaves a port with nothing listening, so the
		// connection fails and the client reports RESULT_RECEIVE_ERROR.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		RoamingClientServiceV3 phone = new RoamingClientServiceV3();
		phone.initToPhoneData("127.0.0.1", closedPort, false, "roam5678");
		assertEquals(RoamingClientServiceV3.RESULT_RECEIVE_ERROR, phone.processRoamingToPhone(1));
		// An address HttpsClient cannot open at all (it returns null) is the same error, not an exception.
		phone.initToPhoneData("[bad", 1, false, "roam5678");
		assertEquals(RoamingClientServiceV3.RESULT_RECEIVE_ERROR, phone.processRoamingToPhone(1));
	}
}
