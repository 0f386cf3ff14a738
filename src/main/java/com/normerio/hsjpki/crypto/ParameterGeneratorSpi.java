package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>)
 * used to generate a set of parameters to be used with a certain algorithm.
 * 
 */

public abstract class ParameterGeneratorSpi {

  /**
   * Initializes this parameter generator for a certain keysize,
   * using the given source of randomness.
   *
   * @param keysize the keysize.
   * @param random the source of randomness.
   */
  protected abstract void init(int keysize, SecureRandom random);

  /**
   * Initializes this parameter generator using the specified
   * parameter generation values.
   * @param genParamSpec the set of algorithm-specific parameter generation values.
   * @param random the source of randomness.
   * @exception InvalidAlgorithmParameterException if the given parameter
   * generation values are inappropriate for this parameter generator.
   */
  protected abstract void init(AlgorithmParameterSpec genParamSpec,
      			SecureRandom random)
  		throws InvalidAlgorithmParameterException;

  /**
   * Generates the set of parameters.
   *
   * @return The parameters.
   */
  protected abstract AlgorithmParameters createParameters();
}
