package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 인쇄 가능한 문자열.
 * 
 */
public class PrintableString extends ASN1
{
    private String printableValue;

    /**
     * PrintableString 유형으로 개체를 초기화한다.
     */
    protected PrintableString()
    {
        type = ASN1Type.PRINTABLE_STRING;
    }

    /**
     * 주어진 값으로 개체를 생성한다.
     * 
     * @param value 값
     */
    public PrintableString(String value)
    {
        this();
        printableValue = value;
    }

    /**
     * 값을 반환한다.
     * 
     * @return 값
     */
    public Object getValue()
    {
        return printableValue;
    }
    
    /**
     * 값을 설정한다.
     * @param value
     */
    public void setValue(Object value)
    {
    	printableValue = (String) value;
    }

    /**
     * A null value is written as a single zero byte so that decodeContent can restore it as null.
     * The characters use the platform default charset.
     */
    protected void writeContent(OutputStream out) throws IOException
    {
        if (printableValue == null) { /* null 케이스 처리 */
            out.write(0);
        } else {
            out.write(printableValue.getBytes());
        }
    }

    protected void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        byte[] content = new byte[contentLength];

        Codecs.readFully(content, in);

        // 0 한 바이트는 null 값을 뜻한다
        if ((contentLength == 1) && (content[0] == 0)) {
            printableValue = null;
        } else {
            printableValue = new String(content);
        }
    }

    public String toString()
    {
        return super.toString() + "\"" + printableValue + "\"";
    }
}
