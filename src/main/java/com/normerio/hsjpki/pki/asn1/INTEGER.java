package com.normerio.hsjpki.pki.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER의 클래스 표현입니다.
 * ASN.1 INTEGER는 길이에 제한이 없는 정수입니다.
 * 때문에 정수값을 BigInteger를 이용하여 저장합니다.
 */
public class INTEGER extends ASN1 {
	private BigInteger value;

	protected INTEGER() {
		this.type = ASN1Type.INTEGER;
	}

	/**
	 * 현재 객체를 생성합니다.
	 *
	 * @param integer 정수값
	 */
	public INTEGER(BigInteger integer) {
		this();
		value = integer;
	}
	
	/**
	 * 현재 객체를 생성합니다.
	 *
	 * @param integer 정수값
	 */
	public INTEGER(int integer) {
		this();
		value = BigInteger.valueOf(integer);
	}
	
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = (BigInteger)value;
	}

	protected void writeContent(OutputStream out) throws IOException {
		/*
		 * 그대로 BigInteger에서 구현해도 맨 왼쪽 비트가 0일때는 부호 비트를
		 * 포함해서 패딩을 한다는 보장이 없으므로 아래와 같이 그대로 바이트
		 * 어레이를 출력한다. BigInteger의 toByteArray의 javadoc에 의하면
		 * 전체 바이트의 최소 수로 2의 보수를 이용해서 표현한다고 하므로
		 * 결국 BigInteger의 구현에 의지하는 셈.
		 */
		out.write(value.toByteArray());
	}

	protected void decodeContent(InputStream in, int contentLength)
			throws IOException {
		byte[] b = readContent(in, contentLength);
		// The content is big-endian two's complement, so 0x00 0x80 is 128 and 0x80 alone is -128.
		// A zero-length content makes BigInteger throw NumberFormatException.
		value = new BigInteger(b);
	}

	private static byte[] readContent(InputStream in, int contentLength)
			throws IOException {
		if (contentLength < 0)
			throw new IOException("잘못된 길이입니다: " + contentLength);
		// The chunk size is capped at 8192, so a large declared length does not allocate its full
		// size up front. A truncated stream ends in EOFException.
		byte[] chunk = new byte[Math.min(contentLength, 8192)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = contentLength;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	public String toString() {
		return super.toString() + value;
	}
}
