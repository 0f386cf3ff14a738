package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * SEED block cipher (RFC 4269), 16-byte key and block; the "Cipher.SEED" engine. Modes and padding as in {@link BlockCipher}.
 */
public class SEED extends BridgedBlockCipher {

    public SEED() {
	// A new raw cipher per instance, so keys set by init stay with this object.
	super(new RawSEED());
    }
}
