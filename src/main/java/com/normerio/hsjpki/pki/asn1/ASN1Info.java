package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.pki.encoding.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * ASN.1 DER 인코딩된 객체를 디코딩(복호화)하여 편리하게 다룰 수 있도록 지원
 * 하기 위한 객체이다.
 */
public class ASN1Info {

	private int format = FORMAT_BINARY;
	private byte[] encoded;
	private ASN1 root;

	private static final int FORMAT_BINARY = 1;
	private static final int FORMAT_BASE64 = 2;

	/**
	 * 기본 생성자.
	 */
	public ASN1Info() {
	} // end ASN1Info();

	/**
	 * 주어진 ASN1 객체로부터 새로운 ASN1Info 객체를 생성합니다.
	 * @param root 대표 ASN1 instance.
	 * @exception ASN1Exception
	 */
	public ASN1Info(ASN1 root) throws ASN1Exception {
		this.root = root;
		this.encoded = DERCoder.encode(this.root);
	} // end ASN1Info(ASN1);

	/**
	 * 존재하는 데이터로부터 ASN1Info 객체를 복호화해 냅니다.
	 * @param in 디코딩할 ASN.1 DER 바이너리가 담긴 InputStream.
	 * @exception java.io.IOException
	 * @exception ASN1Exception
	 */
	public ASN1Info(InputStream in) throws IOException, ASN1Exception {
		parse(in);
	} // end ASN1Info(InputStream);

	/**
	 * 존재하는 ASN.1 DER 인코딩된 내용이 담긴 바이트 배열로부터 ASN1Info 객체
	 * 를 복호화합니다.
	 * @param encoded ASN.1 DER 인코딩된 바이트 배열.
	 * @exception ASN1Exception
	 */
	public ASN1Info(byte[] encoded) throws ASN1Exception {
		try {
			parse(new ByteArrayInputStream(encoded));
		} catch (IOException e) {
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		} // end try
	} // end ASN1Info(byte[]);

	/**
	 * 현재 이 객체에 담겨있는 대표 객체의 주어진 위치의 구성 객체를 받아옵니다.
	 * @param index 구성 객체의 순번 position.
	 * @return 해당 순번에 대한 ASN1 객체
	 * @exception ASN1Exception
	 */
	public ASN1 getComponent(int index) throws ASN1Exception {
		return root.getComponent(index);
	} // end getComponent(int);

	/**
	 * 대표 객체에 포함되어 있는 구성 객체의 개수를 반환합니다.
	 * @return 구성 객체의 전체 개수
	 * @exception ASN1Exception
	 */
	public int countComponents() throws ASN1Exception {
		return root.countComponents();
	} // end countComponents();

	/** 
	 * DER 인코딩된 SEQUENCE 데이터 안에서 첫 번째 내부 SEQUENCE 의 DER 인코딩
	 * 바이트 정보를 반환합니다.
	 * @return 첫 번째 내부 SEQUENCE 의 DER 바이너리 데이터
	 * @exception ASN1Exception
	 */
	public byte[] getContent() throws ASN1Exception {
		int index = 0;
		// The outer object must begin with the SEQUENCE tag byte 0x30, otherwise it is rejected.
		if (encoded[index++]!=0x30)
			throw new ASN1Exception("SEQUENCE 타입의 객체가 아닙니다.");
		int length = encoded[index] & 0xff;
		if (length==0x80)
			throw new ASN1Exception
				("ASN.1 무한 길이(indefinite length) 형식은 지원하지 않습니다.");
		// In long form the low seven bits give the number of length bytes that follow. For
		// example, 0x82 means two bytes, so the header skip below covers them plus the first
		// length byte.
		if (length>0x80)
			length &= 0x7f; 
		else
			length = 0;
		index += (length+1);
		// 다음 SEQUENCE 태그가 나올 때까지 건너뛴다.
		while (encoded[index]!=0x30) index++;
		int begin = index++;
		int[] counter0 = new int[1];
		length = readLength(encoded, index, counter0);
		// counter0[0] is the absolute offset where the inner content starts. Adding the content
		// length and subtracting begin gives the whole tag, length and content span of the inner
		// SEQUENCE.
		byte[] actual = new byte[length+counter0[0]-begin];
		System.arraycopy(encoded, begin, actual, 0, length+counter0[0]-begin);
		return actual;
	} // end getContent();

	/**
	 * 이 객체의 DER 인코딩된 바이너리 데이터를 반환합니다.
	 * @return DER 인코딩된 데이터.
	 */
	public byte[] getEncoded() {
		return encoded;
	} // end getEncoded();

	/**
	 * 일반적 ASN.1 binary format 으로 이 객체의 데이터를 내보냅니다.
	 * @param out 쓰여질 위치의 OutputStream 객체
	 * @exception java.io.IOException
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(this.getEncoded());
	} // end writeTo(OutputStream);

	public String toString() {
		return dump(root, "");
	} // end toString();

	/**
	 * 대표 ASN1 component 의 instance를 반환합니다.
	 * @return 전체 부속 ASN1 객체의 대표 객체
	 */
	public ASN1 getRoot() {
		return this.root;
	} // end getRoot();

	/**
	 * 인코딩된 데이터의 MD5 해시 값을 반환합니다.
	 * @return MD5 해시 결과
	 */
	public byte[] getMd5() {
		MessageDigestSpi digest = null;
		try {
			digest = MessageDigestSpi.getInstance("MD5", "hsjpki");
		} catch (CryptoException3 e) {
			throw new RuntimeException("MD5 알고리즘을 찾을 수 없습니다.");
		} catch (CryptoException2 e) {
			throw new RuntimeException("hsjpki 제공자를 찾을 수 없습니다.");
		} // end try
		digest.update(encoded);
		return digest.digest();
	} // end getMd5();

