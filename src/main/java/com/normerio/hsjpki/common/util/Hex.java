/*
 * Static front end over one shared HexCoder instance for hex encoding and decoding. The array
 * methods collect the codec's output in a ByteArrayOutputStream, return its bytes and turn any
 * IOException into a RuntimeException. The stream methods write straight to the caller's stream,
 * let IOException through and return whatever int the codec returns.
 */
package com.normerio.hsjpki.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class that provides Hex encoding and decoding.
 */
public class Hex
{
    private static final HexCoder codec = new HexCodec();

    public static byte[] encode(
        byte[]  data)
    {
    	// Encodes the whole array; a null array throws NullPointerException here, before the codec
    	// is reached.
    	return encodeRange( data, 0, data.length );
    }

    public static byte[] encodeRange(
        byte[]  data,
        int offset,
        int length)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try
        {
            // offset and length select a slice of data and are passed to the codec unchanged.
            codec.encode(data, offset, length, bOut);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return bOut.toByteArray();
    }

    public static int encodeToStream(
        byte[]        data,
        OutputStream  out)
        throws IOException
    {
        // No buffering happens here: the result and any exception come straight from the codec.
        return codec.encode(data, 0, data.length, out);
    }

    public static int encodeRangeToStream(
	        byte[]        data,
	        int           offset,
	        int           length,
	        OutputStream  out)
	        throws IOException
    {
       return codec.encode(data, offset, length, out);
    }
    
    public static byte[] decode(
        byte[]  data)
    {
        // Decodes the whole array, wrapping IOException the same way encodeRange does.
        ByteArrayOutputStream  bOut = new ByteArrayOutputStream();

        try
        {
            codec.decode(data, 0, data.length, bOut );
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return bOut.toByteArray();
    }

    /**
     * decode the Hex encoded String data.
     *
     * @return a byte array representing the decoded data.
     */
    public static byte[] decodeString(
        String  data)
    {
        ByteArrayOutputStream  bOut = new ByteArrayOutputStream();

        try
        {
            codec.decodeString(data, bOut );
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return bOut.toByteArray();
    }

    /**
     * decode the Hex encoded String data writing it to the given output stream.
     *
     * @return the codec's result.
     */
    public static int decodeStringToStream(
     String        data,
     OutputStream  out)
     throws IOException
    {
        return codec.decodeString(data, out);
    }
}
