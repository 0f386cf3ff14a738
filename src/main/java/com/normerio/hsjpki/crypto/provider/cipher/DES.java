package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * DES block cipher, 8-byte key and block; the "Cipher.DES" engine. Modes and padding as in {@link BlockCipher}.
 */
public class DES extends BridgedBlockCipher {

    public DES() {
	// A new raw cipher per instance, so keys set by init stay with this object.
	super(new RawDES());
    }
}
