/*
 * Checks that FilterE2ECrypto's simple calls take key, IV, text and charset in that order.
 * Encryption gives lowercase hex and decryption gives the text back; bad hex or a short key
 * throws.
 */
package com.minevo.androidtoolkit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FilterE2ECryptoTest {

    @Test
    void simpleEncDataTakesKeyIvThenText() throws Exception {
        FilterE2ECrypto f = FilterE2ECrypto.getInstance();
        String hex = f.simpleEncData("1234567890123456", "abcdefghijklmnop", "\ud55c\uae00 abc", "UTF-8");
        // One or more 32-character groups, so the output is whole 16-byte blocks in lowercase hex.
        assertTrue(hex.matches("([0-9a-f]{32})+"), hex);
        assertEquals("\ud55c\uae00 abc", f.simpleDecData("1234567890123456", "abcdefghijklmnop", hex, "UTF-8"));
        // One extra hex digit gives an odd length, which must throw.
        assertThrows(Exception.class, () -> f.simpleDecData("1234567890123456", "abcdefghijklmnop", hex + "0", "UTF-8"));
        // A five-character key is refused with an exception.
        assertThrows(Exception.class, () -> f.simpleEncData("short", "abcdefghijklmnop", "x", "UTF-8"));
    }
}
