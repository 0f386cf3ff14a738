/*
 * Checks Base64Variant against the JDK encoder on the standard alphabet, and checks that the
 * lowercaseFirst alphabet gives different text that still decodes back under the same setting. The
 * setting is a static flag, so each test's change is undone afterwards.
 */
package com.normerio.hsjpki.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Base64VariantTest {

    /**
     * lowercaseFirst is static and shared, so it must be reset after each test or it would change
     * the alphabet for later tests.
     */
    @AfterEach
    void restore() {
        Base64Variant.lowercaseFirst = false;
    }

    @Test
    void standardAlphabetMatchesRfc4648AndDecodesBack() {
        // Lengths 9, 2, 3 and 4 give 12 characters with no padding, one '=', none, and two '=', so
        // each padding case is covered.
        for (String text : new String[] {"201909301", "ab", "abc", "a\u00ff\u0080z"}) {
            // ISO-8859-1 maps each character to one byte, including 0xff and 0x80, so high bytes
            // reach the encoder.
            byte[] input = text.getBytes(StandardCharsets.ISO_8859_1);
            String b64 = Base64Variant.encode(input);
            assertEquals(Base64.getEncoder().encodeToString(input), b64);
            assertArrayEquals(input, Base64Variant.decode(b64));
        }
    }

    @Test
    void lowercaseFirstAlphabetDecodesBackUnderTheSameSetting() {
        // Digits and both letter cases, so a swapped alphabet must show up in the output.
        byte[] input = "112345678abcdefgABCDEFG".getBytes(StandardCharsets.US_ASCII);
        Base64Variant.lowercaseFirst = true;
        String b64 = Base64Variant.encode(input);
        // The flag must change the output, or the round trip below would prove nothing new.
        assertNotEquals(Base64.getEncoder().encodeToString(input), b64);
        assertArrayEquals(input, Base64Variant.decode(b64));
    }
}
