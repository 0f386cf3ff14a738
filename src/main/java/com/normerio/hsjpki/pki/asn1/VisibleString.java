/*
 * Holds an ASN.1 VisibleString. PolicyQualifierInfo.toAsn1 uses it for the UserNotice explicit
 * text. Decoding rebuilds the value from the content bytes with the platform default charset.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VisibleString extends ASN1
{
    private String visibleValue;

    /**
     * VisibleString 유형으로 개체를 초기화한다.
     */
    protected VisibleString()
    {
        type = ASN1Type.VISIBLE_STRING;
    }

    /**
     * 주어진 값으로 개체를 생성한다.
     * 
     * @param value 값
     */
    public VisibleString(String value)
    {
        this();
        visibleValue = value;
    }

    /**
     * 값을 반환한다.
     * 
     * @return 값
     */
    public Object getValue()
    {
        return visibleValue;
    }
    
    /**
     * 값을 설정한다.
     * @param value
     */
    public void setValue(Object value)
    {
    	visibleValue = (String) value;
    }

    protected void writeContent(OutputStream out) throws IOException
    {
        // The value must be non-null, and its bytes come from String.getBytes with the default
        // charset.
        out.write(visibleValue.getBytes());
    }

    protected void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        byte[] content = new byte[contentLength];

        Codecs.readFully(content, in);

        // Zero-length content decodes to an empty string, not null.
        visibleValue = new String(content);
    }

    public String toString()
    {
        return super.toString() + "\"" + visibleValue + "\"";
    }
}
