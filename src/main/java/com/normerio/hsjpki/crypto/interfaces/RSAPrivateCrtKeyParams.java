package com.normerio.hsjpki.crypto.interfaces;

import java.math.BigInteger;

/**
 * The values of an RSA private key in Chinese Remainder Theorem form.
 */
public interface RSAPrivateCrtKeyParams extends RSAPrivateKeyParams
{
	public BigInteger getPublicExponent();

	public BigInteger getPrimeP();

	public BigInteger getPrimeQ();

	/**
	 * Per PKCS#1: dP = d mod (p-1), dQ = d mod (q-1), qInv = q^-1 mod p. Example: p 61, q 53, d
	 * 2753 give 53, 49, 38.
	 */
	public BigInteger getPrimeExponentP();

	public BigInteger getPrimeExponentQ();

	public BigInteger getCrtCoefficient();
}