	// defaultly read as binary format.
	private void parse(InputStream in) throws IOException, ASN1Exception {
		PushbackInputStream unread =
			new PushbackInputStream((InputStream)in, 20);
		byte[] head = new byte[10];
		// header and footer check....
		// BASE64 encoding check.
		boolean check = false;
		// A single read may return fewer than 10 bytes. The header test then fails and the bytes
		// are unread as they are.
		int headRead = unread.read(head);
		// A PEM-style "-----BEGIN" line is skipped through its line end, and the body that follows
		// is read as Base64.
		if (new String(head).equals("-----BEGIN")) {
			int aByte = 0;
			do {
				aByte = unread.read();
			} while (aByte != '\r' && aByte != '\n' && aByte != -1);
			// For CRLF endings, the LF after a CR is consumed so decoding starts at the first
			// Base64 character.
			if (aByte == '\r') unread.read();
			in = new Base64InputStream(unread);
			check = true;
			format = FORMAT_BASE64;
		} else if (headRead > 0) unread.unread(head, 0, headRead);
		if (!check) {
			int aByte = unread.read();
			unread.unread(aByte);
			// This guesses the format from the first byte. DER starts such as 0x30 fall outside
			// these letter ranges, and Base64 text starting with one of these letters is decoded
			// as Base64.
			if ((aByte>='A' && aByte<='M') || (aByte>='g' && aByte<='z')) {
				in = new Base64InputStream(unread);
				format = FORMAT_BASE64;
			} else {
				in = unread;
				format = FORMAT_BINARY;
			} // end if
		} // end if
		// set ASN1 context...
		try {
			TraceInputStream traced = new TraceInputStream(in);
			root = DERCoder.decode(traced);
			// encoded holds the bytes the decoder actually consumed. For Base64 input these are
			// the decoded binary bytes, not the text.
			encoded = traced.getTrace();
		} catch (ASN1Exception e) {
			// On failure, both fields are cleared so the object never holds a root that does not
			// match its encoded bytes.
			root = null;
			encoded = null;
			throw e;
		} // end try
		// footer check...
		if (check) {
			// This skips the 10 characters of the footer's "-----END" prefix and then the rest of
			// that line.
			unread.skip(10);
			int aByte = 0;
			do {
				aByte = unread.read();
			} while (aByte!='\r' && aByte!='\n' && aByte!=-1);
			if (aByte == '\r') unread.read();
		} // end if
	} // end parse(InputStream);

	private static String dump(ASN1 ofRoot, String depth) {
		String nextDepth = depth + "    ";
		if (ofRoot==null) {
			nextDepth.substring(2);
			return "";
		} // end if
		StringBuffer dumped = new StringBuffer(ofRoot.toString());
		dumped.append("\n");
		if (ofRoot instanceof Constructed) {
			try {
				for (int index=0; index<ofRoot.countComponents(); index++) {
					dumped.append(nextDepth);
					dumped.append(dump(ofRoot.getComponent(index), nextDepth));
				} // end for
			} catch (ASN1Exception e) {
				throw new RuntimeException(e.toString());
			} // end try
		} // end if
		nextDepth.substring(2);
		return dumped.toString();
	} // end dump(ASN1, String);

	// 주어진 위치의 DER 길이 값을 읽고, 길이 바이트 다음 위치를 counter0[0]에 담는다.
	private int readLength
		(byte[] buffer, int index, int[] counter0) throws ASN1Exception {
		int length = buffer[index++] & 0xff;
		if (length<=0x7f) {
			// if the length has the short-form form,
			// return this length.
			counter0[0] = index;
			return length;
		} // end if
		if (length==0x80) { // indefinite length form...
			counter0[0] = index;
			int start = index;
			try {
				while (buffer[index]!=0 || buffer[index+1]!=0) index++;
			} catch (Exception e) {
				throw new ASN1Exception
					("ASN.1 무한 길이(indefinite length) 형식에 대한 복호화 오류 발생!");
			} // end try
			return index-start;
		} else length &= 0x7f;
		// the other case...
		if (length>4)
			throw new ASN1Exception("ASN.1 객체의 크기가 너무 큽니다.");
		int readAmount = 0;
		while (--length>=0) readAmount = readAmount<<8 | (buffer[index++] & 0xff);
		counter0[0] = index;

		return readAmount;
	} // end readLength(byte[], int, int[]);

	class TraceInputStream extends FilterInputStream {

		private ByteArrayOutputStream buffer =
			new ByteArrayOutputStream(1024*8);

		public int read(byte[] b, int off, int len) throws IOException {
			int read = in.read(b, off, len);
			// Only bytes actually returned are recorded, so a read of -1 or 0 leaves the trace
			// unchanged.
			if (read>0) buffer.write(b, off, read);
			return read;
		} // end read(byte[], int, int);

		public int read() throws IOException {
			int aByte = in.read();
			if (aByte!=-1) buffer.write(aByte);
			return aByte;
		} // end read();

		public byte[] getTrace() {
			return buffer.toByteArray();
		} // end getTrace();

		public TraceInputStream(InputStream in) {
			super(in);
		} // end TraceInputStream;

	} // end class TraceInputStream

} // end class ASN1Info
