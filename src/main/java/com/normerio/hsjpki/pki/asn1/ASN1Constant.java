package com.normerio.hsjpki.pki.asn1;

/**
 * ASN.1 태그 클래스와 태그 번호에 대한 constant 등을 정의한다.
 */
public interface ASN1Constant {

	/** universal class */
	int UNIVERSAL_CLASS = 0x00;
	/** application class */
	int APPLICATION_CLASS = 0x40;
	/** context specific class */
	int CONTEXT_CLASS = 0x80;
	/** private class */
	int PRIVATE_CLASS = 0xC0;

	// tag numbers of ASN.1 Universal class
	/** reserved by Encoding Rule */
	int TAG_RESERVED = 0;
	/** the boolean value */
	int TAG_BOOLEAN = 1;
	/** the integer */
	int TAG_INTEGER = 2;
	/** the bit string */
	int TAG_BIT_STRING = 3;
	/** the octet string */
	int TAG_OCTET_STRING = 4;
	/** the null */
	int TAG_NULL = 5;
	/** the object identifier */
	int TAG_OBJECT_IDENTIFIER = 6;
	/** the enumerated */
	int TAG_ENUMERATED = 10;
	/** the utf8 string */
	int TAG_UTF8_STRING = 12;
	/** the sequence( and sequence of ) */
	int TAG_SEQUENCE = 16;
	/** the set( and set of ) */
	int TAG_SET = 17;
	/** the numeric string */
	int TAG_NUMERIC_STRING = 18;
	/** the printable string */
	int TAG_PRINTABLE_STRING = 19;
	/** the teletex string( or t61 string ) */
	int TAG_T61_STRING = 20;
	/** the ia5 string, 0..127(0x7F) */
	int TAG_IA5_STRING = 22;
	/** the utc time */
	int TAG_UTC_TIME = 23;
	/** the generalized time */
	int TAG_GENERALIZED_TIME = 24;
	/** the visible string, iso646 string */
	int TAG_VISIBLE_STRING = 26;
	/** the generalstring */
	int TAG_GENERAL_STRING = 27;
	/** the MS String */
	int TAG_MS_STRING = 28;
	/** the universal string */
	int TAG_UNI_STRING = 30;
	/** reserved */
	int TAG_RESERVED_32 = 32;

} // end interface ASN1Constant
