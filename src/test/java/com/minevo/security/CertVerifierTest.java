/*
 * Builds a good and a revoked certificate, signs the same data with each, and checks the signer's
 * status through CertVerifier first from a CRL folder and then from an OCSP responder. The
 * responder is started with the CA certificate, the CA private key and the path of the CRL file.
 * That file is rewritten before use so that it lists the revoked certificate's serial.
 */
package com.minevo.security;

import static org.junit.jupiter.api.Assertions.*;

import com.normerio.hsjpki.process.PKCS7Processor;
import com.normerio.hsjpki.testpki.TestPki;

import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.jupiter.api.Test;

import stubs.ocsp.OcspResponder;

/** Certificate status of a SignedData's signer in CRL mode (CRL folder) and in OCSP mode (stand-in responder). */
class CertVerifierTest {

	@Test
	void crlAndOcspModes() throws Exception {
		// The file name starts with "cn=", the form the CRL cache folder holds.
		Path crl = TestPki.file("cn=cert-verifier.crl", TestPki.crl());
		// Port 0 picks a free port, and the CA key is rebuilt through the JDK KeyFactory from its
		// PKCS#8 encoding.
		OcspResponder responder = OcspResponder.start(0, TestPki.caCert(),
				KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(TestPki.caPrivateKey().getEncoded())), crl);
		try {
			byte[] goodCert = TestPki.userCert("ldap://127.0.0.1:1/cn=cert-verifier", null);
			// Built with the same arguments as the good certificate. Only its serial, listed in
			// the CRL below, sets it apart.
			byte[] revokedCert = TestPki.userCert("ldap://127.0.0.1:1/cn=cert-verifier", null);
			// Overwrites the CRL file written above, now listing the revoked certificate's serial,
			// before any check reads it.
			TestPki.file("cn=cert-verifier.crl", TestPki.crl(TestPki.serialOf(revokedCert)));
			byte[] good = new PKCS7Processor().signData(TestPki.userPrivateKey(), goodCert, "signed".getBytes());
			byte[] revoked = new PKCS7Processor().signData(TestPki.userPrivateKey(), revokedCert, "signed".getBytes());
			// CertVerifier takes the folder, not the file, and finds the CRL inside it.
			String folder = crl.getParent().toString();
			String ca = TestPki.file("cert-verifier-ca.der", TestPki.caCert()).toString();

			CertVerifier cv = new CertVerifier();
			cv.setMode(CertVerifier.MODE_CRL);
			// In CRL mode only the folder and the timeout are given, with the OCSP URL, the fourth
			// argument and the CA path all null.
			assertTrue(cv.verify(good, folder, null, null, null, 3000), cv.getErrorMessage());
			assertFalse(cv.verify(revoked, folder, null, null, null, 3000));

			// the certificates name no OCSP URL: the host given is asked
			cv.setMode(CertVerifier.MODE_OCSP);
			assertTrue(cv.verify(good, folder, responder.getUrl(), null, ca, 3000), cv.getErrorMessage());
			assertFalse(cv.verify(revoked, folder, responder.getUrl(), null, ca, 3000));
			// 11 is the code CertVerifier reports for the revoked signer in OCSP mode.
			assertEquals(11, cv.getErrorCode());

			// verification through the vendor library's stand-in
			assertTrue(cv.verifyOcspResponse(good), cv.getErrorMessage());
		} finally {
			// In finally, so the responder stops even when an assertion fails.
			responder.stop();
		}
	}
}
