/*
 * Wraps an int as an ASN.1 ENUMERATED and writes or reads its content as a run of bytes.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 ENUMERATED의 클래스 표현입니다.
 */
public class ENUMERATED extends ASN1 {
	/*
	 * ENUMERATED의 정수값을 int 형으로 다루기로 함.
	 */
	private int value = -1;
	
	protected ENUMERATED() {
		this.type = ASN1Type.ENUMERATED;
	}
	
	public ENUMERATED(int value) {
		this();
		this.value = value;
	}
	
	public Object getValue() {
		return new Integer(value);
	}

	public void setValue(Object value) {
		this.value = ((Integer)value).intValue();
	}

	protected void writeContent(OutputStream out) throws IOException {
        // Writes one byte per 8 bits until what is left is only sign bits (0 or -1); an extra 0x00
        // or 0xFF follows when the last byte's top bit disagrees with that sign, so 128 writes
        // 0x80 then 0x00, while 127 writes only 0x7F.
        int number = value;
        byte last;
        do {
            out.write(number);
            last = (byte)number;
            number >>= 8;
        } while(number != 0 && number != -1);
        if((number == 0 && last < 0) || (number == -1 && last >= 0))
            out.write(number);
	}

	protected void decodeContent(InputStream in, int contentLength)
			throws IOException, ASN1Exception {
		// Each byte is shifted in from the right, so content 0x01 0x00 gives 256; zero-length
		// content gives 0.
		if (contentLength > 5) {
			throw new ASN1Exception("ASN.1 ENUMERATED 타입으로는 너무 큰 정수입니다." +
					" 현재 길이 =" + contentLength);
		}
		value = 0;
		while (--contentLength >= 0)
			value = (value << 8) | (in.read() & 0xff);
	}

	public String toString() {
		return super.toString() + value;
	}
}
