/*
 * Reads a stream line by line and returns the lines concatenated. readLine drops line terminators,
 * so "a\nb" becomes "ab". A read error is printed and the text read so far is returned. The stream
 * is closed in every case.
 */
package com.normerio.hsjpki.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamReader
{
	public static String readAll(InputStream stream)
	{
		if (stream == null) return "";

		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		StringBuffer buffer = new StringBuffer();
		try
		{
			String line;
			while ((line = reader.readLine()) != null) buffer.append(line);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException closeException)
			{
				closeException.printStackTrace();
			}
		}
		return buffer.toString();
	}	
}
