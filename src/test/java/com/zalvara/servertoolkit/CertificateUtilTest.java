/*
 * Checks PEM conversion of the user certificate both ways, and that CertificateUtil loads the DER
 * and reports its subject common name.
 */
package com.zalvara.servertoolkit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.testpki.TestPki;
import java.util.Base64;

class CertificateUtilTest {

    @Test
    void pemCarriesBase64AndReadsBack() throws Exception {
        byte[] der = TestPki.userCert();
        String pem = CertificateUtil.toPem(der);
        // The Base64 body is split into 64-character lines ending in CRLF, and the PEM ends with
        // no trailing line break.
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\r\n" + Base64.getEncoder().encodeToString(der).substring(0, 64) + "\r\n"));
        assertTrue(pem.endsWith("\r\n-----END CERTIFICATE-----"));
        assertArrayEquals(der, CertificateUtil.fromPem(pem));

        CertificateUtil util = new CertificateUtil();
        assertTrue(util.loadCertificate(CertificateUtil.fromPem(pem)));
        assertEquals(TestPki.USER_CN, util.getSubjectCommonName());
    }
}
