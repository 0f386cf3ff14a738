/*
 * Round-trips Base64 with and without line breaks, checks the padding of a short input, and checks
 * that malformed text is refused.
 */
package com.normerio.hsjpki.pki.encoding;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CodecsTest {

    @Test
    void base64WithAndWithoutLineBreaksDecodesBack() throws Exception {
        // 200 bytes encode to 268 characters, enough for the line-broken form to hold a newline.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        byte[] oneLine = Codecs.encodeBase64(data, false);
        byte[] broken = Codecs.encodeBase64(data, true);
        assertFalse(new String(oneLine).contains("\n"));
        assertTrue(new String(broken).contains("\n"));
        assertArrayEquals(data, Codecs.decodeBase64(oneLine));
        assertArrayEquals(data, Codecs.decodeBase64(broken));
        byte[] tail = {1, 2};
        // Two bytes fill only part of a 3-byte group, so they encode to three characters and one
        // '=' pad.
        assertEquals("AQI=", new String(Codecs.encodeBase64(tail)));
    }

    @Test
    void malformedBase64IsRejected() {
        // '$' is outside the Base64 alphabet, so decodeBase64 throws.
        assertThrows(Base64FormatException.class, () -> Codecs.decodeBase64("AB$D".getBytes()));
        // decodeBase64Text reports bad input by returning null instead of throwing; here an extra
        // '=' follows four complete characters.
        assertNull(Codecs.decodeBase64Text("QUJD="));
    }
}
