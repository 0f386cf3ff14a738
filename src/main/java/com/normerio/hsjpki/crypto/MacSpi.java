package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>)
 * for MAC algorithms.
 * All the abstract methods in this class must be implemented by each
 * cryptographic service provider who wishes to supply the implementation
 * of a particular MAC algorithm.
 * 
 */

public abstract class MacSpi {

  /**
   * Returns the length of the MAC in bytes.
   *
   * @return the MAC length in bytes.
   */
  protected abstract int engineGetMacLength();

  /**
   * Initializes the MAC with the given (secret) key and algorithm parameters.
   *
   * @param key the (secret) key.
   * @param params the algorithm parameters.
   * @exception CryptoParameterException if the given key is inappropriate for
   * initializing this MAC.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this MAC.
   */
  protected abstract void engineInit(Key key, AlgorithmParameterSpec params)
              throws CryptoParameterException, InvalidAlgorithmParameterException;

  /**
   * Processes the given input byte.
   *
   * @param input the input byte to be processed.
   */
  protected abstract void engineUpdate(byte input);

  /**
   * Processes the given input from the specified offset in <code>input</code>.
   *
   * @param input the input buffer.
   * @param offset the offset in <code>input</code> where the input starts.
   * @param len the number of bytes to process.
   */
  protected abstract void engineUpdate(byte[] input, int offset, int len);

  /**
   * Finishes the MAC operation.
   *
   * @return the MAC result.
   */
  protected abstract byte[] engineDoFinal();

  /**
   * Resets the MAC.
   */
  protected abstract void engineReset();

  /**
   * Cloning is not supported.
   *
   * @exception CloneNotSupportedException always.
   */
  public Object clone() throws CloneNotSupportedException {
    // Every MAC engine refuses cloning unless a subclass overrides this method.
    throw new CloneNotSupportedException();
  }
}
