package com.normerio.hsjpki.pki.asn1;

/**
 * Callback registered on an ASN1 object (ASN1.addNotifier) and called just before the
 * object is encoded, so the owner can fill in its value.
 */
public interface ASN1Notifier {

	/**
	 * Called before the bytes are written, so whatever it sets on asn is what gets encoded.
	 */
	void beforeEncode(ASN1 asn, int tag) throws ASN1Exception;

} // end interface ASN1Notifier
