package com.normerio.hsjpki.pki.asn1;

/**
 * ASN.1 구조가 사용되는 object에 대한 DER 인코딩, 디코딩 method들을 제공한다.
 */
public interface ASN1Structure {

	/**
	 * This builds the ASN.1 object tree for the current field values.
	 */
	ASN1 encode() throws ASN1Exception;

	void decode(ASN1 in) throws ASN1Exception;

} // end interface ASN1Structure
