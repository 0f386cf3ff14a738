package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>)
 * for the {@link Cipher2} class, which provides the functionality
 * of a cryptographic cipher for encryption and decryption.
 * 
 */
public abstract class CipherSpi {

  /**
   * Sets the mode of this cipher.
   *
   * @param mode the mode name.
   *
   * @exception CryptoException3 if this cipher does not implement any
   * mode or the requested mode is not supported.
   */
  protected abstract void setMode(String mode) 
    throws CryptoException3;

  /**
   * Sets the padding mechanism of this cipher.
   *
   * @param padding the padding name.
   *
   * @exception PaddingException if this cipher does not implement any
   * padding or the requested padding is not supported.
   */
  protected abstract void setPadding(String padding) 
   throws PaddingException;

  /**
   * Returns the block size (in bytes).
   *
   * @return the block size (in bytes), or 0 if the underlying algorithm is
   * not a block cipher.
   */
  protected abstract int engineGetBlockSize();

   /**
   * Returns the length in bytes that an output buffer would need to be in order to hold the result of the next update or doFinal operation,
   * given the input length <code>inputLen</code> (in bytes).
   *
   * @param inputLen the input length (in bytes).
   *
   * @return the required output buffer size (in bytes).
   */
  protected abstract int engineGetOutputSize(int inputLen);

  /**
   * Returns the initialization vector (IV).
   *
   * @return the initialization vector (IV), or <code>null</code> if the underlying algorithm does not use an IV.
   */
  protected abstract byte[] engineGetIV();

  /**
   * Returns the parameters used with this cipher.
   * 
   * @return the parameters used with this cipher, or <code>null</code>
   * if this cipher does not use any parameters.
   */
  protected abstract AlgorithmParameters engineGetParameters();

  /**
   * Initializes this cipher with a key and a source of randomness.
   * <p>The cipher is initialized for encryption or decryption, depending
   * on the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param random the source of randomness, may be <code>null</code>.
   *
   * @exception CryptoParameterException if <code>key</code> is
   * inappropriate for initializing this cipher.
   * 
   */
  protected abstract void engineInit(int opmode, Key key, 
                                         SecureRandom random) 
    throws CryptoParameterException;

  /**
   * Initializes this cipher with a key, a set of algorithm parameters, and a source of randomness.
   * The cipher is initialized for encryption or decryption, depending
   * on the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param params the algorithm parameters.
   * @param random the source of randomness, may be <code>null</code>.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this cipher.
   * 
   * @see com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec
   */
  protected abstract void engineInit(int opmode, Key key, 
                                     AlgorithmParameterSpec params, 
                                     SecureRandom random) 
    throws CryptoParameterException, InvalidAlgorithmParameterException;

  /**
   * Initializes this cipher with a key, a set of algorithm parameters, 
   * and a source of randomness.
   * The cipher is initialized for encryption or decryption, depending
   * on the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param params the algorithm parameters.
   * @param random the source of randomness, may be <code>null</code>.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this cipher.
   * 
   */
  protected abstract void engineInit(int opmode, Key key, 
                                         AlgorithmParameters params, 
                                         SecureRandom random) 
    throws CryptoParameterException, InvalidAlgorithmParameterException;

  /**
   * Continues a multiple-part encryption or decryption operation 
   * (depending on how this cipher was initialized), processing another data part.
   *
   * <p>The bytes in the <code>input</code> buffer are processed, and the 
   * result is stored in a new buffer.
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input 
   * starts.
   * @param inputLen the input length.
   * @return the new buffer with the result.
   * 
   */
  protected abstract byte[] engineUpdate(byte[] input, 
                                             int inputOffset, 
                                             int inputLen);

  /**
   * Continues a multiple-part encryption or decryption operation 
   * (depending on how this cipher was initialized), processing another data part.
   *
   * <p>The bytes in the <code>input</code> buffer are processed, and the result is stored in the <code>output</code> buffer. 
   *
   * <p>If the <code>output</code> buffer is too small to hold the result, 
   * a <code>BufferException</code> is thrown.
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input 
   * starts.
   * @param inputLen the input length.
   * @param output the buffer for the result.
   * @param outputOffset the offset in <code>output</code> where the result 
   * is stored.
   *
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception BufferException if the given output buffer is too small 
   * to hold the result.
   * 
   */
  protected abstract int engineUpdate(byte[] input, int inputOffset, 
                                       int inputLen, byte[] output, 
                                       int outputOffset) 
    throws BufferException;

  /**
   * Encrypts or decrypts data in a single-part operation, 
   * or finishes a multiple-part operation.
   * The data is encrypted or decrypted, depending on how this cipher was 
   * initialized.
   *
   * <p>The first <code>inputLen</code> bytes in the <code>input</code> buffer, starting at <code>inputOffset</code>, and any input bytes that may have
   * been buffered during a previous operation, are processed.
   * The result is stored in a new buffer.
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input starts.
   * @param inputLen the input length.
   *
   * @return the new buffer with the result.
   *
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  protected abstract byte[] engineDoFinal(byte[] input, 
                                              int inputOffset,                                         
                                              int inputLen) 
    throws CryptoException4, BadDataException;

  /**
   * Encrypts or decrypts data in a single-part operation, 
   * or finishes a multiple-part operation.
   * The data is encrypted or decrypted, depending on how this cipher was 
   * initialized.
   *
   * <p>The first <code>inputLen</code> bytes in the <code>input</code> buffer, starting at <code>inputOffset</code>, and any input bytes that may have 
   * been buffered during a previous operation, are processed.
   * The result is stored in the <code>output</code> buffer, starting at
   * <code>outputOffset</code> inclusive.
   *
   * <p>If the <code>output</code> buffer is too small to hold the result,
   * a <code>BufferException</code> is thrown.
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input
   * starts.
   * @param inputLen the input length.
   * @param output the buffer for the result.
   * @param outputOffset the offset in <code>output</code> where the result 
   * is stored.
   * 
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception BufferException if the given output buffer is too small to 
   * hold the result.
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  protected abstract int engineDoFinal(byte[] input, int inputOffset, 
                                         int inputLen, byte[] output, 
                                         int outputOffset) 
    throws BufferException, CryptoException4, BadDataException;
}
