/*
 * Base checked exception type, with or without a detail message.
 */
package com.normerio.hsjpki.crypto;

public class CryptoCheckedException extends Exception
{
	public CryptoCheckedException()
	{
	}

	public CryptoCheckedException(String message)
	{
		super(message);
	}
}
