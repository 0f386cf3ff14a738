/*
 * Stand-in for the vendor's signed-data verification library (com.signkorea.sign), which no
 * package registry serves. Written from its caller, com.minevo.security.CertVerifier, with only
 * the members that caller uses. This class holds the signer certificate's details that
 * SKVerifyc.verifySignExt fills after a successful verification.
 */
package com.signkorea.sign;

/**
 * Details of the signer certificate, as text.
 */
public class SKVerifyExtInfo {
	/** Serial number in lowercase hex. */
	public String Serial;
	/** Issuer and subject DN (RFC 2253). */
	public String Issuer;
	public String Subject;
	/** Start and end of the validity period. */
	public String From;
	public String To;
	/** First certificate policy OID, "" if none. */
	public String policy;
	/** Names of the CRL distribution points, comma separated, "" if none. */
	public String distributionPoints;
	/** Encoded public key (SubjectPublicKeyInfo) in lowercase hex. */
	public String publicKey;
}
