package com.normerio.hsjpki.crypto;

/**
 * Thrown when a requested cipher mode is not available.
 */
public class CipherModeException extends CryptoException3
{
	/**
	 * Also a CryptoException3, so a catch of that type catches this one.
	 */
	public CipherModeException()
	{
		super();
	}

	public CipherModeException(String s)
	{
		super(s);
	}
}
