/*
 * Runs SignedDataTest's verifySignedData against an in-memory LDAP directory holding CRLs and a
 * temporary CA folder. A message is signed with Signer and verified, and the response, a
 * SignedData that carries the CRLs used, is parsed back. Later steps reuse one verifier and call
 * configure again with other folders, covering a CRL taken from the response itself, a stale
 * cached CRL refreshed from LDAP, a revoked signer, and a root missing from caPath. Two further
 * tests read a sub-CA chain's ARL and a filtered ARL search through LdapClient; each test shuts
 * its directory down in finally.
 */
package com.aldetor.pki.verify;

import static org.junit.jupiter.api.Assertions.*;

import com.aldetor.app.security.Signer;
import com.aldetor.pki.verify2.SignedDataTest;
import com.normerio.hsjpki.common.ldap.LdapClient;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.testpki.TestPki;
import com.normerio.hsjpki.toolkit.HSJProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import stubs.ldap.CrlDirectoryServer;

/** Signature, chain to the root in caPath, CRL from LDAP or the cache, re-encoded response. */
class SignedDataVerifierTest {

    /**
     * Signs msg as the TestPki user with the encrypted key and the password; cert is the signer
     * certificate put into the result.
     */
    private static byte[] sign(byte[] msg, byte[] cert) throws Exception {
        Signer signer = new Signer();
        signer.genGenericSignedData(msg, TestPki.PASSWORD, null, cert, TestPki.userKeyEnc());
        return signer.getGenericSignedDataByte();
    }

    @Test
    void verifySignedDataChecksChainAndCrlAndFailsOnRevokedOrUnknownRoot() throws Exception {
        HSJProvider.installProvider("mobile"); // before the class's own install of a.lic
        // Port 0 lets the OS choose a free port, which is read back through getListenPort to build
        // the URLs.
        InMemoryDirectoryServer ldap = CrlDirectoryServer.start(0, "o=Test");
        try {
            String base = "ldap://127.0.0.1:" + ldap.getListenPort() + "/";
            Path caDir = Files.createTempDirectory("j10ca");
            Path crlDir = Files.createTempDirectory("j10crl");
            // The root is stored under the CA's common name plus ".der" in the folder later given
            // as caPath.
            Files.write(caDir.resolve(TestPki.CA_CN + ".der"), TestPki.caCert());
            byte[] crl = TestPki.crl();
            CrlDirectoryServer.putCrl(ldap, "cn=crl1,o=Test", crl);

            byte[] msg = "signed message".getBytes(StandardCharsets.UTF_8);
            // The certificate's CRL distribution point is the LDAP URL of the entry just filled.
            byte[] cert = TestPki.userCert(base + "cn=crl1,o=Test", null);
            SignedDataTest v = new SignedDataTest();
            v.reset();
            v.configure(false, caDir + "/", crlDir + "/");
            assertTrue(v.verifySignedData(sign(msg, cert)), v.getErrorMessage());
            assertArrayEquals(msg, v.getSignedContent());
            assertArrayEquals(cert, v.getSignerCertBytes());
            // The response is a ContentInfo around a SignedData that carries exactly the one CRL
            // fetched from LDAP, byte for byte.
            SignedData out = (SignedData) new ContentInfo(new ByteArrayInputStream(v.getResponseData())).getContent();
            assertEquals(1, out.getCRLs().length);
            assertArrayEquals(crl, out.getCRLs()[0].getEncoded());
            // The fetched CRL is cached in crlDir under the entry's DN plus ".crl", the naming the
            // later steps rely on when they seed that folder directly.
            assertTrue(Files.exists(crlDir.resolve("cn=crl1,o=Test.crl")));

            // the response carries the CRL it used: checked again with an empty cache and no LDAP entry
            ldap.delete("cn=crl1,o=Test");
            // An empty cache and the deleted entry leave the CRL carried in the response as the
            // only source.
            v.configure(false, caDir + "/", Files.createTempDirectory("j10empty") + "/");
            assertTrue(v.verifySignedData(v.getResponseData()), v.getErrorMessage());

            // a cached CRL past nextUpdate (revoking the signer) is fetched again from LDAP (empty CRL)
            byte[] stale = TestPki.userCert(base + "cn=crl3,o=Test", null);
            Files.write(crlDir.resolve("cn=crl3,o=Test.crl"),
                    TestPki.crl(new Date(System.currentTimeMillis() - 60000), TestPki.serialOf(stale)));
            // The LDAP entry holds the CRL with no revocations, so success shows that the stale
            // cached copy was replaced.
            CrlDirectoryServer.putCrl(ldap, "cn=crl3,o=Test", crl);
            v.configure(false, caDir + "/", crlDir + "/");
            assertTrue(v.verifySignedData(sign(msg, stale)), v.getErrorMessage());

            // signer revoked by the cached CRL
            byte[] revoked = TestPki.userCert(base + "cn=crl2,o=Test", null);
            // crl2 is never put into LDAP, so only the cached CRL revoking the signer is
            // available, and verification fails with CODE_4008.
            Files.write(crlDir.resolve("cn=crl2,o=Test.crl"), TestPki.crl(TestPki.serialOf(revoked)));
            assertFalse(v.verifySignedData(sign(msg, revoked)));
            assertEquals(SignedDataTest.CODE_4008, v.getErrorCode());

            // root not in caPath
            v.configure(false, crlDir + "/", crlDir + "/");
            assertFalse(v.verifySignedData(sign(msg, cert)));
            assertEquals(SignedDataTest.CODE_CA_CERT_PARSE, v.getErrorCode());
        } finally {
            // shutDown(true) runs in finally so the listener closes even when an assertion fails.
            ldap.shutDown(true);
        }
    }

