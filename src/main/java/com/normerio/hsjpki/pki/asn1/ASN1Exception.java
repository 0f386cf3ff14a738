package com.normerio.hsjpki.pki.asn1;

/**
 * Checked exception for ASN.1 structure, encoding and decoding errors.
 * It is deliberately not an IOException (see ASN1.encode, which converts it).
 */
public class ASN1Exception extends Exception {

	public ASN1Exception() {
		super();
	}

	/**
	 * Only a message is kept; there is no constructor taking a cause.
	 */
	public ASN1Exception(String message) {
		super(message);
	}

} // end class ASN1Exception
