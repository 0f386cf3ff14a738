package com.normerio.hsjpki.pki.asn1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.jupiter.api.Test;

class OctetStringTest {

    @Test
    void streamValueIsCopiedWhole() throws Exception {
        // like a socket: nothing reported available before the first read, data comes in two reads
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3}),
                new ByteArrayInputStream(new byte[] {4, 5})) {
            @Override
            public int available() {
                // Reporting 0 means a copy sized by available() would get nothing. The constructor
                // must read until end of stream.
                return 0;
            }
        };
        // Five bytes that arrive over two underlying streams.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, new OctetString(in).toByteArray());
    }
}
