/*
 * Holds an ASN.1 UTF8String. Encoding always writes UTF-8, while decoding picks the charset by
 * checking whether any content byte has its high bit set.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UTF8String extends ASN1
{
    private String utf8Value;
    /**
     * decodeContent sets this flag when a byte with the top bit (0x80) appears. The constructor
     * starts it as false.
     */
    private boolean multibyteSeen;
    
    /**
     * UTF8String 유형으로 개체를 초기화한다.
     */
    protected UTF8String()
    {
        type = ASN1Type.UTF8_STRING;
        multibyteSeen = false;
    }

    /**
     * 주어진 값으로 개체를 생성한다.
     * 
     * @param value 값
     */
    public UTF8String(String value)
    {
        this();
        utf8Value = value;
    }

    /**
     * 값을 반환한다.
     * 
     * @return 값
     */
    public Object getValue()
    {
        return utf8Value;
    }

    /**
     * 값을 설정한다.
     * @param value
     */
    public void setValue(Object value)
    {
    	utf8Value = (String) value;
    }
    
    protected void writeContent(OutputStream out) throws IOException
    {
        out.write(utf8Value.getBytes("UTF8"));
    }

    protected void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        byte[] content = new byte[contentLength];
        
        Codecs.readFully(content, in);
        
        // The loop stops at the first high-bit byte, because one such byte is enough to choose
        // UTF-8.
        for(int c = 0; (!multibyteSeen) && (c < contentLength); c++)
        {
            multibyteSeen = ((content[c] & 0x80) == 0x80);
        }
        
        // Pure 7-bit content, such as the bytes 0x41 0x42 giving "AB", uses the platform default
        // charset. Any byte of 0x80 or more, as in the pair 0xC3 0xA9, selects UTF-8 decoding.
        if(multibyteSeen)
            utf8Value = new String(content, "UTF8");
        else
            utf8Value = new String(content);
    }

    public String toString()
    {
        return super.toString() + "\"" + utf8Value + "\"";
    }
}
