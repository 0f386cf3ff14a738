/*
 * Checks the provider's DES against a fixed single-block result and its DESede/CBC/PKCS5Padding
 * against the JDK. Decryption then reuses the same Cipher2 object after re-init.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;

class TripleDESTest {

    private static final HexFormat HEX = HexFormat.of();

    @BeforeAll
    static void provider() {
        HsjpkiProvider.initMobile();
    }

    @Test
    void desMatchesFips81Example() throws Exception {
        // ECB with no padding, so the input must be exactly one 8-byte block.
        Cipher2 c = Cipher2.getInstance("DES/ECB/NoPadding", "hsjpki");
        c.init(Cipher2.ENCRYPT_MODE, new RawSecretKey(HEX.parseHex("0123456789abcdef"), "RAW"));
        // "Now is t" is exactly eight ASCII bytes, one DES block.
        assertEquals("3fa40e8a984d4815", HEX.formatHex(c.doFinal("Now is t".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    void desedeCbcAgreesWithTheJdk() throws Exception {
        // the envelope branch's "DESede/CBC/PKCS5Padding"
        byte[] key = HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123");
        // Eight bytes, the DES block size that CBC needs for the IV.
        byte[] iv = HEX.parseHex("0001020304050607");
        // 33 bytes: PKCS5 adds 7 to reach 40, five blocks.
        byte[] plain = "triple DES, three blocks and more".getBytes(StandardCharsets.US_ASCII);
        Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new javax.crypto.spec.IvParameterSpec(iv));
        // The JDK result is the reference that the hsjpki output must equal.
        byte[] expected = jdk.doFinal(plain);

        Cipher2 c = Cipher2.getInstance("DESede/CBC/PKCS5Padding", "hsjpki");
        c.init(Cipher2.ENCRYPT_MODE, new RawSecretKey(key, "RAW"), new IvParameterSpec(iv));
        assertArrayEquals(expected, c.doFinal(plain));
        // Re-initialised for decryption on the same object with the same key and IV.
        c.init(Cipher2.DECRYPT_MODE, new RawSecretKey(key, "RAW"), new IvParameterSpec(iv));
        assertArrayEquals(plain, c.doFinal(expected));
    }
}
