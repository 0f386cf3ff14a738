/*
 * Checks StringUtility's helpers: hash types 1, 2 and 3 give the MD5, SHA-1 and SHA-256 digest as
 * lowercase hex, type 4 throws, and Base64 text round-trips while invalid text decodes to null.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class StringUtilityTest {

    @Test
    void hashTypesMapToMd5Sha1Sha256() throws Exception {
        StringUtility.init();
        byte[] data = "\ud55c\uae00 abc".getBytes(StandardCharsets.UTF_8);
        String[] names = { "MD5", "SHA-1", "SHA-256" };
        // Type 2, for example, is compared with the JDK's SHA-1 digest of the same UTF-8 bytes.
        for (int type = 1; type <= 3; type++) {
            String expected = java.util.HexFormat.of().formatHex(MessageDigest.getInstance(names[type - 1]).digest(data));
            assertEquals(expected, StringUtility.hashBin2Str(type, data));
        }
        assertThrows(Exception.class, () -> StringUtility.hashBin2Str(4, data));
        assertArrayEquals(data, StringUtility.decodeB64(StringUtility.encodeB64(data)));
        assertNull(StringUtility.decodeB64("not base64!"));
    }
}
