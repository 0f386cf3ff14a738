package com.normerio.hsjpki.crypto.interfaces;

import java.math.BigInteger;

/**
 * The values of an RSA private key without the CRT values.
 */
public interface RSAPrivateKeyParams
{
	/**
	 * n = p * q, the same modulus as the matching public key.
	 */
	public BigInteger getModulus();

	public BigInteger getPrivateExponent();
}
