/*
 * Exercises Signer against independent checks: its signed-data output is verified by HSJRFC3852,
 * its raw signature by the JDK and by CryptoUtility, and its detached CMS output by Bouncy Castle,
 * all with the same test certificate, encrypted key and password.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.testpki.TestPki;
import com.normerio.hsjpki.toolkit.HSJRFC3852;

class SignerTest {

    private final byte[] cert = TestPki.userCert();
    private final byte[] key = TestPki.userKeyEnc();
    private final String pw = TestPki.PASSWORD;

    @Test
    void signsWithTheEncryptedKeyAndGivesTheRValue() throws Exception {
        Signer signer = new Signer();
        byte[] pt = signer.genSignedDataAndRvalue("message".getBytes(), pw, null, cert, key);
        UtilPlainText items = new UtilPlainText();
        // The result is an encoded list whose item 0 is the signed data and item 1 the R value.
        items.fromASN1Object(new ByteArray(pt));
        assertArrayEquals(TestPki.rValue(), items.getBytes(1));
        HSJRFC3852 rfc = new HSJRFC3852();
        // Verification takes the encrypted key and the password, and afterwards getContent holds
        // the signed message.
        assertTrue(rfc.verify(items.getBytes(0), key, pw));
        assertEquals("message", new String(rfc.getContent()));

        signer.genGenericSignedData("other".getBytes(), pw, null, cert, key);
        assertTrue(rfc.verify(signer.getGenericSignedDataByte(), key, pw));
        assertEquals("other", new String(rfc.getContent()));

        // raw PKCS#1 signature (SHA-256, as the certificate's algorithm names SHA2); CryptoUtility gives the same
        String sig = signer.sign("text".getBytes(), pw, null, cert, key);
        assertArrayEquals(TestPki.rValue(), Base64.getDecoder().decode(signer.getSignerRvalue()));
        // PKCS#1 v1.5 signatures are deterministic for one key and one message, so the Signer and
        // CryptoUtility outputs must be equal strings.
        assertEquals(sig, new CryptoUtility().simpleGenSignature("text".getBytes(), cert,
                Base64.getEncoder().encodeToString(key), pw.getBytes()));
        // The public key comes from the JDK's own X.509 parser, so this check does not depend on
        // the library under test.
        PublicKey pub = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
        java.security.Signature jdk = java.security.Signature.getInstance("SHA256withRSA");
        jdk.initVerify(pub);
        jdk.update("text".getBytes());
        assertTrue(jdk.verify(Base64.getDecoder().decode(sig)));

        // Adobe: a detached signature over the digest given as message (checked by key: its signingTime
        // is formatted for a JVM on Korean time, so it may lie before the certificate's notBefore)
        byte[] doc = "document bytes".getBytes();
        // The message passed in is the SHA-256 digest of the document, and Bouncy Castle checks
        // the detached signature against the document itself.
        signer.genAdobeSignedData(MessageDigest.getInstance("SHA-256").digest(doc), pw, cert, key, null, null);
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(doc), signer.getGenericSignedDataByte());
        SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(pub)));
    }

    @Test
    void sha1CertificateGivesSha1RsaSignature() throws Exception {
        X509Certificate sha1 = new X509Certificate(cert);
        // Re-signing the certificate with the CA key makes its signature algorithm SHA-1 with RSA,
        // the case that selects a SHA-1 signature.
        sha1.sign(AlgorithmID.SHA1_WITH_RSA, TestPki.caPrivateKey());
        Signer signer = new Signer();
        signer.genGenericSignedData("sha1".getBytes(), pw, null, sha1.getEncoded(), key);
        assertTrue(new HSJRFC3852().verify(signer.getGenericSignedDataByte(), key, pw));
    }

    @Test
    void passwordChangeAndWrongPassword() throws Exception {
        Signer signer = new Signer();
        // A wrong password fails with a message ending in (ERR_PASS) rather than producing a
        // signature.
        CryptoException e = assertThrows(CryptoException.class, () -> signer.sign("x".getBytes(), "wrong", null, cert, key));
        assertTrue(e.getMessage().endsWith("(ERR_PASS)"));

        // changePassword returns 0 and keeps the re-encrypted key, which getPrivateKey returns;
        // the old password must now give 1.
        assertEquals(0, signer.changePassword(key, pw, "newpass99"));
        assertEquals(0, signer.verifyPassword(signer.getPrivateKey(), "newpass99"));
        assertEquals(1, signer.verifyPassword(signer.getPrivateKey(), pw));
        // With a wrong current password, changePassword returns 1 instead of throwing.
        assertEquals(1, signer.changePassword(key, "wrong", "x"));
    }
}
