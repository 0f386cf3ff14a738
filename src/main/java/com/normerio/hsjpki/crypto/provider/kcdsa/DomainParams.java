package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.crypto.interfaces.KCDSAParams;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;

import java.math.BigInteger;

/**
 * KCDSA 도메인 매개변수 p, q, g
 */
public class DomainParams implements KCDSAParams {

  private BigInteger p;
  private BigInteger q;
  private BigInteger g;

  public DomainParams(BigInteger p, BigInteger q, BigInteger g) {
    this.p = p;
    this.q = q;
    this.g = g;
  }

  /**
   * Reads the first three INTEGERs (p, q, g) of a KCDSA parameters SEQUENCE.
   */
  public DomainParams(ASN1 params) throws ASN1Exception {
    this((BigInteger) params.getComponent(0).getValue(),
        (BigInteger) params.getComponent(1).getValue(),
        (BigInteger) params.getComponent(2).getValue());
  }

  public BigInteger getP() {
    return p;
  }

  public BigInteger getQ() {
    return q;
  }

  public BigInteger getG() {
    return g;
  }
}
