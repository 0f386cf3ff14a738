/*
 * Keeps an ordered list of policy mappings, each pairing an issuer policy with a subject policy,
 * and converts it to and from an ASN.1 SEQUENCE of those mappings. getValue encodes a snapshot of
 * the list in insertion order. setValue appends each decoded component, and toString prints one
 * "issuer = subject" line per mapping.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.PolicyMapping;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.util.Vector;

public class PolicyMappings extends X509BasicExtension {

	/**
	 * Raw Vector whose elements are all PolicyMapping; the casts in toString depend on that.
	 */
	private Vector policyMappings;

	public final static ObjectID oid = new ObjectID("2.5.29.33",
			"PolicyMappings");

	public PolicyMappings() {
		policyMappings = new Vector();
	}

	public void addPolicyMapping(PolicyMapping policyMapping) {
		policyMappings.addElement(policyMapping);
	}

	public void setPolicyMappings(PolicyMapping[] policyMappings) {
		int i;
		// Replaces the list rather than appending to it; the array's elements are added in their
		// array order.
		this.policyMappings = new Vector();
		for (i = 0; i < policyMappings.length; i++)
			this.policyMappings.addElement(policyMappings[i]);
	}

	public PolicyMapping[] getPolicyMappings() {
		// A new array is built on each call, but the mapping objects in it are the same ones held
		// in the list.
		PolicyMapping[] policyMappings = new PolicyMapping[this.policyMappings
				.size()];
		this.policyMappings.copyInto(policyMappings);
		return policyMappings;
	}

	@Override
	public ASN1 getValue() throws X509ExtensionException {
		try {
			return new SEQUENCE(getPolicyMappings());
		} catch (ASN1Exception e) {
			throw new X509ExtensionException(e.toString());
		}
	}

	@Override
	public void setValue(ASN1 asn) throws X509ExtensionException {
		try {
			// Appends to the current list without clearing it first, so calling setValue twice, or
			// after addPolicyMapping, keeps the earlier entries.
			for (int i = 0; i < asn.countComponents(); i++) {
				policyMappings.addElement(new PolicyMapping(asn
						.getComponent(i)));
			}
		} catch (ASN1Exception e) {
			throw new X509ExtensionException(e.toString());
		}
	}

	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < policyMappings.size(); i++) {
			sb.append("매핑 " + (i + 1) + ": ");
			sb.append(((PolicyMapping) policyMappings.elementAt(i))
					.getIssuerPolicy().getName());
			sb.append(" = ");
			sb.append(((PolicyMapping) policyMappings.elementAt(i))
					.getSubjectPolicy().getName());
			// A newline goes between entries but not after the last one; two mappings give "매핑 1:
			// A = B\n매핑 2: C = D".
			if (i < policyMappings.size() - 1)
				sb.append("\n");
		}

		return sb.toString();
	}

}
