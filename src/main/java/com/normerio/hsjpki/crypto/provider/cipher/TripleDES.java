package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * Triple DES (DESede, EDE) block cipher, 16- or 24-byte key, 8-byte block; the "Cipher.DESede" engine. Modes and padding as in {@link BlockCipher}.
 */
public class TripleDES extends BridgedBlockCipher {

    public TripleDES() {
	// A new raw cipher per instance, so keys set by init stay with this object.
	super(new RawTripleDES());
    }
}
