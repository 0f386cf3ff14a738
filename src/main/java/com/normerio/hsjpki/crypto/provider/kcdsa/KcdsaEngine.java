package com.normerio.hsjpki.crypto.provider.kcdsa;

import java.math.BigInteger;

/**
 * KCDSA 서명 엔진의 원시 연산
 */
public interface KcdsaEngine {

  /**
   * @param forSigning true for a {@link PrivateKeyParams} key, false for a {@link PublicKey2} key.
   */
  void setKey(boolean forSigning, Object key);

  /**
   * @return { r as byte[], s as BigInteger }.
   */
  Object[] signRaw(byte[] input);

  boolean verifyValue(byte[] input, byte[] r, BigInteger s);
}
