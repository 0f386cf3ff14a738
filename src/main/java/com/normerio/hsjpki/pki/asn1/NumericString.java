/*
 * Represents the ASN.1 NumericString type holding a Java String; content is written as the
 * string's bytes and read back as exactly length bytes, both using the platform default charset.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumericString
	extends ASN1
{
	private String value;
	
	protected NumericString()
	{
		type = ASN1Type.NUMERIC_STRING;
	}
	
	public NumericString(String value)
	{
		this();
		this.value = value;
	}
	
	@Override
	public Object getValue()
	{
		return value;
	}
	
	@Override
	public void setValue(Object newValue)
	{
		// A value that is not a String makes the cast throw ClassCastException.
		value = (String) newValue;
	}
	
	@Override
	protected void writeContent(OutputStream out)
		throws IOException
	{
		out.write(value.getBytes());
	}
	
	@Override
	protected void decodeContent(InputStream content, int length)
		throws IOException
	{
		byte[] bvalue = new byte[length];
		Codecs.readFully(bvalue, content);
		value = new String(bvalue);
	}
	
	@Override
	public String toString()
	{
		return super.toString() + "\"" + value + "\"";
	}
	
}
