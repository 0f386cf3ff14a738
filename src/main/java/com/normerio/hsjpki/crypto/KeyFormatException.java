package com.normerio.hsjpki.crypto;

/**
 * Base of the checked exceptions of the crypto framework (general security failure).
 */
public class KeyFormatException extends Exception
{
	/**
	 * Checked. A catch of this type takes every exception here that extends it.
	 */
	public KeyFormatException()
	{
		super();
	}

	public KeyFormatException(String s)
	{
		super(s);
	}
}
