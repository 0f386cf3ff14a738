package com.normerio.hsjpki.crypto;

/**
 * Thrown by signature operations (signing, verifying, wrong state).
 */
public class SignatureVerifyException extends KeyFormatException
{
	/**
	 * A KeyFormatException, so callers may catch it alone or through its base.
	 */
	public SignatureVerifyException()
	{
		super();
	}

	public SignatureVerifyException(String s)
	{
		super(s);
	}
}
