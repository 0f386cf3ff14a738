/*
 * Checks that an X509Certificate built and signed with hsjpki parses back with the same fields,
 * verifies under the CA key, and fails under another key or after one byte is changed. A second
 * test compares the re-encoded Authority Key Identifier of a stored certificate with its stored
 * extension bytes.
 */
package com.normerio.hsjpki.pki.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.exts.AuthorityKeyID;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;

class X509CertificateSignTest {

    private static Name name(String cn) {
        // The same helper builds the expected names, so the assertions compare Names built the
        // same way.
        Name n = new Name();
        n.addAttribute(ObjectID.commonName, cn);
        return n;
    }

    @Test
    void signedCertificateParsesBackAndVerifiesAndATamperedCopyFails() throws Exception {
        HsjpkiProvider.initMobile();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
        gen.initialize(1024);
        // KeyPair's accessors are crosswise: getPublic() holds the private key, getPrivate() the public one.
        KeyPair ca = gen.generateKeyPair();
        KeyPair user = gen.generateKeyPair();

        // Starts a minute in the past and ends a day ahead, so checkValidity passes now.
        Date from = new Date(System.currentTimeMillis() - 60000L);
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        X509Certificate cert = new X509Certificate();
        cert.setSerialNumber(BigInteger.valueOf(4242));
        cert.setIssuerDN(name("Test CA"));
        cert.setSubjectDN(name("Test User"));
        cert.setNotBefore(from);
        cert.setNotAfter(to);
        // user.getPrivate() holds the user's public key, by the crosswise accessors noted above.
        cert.setPublicKey(user.getPrivate());
        cert.addExtension(new KeyUsage(KeyUsage.DIGITAL_SIGNATURE | KeyUsage.KEY_ENCIPHERMENT));
        // ca.getPublic() holds the CA's private key, which signs.
        cert.sign(AlgorithmID.SHA256_WITH_RSA, ca.getPublic());
        byte[] der = cert.getEncoded();

        X509Certificate parsed = new X509Certificate(der);
        // verify throws SignatureVerifyException on failure, so a normal return means the CA's
        // public key accepts the signature.
        parsed.verify(ca.getPrivate());
        assertEquals(name("Test CA"), parsed.getIssuerDN());
        assertEquals(name("Test User"), parsed.getSubjectDN());
        // Compared in seconds, the precision of the encoded time.
        assertEquals(to.getTime() / 1000, parsed.getNotAfter().getTime() / 1000);
        assertEquals(BigInteger.valueOf(4242), parsed.getSerialNumber());
        assertEquals(KeyUsage.DIGITAL_SIGNATURE | KeyUsage.KEY_ENCIPHERMENT,
                ((KeyUsage) parsed.getExtension(KeyUsage.OID)).getKeyUsage());
        assertArrayEquals(user.getPrivate().getEncoded(), parsed.getPublicKey().getEncoded());
        parsed.checkValidity();

        // the user key did not sign it
        assertThrows(SignatureVerifyException.class, () -> parsed.verify(user.getPrivate()));
        // a changed byte in the signed part ("Test User" -> "Test Vser") fails the check
        byte[] bad = der.clone();
        // ISO-8859-1 maps bytes to chars one to one, so the index is a byte offset; +5 skips "Test
        // " and lands on 'U'.
        int at = new String(der, StandardCharsets.ISO_8859_1).indexOf("Test User") + 5;
        bad[at] = 'V';
        X509Certificate tampered = new X509Certificate(bad);
        assertThrows(SignatureVerifyException.class, () -> tampered.verify(ca.getPrivate()));
    }

    @Test
    void authorityKeyIdOfAStoredCertificateEncodesToItsStoredBytes() throws Exception {
        byte[] der;
        try (InputStream in = getClass().getResourceAsStream("/com/normerio/hsjpki/pki/asn1/e2e-cert.der")) {
            der = in.readAllBytes();
        }
        X509Certificate cert = new X509Certificate(der);
        // The extension is read in decoded form, then encoded again below to compare with the
        // stored bytes.
        AuthorityKeyID aki = (AuthorityKeyID) cert.getExtension(AuthorityKeyID.authorityKeyIdOid);
        // the issuer name is [1] IMPLICIT GeneralNames, as the stored certificate has it
        assertArrayEquals(cert.getExtensionValue(AuthorityKeyID.authorityKeyIdOid.getOid()),
                DERCoder.encodeToBytes(aki.getValue()));
    }
}
