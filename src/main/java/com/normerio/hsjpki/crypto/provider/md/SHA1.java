package com.normerio.hsjpki.crypto.provider.md;

/**
 * SHA-1 message digest (FIPS 180-4), the "MessageDigest.SHA-1" engine.
 */
public class SHA1 extends JdkDigest {

	public SHA1() {
		// This name is passed to MessageDigest.getInstance, and the output is 20 bytes.
		super("SHA-1");
	}
}
