package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * Supplies the content digest a SignerInfo signs or verifies; implemented by the SignedData
 * classes, which compute the digests of their content.
 */
interface DigestProvider {

	/**
	 * Returns the digest of the content for the given digest algorithm.
	 *
	 * @param algorithm
	 *            the digest algorithm
	 * @return the digest bytes
	 */
	byte[] computeDigest(AlgorithmID algorithm) throws CryptoException3;

} // end interface DigestProvider
