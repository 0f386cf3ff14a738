/*
 * Tests VerifySignedData in two roles. verifyOnly checks a SignedData signature, exposes the
 * content and signer certificate, and the same freshly signed message must also pass the zalvara
 * and minevo verifiers. verifyCertByCRL checks a user certificate against CA certificates and a
 * CRL folder set up once through a static call, and fetches a missing CRL from an in-memory LDAP
 * server. Each failing case is told apart by getErrorCode() after a false result.
 */
package com.aldetor.servertoolkit;

import static org.junit.jupiter.api.Assertions.*;

import com.aldetor.app.security.Signer;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.testpki.TestPki;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.ldap.CrlDirectoryServer;

/** Signature-only verification, and the user certificate checked by CA and CRL (cache, then LDAP). */
class VerifySignedDataTest {

    /**
     * One in-memory directory for the whole class. It starts before the first test and shuts down
     * after the last.
     */
    private static InMemoryDirectoryServer ldap;

    @BeforeAll
    static void start() throws Exception {
        HSJProvider.installProvider("mobile");
        // Port 0 lets the server take any free port, so url() must read the real port back.
        ldap = CrlDirectoryServer.start(0, "o=Test");
    }

    @AfterAll
    static void stop() {
        ldap.shutDown(true);
    }

    /**
     * Builds an LDAP URL with the actual listen port and the given DN, used as a certificate's CRL
     * location.
     */
    private static String url(String dn) {
        return "ldap://127.0.0.1:" + ldap.getListenPort() + "/" + dn;
    }

    @Test
    void verifyOnlyGivesContentAndSignerAndRefusesAChangedByte() throws Exception {
        byte[] sample;
        try (InputStream in = getClass().getResourceAsStream("/com/normerio/hsjpki/pki/pkcs/signed-data.der")) {
            sample = in.readAllBytes();
        }
        VerifySignedData vs = new VerifySignedData();
        // The error text is passed as the assertion message, so a failure shows why.
        assertTrue(vs.verifyOnly(sample), vs.getErrorDesc());
        assertTrue(new String(vs.getContent(), StandardCharsets.UTF_8).startsWith("1234ABCD xzy "));
        assertNotNull(vs.getSignerCert());

        byte[] msg = "signed message".getBytes(StandardCharsets.UTF_8);
        Signer signer = new Signer();
        // Signs with the test certificate and its encrypted private key, unlocked by the test
        // password, with the third argument left null.
        signer.genGenericSignedData(msg, TestPki.PASSWORD, null, TestPki.userCert(), TestPki.userKeyEnc());
        byte[] signed = signer.getGenericSignedDataByte();
        com.zalvara.servertoolkit.SignedDataVerifier z = new com.zalvara.servertoolkit.SignedDataVerifier();
        // The zalvara verifier takes the SignedData as Base64 text and must report the exact
        // message and signer certificate bytes.
        assertTrue(z.verifyOnly(Base64.getEncoder().encodeToString(signed)), z.getErrorDesc());
        assertArrayEquals(msg, z.getContent());
        assertArrayEquals(TestPki.userCert(), z.getSignerCert());
        com.minevo.security.SignedDataVerifier m = new com.minevo.security.SignedDataVerifier();
        // The minevo verifier takes raw bytes and names its accessors differently.
        assertTrue(m.verify(signed), m.getErrorMessage());
        assertArrayEquals(msg, m.getSignedContent());

        signed[signed.length - 1] ^= 1; // last byte of the signature
        assertFalse(vs.verifyOnly(signed));
        // 1005 is the code vs reports for this changed signature byte.
        assertEquals(1005, vs.getErrorCode());
        // The minevo verifier must also refuse the altered bytes.
        assertFalse(m.verify(signed));
        // The String overload reads Base64, and text that does not decode fails with 1001.
        assertFalse(vs.verifyOnly("not base64 !"));
        assertEquals(1001, vs.getErrorCode());
    }

    @Test
    void verifyCertByCrlUsesCacheThenLdapAndRefusesRevokedOrUnknown() throws Exception {
        Path crlDir = Files.createTempDirectory("j9crl");
        // Static setup: mobile provider, CRL cache folder, and the test CA certificate in Base64.
        // Every VerifySignedData object after this uses it.
        assertTrue(VerifySignedData.setVerifyInfoInitB64CACerts("mobile", crlDir.toString(),
                new String[] { Base64.getEncoder().encodeToString(TestPki.caCert()) }));

        // valid certificate, CRL only on LDAP: fetched and written to the cache
        byte[] good = TestPki.userCert(url("cn=crl1,o=Test"), null);
        CrlDirectoryServer.putCrl(ldap, "cn=crl1,o=Test", TestPki.crl());
        VerifySignedData vs = new VerifySignedData();
        assertTrue(vs.verifyCertByCRL(good, true), vs.getErrorDesc());
        // The cache file is named after the DN plus ".crl", so a later check can read it without
        // LDAP.
        assertTrue(Files.exists(crlDir.resolve("cn=crl1,o=Test.crl")));

        // revoked in the cached CRL (LDAP has none)
        byte[] revoked = TestPki.userCert(url("cn=crl2,o=Test"), null);
        // Writes a CRL listing this certificate's serial straight into the cache, with nothing at
        // cn=crl2 on LDAP, so only the cached copy can revoke it.
        Files.write(crlDir.resolve("cn=crl2,o=Test.crl"), TestPki.crl(TestPki.serialOf(revoked)));
        assertFalse(vs.verifyCertByCRL(revoked, true));
        // 2004 is the code for a revoked certificate.
        assertEquals(2004, vs.getErrorCode());

        // no CRL in the cache nor on LDAP
        assertFalse(vs.verifyCertByCRL(TestPki.userCert(url("cn=none,o=Test"), null), true));
        // 2000 is the code when no CRL is found in the cache or on LDAP.
        assertEquals(2000, vs.getErrorCode());

        // issued by a CA that was not loaded (the sample's signer)
        VerifySignedData sample = new VerifySignedData();
        try (InputStream in = getClass().getResourceAsStream("/com/normerio/hsjpki/pki/pkcs/signed-data.der")) {
            assertTrue(sample.verifyOnly(in.readAllBytes()));
        }
        // The sample's signer was not issued by the loaded test CA.
        assertFalse(vs.verifyCertByCRL(sample.getSignerCert(), true));
        // 2001 is the code for an issuer that is not among the loaded CA certificates.
        assertEquals(2001, vs.getErrorCode());
    }

    @Test
    void licenceFileThatDoesNotVerifyIsRefused() throws Exception {
        // A licence file of 128 zero bytes, which must not verify.
        Path lic = TestPki.file("bad.lic", new byte[128]);
        try {
            assertThrows(RuntimeException.class, () -> HsjpkiProvider.loadLicense(lic.toString()));
        } finally {
            HsjpkiProvider.loadLicense("mobile"); // registers the provider again for the other tests
        }
    }
}
