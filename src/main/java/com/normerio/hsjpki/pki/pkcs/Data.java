package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.encoding.StreamCopier;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * PKCS#7의 Data 형식
 *
 * <pre>
 * id-data ::= OBJECT IDENTIFIER {pkcs7 1}
 *
 * Data ::= OCTET STRING
 * </pre>
 *
 */
public class Data extends DataStream implements Content {

	/**
	 * PKCS#7의 Data에 해당하는 자료
	 */
	byte[] data;

	/**
	 * 내부에서만 사용하는 기본 생성자
	 */
	protected Data() {
	}

	/**
	 * 바이트열로 Data를 생성한다.
	 *
	 * @param data
	 *            신규 데이터.
	 */
	public Data(byte[] data) {
		// The array is kept by reference, so later changes to the caller's array appear in the
		// encoding.
		this.data = data;
	}

	/**
	 * 바이트열과 길이로 Data를 생성한다.
	 */
	public Data(byte[] data, int length) {
		this.data = data;
		// length is the inherited field and is stored unchecked. toASN1 uses it only when it is
		// greater than 0.
		this.length = length;
	}

	/**
	 * ASN1의 OctetString 객체로 Data를 생성한다.
	 *
	 * @param data
	 *            ASN1의 OctetString 객체에 실려 있는 정보
	 */
	public Data(ASN1 data) throws PKCSException {
		loadFrom(data);
	}

	/**
	 * 입력 스트림으로부터 Data를 생성한다.
	 *
	 * @param in
	 *            데이터를 읽어올 입력 스트림
	 */
	public Data(InputStream in) throws IOException, PKCSException {
		readFrom(in);
	}

	@Override
	public void loadFrom(ASN1 data) throws PKCSException {
		try {
			// The ASN1 value is re-encoded and parsed as a stream, so it passes the same OCTET
			// STRING tag check as stream input.
			readFrom(new ByteArrayInputStream(DERCoder.encodeToBytes(data)));
		} catch (IOException ioe) {
			throw new PKCSException(ioe.getMessage());
		}
	}

	/**
	 * 입력 스트림으로부터 자료를 읽고 난 다음에 byte[]로 자료를 임시 저장한다.
	 *
	 * @param in
	 *            데이터를 읽어올 입력 스트림
	 */
	@Override
	public void readFrom(InputStream in) throws IOException, PKCSException {
		// super.readFrom checks the tag and sets input. The copy below then reads input to the end
		// and keeps the bytes in data.
		super.readFrom(in);

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		new StreamCopier(input, buf).copy();
		data = buf.toByteArray();
	}

	/**
	 * Data의 값을 배정받는다.
	 *
	 * @return Data에 해당하는 자료
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 입력 스트림을 얻어온다.
	 *
	 * @return 입력 스트림
	 */
	@Override
	public InputStream getInputStream() {
		// byte[] 자료로부터 만들어낼 수 있는 입력 스트림이므로
		return new ByteArrayInputStream(data);
	}

	/**
	 * 저장된 바이트열로 ASN1 OctetString 구조를 만든다.
	 */
	@Override
	public ASN1 toASN1() throws PKCSException {
		// input is rebuilt from data on every call, so toASN1 can run more than once. Any length
		// set earlier still applies.
		input = new ByteArrayInputStream(data);
		return super.toASN1();
	}

	/**
	 * Data를 DER 부호화한 바이트열을 만든다.
	 */
	public byte[] encode() throws PKCSException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DERCoder.encode(toASN1(), baos);
			return baos.toByteArray();
		} catch (IOException ioe) {
			throw new PKCSException(ioe.getMessage());
		}
	}

	@Override
	public String describe(boolean verbose) {
		StringBuffer sb = new StringBuffer();
		sb.append("PKCS#7 Data: ");
		sb.append(data.length + " 바이트");
		if (verbose) {
			sb.append(": " + Codecs.toColonHexRange(data, 0, 15));
			// The ellipsis is added only when data is longer than the 15 bytes passed to the hex
			// range.
			if (data.length > 15) {
				sb.append("...");
			}
		}
		return sb.toString();
	}
}
