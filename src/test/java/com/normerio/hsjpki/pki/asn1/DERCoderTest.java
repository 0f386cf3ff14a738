package com.normerio.hsjpki.pki.asn1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DERCoderTest {

    /** The DER certificate embedded in process/E2EClientCrypto.main. */
    private static byte[] certificate() throws Exception {
        try (InputStream in = DERCoderTest.class.getResourceAsStream("e2e-cert.der")) {
            return in.readAllBytes();
        }
    }

    @Test
    void certificateDecodesAndEncodesToTheSameBytes() throws Exception {
        byte[] der = certificate();
        ASN1 cert = DERCoder.decode(der);
        assertTrue(cert instanceof SEQUENCE);
        assertEquals(3, cert.countComponents());
        assertArrayEquals(der, DERCoder.encode(cert));
    }

    @Test
    void truncatedEncodingRaisesASN1Exception() throws Exception {
        byte[] der = certificate();
        assertThrows(ASN1Exception.class, () -> DERCoder.decode(Arrays.copyOf(der, der.length - 100)));
    }
}
