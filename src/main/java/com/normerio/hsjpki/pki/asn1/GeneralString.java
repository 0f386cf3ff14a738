/*
 * Holds an ASN.1 GeneralString as a Java String, converting with the platform default charset in
 * both directions.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 GeneralString의 클래스 표현입니다.
 */
public class GeneralString extends ASN1 {
	private String value;

	protected GeneralString() {
		this.type = ASN1Type.GENERAL_STRING;
	}

	/**
	 * 주어진 문자열값으로 현재 객체를 생성합니다.
	 *
	 * @param value 문자열값
	 */
	public GeneralString(String value) {
		this();
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = (String)value;
	}

	protected void writeContent(OutputStream out) throws IOException {
		out.write(value.getBytes());
	}

	protected void decodeContent(InputStream in, int contentLength)
			throws IOException {
		byte[] b = readContent(in, contentLength);
		value = new String(b);
	}

	/**
	 * Reads exactly contentLength bytes, growing the buffer as data arrives rather than allocating
	 * the full declared length at once. A single read may return fewer bytes than asked for, so
	 * this loops, and a stream that ends early raises EOFException. A negative length is rejected,
	 * and zero yields an empty array.
	 */
	private static byte[] readContent(InputStream in, int contentLength)
			throws IOException {
		if (contentLength < 0)
			throw new IOException("잘못된 길이입니다: " + contentLength);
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
		return super.toString() + "\"" + value + "\"";
	}
}
