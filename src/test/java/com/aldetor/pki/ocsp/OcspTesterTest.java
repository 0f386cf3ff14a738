/*
 * Exercises OcspTester against a local OCSP responder and a folder of cached CRLs. start() issues
 * two user certificates from the test CA that share a CRL distribution point and the responder's
 * URL, writes a CRL revoking only the second, and wraps each in a signed message. The tests then
 * check that the good message passes and the revoked one fails, by CRL lookup and by OCSP, and
 * that a one-bit change to the content fails the signature. One responder serves all tests and is
 * stopped once in stop().
 */
package com.aldetor.pki.ocsp;

import static org.junit.jupiter.api.Assertions.*;

import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.pkcs.IssuerAndSerialNumber;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.PKCS7Processor;
import com.normerio.hsjpki.testpki.TestPki;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ocsp.OcspResponder;

/** OcspTester init, and a signer certificate checked by CRL (cached in the CRL folder) and by OCSP. */
class OcspTesterTest {
	/** CRL distribution point of the test certificates; its CRL is read from the CRL folder, no LDAP is asked. */
	static final String CRL_DP = "ldap://127.0.0.1:1/cn=ocsp-test";

	/**
	 * Started on port 0, so the URL read through getUrl carries the port actually bound.
	 */
	static OcspResponder responder;
	/**
	 * good and revoked hold encoded signed messages, not certificates.
	 */
	static byte[] good;
	static byte[] revoked;
	static String folder;

	@BeforeAll
	static void start() throws Exception {
		// one CRL file serves as the CA's record for the responder and as the cached CRL of the CRL folder
		Path crl = TestPki.file("cn=ocsp-test.crl", TestPki.crl());
		folder = crl.getParent().toString();
		responder = OcspResponder.start(0, TestPki.caCert(),
				KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(TestPki.caPrivateKey().getEncoded())), crl);
		byte[] goodCert = TestPki.userCert(CRL_DP, responder.getUrl());
		byte[] revokedCert = TestPki.userCert(CRL_DP, responder.getUrl());
		// The CRL file is rewritten once the revoked certificate exists, since its serial number
		// is known only then; the same file name is used for the responder's record and the CRL
		// folder.
		TestPki.file("cn=ocsp-test.crl", TestPki.crl(TestPki.serialOf(revokedCert)));
		good = new PKCS7Processor().signData(TestPki.userPrivateKey(), goodCert, "good signer".getBytes());
		revoked = new PKCS7Processor().signData(TestPki.userPrivateKey(), revokedCert, "revoked signer".getBytes());
	}

	@AfterAll
	static void stop() {
		responder.stop();
	}

	static String caFile() {
		// Writes the CA certificate to a file on each call and returns the path, as setOcspServer
		// takes a file name.
		return TestPki.file("ocsp-ca.der", TestPki.caCert()).toString();
	}

	@Test
	void initWithWrongPasswordGivesKeyLoadError() {
		OcspTester tester = new OcspTester();
		assertFalse(tester.verify(TestPki.file("ocsp-user.der", TestPki.userCert()).toString(),
				TestPki.file("ocsp-user.key", TestPki.userKeyEnc()).toString(), "wrong"));
		// A wrong key password makes verify fail and leaves KEY_LOAD_ERROR as the code.
		assertEquals(tester.KEY_LOAD_ERROR, tester.getCode());
	}

	@Test
	void goodPassesAndRevokedFailsByCrl() {
		OcspTester tester = new OcspTester();
		// checkCrlFolder comes first so that verifyBytes finds the cached file named after the
		// distribution point instead of asking the LDAP address.
		assertTrue(tester.checkCrlFolder(folder));
		assertTrue(tester.verifyBytes(good), tester.getDescription() + tester.getDebugInfo());
		assertFalse(tester.verifyBytes(revoked));
		assertEquals(tester.CERT_VERIFY_ERROR, tester.getCode());
	}

	@Test
	void goodPassesAndRevokedFailsByOcspWithASignedRequest() {
		OcspTester tester = new OcspTester();
		// Loads the user certificate and key with the right password; per the test name, this key
		// signs the OCSP requests.
		assertTrue(tester.verifyWithTimeout(TestPki.file("ocsp-user.der", TestPki.userCert()).toString(),
				TestPki.file("ocsp-user.key", TestPki.userKeyEnc()).toString(), TestPki.PASSWORD, 3000), tester.getDebugInfo());
		// The CA certificate file given here is what lets the signer's issuer be accepted; the
		// last test shows the check failing without it.
		assertTrue(tester.setOcspServer(null, null, caFile(), 3000));
		assertTrue(tester.verifySignatureBytes(good), tester.getDescription() + tester.getDebugInfo());
		assertFalse(tester.verifySignatureBytes(revoked));
		assertEquals(tester.OCSP_ERROR, tester.getCode());
		byte[] changed = good.clone();
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of the content;
		// flipping its low bit breaks only the signature, not the certificate.
		changed[new String(changed, StandardCharsets.ISO_8859_1).indexOf("good signer")] ^= 1;
		assertFalse(tester.verifySignatureBytes(changed));
		assertEquals(tester.SIGNATURE_ERROR, tester.getCode());
	}

	@Test
	void withoutAConfiguredCaAnIssuerCarriedInTheDataIsNotTrusted() throws Exception {
		X509Certificate signer = new X509Certificate(TestPki.userCert(CRL_DP, responder.getUrl()));
		SignedData sd = new SignedData("carries its issuer".getBytes(), 1);
		sd.setCertificates(new X509Certificate[] { signer, new X509Certificate(TestPki.caCert()) });
		sd.addSignerInfo(new SignerInfo(new IssuerAndSerialNumber(signer), AlgorithmID.SHA256,
				AlgorithmID.SHA256_WITH_RSA, TestPki.userPrivateKey()));
		// A ContentInfo is built by hand: the signedData OID followed by the SignedData under [0].
		SEQUENCE top = new SEQUENCE();
		top.addComponent(ObjectID.idSignedData);
		top.addComponent(new ConSpec(0, sd.toASN1()));
		OcspTester tester = new OcspTester();
		assertTrue(tester.setOcspServer(null, null, null, 3000));
		assertFalse(tester.verifySignatureBytes(DERCoder.encode(top)));
		assertEquals(tester.OCSP_ERROR, tester.getCode());
	}
}
