/*
 * Holds a KCDSA signature as r (BIT STRING) and s (INTEGER), built from raw values or from a
 * parsed two-element ASN.1 structure, and rebuilds a SEQUENCE of the two.
 */
package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * KCDSA 알고리즘의 서명 값
 */
public class SignatureValue {

  private BitString r;
  private INTEGER s;

  public SignatureValue(byte[] r,BigInteger s) {
    this.r = new BitString(r);
    this.s = new INTEGER(s);
  }

  /**
   * Rejects any count but two; the casts then require r first as a BIT STRING and s second as an
   * INTEGER.
   */
  public SignatureValue(ASN1Info asn1) throws ASN1Exception {
    if (asn1.countComponents() != 2)
      throw new IllegalArgumentException("sequence size is not 2.");

    this.r = (BitString)asn1.getComponent(0);
    this.s = (INTEGER)asn1.getComponent(1);
  }

  public BitString getR() {
    return r;
  }

  public INTEGER getS() {
    return s;
  }

  /**
   * Adds r before s, the order the parsing constructor reads back.
   */
  public ASN1Info toAsn1() throws ASN1Exception {

    SEQUENCE val = new SEQUENCE();
    val.addComponent(this.r);
    val.addComponent(this.s);

    return new ASN1Info(val);
  }
}
