package com.normerio.hsjpki.crypto;

/**
 * Thrown for invalid or inappropriate algorithm parameters.
 */
public class InvalidAlgorithmParameterException extends KeyFormatException
{
	/**
	 * This is the hsjpki type, a KeyFormatException, not the java.security class.
	 */
	public InvalidAlgorithmParameterException()
	{
		super();
	}

	public InvalidAlgorithmParameterException(String s)
	{
		super(s);
	}
}
