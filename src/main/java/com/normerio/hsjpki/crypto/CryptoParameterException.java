/*
 * Checked parameter error built on CryptoCheckedException, with an optional message.
 */
package com.normerio.hsjpki.crypto;

public class CryptoParameterException
	extends CryptoCheckedException 
{
	public CryptoParameterException() 
	{
		super();
	}

	public CryptoParameterException(String s) 
	{
		super(s);
	}
}
