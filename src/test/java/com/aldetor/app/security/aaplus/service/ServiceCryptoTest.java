/*
 * Checks that ServiceCrypto's seed-key form splits a 32-byte key into key bytes 0 to 15 and IV
 * bytes 16 to 31, round-trips data, and rejects a 31-byte key.
 */
package com.aldetor.app.security.aaplus.service;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;

class ServiceCryptoTest {

    @Test
    void seedKeyIsKeyThenIv() throws Exception {
        HsjpkiProvider.initMobile();
        byte[] key32 = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "\ud55c\uae00 token".getBytes(StandardCharsets.UTF_8);
        byte[] enc = ServiceCrypto.encryptWithSeedKey(key32, 0, data);
        // Equal output from the explicit key and IV proves the split, since the same inputs give
        // the same ciphertext.
        assertArrayEquals(enc, ServiceCrypto.encryptWithKey(Arrays.copyOf(key32, 16), Arrays.copyOfRange(key32, 16, 32), 0, data));
        assertArrayEquals(data, ServiceCrypto.decryptWithKeySeedKey(key32, 0, enc));
        assertThrows(Exception.class, () -> ServiceCrypto.encryptWithSeedKey(Arrays.copyOf(key32, 31), 0, data));
    }
}
