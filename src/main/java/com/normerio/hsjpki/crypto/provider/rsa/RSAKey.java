package com.normerio.hsjpki.crypto.provider.rsa;

import java.math.BigInteger;

/**
 * An RSA key, public or private: both have the modulus.
 */
public interface RSAKey
{
	/**
	 * Public and private keys both expose the modulus; its bit length is the RSA key size.
	 */
	public BigInteger getModulus();
}
