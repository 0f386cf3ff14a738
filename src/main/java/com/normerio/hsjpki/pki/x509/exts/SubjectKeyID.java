/*
 * Stores the subject key identifier bytes and moves them in and out of an ASN.1 OCTET STRING, with
 * toString showing them as colon-separated hex.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;

public class SubjectKeyID extends X509BasicExtension {

	private byte[] keyIdentifier;

	public final static ObjectID oid = new ObjectID("2.5.29.14", "SubjectKeyID");

	public SubjectKeyID() {
	}

	public SubjectKeyID(byte[] keyID) {
		this.keyIdentifier = keyID;
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	@Override
	public void setValue(ASN1 asn) {
		// The field holds the array reference returned by the ASN.1 value, and getKeyIdentifier
		// hands that same reference to callers.
		keyIdentifier = (byte[]) asn.getValue();
	}

	@Override
	public ASN1 getValue() {
		return new OctetString(keyIdentifier);
	}

	public void setKeyIdentifier(byte[] identifier) {
		keyIdentifier = identifier;
	}

	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("소유자 키 식별자: " + Codecs.toColonHex(keyIdentifier));

		return sb.toString();
	}

}
