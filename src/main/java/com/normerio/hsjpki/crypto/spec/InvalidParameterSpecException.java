/*
 * Parameter-specification error as a KeyFormatException subtype, so a handler for
 * KeyFormatException also catches it; both constructors only forward to the superclass.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.KeyFormatException;

/**
 * Thrown for invalid parameter specifications.
 */
public class InvalidParameterSpecException extends KeyFormatException
{
	public InvalidParameterSpecException()
	{
		super();
	}

	public InvalidParameterSpecException(String s)
	{
		super(s);
	}
}
