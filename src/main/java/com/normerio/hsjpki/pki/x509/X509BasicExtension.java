/*
 * Base for certificate and CRL extensions: subclasses supply the identifier and convert their
 * value to and from ASN.1, while the base class holds the critical flag, which starts false.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;

public abstract class X509BasicExtension
{
	protected boolean critical = false;
	
	abstract public void setValue(ASN1 asn) throws X509ExtensionException;
	abstract public ASN1 getValue() throws X509ExtensionException;
	abstract public ObjectID getObjectID();
	@Override
	abstract public int hashCode();
	
	public String getOidName() {
		// The default name comes from `ObjectID.getName`; `UnknownExtension` overrides this to
		// return the OID string.
		return getObjectID().getName();
	}
		
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public boolean isCritical() {
		return critical;
	}
}
