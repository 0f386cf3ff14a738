/*
 * Checks that the provider's digests named "SHA" and "SHA256" give the expected results for "abc".
 * It also checks that SHA256.digest resets its instance, so repeated and chained hashing on one
 * object matches fresh objects.
 */
package com.normerio.hsjpki.crypto.provider.md;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.MessageDigestSpi;

class SHA1Test {

    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    @Test
    void registeredDigestsGiveFips180VectorsForAbc() throws Exception {
        HsjpkiProvider.initMobile();
        // "SHA" here names SHA-1, as its 20-byte expected result shows.
        MessageDigestSpi sha1 = MessageDigestSpi.getInstance("SHA", "hsjpki");
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HexFormat.of().formatHex(sha1.digest(ABC)));
        MessageDigestSpi sha256 = MessageDigestSpi.getInstance("SHA256", "hsjpki");
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HexFormat.of().formatHex(sha256.digest(ABC)));
    }

    @Test
    void digestResetsSoTheInstanceCanHashAgain() {
        // CertHashVerifier hashes twice on one instance
        SHA256 digest = new SHA256();
        byte[] once = digest.digest(ABC);
        // Equal to the first result only if digest reset the state after the first call.
        assertArrayEquals(once, digest.digest(ABC));
        // Hashing the hash on one instance must equal a fresh instance hashing the first result.
        assertArrayEquals(new SHA256().digest(once), digest.digest(digest.digest(ABC)));
    }
}
