/*
 * Holds an ASN.1 T61String value as a Java String. Content octets come from String.getBytes and
 * are read back with new String(bytes), and both use the platform default charset.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class T61String extends ASN1
{
    private String t61Value;

    /**
     * T61String 유형으로 개체를 초기화한다.
     */
    protected T61String()
    {
        type = ASN1Type.T61_STRING;
    }

    /**
     * 주어진 값으로 개체를 생성한다.
     * 
     * @param value 값
     */
    public T61String(String value)
    {
        this();
        t61Value = value;
    }

    /**
     * 값을 반환한다.
     * 
     * @return 값
     */
    public Object getValue()
    {
        return t61Value;
    }

    /**
     * 값을 설정한다.
     * @param value
     */
    public void setValue(Object value)
    {
    	t61Value = (String) value;
    }
    
    protected void writeContent(OutputStream out) throws IOException
    {
        // The value must be non-null, because getBytes is called on it directly.
        out.write(t61Value.getBytes());
    }

    protected void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        byte[] content = new byte[contentLength];

        Codecs.readFully(content, in);

        // Zero-length content decodes to an empty string, not null.
        t61Value = new String(content);
    }

    public String toString()
    {
        return super.toString() + "\"" + t61Value + "\"";
    }
}
