/*
 * Carries a CRL entry's revocation reason as an int. It is encoded as an ENUMERATED value and
 * decoded from an ASN.1 value whose content is an Integer. toString maps the known codes to Korean
 * text and reports any other code with its number.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ENUMERATED;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;

public class ReasonCode extends X509BasicExtension {

	private int reason;

	/**
	 * Codes run from 0 to 6, then 8; there is no constant for 7.
	 */
	public static int UNSPECIFIED = 0x0000;
	public static int KEY_COMPROMISE = 0x0001;
	public static int CA_COMPROMISE = 0x0002;
	public static int AFFILIATION_CHANGED = 0x0003;
	public static int SUPERSEDED = 0x0004;
	public static int CESSATION_OF_OPERATION = 0x0005;
	public static int CERTIFICATE_HOLD = 0x0006;
	public static int REMOVE_FROM_CRL = 0x0008;

	public final static ObjectID oid = new ObjectID("2.5.29.21", "ReasonCode");

	public ReasonCode() {
	}

	public ReasonCode(int aReason) {
		reason = aReason;
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	@Override
	public void setValue(ASN1 asn) {
		// The decoded value must be a java.lang.Integer, or the cast throws ClassCastException; no
		// range check is made.
		reason = ((Integer) asn.getValue()).intValue();
	}

	@Override
	public ASN1 getValue() {
		return new ENUMERATED(reason);
	}

	public void setReason(int aReason) {
		reason = aReason;
	}

	public int getReason() {
		return reason;
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		switch (reason) {
		case 0:
			sb.append("명시 안됨");
			break;
		case 1:
			sb.append("키 손상");
			break;
		case 2:
			sb.append("CA 손상");
			break;
		case 3:
			sb.append("소속 변경");
			break;
		case 4:
			sb.append("대체");
			break;
		case 5:
			sb.append("운영 중지");
			break;
		case 6:
			sb.append("인증서 지연");
			break;
		case 8:
			sb.append("CRL에서 삭제");
			break;
		// Any code without a case lands here; for example, 7 prints "알 수 없는 사유 코드: 7".
		default:
			sb.append("알 수 없는 사유 코드: " + reason);
			break;
		}

		return sb.toString();
	}

}
