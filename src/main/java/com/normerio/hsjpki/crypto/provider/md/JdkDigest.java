package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigestSpi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digest engine that hands the work to the JDK digest of the same name. The digest
 * resets after each result.
 */
abstract class JdkDigest extends MessageDigestSpi {

	private MessageDigest md;

	protected JdkDigest(String algorithm) {
		super(algorithm);
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// If the JDK lacks the algorithm, construction fails unchecked, and only the message
			// is kept.
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	protected int engineDigestLength() {
		return md.getDigestLength();
	}

	@Override
	protected void engineUpdate(byte input) {
		md.update(input);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		md.update(input, offset, len);
	}

	@Override
	protected byte[] engineDigest() {
		// MessageDigest.digest() resets the digest, so the next update starts a new hash.
		return md.digest();
	}

	@Override
	protected void engineReset() {
		md.reset();
	}
}
