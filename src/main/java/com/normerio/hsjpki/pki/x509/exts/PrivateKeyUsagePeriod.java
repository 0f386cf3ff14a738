/*
 * Holds the optional start and end of a private key usage period and converts them to and from an
 * ASN.1 SEQUENCE. Context tag 0 carries the start (notBefore) and tag 1 the end (notAfter), and
 * either may be missing. Dates passed to the constructor are stored as GeneralizedTime, and
 * setValue reads the tagged content as GeneralizedTime before turning it into ChoiceOfTime.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.util.Date;

public class PrivateKeyUsagePeriod extends X509BasicExtension {

	private ChoiceOfTime notBefore;
	private ChoiceOfTime notAfter;

	public final static ObjectID oid = new ObjectID("2.5.29.16",
			"PrivateKeyUsagePeriod");

	public PrivateKeyUsagePeriod() {
	}

	/**
	 * A null date leaves its field null, so getValue leaves out that tag and only the given bound
	 * is encoded.
	 */
	public PrivateKeyUsagePeriod(Date notBefore, Date notAfter) {
		if (notBefore != null) {
			this.notBefore = new ChoiceOfTime(notBefore);
			this.notBefore.setTimeType(ASN1Type.GENERALIZED_TIME);
		}
		if (notAfter != null) {
			this.notAfter = new ChoiceOfTime(notAfter);
			this.notAfter.setTimeType(ASN1Type.GENERALIZED_TIME);
		}
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	@Override
	public void setValue(ASN1 asn) throws X509ExtensionException {
		ConSpec cs;
		ASN1 asn2;

		try {
			for (int i = 0; i < asn.countComponents(); i++) {
				cs = (ConSpec) asn.getComponent(i);
				// resolveType must run before getValue so that the tagged bytes are read as a
				// GeneralizedTime. Tags other than 0 and 1 are ignored.
				cs.resolveType(ASN1Type.GENERALIZED_TIME);
				asn2 = (ASN1) cs.getValue();
				switch (cs.getTag().getTagNumber()) {
				case 0:
					notBefore = new ChoiceOfTime(asn2);
					break;
				case 1:
					notAfter = new ChoiceOfTime(asn2);
					break;
				default:
					break;
				}
			}
		} catch (ASN1Exception e) {
			throw new X509ExtensionException(e.toString());
		}
	}

	@Override
	public ASN1 getValue() {
		SEQUENCE asn;

		asn = new SEQUENCE();
		if (notBefore != null) {
			// The true flag is passed to ConSpec together with the tag; setValue resolves the
			// content type itself.
			asn.addComponent(new ConSpec(0, notBefore.toASN1(), true));
		}
		if (notAfter != null) {
			asn.addComponent(new ConSpec(1, notAfter.toASN1(), true));
		}

		return asn;
	}

	/**
	 * Throws NullPointerException when the start bound was not set; getNotAfter behaves the same
	 * way for the end bound.
	 */
	public Date getNotBefore() {
		return notBefore.getDate();
	}

	public Date getNotAfter() {
		return notAfter.getDate();
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		// String concatenation prints "null" for a bound that was never set.
		sb.append("유효기간 시작시각: " + notBefore + "\n");
		sb.append("유효기간 종료시각 : " + notAfter);
		return sb.toString();
	}

}
