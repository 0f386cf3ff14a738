/*
 * Tests CryptoUtility's symmetric helpers with a 16-byte ASCII key and a 16-byte IV: the Base64
 * and byte forms must agree and round-trip, and bad keys must come out as coded CryptoExceptions.
 */
package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;

class CryptoUtilityTest {

    private static final byte[] KEY = "1234567890123456".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "abcdefghijklmnop".getBytes(StandardCharsets.US_ASCII);

    @Test
    void simpleEncDecRoundTripsAndWrongKeyGives1005() throws Exception {
        HsjpkiProvider.initMobile();
        CryptoUtility cu = new CryptoUtility();
        byte[] plain = "\ud55c\uae00 text 1234".getBytes(StandardCharsets.UTF_8);

        String b64 = cu.simpleEnc(plain, KEY, IV);
        // Encryption is deterministic for a fixed key and IV, so the Base64 text decodes to
        // exactly the bytes that simpleEncByte returns.
        assertArrayEquals(Base64.getDecoder().decode(b64), cu.simpleEncByte(plain, KEY, IV));
        assertArrayEquals(plain, cu.simpleDec(b64, KEY, IV));
        assertArrayEquals(plain, cu.simpleDecByte(Base64.getDecoder().decode(b64), KEY, IV));

        byte[] wrongKey = "x234567890123456".getBytes(StandardCharsets.US_ASCII);
        // Only the first key byte differs, yet decryption fails with code 1005; a 5-byte key is
        // refused on encryption with code 1004.
        assertEquals(1005, assertThrows(CryptoException.class, () -> cu.simpleDec(b64, wrongKey, IV)).getErrorCode());
        assertEquals(1004, assertThrows(CryptoException.class, () -> cu.simpleEncByte(plain, new byte[5], IV)).getErrorCode());
    }
}
