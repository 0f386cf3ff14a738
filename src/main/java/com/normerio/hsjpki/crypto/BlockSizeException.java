package com.normerio.hsjpki.crypto;

/**
 * Thrown when the input length is not a multiple of the cipher's block size.
 */
public class BlockSizeException extends CryptoException4
{
	/**
	 * With no detail message, getMessage() returns null.
	 */
	public BlockSizeException()
	{
		super();
	}

	public BlockSizeException(String s)
	{
		super(s);
	}
}
