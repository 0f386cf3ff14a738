package com.normerio.hsjpki.crypto;

/**
 * Thrown when a requested algorithm is not installed in the provider (no such algorithm).
 */
public class CryptoException3 extends KeyFormatException
{
	/**
	 * Superclass of CipherModeException. This form leaves the message null.
	 */
	public CryptoException3()
	{
		super();
	}

	public CryptoException3(String s)
	{
		super(s);
	}
}
