/*
 * Checks the hsjpki PKCS#7 classes: parsing a stored SignedData sample and comparing its signer
 * certificate field by field with the JDK's reading of it, failing signature checks after a
 * one-bit change, verifying a SignedDataAdobe signature with Bouncy Castle's CMS code, and
 * re-encoding SignedAndEnvelopedData and DigestedData. The provider is set up once in provider()
 * before any test, and parse() is the shared entry that checks the content type before casting.
 */
package com.normerio.hsjpki.pki.pkcs;

import static org.junit.jupiter.api.Assertions.*;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.PKCS7Processor;
import com.normerio.hsjpki.testpki.TestPki;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignedDataTest {

    /** Offset of the first content byte (inside the Data OCTET STRING) in signed-data.der. */
    private static final int CONTENT_OFFSET = 58 + 2;

    /** The sample SignedData (SHA-256, RSA, signed attributes) of servertoolkit/VerifySignedData.main. */
    private static byte[] sample() throws Exception {
        // A relative name, so the resource is looked up in this class's package.
        try (InputStream in = SignedDataTest.class.getResourceAsStream("signed-data.der")) {
            return in.readAllBytes();
        }
    }

    private static SignedData parse(byte[] der) throws Exception {
        ContentInfo ci = new ContentInfo(new ByteArrayInputStream(der));
        assertEquals(ObjectID.pkcs7SignedData, ci.getContentType());
        // The cast holds because the content type was checked as pkcs7SignedData just above.
        return (SignedData) ci.getContent();
    }

    @BeforeAll
    static void provider() {
        HsjpkiProvider.initMobile();
    }

    @Test
    void sampleParsesAndItsSignatureVerifies() throws Exception {
        byte[] der = sample();
        SignedData sd = parse(der);
        assertEquals(1, sd.getSignerInfos().length);
        assertTrue(new String(sd.getContent(), "UTF-8").startsWith("1234ABCD xzy "));

        // getSignerCertificate also checks the signature; the next test shows it throwing
        // SignatureVerifyException on changed data.
        X509Certificate cert = sd.getSignerCertificate(0);

        // the JDK reads the same certificate as the reference
        java.security.cert.X509Certificate ref = (java.security.cert.X509Certificate)
                CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der)).iterator().next();
        // Names are compared as X500Principal built from hsjpki's DER encoding, so the check does
        // not depend on either library's string form.
        assertEquals(ref.getIssuerX500Principal(), new X500Principal(((Name) cert.getIssuerDN()).getEncoded()));
        assertEquals(ref.getSubjectX500Principal(), new X500Principal(((Name) cert.getSubjectDN()).getEncoded()));
        // Dates are compared in whole seconds, the precision of the certificate's time fields.
        assertEquals(ref.getNotBefore().getTime() / 1000, cert.getNotBefore().getTime() / 1000);
        assertEquals(ref.getNotAfter().getTime() / 1000, cert.getNotAfter().getTime() / 1000);
        assertEquals(ref.getSerialNumber(), cert.getSerialNumber());
        assertEquals(ref.getVersion(), cert.getVersion());
        assertEquals(ref.getBasicConstraints(), cert.getBasicConstraints());
        // The JDK's key-usage array can be longer than hsjpki's; copyOf trims or pads it to
        // hsjpki's length before comparing.
        assertArrayEquals(Arrays.copyOf(ref.getKeyUsage(), cert.getKeyUsage().length), cert.getKeyUsage());
        assertArrayEquals(ref.getTBSCertificate(), cert.getTBSCertificate());
        assertArrayEquals(ref.getSignature(), cert.getSignature());
        byte[] ski = ref.getExtensionValue("2.5.29.14");
        // The JDK returns the extension's OCTET STRING wrapping the key identifier; the last 20
        // bytes are the identifier itself, as the sample's is 20 bytes long.
        assertArrayEquals(Arrays.copyOfRange(ski, ski.length - 20, ski.length), cert.getSubjectKeyIdentifier());
    }

    @Test
    void changedContentOrSignatureFailsVerification() throws Exception {
        byte[] der = sample();
        // CONTENT_OFFSET points into the signed content, so one flipped bit changes the message
        // digest.
        der[CONTENT_OFFSET] ^= 1;
        SignedData changedContent = parse(der);
        // Parsing still succeeds, and the failure shows only when the signature is checked.
        assertThrows(SignatureVerifyException.class, () -> changedContent.getSignerCertificate(0));

        der = sample();
        der[der.length - 1] ^= 1; // last byte of the encrypted digest
        SignedData changedSignature = parse(der);
        assertThrows(SignatureVerifyException.class, () -> changedSignature.getSignerCertificate(0));
    }

    @Test
    void adobeAttachedSignatureCarriesTheContentDigest() throws Exception {
        X509Certificate cert = new X509Certificate(TestPki.userCert());
        // ATTACHED keeps "document" inside the structure, so Bouncy Castle can recompute its
        // digest.
        SignedDataAdobe sda = new SignedDataAdobe("document".getBytes(), SignedDataAdobe.ATTACHED);
        sda.setCertificates(new X509Certificate[] { cert });
        sda.addSignerInfo(new SignerInfoAdobe(new IssuerAndSerialNumber(cert), AlgorithmID.SHA256, TestPki.userPrivateKey()));
        SEQUENCE top = new SEQUENCE();
        top.addComponent(ObjectID.idSignedData);
        // Wraps the SignedData in a ContentInfo: the signedData OID and the content under [0].
        top.addComponent(new ConSpec(0, sda.toASN1()));

        CMSSignedData cms = new CMSSignedData(DERCoder.encode(top));
        java.security.PublicKey pub = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(TestPki.userCert())).getPublicKey();
        // The first signer is checked with the public key from the JDK's own parse of the user
        // certificate.
        assertTrue(cms.getSignerInfos().getSigners().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().build(pub)));
    }

    @Test
    void parsedSignedAndEnvelopedDataEncodesAgain() throws Exception {
        byte[] der = new PKCS7Processor().signAndEnvelope(TestPki.userPrivateKey().getEncoded(),
                TestPki.userCert(), "sealed".getBytes());
        SignedAndEnvelopedData parsed = new SignedAndEnvelopedData(new ByteArrayInputStream(der));
        // The parsed structure is encoded again with toASN1 and parsed a second time, and the
        // first recipient's encrypted key must survive the round trip.
        assertArrayEquals(parsed.getRecipientInfos()[0].getEncryptedKey(),
                new SignedAndEnvelopedData(new ByteArrayInputStream(new ASN1Info(parsed.toASN1()).getEncoded()))
                        .getRecipientInfos()[0].getEncryptedKey());
    }

    @Test
    void decodedDigestedDataGivesItsDigest() throws Exception {
        // 20 bytes is a SHA-1 digest's length; the 7 in the first byte keeps an all-zero result
        // from passing.
        byte[] digest = new byte[20];
        digest[0] = 7;
        byte[] der = new DigestedData(ObjectID.pkcs7Data, AlgorithmID.SHA1, digest).getEncoded();
        assertArrayEquals(digest, new DigestedData(new ByteArrayInputStream(der)).getDigest());
    }
}
