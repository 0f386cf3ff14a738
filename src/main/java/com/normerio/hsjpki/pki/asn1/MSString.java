/*
 * Stores text and encodes each byte of its default-charset form as a 4-byte group with that byte
 * in the last position; decoding keeps the last byte of each group.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.ByteArrays;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MSString의 클래스 표현입니다.
 * 각 바이트를 4바이트로 확장해서 인코딩합니다.
 */
public class MSString extends ASN1 {
	private String value;

	protected MSString() {
		this.type = ASN1Type.MS_STRING;
	}

	/**
	 * 주어진 문자열값으로 현재 객체를 생성합니다.
	 *
	 * @param value 문자열값
	 */
	public MSString(String value) {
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
		byte[] v = value.getBytes();
		byte[] b = new byte[4];
		// Walks the bytes from last to first and clears b each time so only b[3] is set: "ab" is
		// written as 00 00 00 62 then 00 00 00 61.
		for (int i = v.length; i > 0; i--) {
			ByteArrays.clear(b);
			b[3] = v[i - 1];
			out.write(b);
		}
	}

	protected void decodeContent(InputStream in, int contentLength)
			throws IOException {
		byte[] b = readContent(in, contentLength);
		// Integer division drops a trailing partial group: 10 content bytes give a 2-byte string
		// taken from offsets 3 and 7.
		byte[] v = new byte[contentLength / 4];
		for (int i = 0; i < contentLength / 4; i++)
			v[i] = b[i * 4 + 3];
		value = new String(v);
	}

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
