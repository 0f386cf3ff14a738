package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PKCS#7 Data ASN.1 구문
 *
 * <pre>
 * id-data ::= OBJECT IDENTIFIER {pkcs7 1}
 *
 * Data ::= OCTET STRING
 * </pre>
 *
 */
public class DataStream implements ContentStream {

	/**
	 * 입력 스트림
	 */
	protected InputStream input;

	/**
	 * Data의 길이(없어도 가능)
	 */
	protected int length = -1;

	/**
	 * 하위 클래스에서 내부적으로 사용하기 위해서 배정된 기본 생성자
	 */
	protected DataStream() {
	}

	/**
	 * 입력 스트림으로부터 Data를 생성한다. 그러나 <b>이 클래스(DataStream)는 인코딩/디코딩 기능을 하지 않습니다</b>. 단지
	 * 입력 스트림을 다른 클래스에서 사용할 수 있도록 전달하는 기능만 수행합니다.<br/>
	 * <strong>따라서 이 생성자를 사용할 때는 반드시 프로그래머가 자료의 오류 여부를 판단해야 하고, 유효성을 직접 확인해야 합니다.</strong>
	 *
	 * @param in
	 *            데이터를 읽어올 입력 스트림
	 * @param length
	 *            Data의 길이
	 */
	public DataStream(InputStream in, int length) {
		this();
		this.input = in;

		// A length of 0 or less leaves the default -1, and toASN1 then uses the stream-only
		// OctetString constructor.
		if (length > 0) {
			this.length = length;
		}
	}

	/**
	 * 입력 스트림으로부터 Data를 생성한다.
	 *
	 * @param in
	 *            데이터를 읽어올 입력 스트림
	 */
	public DataStream(InputStream in) throws IOException, PKCSException {
		this();
		// This constructor reads the OCTET STRING header itself, unlike the (in, length)
		// constructor, which stores the stream unchecked.
		readFrom(in);
	}

	/**
	 * 입력 스트림에서 OctetString을 읽어 그 내용을 입력 스트림으로 보관한다.
	 *
	 * @param in
	 *            데이터를 읽어올 입력 스트림
	 */
	@Override
	public void readFrom(InputStream in) throws IOException, PKCSException {
		DERInputStream derin;
		if (in instanceof DERInputStream) {
			derin = (DERInputStream) in;
		} else {
			derin = new DERInputStream(in);
		}

		// 4: OCTET STRING 태그
		if (derin.peekTag() == 4) {
			input = derin.readOctetString();
		} else {
			throw new IOException("다음 태그가 OctetString이 아닙니다.");
		}
	}

	/**
	 * 자료의 길이를 지정한다. 0보다 크면 ASN.1 구조로 변환할 때 이 길이를 사용한다.
	 *
	 * @param length
	 *            자료의 길이
	 */
	public void setLength(int length) {
		// Any value is stored, but only values greater than 0 take effect in toASN1.
		this.length = length;
	}

	/**
	 * 이 컨텐트를 나타내는 객체 식별자를 배정한다.
	 *
	 * @return 객체 식별자
	 */
	@Override
	public ObjectID getContentType() {
		return ObjectID.pkcs7Data;
	}

	/**
	 * 입력 스트림을 얻어온다.
	 *
	 * @return 입력 스트림
	 */
	public InputStream getInputStream() {
		return input;
	}

	/**
	 * 이 구조를 추상구문표기법(ASN.1)으로 나타낸 자료 구조로 변환한다. PKCS#7 구조가 너무 복잡하기 때문에 번호로 표시하고 다른 자료는 생략했다.
	 *
	 * @return 추상구문표기법(ASN.1)을 따르는 자료 구조.
	 */
	@Override
	public ASN1 toASN1() throws PKCSException {
		// A positive length selects the OctetString constructor that takes an explicit length.
		if (length > 0) {
			return new OctetString(input, length);
		}
		return new OctetString(input);
	}

	/**
	 * ASN1 데이터 형식을 PKCS#7 DATA 형식으로 맞추어서 내보낸다.
	 */
	public void writeTo(OutputStream out) throws PKCSException, IOException {
		DERCoder.encode(toASN1(), out);
	}

    public String toString() {
        return describe(false);
    }

	@Override
	public String describe(boolean verbose) {
        StringBuffer rslt = new StringBuffer();

        rslt.append("PKCS#7 Data: ");

        try {
            // available() counts only the bytes readable without blocking, which can be fewer than
            // the remaining data. An IOException here becomes a RuntimeException.
            rslt.append("입력 스트림에서 " + input.available() + " 바이트가 가용합니다.");
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.toString());
        }

        if ( verbose ) {
            // Verbose output appends the stream object's toString, not its bytes.
            rslt.append(input);
        }

        return rslt.toString();
	}
}
