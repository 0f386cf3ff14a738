package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CertParserTest {

    @Test
    void parseCertDataGivesNamesAndExpiry() throws Exception {
        byte[] der;
        try (InputStream in = CertParserTest.class.getResourceAsStream("sign-cert.der")) {
            der = in.readAllBytes();
        }
        CertParser parser = new CertParser();
        assertTrue(parser.parseCertData(der));

        assertEquals("\ub274MMF()0003049201205311042172", parser.getSubjectCN());
        assertEquals("yessignCA-Test Class 1", parser.getIssuerCN());
        assertEquals("cn=\ub274MMF()0003049201205311042172,ou=IBK,ou=personal4IB,o=yessign,c=kr", parser.getSubjectDN());
        assertEquals("cn=yessignCA-Test Class 1,ou=AccreditedCA,o=yessign,c=kr", parser.getIssuerDN());
        // notAfter is 2013-01-13 14:59:59 UTC; the date is formatted in the local zone
        Date notAfter = new Date(1358089199000L);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(notAfter), parser.getNotAfterJustDate());
        // days left: negative, as the certificate has expired
        assertTrue(parser.getExpiryDate() < -3000);
    }

    @Test
    void gettersStayEmptyWhenNothingIsParsed() throws Exception {
        CertParser parser = new CertParser();
        assertFalse(parser.parseCertData(new byte[] {0x30, 0x03, 0x02, 0x01, 0x05}));
        assertEquals("", parser.getSubjectCN());
        assertEquals(-1, parser.getExpiryDate());
    }
}
