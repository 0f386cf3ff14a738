/*
 * Checks that SignatureChecker accepts an ID number against the test certificate and R value in
 * each of its three input forms (raw bytes, the HSJUtil.bin2str string, Base64 text). It also
 * checks that a different ID number fails with the same R value and certificate.
 */
package com.aldetor.pki.verify2;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.testpki.TestPki;
import com.normerio.hsjpki.toolkit.HSJUtil;

class SignatureCheckerTest {

    @Test
    void vidMatchesOnlyTheRightIdNumber() throws Exception {
        byte[] cert = TestPki.userCert();
        byte[] r = TestPki.rValue();
        byte[] idn = TestPki.ID_NUMBER.getBytes();
        // A second ID number that goes with the unchanged R value and certificate, so only the ID
        // differs in the failing checks.
        byte[] otherIdn = "8001011234568".getBytes();
        SignatureChecker checker = new SignatureChecker();

        assertTrue(checker.verify(idn, r, cert));
        assertTrue(checker.verifyWithVid(idn, HSJUtil.bin2str(r), cert));
        assertTrue(checker.verifyBase64(idn, Base64.getEncoder().encodeToString(r), cert));
        assertFalse(checker.verify(otherIdn, r, cert));
        assertFalse(checker.verifyBase64(otherIdn, Base64.getEncoder().encodeToString(r), cert));
    }
}
