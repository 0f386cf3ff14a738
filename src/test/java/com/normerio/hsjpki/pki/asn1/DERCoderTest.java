/*
 * Checks that DERCoder decodes a certificate into a three-part SEQUENCE and encodes it back to
 * identical bytes. Truncated input must raise ASN1Exception and not hang. An implicit tag set on a
 * part decoded from indefinite-length BER must stream back out as the same bytes.
 */
package com.normerio.hsjpki.pki.asn1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DERCoderTest {

    /** The DER certificate embedded in process/E2EClientCrypto.main. */
    private static byte[] certificate() throws Exception {
        // The resource is looked up beside this class in its package.
        try (InputStream in = DERCoderTest.class.getResourceAsStream("e2e-cert.der")) {
            return in.readAllBytes();
        }
    }

    @Test
    void certificateDecodesAndEncodesToTheSameBytes() throws Exception {
        byte[] der = certificate();
        ASN1 cert = DERCoder.decode(der);
        assertTrue(cert instanceof SEQUENCE);
        // An X.509 certificate is a SEQUENCE of three parts: the to-be-signed body, the signature
        // algorithm and the signature.
        assertEquals(3, cert.countComponents());
        // Re-encoding must give the very same bytes, with no change of length forms or order.
        assertArrayEquals(der, DERCoder.encode(cert));
    }

    @Test
    void truncatedEncodingRaisesASN1Exception() throws Exception {
        byte[] der = certificate();
        // cut inside the content, and inside the header (the tag reader must stop at end of stream)
        for (int cut : new int[] {der.length - 100, 4}) {
            byte[] part = Arrays.copyOf(der, cut);
            // A decoder that loops on cut input would fail here after 10 seconds instead of
            // hanging the build.
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertThrows(ASN1Exception.class, () -> DERCoder.decode(part)));
        }
    }

    @Test
    void implicitTagOfIndefiniteBerIsWrittenToAStreamUnchanged() throws Exception {
        // SEQUENCE { [0] IMPLICIT SET { INTEGER 5 } } with indefinite lengths, as streamed CMS has
        byte[] ber = {0x30, (byte) 0x80, (byte) 0xa0, (byte) 0x80, 0x02, 0x01, 0x05, 0, 0, 0, 0};
        ASN1 seq = DERCoder.decode(ber);
        ((ConSpec) seq.getComponent(0)).setImplicitType(ASN1Type.SET);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DERCoder.encode(seq, out);
        // The stream output must equal the input bytes exactly.
        assertArrayEquals(ber, out.toByteArray());
    }
}
