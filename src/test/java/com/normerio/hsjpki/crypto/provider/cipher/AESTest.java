/*
 * Checks the provider's AES class in CBC mode with a 256-bit key and a 16-byte IV against a fixed
 * first block, then decrypts the result back.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AESTest {

    @Test
    void cbc256MatchesSp80038aAndDecryptsBack() throws Exception {
        HexFormat hex = HexFormat.of();
        AES aes = new AES();
        aes.init(hex.parseHex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4"),
                hex.parseHex("000102030405060708090a0b0c0d0e0f"));
        byte[] plain = hex.parseHex("6bc1bee22e409f96e93d7e117393172a");
        byte[] enc = aes.encrypt(plain);
        // Only the first 16 bytes are compared, since encrypt may return more than the one input
        // block.
        assertEquals("f58c4c04d6e5f1ba779eabfb5f7bfbd6", hex.formatHex(Arrays.copyOf(enc, 16)));
        assertArrayEquals(plain, aes.decrypt(enc));
    }
}
