package com.normerio.hsjpki.crypto.provider.md;

/**
 * SHA-256 message digest (FIPS 180-4), the "MessageDigest.SHA-256" engine.
 */
public class SHA256 extends JdkDigest {

	public SHA256() {
		// The standard name for SHA-256, passed on to JdkDigest.
		super("SHA-256");
	}
}
