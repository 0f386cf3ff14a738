/*
 * Checks that PasswordUtil turns a password into "ENC:" plus hex and back, returns text without
 * the prefix unchanged, and returns prefixed text that fails to decrypt unchanged.
 */
package com.aldetor.servertoolkit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

    @Test
    void encPasswordIsHexAfterPrefixAndReadsBack() {
        HSJProvider.installProvider("mobile");
        PasswordUtil pu = new PasswordUtil();
        String enc = pu.genEncPassword("db-pa55word!");
        // After the prefix, one or more 32-hex-character groups, that is whole 16-byte cipher
        // blocks.
        assertTrue(enc.matches("ENC:([0-9a-f]{32})+"), enc);
        assertEquals("db-pa55word!", pu.getPlainPassword(enc));
        // Plain text without the prefix passes through as given.
        assertEquals("db-pa55word!", pu.getPlainPassword("db-pa55word!"));
        // text that does not decrypt comes back as given
        String bad = "ENC:" + "00".repeat(16);
        assertEquals(bad, pu.getPlainPassword(bad));
    }
}
