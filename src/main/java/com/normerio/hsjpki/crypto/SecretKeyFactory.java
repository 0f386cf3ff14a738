/*
 * Creates secret-key objects through an SPI chosen by algorithm name and an optional provider
 * name, and forwards each key operation to it. getInstance builds a ServiceInstantiator for the
 * "SecretKeyFactory" service, casts the new instance to KeyFactorySpi2 and records the provider it
 * came from. The factory keeps that spi, provider and algorithm for its whole lifetime.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

/** 
 * This class represents a factory for secret keys.
 * 
 */

public class SecretKeyFactory {
  private final KeyFactorySpi2 spi;
  private final ProviderInfo serviceInfo;
  private final String algorithm;

  protected SecretKeyFactory(KeyFactorySpi2 spi, ProviderInfo serviceInfo, String algorithm) {
    this.spi = spi;
    this.serviceInfo = serviceInfo;
    this.algorithm = algorithm;
  }

 
  public static final SecretKeyFactory getInstance(String algorithm)
    throws CryptoException3 {
    // Passes null as the provider name. A CryptoException2 from that call is printed and rethrown
    // unchecked, so CryptoException3 is the only checked exception callers see.
    try {
      return getInstance(algorithm, null);
    } catch(CryptoException2 e) {
      // cannot happen
        e.printStackTrace();
      throw new RuntimeException("내부 오류 발생!");
    }
  }

  public static final SecretKeyFactory getInstance(String algorithm,
                     String provider)
      throws CryptoException3, CryptoException2 {
      ServiceInstantiator si =
      new ServiceInstantiator(algorithm, "SecretKeyFactory", provider);
      // The cast throws ClassCastException if the instantiated class is not a KeyFactorySpi2.
      KeyFactorySpi2 spi = (KeyFactorySpi2)si.newInstance();
      return new SecretKeyFactory(spi, si.getProvider(), algorithm);
  }

  public final ProviderInfo getServiceInfo() {
    return serviceInfo;
  }

  /**
   * Returns the algorithm name of this <code>SecretKeyFactory</code> object.
   */
  public final String getAlgorithm() {
    return algorithm;
  }

  public final SecretKey2 generateSecret(KeySpec keySpec)
      throws InvalidKeySpecException {
    return spi.generatePublic(keySpec);
  }

  public final KeySpec getKeySpec(SecretKey2 key, Class keySpec)
          throws InvalidKeySpecException {
    return spi.getKeySpec(key, keySpec);
  }

  public final SecretKey2 translateKey(SecretKey2 key)
          throws CryptoParameterException {
    return spi.translateKey(key);
  }

}
