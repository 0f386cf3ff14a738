/*
 * Checks that UtilEncKeypad builds an envelope that the user's encrypted key and password open to
 * the original text, and that a certificate it rejects yields code 2 and a KEYPAD002 error.
 */
package com.zalvara.client.e2e;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.process.PKCS7Processor;
import com.normerio.hsjpki.testpki.TestPki;
import com.normerio.hsjpki.toolkit.HSJRFC3852;
import com.normerio.hsjpki.toolkit.HSJUtil;

class UtilEncKeypadTest {

    @Test
    void envelopeForTheUserCertificateOpensWithTheUserKey() throws Exception {
        UtilEncKeypad keypad = new UtilEncKeypad();
        // The certificate is passed as hex; 0 is success.
        assertEquals(0, keypad.encData("1234abcd", HSJUtil.bin2str(TestPki.userCert()), 0, 1, 8));

        HSJRFC3852 rfc = new HSJRFC3852();
        // getEncData is Base64, and HSJRFC3852 decrypts the user's key with PASSWORD to open the
        // envelope.
        assertTrue(rfc.verify(Base64.getDecoder().decode(keypad.getEncData()), TestPki.userKeyEnc(), TestPki.PASSWORD));
        assertEquals("1234abcd", new String(rfc.getContent()));

        // PKCS7Processor.verifyData needs the licence's RFC3852 feature: the mobile path refuses it
        assertThrows(Exception.class,
                () -> new PKCS7Processor().verifyData(keypad.getEncData(), TestPki.userKeyEnc(), TestPki.PASSWORD));
    }

    @Test
    void certificateUnder1000BytesIsRefused() {
        UtilEncKeypad keypad = new UtilEncKeypad();
        // Here the CA certificate is passed as Base64, not hex.
        assertEquals(2, keypad.encData("1234abcd", Base64.getEncoder().encodeToString(TestPki.caCert()), 0, 1, 8));
        assertTrue(keypad.getError().endsWith("(KEYPAD002)"));
    }
}
