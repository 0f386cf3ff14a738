/*
 * Stand-in for the vendor's signed-data verification library (com.signkorea.sign), which no
 * package registry serves. Written from its caller, com.minevo.security.CertVerifier, with only
 * the members that caller uses. This class carries the request to SKVerifyc.verifySignExt and
 * the plain text and error message it gives back.
 */
package com.signkorea.sign;

/**
 * Input and output of one verification call: the caller sets opcode and signed_data; the
 * verifier sets plaintext on success or errmsg on failure.
 */
public class SKSignedDataInfo {
	/** Operation code chosen by the caller; the stand-in has only the one verification operation. */
	public int opcode;
	/** Base64 text, as bytes, of a DER-encoded PKCS#7 SignedData. */
	public byte[] signed_data;
	/** The signed content, set when verification succeeds. */
	public byte[] plaintext;
	/** Why verification failed, set when it fails. */
	public String errmsg;
}
