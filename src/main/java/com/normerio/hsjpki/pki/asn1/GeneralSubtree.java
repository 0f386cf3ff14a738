/*
 * Holds one name-constraint subtree: a base GeneralName with a minimum and an optional maximum
 * distance, encoded as a SEQUENCE of the base followed by [0] minimum and [1] maximum. A minimum
 * of 0 and a maximum of -1 are the defaults that encoding leaves out, and decoding sets only the
 * fields it finds.
 */
package com.normerio.hsjpki.pki.asn1;

import java.math.BigInteger;

/**
 * GeneralSubtree 구조의 클래스 표현입니다.
 */
public class GeneralSubtree implements ASN1Structure {
	private GeneralName base;
	private int minimum;
	private int maximum = -1;

	public GeneralSubtree(GeneralName base) {
		this.base = base;
	}

	public GeneralSubtree() { }

	/**
	 * 현재 객체를 ASN.1 구조로 인코딩합니다.
	 *
	 * @return ASN.1 구조
	 */
	public ASN1 encode() {
		SEQUENCE seq = new SEQUENCE();

		seq.addComponent(base.toASN1());
		if (minimum != 0)
			seq.addComponent(new ConSpec(0, new INTEGER(minimum)));
		if (maximum != -1)
			seq.addComponent(new ConSpec(1, new INTEGER(maximum)));

		return seq;
	}

	/**
	 * ASN.1 구조를 디코딩하여 현재 객체를 설정합니다.
	 */
	public void decode(ASN1 encoded) throws ASN1Exception {
		// Component 0 must be the base name; every later component is cast to ConSpec and read by
		// its tag, and other tags are skipped.
		base = new GeneralName(encoded.getComponent(0));

		for (int i = 1; i < encoded.countComponents(); i++) {
			ConSpec cs = (ConSpec)encoded.getComponent(i);
			switch (cs.getType().tagNumber) {
			case 0: // Minimum
				minimum = 
					((BigInteger)((ASN1)cs.getValue()).getValue()).intValue();
				break;
			case 1: // Maximum
				maximum =
					((BigInteger)((ASN1)cs.getValue()).getValue()).intValue();
				break;
			}
		}
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public GeneralName getBase() {
		return base;
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append("기저 = " + base);
		buff.append(" | 최소 거리 = " + minimum);
		if (maximum != -1)
			buff.append(" | 최대 거리 = " + maximum);

		buff.append("\n");
		buff.setLength(buff.length() - 1);
		return buff.toString();
	}
}
