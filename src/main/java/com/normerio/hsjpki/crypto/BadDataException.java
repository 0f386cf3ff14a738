package com.normerio.hsjpki.crypto;

/**
 * Thrown when decrypted data are not padded as expected (bad padding).
 */
public class BadDataException extends KeyFormatException
{
	/**
	 * A KeyFormatException. With this form, getMessage() returns null.
	 */
	public BadDataException()
	{
		super();
	}

	public BadDataException(String s)
	{
		super(s);
	}
}