    @Test
    void subCaListIsReadAsArlFromLdap() throws Exception {
        HSJProvider.installProvider("mobile");
        InMemoryDirectoryServer ldap = CrlDirectoryServer.start(0, "o=Test");
        try {
            String base = "ldap://127.0.0.1:" + ldap.getListenPort() + "/";
            // The arguments are the ARL and sub-CA CRL locations; as used below, the array holds
            // the sub-CA certificate, a user certificate under it, the sub-CA's CRL and the ARL.
            byte[][] chain = TestPki.subCaChain(base + "cn=arl,o=Test", base + "cn=subcrl,o=Test");
            CrlDirectoryServer.putCrl(ldap, "cn=subcrl,o=Test", chain[2]);
            CrlDirectoryServer.putCrl(ldap, "cn=arl,o=Test", chain[3]);
            Path caDir = Files.createTempDirectory("j10sub");
            Files.write(caDir.resolve(TestPki.CA_CN + ".der"), TestPki.caCert());
            // Both the root and the sub-CA certificate are placed in caPath.
            Files.write(caDir.resolve("Test Sub CA.der"), chain[0]);

            SignedDataTest v = new SignedDataTest();
            v.reset();
            v.configure(false, caDir + "/", Files.createTempDirectory("j10subcrl") + "/");
            assertTrue(v.verifySignedData(sign("signed under the sub CA".getBytes(StandardCharsets.UTF_8), chain[1])), v.getErrorMessage());
            SignedData out = (SignedData) new ContentInfo(new ByteArrayInputStream(v.getResponseData())).getContent();
            // Two CRLs come back, and index 1 is the ARL that covers the sub-CA certificate.
            assertEquals(2, out.getCRLs().length);
            assertArrayEquals(chain[3], out.getCRLs()[1].getEncoded());
        } finally {
            ldap.shutDown(true);
        }
    }

    @Test
    void filteredArlSearchGivesTheListOfTheEntrysIssuer() throws Exception {
        HSJProvider.installProvider("mobile");
        InMemoryDirectoryServer ldap = CrlDirectoryServer.start(0, "o=Test Org,c=KR");
        try {
            String dn = "cn=" + TestPki.CA_CN + ",o=Test Org,c=KR";
            byte[] arl = TestPki.crl();
            CrlDirectoryServer.putCrl(ldap, dn, arl);
            // a second list, of another issuer, after the CA's own
            ldap.modify(dn, new Modification(ModificationType.ADD, CrlDirectoryServer.ARL_ATTRIBUTE, TestPki.subCaChain(null, null)[2]));
            LdapClient client = new LdapClient("ldap://127.0.0.1:" + ldap.getListenPort() + "/" + dn);
            // With filtering on, the returned value is the list issued by the CA named by dn, not
            // the other issuer's.
            assertArrayEquals(arl, client.getArlFromDsFiltered(dn, true));
        } finally {
            ldap.shutDown(true);
        }
    }
}
