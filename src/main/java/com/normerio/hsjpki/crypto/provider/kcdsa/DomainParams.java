package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.crypto.spec.KCDSAParameterSpec;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;

import java.math.BigInteger;

/**
 * KCDSA 도메인 매개변수 p, q, g
 */
public class DomainParams extends KCDSAParameterSpec {

  /**
   * Reads the first three INTEGERs (p, q, g) of a KCDSA parameters SEQUENCE.
   */
  public DomainParams(ASN1 params) throws ASN1Exception {
    // The components must be INTEGERs in the order p, q, g, or the cast throws ClassCastException.
    // Any further components are ignored.
    super((BigInteger) params.getComponent(0).getValue(),
        (BigInteger) params.getComponent(1).getValue(),
        (BigInteger) params.getComponent(2).getValue());
  }
}
