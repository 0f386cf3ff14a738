package com.normerio.hsjpki.crypto;

/**
 * Thrown when a requested padding scheme is not available.
 */
public class PaddingException extends KeyFormatException
{
	/**
	 * A KeyFormatException. With this form, getMessage() returns null.
	 */
	public PaddingException()
	{
		super();
	}

	public PaddingException(String s)
	{
		super(s);
	}
}
