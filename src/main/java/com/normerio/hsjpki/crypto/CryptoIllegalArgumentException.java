/*
 * Unchecked argument error for this package; both constructors pass straight to
 * IllegalArgumentException.
 */
package com.normerio.hsjpki.crypto;

public class CryptoIllegalArgumentException extends IllegalArgumentException 
{
	public CryptoIllegalArgumentException() 
	{
		super();
	}

	public CryptoIllegalArgumentException(String s) 
	{
		super(s);
	}
}
