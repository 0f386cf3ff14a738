/*
 * Wraps a GeneralNames value as the subject alternative name extension, parsing it from ASN.1 in
 * setValue and encoding it again in getValue.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.GeneralNames;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

public class SubjectAltName extends X509BasicExtension {

	private GeneralNames generalNames;

	public final static ObjectID oid = new ObjectID("2.5.29.17",
			"SubjectAltName");

	public SubjectAltName() {
	}

	public SubjectAltName(GeneralNames aNames) {
		generalNames = aNames;
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	@Override
	public void setValue(ASN1 asn) throws X509ExtensionException {
		try {
			generalNames = new GeneralNames(asn);
		} catch (ASN1Exception e) {
			// Only the exception's message is kept, not its type or cause.
			throw new X509ExtensionException(e.getMessage());
		}

	}

	@Override
	public ASN1 getValue() {
		// generalNames must be set, by the constructor, setGeneralNames or setValue, before
		// getValue or toString is called; otherwise a NullPointerException is thrown.
		return generalNames.encode();
	}

	public void setGeneralNames(GeneralNames names) {
		generalNames = names;
	}

	public GeneralNames getGeneralNames() {
		return generalNames;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return generalNames.toString();
	}

}
