/*
 * Holds the two optional integers of a policy constraints extension, with -1 meaning "absent".
 * getValue writes each present value as an INTEGER under context tag 0 (requireExplicitPolicy) or
 * tag 1 (inhibitPolicyMapping), and setValue reads the same tags back. toString prints one
 * Korean-labelled line per present value.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

public class PolicyConstraints extends X509BasicExtension {

	private int requireExplicitPolicy;
	private int inhibitPolicyMapping;

	public final static ObjectID oid = new ObjectID("2.5.29.36",
			"PolicyConstraints");

	public PolicyConstraints() {
		// -1 is the "absent" marker that getValue and toString check; passing -1 to a setter later
		// removes that value from the encoding.
		requireExplicitPolicy = -1;
		inhibitPolicyMapping = -1;
	}

	@Override
	public ASN1 getValue() {
		SEQUENCE asn;

		asn = new SEQUENCE();
		if (requireExplicitPolicy != -1) {
			asn.addComponent(new ConSpec(0, new INTEGER(requireExplicitPolicy)));
		}

		if (inhibitPolicyMapping != -1) {
			asn.addComponent(new ConSpec(1, new INTEGER(inhibitPolicyMapping)));
		}

		return asn;
	}

	@Override
	public void setValue(ASN1 asn) throws X509ExtensionException {
		ConSpec cs;

		try {
			for (int i = 0; i < asn.countComponents(); i++) {
				cs = (ConSpec) asn.getComponent(i);
				switch (cs.getTag().getTagNumber()) {
				case 0:
					// The tagged content may come either as a decoded ASN1 object holding a
					// BigInteger or as raw bytes. The bytes are read as a big-endian
					// two's-complement number, so {0x02} gives 2. intValue keeps only the low 32
					// bits of a larger number.
					if (cs.getValue() instanceof ASN1) {
						requireExplicitPolicy = ((BigInteger) ((ASN1) cs.getValue())
								.getValue()).intValue();
					} else {
						requireExplicitPolicy = (new BigInteger((byte[]) cs
								.getValue())).intValue();
					}
					break;

				case 1:
					if (cs.getValue() instanceof ASN1) {
						inhibitPolicyMapping = ((BigInteger) ((ASN1) cs.getValue())
								.getValue()).intValue();
					} else {
						inhibitPolicyMapping = (new BigInteger((byte[]) cs
								.getValue())).intValue();
					}
					break;

				default:
					break;

				}
			}
		} catch (ASN1Exception e) {
			// Only ASN1Exception is wrapped; a ClassCastException from an unexpected component
			// type passes through unchanged.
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

	public void setRequireExplicitPolicy(int requireExplicitPolicy) {
		this.requireExplicitPolicy = requireExplicitPolicy;
	}

	public void setInhibitPolicyMapping(int inhibitPolicyMapping) {
		this.inhibitPolicyMapping = inhibitPolicyMapping;
	}

	public int getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (requireExplicitPolicy != -1)
			sb.append("인증서 정책 검사 요구: " + requireExplicitPolicy + "\n");
		if (inhibitPolicyMapping != -1)
			sb.append("인증서 정책 매핑 금지: " + inhibitPolicyMapping + "\n");

		// Trims the final newline, so one value gives a single line with no line break.
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);

		return sb.toString();
	}

}
