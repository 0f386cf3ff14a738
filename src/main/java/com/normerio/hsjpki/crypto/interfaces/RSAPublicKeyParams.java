package com.normerio.hsjpki.crypto.interfaces;

import java.math.BigInteger;

/**
 * The values of an RSA public key.
 */
public interface RSAPublicKeyParams
{
	/**
	 * Example: primes 61 and 53 give modulus 3233, used with exponent 17.
	 */
	public BigInteger getModulus();

	public BigInteger getPublicExponent();
}
