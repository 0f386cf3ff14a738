/*
 * Checks that CertParser reads names, dates, serial number, policy OID and remaining days from DER
 * certificates, and that UtilCert's isValid separates an expired signing certificate from a
 * freshly issued one. Each test builds its own parser and calls parseCertData (or
 * loadByteFormByte) before reading any getter, so the getters report what that parse filled in.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.testpki.TestPki;

class CertParserTest {

    @Test
    void parseCertDataGivesNamesAndExpiry() throws Exception {
        byte[] der;
        // The stored certificate is read from the classpath; try-with-resources closes the stream
        // once readAllBytes has returned.
        try (InputStream in = CertParserTest.class.getResourceAsStream("/com/normerio/hsjpki/pki/asn1/e2e-cert.der")) {
            der = in.readAllBytes();
        }
        CertParser parser = new CertParser();
        // parseCertData returns true on success, and every getter below depends on this call
        // having filled the parser.
        assertTrue(parser.parseCertData(der));

        assertEquals("\ub274MMF()0003049201205311042172", parser.getSubjectCN());
        assertEquals("yessignCA-Test Class 1", parser.getIssuerCN());
        assertEquals("cn=\ub274MMF()0003049201205311042172,ou=IBK,ou=personal4IB,o=yessign,c=kr", parser.getSubjectDN());
        assertEquals("cn=yessignCA-Test Class 1,ou=AccreditedCA,o=yessign,c=kr", parser.getIssuerDN());
        // notAfter is 2013-01-13 14:59:59 UTC; the date is formatted in the local zone
        Date notAfter = new Date(1358089199000L);
        // Formatting the expected date with the same pattern in the default zone keeps the test
        // independent of the machine's time zone, which can shift the calendar day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(notAfter), parser.getNotAfterJustDate());
        // days left: negative, as the certificate has expired
        assertTrue(parser.getExpiryDate() < -3000);
    }

    @Test
    void gettersStayEmptyWhenNothingIsParsed() throws Exception {
        CertParser parser = new CertParser();
        // parseCertData reports this failure with false rather than an exception; the getters then
        // give their empty defaults, an empty string for names and -1 for the remaining days.
        assertFalse(parser.parseCertData(new byte[] {0x30, 0x03, 0x02, 0x01, 0x05}));
        assertEquals("", parser.getSubjectCN());
        assertEquals(-1, parser.getExpiryDate());
    }

    @Test
    void parsesTheTestPkiUserCertificate() throws Exception {
        byte[] der = TestPki.userCert();
        // The JDK's CertificateFactory parses the same bytes as an independent reference for the
        // serial number and the validity dates.
        java.security.cert.X509Certificate ref = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));
        CertParser parser = new CertParser();
        assertTrue(parser.parseCertData(der));

        assertEquals("cn=" + TestPki.USER_CN + ",ou=personal,o=Test Org,c=KR", parser.getSubjectDN());
        assertEquals("cn=" + TestPki.CA_CN + ",o=Test Org,c=KR", parser.getIssuerDN());
        assertEquals(TestPki.USER_CN, parser.getSubjectCN());
        assertEquals(TestPki.CA_CN, parser.getIssuerCN());
        // BigInteger(byte[]) reads the bytes as a big-endian two's-complement value, so the match
        // shows that no sign byte is dropped or added.
        assertEquals(ref.getSerialNumber(), new java.math.BigInteger(parser.getSerialNumberByte()));
        assertEquals(TestPki.USER_POLICY.getOid(), parser.getOID());
        // getNameFromOID maps the policy OID back to the name registered for finPersonalCommon.
        assertEquals(ObjectID.finPersonalCommon.getName(), parser.getNameFromOID(parser.getOID()));
        assertTrue(parser.IsSignCert());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(ref.getNotBefore()), parser.getNotBeforeJustDate());
        assertEquals(day.format(ref.getNotAfter()), parser.getNotAfterJustDate());
        assertEquals(365, parser.getExpiryDate()); // valid for 365 days from an hour ago: part of a day counts as one
    }

    @Test
    void isValidRefusesAnExpiredSigningCertificate() throws Exception {
        byte[] valid = TestPki.userCert(); // starts the provider
        UtilCert util = new UtilCert();
        try (InputStream in = CertParserTest.class.getResourceAsStream("/com/normerio/hsjpki/pki/asn1/e2e-cert.der")) {
            assertTrue(util.parseCertData(in.readAllBytes()));
        }
        assertTrue(util.isSignCert());
        // isValid(0) gives 1 for the expired stored certificate and, below, 0 for the certificate
        // TestPki has just issued.
        assertEquals(1, util.isValid(0));
        UtilCert loaded = new UtilCert();
        // loadByteFormByte is a second way to load DER bytes, used here for the valid certificate.
        assertTrue(loaded.loadByteFormByte(valid));
        assertEquals(0, loaded.isValid(0));
    }
}
