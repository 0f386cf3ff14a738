package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;

/**
 * A PKCS#7 content type that can also be built from an ASN.1 structure, as ContentInfo does when
 * it parses a content registered for an OID.
 */
public interface Content extends ContentStream {

	/**
	 * Reads this content from its ASN.1 structure.
	 *
	 * @param asn
	 *            the ASN.1 structure of the content
	 */
	void loadFrom(ASN1 asn) throws PKCSException;

	/**
	 * Returns this content as an ASN.1 structure, ready to be DER encoded.
	 *
	 * @return the ASN.1 structure of the content
	 */
	default ASN1 getContentObject() throws PKCSException {
		// By default the content is the same structure toASN1 builds; override where they differ.
		return toASN1();
	}

} // end interface Content
