package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

import java.math.BigInteger;

/**
 * PKCS#8 형식의 KCDSA 개인키
 */
public class KcdsaPrivateKey extends PrivateKeyParams implements PrivateKey2 {

  private byte[] encoded;

  /**
   * Parses a PKCS#8 PrivateKeyInfo whose algorithm parameters are the KCDSA domain
   * parameters (p, q, g) and whose key octets hold the INTEGER x.
   * @param encoded the PKCS#8 encoding
   * @param publicKey the public value bits carried in the key's attributes, or null (not kept)
   */
  public KcdsaPrivateKey(byte[] encoded, byte[] publicKey) throws ASN1Exception {
    // PrivateKeyInfo components: 0 is the version, 1 the algorithm with the domain parameters, and
    // 2 an OCTET STRING whose bytes are a DER INTEGER x.
    ASN1Info info = new ASN1Info(encoded);
    AlgorithmID algorithm = new AlgorithmID(info.getComponent(1));
    setParams(new DomainParams(algorithm.getParameters()));
    ASN1Info key = new ASN1Info((byte[]) info.getComponent(2).getValue());
    setX((BigInteger) key.getRoot().getValue());
    // The given array itself is kept and returned by getEncoded. Later changes to it show there,
    // but not in x or the parameters.
    this.encoded = encoded;
  }

  public String getAlgorithm() {
    return "KCDSA";
  }

  public String getFormat() {
    return "PKCS#8";
  }

  public byte[] getEncoded() {
    return encoded;
  }
}
