package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

import java.math.BigInteger;

/**
 * X.509 SubjectPublicKeyInfo 형식의 KCDSA 공개키
 */
public class KcdsaPublicKey extends PublicKey2 implements SecretKey {

  private byte[] encoded;

  /**
   * Parses a SubjectPublicKeyInfo whose algorithm parameters are the KCDSA domain
   * parameters (p, q, g) and whose BIT STRING holds the INTEGER y.
   */
  public KcdsaPublicKey(byte[] encoded) throws ASN1Exception {
    // SubjectPublicKeyInfo components: 0 is the algorithm with the domain parameters, and 1 a BIT
    // STRING whose bytes are a DER INTEGER y.
    ASN1Info info = new ASN1Info(encoded);
    AlgorithmID algorithm = new AlgorithmID(info.getComponent(0));
    setParams(new DomainParams(algorithm.getParameters()));
    ASN1Info key = new ASN1Info((byte[]) info.getComponent(1).getValue());
    setY((BigInteger) key.getRoot().getValue());
    // The array is kept as given, and getEncoded returns this same array.
    this.encoded = encoded;
  }

  public String getAlgorithm() {
    return "KCDSA";
  }

  public String getFormat() {
    return "X.509";
  }

  public byte[] getEncoded() {
    return encoded;
  }
}
