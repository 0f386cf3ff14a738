package com.normerio.hsjpki.crypto;

/**
 * Thrown when an output buffer is too short for the result.
 */
public class BufferException extends KeyFormatException
{
	/**
	 * A KeyFormatException, so any catch of that base type takes it too.
	 */
	public BufferException()
	{
		super();
	}

	public BufferException(String s)
	{
		super(s);
	}
}
