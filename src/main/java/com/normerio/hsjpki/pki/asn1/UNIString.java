/*
 * Holds a string encoded as two content bytes per Java char, high byte first, and decodes the same
 * layout back. Surrogate pairs pass through as two separate chars, so the byte count is twice the
 * String length.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UNIString extends ASN1
{
    private String uniValue;

    /**
     * UNIString 유형으로 개체를 초기화한다.
     */
    protected UNIString()
    {
        type = ASN1Type.UNI_STRING;
    }

    /**
     * 주어진 값으로 개체를 생성한다.
     * 
     * @param value 값
     */
    public UNIString(String value)
    {
        this();
        uniValue = value;
    }

    /**
     * 값을 반환한다.
     * 
     * @return 값
     */
    public Object getValue()
    {
        return uniValue;
    }

    /**
     * 값을 설정한다.
     * @param value
     */
    public void setValue(Object value)
    {
    	uniValue = (String) value;
    }
    
    protected void writeContent(OutputStream out) throws IOException
    {
        char[] bytes = uniValue.toCharArray();
        byte[] b = new byte[2 * bytes.length];
        
        for(int c = 0; c < bytes.length; c++)
        {
           // For example, char U+AC00 gives the bytes 0xAC then 0x00, and 'A' (0x0041) gives 0x00
           // then 0x41.
           b[2 * c] = (byte)((bytes[c] >> 8) & 0xFF);
           b[2 * c + 1] = (byte)(bytes[c] & 0xFF);
        }

        out.write(b);
    }

    protected void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        // An odd length cannot hold whole two-byte units, so it is rejected before any bytes are
        // read from the stream.
        if ((contentLength & 1) != 0) {
            throw new IOException("UNIString content length is not even: " + contentLength);
        }

        byte[] content = new byte[contentLength];
        StringBuffer b = new StringBuffer();
       
        Codecs.readFully(content, in);
        
        for(int c = 0; c + 1 < contentLength; c += 2)
        {
            // Masking with 0xFF undoes the sign extension of Java bytes, so 0xAC,0x00 rebuilds
            // 0xAC00 instead of a negative value.
            b.append((char)(((content[c] & 0xFF) << 8) 
                            + (content[c + 1] & 0xFF)));
        }
        
        uniValue = b.toString();
    }

    public String toString()
    {
        return super.toString() + "\"" + uniValue + "\"";
    }
}
