package com.normerio.hsjpki.crypto;

/**
 * Thrown when a requested provider is not installed (no such provider).
 */
public class CryptoException2 extends KeyFormatException
{
	/**
	 * A KeyFormatException. With this form, getMessage() returns null.
	 */
	public CryptoException2()
	{
		super();
	}

	public CryptoException2(String s)
	{
		super(s);
	}
}
