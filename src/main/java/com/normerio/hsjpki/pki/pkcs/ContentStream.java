package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;

/**
 * PKCS#7에서의 정의된 Content 계열에서 사용될 인터페이스.
 */

public interface ContentStream {
	
	/**
	 * 이 컨텐트를 나타내는 객체 식별자를 배정한다.
	 *
	 * @return 객체 식별자
	 */
	ObjectID getContentType();

	/**
	 * 입력 스트림에서 PKCS#7의 컨텐트를 읽어온다.
	 *
	 * @param in
	 *            입력 스트림
	 */
	void readFrom(InputStream in) throws IOException, PKCSException;

	/**
	 * 이 인터페이스 구현체를 추상구문표기법(ASN.1) 기반 데이터 구조로 만든다.
	 *
	 * @return 추상구문표기법에 따른 자료 구조
	 */
	ASN1 toASN1() throws PKCSException;

	/**
	 * Returns a readable summary. With verbose true, implementations such as Data add some of the
	 * content bytes.
	 */
	String describe(boolean verbose);
}
