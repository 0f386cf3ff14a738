/*
 * Key-specification error as a KeyFormatException subtype, so a handler for KeyFormatException
 * also catches it; both constructors only forward to the superclass.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.KeyFormatException;

/**
 * Thrown for invalid key specifications.
 */
public class InvalidKeySpecException extends KeyFormatException
{
	public InvalidKeySpecException()
	{
		super();
	}

	public InvalidKeySpecException(String s)
	{
		super(s);
	}
}
