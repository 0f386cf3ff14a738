/*
 * Checks HMAC-SHA1 from the hsjpki provider, asked for by the name "HmacSHA". The first test
 * compares against a fixed result. The second shows that doFinal leaves the Mac ready for another
 * message with the same key, with no new init.
 */
package com.normerio.hsjpki.crypto.provider.mac;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Mac;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;

class HmacSHA1Test {

    @Test
    void hmacShaMatchesRfc2202() throws Exception {
        HsjpkiProvider.initMobile();
        // as CertRegistMessage asks for it
        Mac mac = Mac.getInstance("HmacSHA", "hsjpki");
        // A 20-byte key with every byte 0x0b, the length of one SHA-1 output.
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        mac.init(new RawSecretKey(key, "HmacSHA1"));
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
                HexFormat.of().formatHex(mac.doFinal("Hi There".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    void aSecondMacAfterDoFinalNeedsNoNewInit() throws Exception {
        HsjpkiProvider.initMobile();
        // PBKDF2 computes its next block with the same instance right after doFinal
        Mac mac = Mac.getInstance("HmacSHA", "hsjpki");
        mac.init(new RawSecretKey("Jefe".getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        byte[] data = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
        // The first result is thrown away. The second call on the same data must give the full
        // expected value, so doFinal has to reset the inner state.
        mac.doFinal(data);
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", HexFormat.of().formatHex(mac.doFinal(data)));
    }
}
