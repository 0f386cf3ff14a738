/*
 * Runs socket roaming end to end: one RoamingService stores a certificate and an encrypted key
 * under the user ID roamuser01, and a second instance, knowing only that ID, fetches them back
 * byte for byte.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.testpki.TestPki;

import stubs.roaming.RoamingSocketServer;

/** Roaming over a socket against the stand-in stubs.roaming.RoamingSocketServer. */
class RoamingServiceTest {

	@Test
	void putThenGetOverSocket() throws Exception {
		byte[] cert = TestPki.userCert(), key = TestPki.userKeyEnc();
		RoamingSocketServer server = RoamingSocketServer.start(0);
		try {
			RoamingService put = new RoamingService();
			assertEquals(0, put.initPutData("127.0.0.1", server.getPort(), TestPki.ID_NUMBER, "roamuser01", cert, key,
					TestPki.PASSWORD));
			assertEquals(0, put.processPutRoaming(5), put.getErrorString());

			RoamingService get = new RoamingService();
			// A fresh instance shares no state with the uploader, so the returned data can only
			// come from the server.
			get.initData("127.0.0.1", server.getPort(), "roamuser01");
			assertEquals(0, get.processRoaming(5), get.getErrorString());
			assertArrayEquals(cert, get.getCertificate());
			assertArrayEquals(key, get.getPrivateKey());
		} finally {
			server.stop();
		}
	}
}
