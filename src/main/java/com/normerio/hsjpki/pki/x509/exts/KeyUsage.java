/*
 * Holds a certificate's key usage flags as an int bitmask and converts it to and from an ASN.1 bit
 * string in which digit i carries bit i of the mask. setValue decodes the bit string into the
 * mask, and getValue builds a new bit string from it. getKeyUsageArray expands the mask into
 * booleans indexed by bit position, and toString joins a Korean label for each set flag with " |
 * ".
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;

public class KeyUsage extends X509BasicExtension {

	public final static ObjectID OID = new ObjectID("2.5.29.15", "KeyUsage");
	/** The same OID under the name its callers use. */
	public final static ObjectID keyUsageOid = OID;

	/**
	 * Each constant is a single bit, and its position matches the digit index in the encoded bit
	 * string, so flags combine with | and test with &.
	 */
	public final static int DIGITAL_SIGNATURE = 0x0001;
	public final static int NON_REPUDIATION = 0x0002;
	public final static int KEY_ENCIPHERMENT = 0x0004;
	public final static int DATA_ENCIPHERMENT = 0x0008;
	public final static int KEY_AGREEMENT = 0x0010;
	public final static int KEY_CERT_SIGN = 0x0020;	// 인증서 서명용
	public final static int CRL_SIGN = 0x0040;		// CRL 서명용
	public final static int ENCIPHER_ONLY = 0x0080;	// 암호화 전용
	public final static int DECIPHER_ONLY = 0x0100;	// 복호화 전용

	private int bits;

	public KeyUsage() {
	}

	public KeyUsage(int bits) {
		this.bits = bits;
	}

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	/*
	 * The bit string lists the first usage bit first, so its digits are
	 * reversed before being read as a binary number
	 */
	@Override
	public void setValue(ASN1 asn1) {
		BitString bs = (BitString) asn1;
		// Example: the bit string "01" reverses to "10", which parses to 2, NON_REPUDIATION. An
		// empty bit string reverses to "", and Integer.parseInt throws NumberFormatException on
		// that.
		bits = Integer.parseInt(new StringBuffer(bs.getBitString()).reverse()
				.toString(), 2);
	}

	/*
	 * Builds the bit string with the lowest usage bit first
	 */
	@Override
	public ASN1 getValue() {
		// Example: bits 0x06 gives "110", which reverses to "011". Integer.toBinaryString has no
		// leading zeros, so the encoded string ends at the highest set flag, and a mask of 0
		// encodes as "0".
		StringBuffer sb = new StringBuffer(Integer.toBinaryString(bits));
		sb.reverse();
		return new BitString(sb.toString());
	}

	public int hashCode() {
		return OID.hashCode();
	}

	public void setKeyUsage(int bits) {
		this.bits = bits;
	}

	public int getKeyUsage() {
		return bits;
	}

	public boolean[] getKeyUsageArray() {
		// Index i is true when bit i of the mask is set, in the same order as the constants above,
		// so index 0 is DIGITAL_SIGNATURE.
		boolean[] usages = new boolean[9];
		for (int i = 0, tmp = bits; tmp != 0; i++, tmp >>= 1) {
			if ((tmp & 0x01) != 0)
				usages[i] = true;
		}
		return usages;
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();

		if ((bits & DIGITAL_SIGNATURE) != 0)
			sbuf.append("전자서명용 | ");
		if ((bits & NON_REPUDIATION) != 0)
			sbuf.append("부인봉쇄용 | ");
		if ((bits & KEY_ENCIPHERMENT) != 0)
			sbuf.append("키 암호화용 | ");
		if ((bits & DATA_ENCIPHERMENT) != 0)
			sbuf.append("데이터 암호화용 | ");
		if ((bits & KEY_AGREEMENT) != 0)
			sbuf.append("키 교환용 | ");
		if ((bits & KEY_CERT_SIGN) != 0)
			sbuf.append("인증서 서명용 | ");
		if ((bits & CRL_SIGN) != 0)
			sbuf.append("CRL 서명용 | ");
		if ((bits & ENCIPHER_ONLY) != 0)
			sbuf.append("암호화 전용 | ");
		if ((bits & DECIPHER_ONLY) != 0)
			sbuf.append("복호화 전용 | ");

		// Drops the trailing " | " separator, which is three characters; when no flag is set the
		// result stays empty.
		if (sbuf.length() > 0)
			sbuf.setLength(sbuf.length() - 3);

		return sbuf.toString();
	}

}
