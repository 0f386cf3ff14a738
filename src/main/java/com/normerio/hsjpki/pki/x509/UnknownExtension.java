/*
 * Holds an extension that has no dedicated class: its object identifier and its ASN.1 value,
 * stored and returned exactly as given.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;

public class UnknownExtension extends X509BasicExtension
{
	private ObjectID objectId;
	private ASN1 value;
	
	public UnknownExtension(ObjectID oid)
	{
		objectId = oid;
	}

	@Override
	public ObjectID getObjectID() 
	{
		return objectId;
	}

	@Override
	public String getOidName()
	{
		// The name is the OID string itself, not the symbolic name the base class asks `ObjectID`
		// for.
		return objectId.getOid();
	}
	
	@Override
	public void setValue(ASN1 asn) {
		value = asn;
	}

	@Override
	public ASN1 getValue() 
	{
		return value;
	}

	@Override
	public int hashCode()
	{
		// The hash comes from the OID alone, so two instances with the same OID but different
		// values hash alike.
		return objectId.hashCode();
	}

	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("알 수 없는 확장필드:     ");
		sb.append(objectId + "\n");

		// `value` stays null until `setValue` is called, and until then this line throws
		// `NullPointerException`.
		sb.append(value.toString());
		sb.append("\n");

		return sb.toString();
	}

}
