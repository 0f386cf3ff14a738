package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BOOLEAN extends ASN1 {
    private boolean value = false;

    protected BOOLEAN() {
        type = ASN1Type.BOOLEAN;
    }

    public BOOLEAN(boolean value) {
        this();
        this.value = value;
    }

    @Override
    public Object getValue() {
        // A new Boolean object is returned on every call.
        return new Boolean(value);
    }

    @Override
    public void setValue(Object value) {
        this.value = ((Boolean) value).booleanValue();
    }

    /**
     * Boolean 값을 쓴다.
     * 
     * @param oStream 목표 스트림
     * @exception java.io.IOException on I/O exceptions.
     */
    @Override
    protected void writeContent(OutputStream oStream) throws IOException {
        // TRUE is written as -1; write() keeps the low 8 bits, so the byte is 0xFF. FALSE is 0x00.
        oStream.write(value ? -1 : 0);
    }

    /**
     * Boolean 값을 읽는다.
     * 
     * @param iStream 읽으려하는 입력 스트림
     * @param length 현재 Boolean의 byte 길이
     * @exception java.io.IOException Stream에 문제가 있을 경우
     * @exception com.normerio.hsjpki.pki.asn1.ASN1Exception 길이가 1이 아닌 경우
     */
    @Override
    protected void decodeContent(InputStream iStream, int length) throws IOException, ASN1Exception {
        // Content must be exactly one byte; any non-zero byte decodes as true.
        if (length != 1) {
            throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = " + length);
        }

        // 0이면 false; 나머지는 true
        value = !(iStream.read() == 0);
    }

    @Override
    public String toString() {
        return super.toString() + value;
    }
}
