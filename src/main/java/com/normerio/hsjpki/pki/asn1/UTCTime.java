/*
 * Stores an ASN.1 UTCTime as its raw text, without parsing or checking the time format. Encoding
 * writes the string's bytes, and decoding rebuilds the string from the content bytes, both with
 * the platform default charset.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UTCTime extends ASN1
{
    /**
     * The field is package-private, so other classes in this package can read or set the time text
     * directly.
     */
    String utcTime;

    /**
     * UTCTime 유형으로 개체를 초기화한다.
     */
    protected UTCTime()
    {
        type = ASN1Type.UTC_TIME;
    }

    /**
     * 새 UTCTime 개체를 만든다.
     * 
     * @param value 시간 문자열
     */
    public UTCTime(String value)
    {
        this();
        utcTime = value;
    }

    /**
     * 값을 가져온다.
     */
    public Object getValue()
    {
        return utcTime;
    }

    /**
     * 값을 설정한다.
     * @param value
     */
    public void setValue(Object value)
    {
    	utcTime = (String) value;
    }
    
    protected void writeContent(OutputStream out) throws IOException
    {
        out.write(utcTime.getBytes());
    }
    
    protected void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        byte[] content = new byte[contentLength];

        Codecs.readFully(content, in);
        
        // Zero-length content gives an empty string rather than null.
        utcTime = new String(content);
    }
    
    /**
     * 이 개체를 문자열로 표시한다. 
     */
    public String toString()
    {
        return super.toString() + utcTime;
    }
}
