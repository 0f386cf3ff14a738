package com.aldetor.app.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class SecureSessionTest {

    private static final byte[] KEY32 = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);

    @Test
    void simpleStringFormsUseKeyThenIvAndEucKr() throws Exception {
        SecureSession s = SecureSession.getInstance();
        String text = "\ud55c\uae001234\ud55c\uae001234$%^:abcdef";
        byte[] key = Arrays.copyOf(KEY32, 16), iv = Arrays.copyOfRange(KEY32, 16, 32);

        String b64 = s.simpleEncipherExString(text, KEY32);
        assertEquals(text, s.simpleDecipherExString(b64, KEY32));
        byte[] enc = Base64.getDecoder().decode(b64);
        assertArrayEquals(text.getBytes("EUC-KR"), s.decipherEx(SecureSession.MODE_0, key, iv, enc));
        assertArrayEquals(enc, s.encipherEx(SecureSession.MODE_2, key, iv, text.getBytes("EUC-KR")));

        byte[] wrong = KEY32.clone();
        wrong[0] ^= 1;
        assertThrows(CryptoException.class, () -> s.simpleDecipherExString(b64, wrong));
        assertEquals(1005, assertThrows(CryptoException.class,
                () -> s.decipherEx(SecureSession.MODE_1, Arrays.copyOf(wrong, 16), iv, enc)).getErrorCode());
        assertEquals(1, assertThrows(CryptoException.class,
                () -> s.encipherEx(SecureSession.MODE_7, key, iv, enc)).getErrorCode());
    }
}
