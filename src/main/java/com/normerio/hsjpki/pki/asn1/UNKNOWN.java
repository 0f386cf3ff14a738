package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 알 수 없는 태그
 */
public class UNKNOWN extends Constructed
{
    /**
     * Holds the content bytes only when the element is primitive; for constructed elements
     * getValue returns the components instead.
     */
    private byte[] rawBytes;

    /**
     * UNKNOWN 유형으로 개체를 초기화한다.
     */
    public UNKNOWN()
    {
        type = ASN1Type.UNKNOWN;
    }

    /**
     * 값을 설정한다.
     */
    public void setValue(Object value)
    {
        rawBytes = (byte[]) value;
    }
    /**
     * constructed가 아니면 읽어 둔 바이트 배열을, constructed이면
     * 구성요소를 리턴한다.
     */
    public Object getValue()
    {
        // The constructed flag decides which form getValue returns, so callers must check it
        // before casting.
        if (!constructed) {
            return rawBytes;
        }

        return super.getValue();
    }

    /**
     * 아무것도 출력하지 않는다.
     */
    public void writeContent(OutputStream out)
    {
    }

    /**
     * 내용 바이트를 그대로 읽어 둔다.
     * @param in
     * @param contentLength
     * @throws IOException
     */
    public void decodeContent(InputStream in, int contentLength)
    throws IOException
    {
        rawBytes = new byte[contentLength];
        // The bytes are kept as read, without interpretation.
        Codecs.readFully(rawBytes, in); // 컨텐츠를 버퍼에 모두 읽어 들인다.
    }
    
    /**
     * 이 개체를 문자열로 표시한다.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        if (constructed) {
            // Only the tag number is shown, never the raw content bytes.
            sb.append("[" + type.tagNumber + "] " + count + " \uac1c\uc758 \uad6c\uc131\uc694\uc18c");
        } else {
            sb.append("[" + type.tagNumber + "]");
        }

        return sb.toString();
    }
}
