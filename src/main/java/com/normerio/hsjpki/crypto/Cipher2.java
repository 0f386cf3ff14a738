package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * This class provides the functionality of a cryptographic cipher for encryption and decryption. 
 * 
 */
public class Cipher2 {

  /**
   * Whether this cipher has been initialized.
   */
  private boolean initialized = false;

  /**
   * The CipherSpi implementation instance.
   */
  private final CipherSpi spi;

  /**
   * The provider.
   */
  private final ProviderInfo serviceInfo;

  /**
   * The algorithm.
   */
  private final String algorithm;

  /**
   * Operation modes passed to <code>init</code>.
   */
  public final static int ENCRYPT_MODE = 1; // instance of this Cipher is working in encryption mode

  public final static int DECRYPT_MODE = 2; // instance of this Cipher is working in decryption mode

  /**
   * Creates a Cipher object.
   *
   * @param cipherSpi the delegate.
   * @param info the provider of the cipher.
   * @param transformation the algorithm name.
   */
  protected Cipher2(CipherSpi cipherSpi, ProviderInfo info, String transformation){
    spi = cipherSpi;
    serviceInfo = info;
    algorithm = transformation;
  }

  /**
   * Generates a <code>Cipher2</code> object that implements the specified
   * cryptographic transformation.
   *
   * @param transformation the name of the transformation, e.g.,
   *   <i>DES/CBC/PKCS5Padding</i>.
   *
   * @return the new <code>Cipher2</code> object.
   * 
   * @exception CryptoException3 if the specified transformation is
   *   not available in any provider.
   * @exception PaddingException if transformation contains a padding scheme
   *   that is not available.
   */
  public final static Cipher2 getInstance(String transformation) 
    throws CryptoException3, PaddingException {
    // A null provider lets ServiceInstantiator pick any provider, so the provider-not-found
    // exception is treated as impossible and wrapped as RuntimeException.
    try {
      return getInstance(transformation, null);
    } catch (CryptoException2 e) {
        e.printStackTrace();
      throw new RuntimeException("내부 오류 발생!");
    }
  }

  /**
   * Generates a <code>Cipher2</code> object that implements the specified
   * transformation, as supplied by the specified provider.
   *
   * @param transformation the name of the transformation,
   *        e.g., <i>DES/CBC/PKCS5Padding</i>.
   *
   * @param provider the name of the provider.
   *
   * @return the new <code>Cipher2</code> object.
   *
   * @exception CryptoException3 if the specified transformation is not
   * available from the specified provider.
   * @exception CryptoException2 if the specified provider does not exist.
   * @exception PaddingException if transformation contains a padding scheme
   *   that is not available.
   */
  public final static Cipher2 getInstance(String transformation, 
                                         String provider) 
    throws CryptoException3, CryptoException2, PaddingException {
    /*
     * Parse the transformation
     * [algorithm]/[mode]/[padding]
     */
    StringTokenizer st = new StringTokenizer(transformation, "/");
    // The count is taken before any token is consumed; an empty or all-slash string throws
    // NoSuchElementException at nextToken.
    int count = st.countTokens();
    String algorithm = st.nextToken();
    // A bare algorithm name is looked up directly, with no mode or padding applied.
    if(count == 1) {
      // only algorithm name specified
      ServiceInstantiator si = 
        new ServiceInstantiator(algorithm, "Cipher", provider);
      CipherSpi spi = (CipherSpi)si.newInstance();
      return new Cipher2(spi, si.getProvider(), algorithm);
    }
    String mode = st.nextToken();
    String padding=null;
    if(st.hasMoreTokens()) {
      padding = st.nextToken();
    }
      // Lookup order: the full transformation string first, then an "algorithm/mode" service with padding
      // set, then an "algorithm//padding" service with the mode set, and finally the bare algorithm with
      // both set.
      try {
      	ServiceInstantiator si = 
	  new ServiceInstantiator(transformation, "Cipher", provider);
  	CipherSpi spi = (CipherSpi)si.newInstance();
  	return new Cipher2(spi, si.getProvider(), algorithm);
      } catch(CryptoException3 e) {
    try { 
      ServiceInstantiator si = 
        new ServiceInstantiator(algorithm + "/" + mode, "Cipher", provider);
      // A setPadding failure here throws PaddingException straight out and does not fall through
      // to the later steps.
      CipherSpi spi = (CipherSpi)si.newInstance();
      if(padding != null)
        spi.setPadding(padding);
      return new Cipher2(spi, si.getProvider(), algorithm);
    } catch(CryptoException3 ignored) {
      if(padding != null) {
        try {
          ServiceInstantiator si = 
            new ServiceInstantiator(algorithm + "//" + padding, "Cipher", provider);
          CipherSpi spi = (CipherSpi)si.newInstance();
          spi.setMode(mode);
          return new Cipher2(spi, si.getProvider(), algorithm);
        } catch(CryptoException3 ignored2) {
        }
      }
      // This last step's failures propagate to the caller unwrapped.
      ServiceInstantiator si = 
        new ServiceInstantiator(algorithm, "Cipher", provider);
      CipherSpi spi = (CipherSpi)si.newInstance();
        spi.setMode(mode);
        if(padding != null)
          spi.setPadding(padding);
        // In every branch the stored algorithm name is the first token only, never the full
        // transformation.
        return new Cipher2(spi, si.getProvider(), algorithm);
    }
      }
  }

  /**
   * Returns the provider of this <code>Cipher2</code> object.
   *
   * @return the provider of this <code>Cipher2</code> object.
   */
  public final ProviderInfo getServiceInfo() {

    return serviceInfo;
  }

  /**
   * Returns the algorithm name of this <code>Cipher2</code> object.
   */
  public final String getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns the block size (in bytes).
   *
   * @return the block size (in bytes), or 0 if the underlying algorithm is
   * not a block cipher.
   */
  public final int getBlockSize() {
    return spi.engineGetBlockSize();
  }

  /**
   * Returns the length in bytes that an output buffer would need to be if 
   * the next update or doFinal operation is given an input with the specified
   * length.
   * 
   * @param inputLen the input length (in bytes).
   *
   * @return the required output buffer size (in bytes).
   */
  public final int getOutputSize(int inputLen) 
   throws IllegalStateException {

    // The length is checked before the init state, so a negative length reports
    // IllegalArgumentException even on a fresh cipher.
    if (inputLen < 0)
      throw new IllegalArgumentException("입력 크기는 0 이상이어야 합니다.");

    if(!initialized)
      throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineGetOutputSize(inputLen);
  }

  /**
   * Returns the initialization vector (IV).
   *
   * @return the initialization vector (IV), or <code>null</code> if the underlying algorithm does not use an IV, or if the IV was not set yet.
   */
  public final byte[] getIV() {
  
    // Unlike most accessors this one does not check initialization; the result depends on the spi.
    return spi.engineGetIV();
  }

  /**
   * Returns the parameters used with this cipher.
   * 
   * @return the parameters used with this cipher, or <code>null</code>
   * if this cipher does not use any parameters.
   */
  public final AlgorithmParameters getExportedKey() {

    return spi.engineGetParameters();
  }

  /**
   * Initializes this cipher with a key. The cipher is initialized for
   * encryption or decryption, depending on the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.  
   * @param key the encryption key.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * 
   */
  public final void init(int opmode, Key key) 
  throws CryptoParameterException {

    // The flag is set only after engineInit returns, so a failed init leaves the previous state
    // unchanged.
    spi.engineInit(opmode, key, null);
    initialized = true;
  }

  /**
   * Initializes this cipher with a key and a source of randomness.
   * The cipher is initialized for encryption or decryption, depending on
   * the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key encryption key.
   * @param random The source of randomness.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * 
   */
  public final void init(int opmode, Key key, SecureRandom random) 
  throws CryptoParameterException {

    spi.engineInit(opmode, key, random);
    initialized = true;
  }

  /**
   * Initializes this cipher with a key and a set of algorithm parameters.
   * The cipher is initialized for encryption or decryption, depending on
   * the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param params the algorithm parameters.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this cipher.
   * 
   * @see com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec
   */
  public final void init(int opmode, Key key, 
                             AlgorithmParameterSpec params) 
  throws CryptoParameterException, InvalidAlgorithmParameterException {

    spi.engineInit(opmode, key, params, null);
    initialized = true;
  }

  /**
   * Initializes this cipher with a key, a set of algorithm parameters, and a source of randomness.
   * The cipher is initialized for encryption or decryption, depending on
   * the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param params the algorithm parameters.
   * @param random the source of randomness.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this cipher.
   * 
   * @see com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec
   */
  public final void init(int opmode, Key key, 
                             AlgorithmParameterSpec params, 
                             SecureRandom random) 
   throws CryptoParameterException, InvalidAlgorithmParameterException {

    spi.engineInit(opmode, key, params, random);
    initialized = true;
  }

  /**
   * Initializes this cipher with a key and a set of algorithm parameters.
   * The cipher is initialized for encryption or decryption, depending on
   * the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param params the algorithm parameters.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this cipher.
   */
  public final void init(int opmode, Key key, 
                             AlgorithmParameters params) 
   throws CryptoParameterException, InvalidAlgorithmParameterException {

    spi.engineInit(opmode, key, params, null);
    initialized = true;
  }

  /**
   * Initializes this cipher with a key, a set of algorithm parameters, and a source of randomness.
   * The cipher is initialized for encryption or decryption, depending on
   * the value of <code>opmode</code>.
   *
   * @param opmode the operation mode of this cipher.
   * @param key the encryption key.
   * @param params the algorithm parameters.
   * @param random the source of randomness.
   *
   * @exception CryptoParameterException if <code>key</code>
   * cannot be used to initialize this cipher.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this cipher.
   * 
   */
  public final void init(int opmode, Key key, 
                             AlgorithmParameters params, 
                             SecureRandom random) 
    throws CryptoParameterException, InvalidAlgorithmParameterException {

    spi.engineInit(opmode, key, params, random);
    initialized = true;
  }

  /**
   * Continues a multiple-part encryption or decryption operation,
   * processing the whole <code>input</code> buffer.
   * The result is stored in a new buffer. 
   *
   * @param input the input buffer.
   *
   * @return the new buffer with the result.
   *
   * @exception IllegalArgumentException if <code>input</code> is null.
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * 
   */
  public final byte[] doFinal2(byte[] input) throws IllegalStateException {

    // Input is processed through engineUpdate, not engineDoFinal, so the cipher stays open for
    // further parts despite the method name.
    if (input == null) throw new IllegalArgumentException();

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineUpdate(input, 0, input.length);
  }

  /**
   * Continues a multiple-part encryption or decryption operation,
   * processing another data part.
   * The result is stored in a new buffer. 
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input
   * starts.
   * @param inputLen the input length.
   *
   * @return the new buffer with the result.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * 
   */
  public final byte[] doFinal(byte[] input, int inputOffset, 
                             int inputLen) 
   throws IllegalStateException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    // Same as doFinal2(byte[]): this calls engineUpdate, and CipherInputStream relies on that to
    // feed whole chunks without finishing.
    return spi.engineUpdate(input, inputOffset, inputLen);
  }

  /**
   * Continues a multiple-part encryption or decryption operation,
   * processing another data part.
   * The result is stored in the <code>output</code> buffer. 
   *
   * <p>If the <code>output</code> buffer is too small to hold the result,
   * a <code>BufferException</code> is thrown. 
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input starts.
   * @param inputLen the input length.
   * @param output the buffer for the result.
   *
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception IllegalStateException if this cipher is in a wrong
   * state (e.g., has not been initialized).
   * @exception BufferException if the given output buffer is too small to hold the result.
   * 
   */
  public final int update(byte[] input, int inputOffset, 
                           int inputLen, byte[] output) 
   throws IllegalStateException, BufferException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    // Output is written from offset 0 of the given buffer.
    return spi.engineUpdate(input, inputOffset, inputLen, output, 
                             0);
  }

  /**
   * Continues a multiple-part encryption or decryption operation,
   * processing another data part.
   * The result is stored in the <code>output</code> buffer. 
   *
   * <p>If the <code>output</code> buffer is too small to hold the result,
   * a <code>BufferException</code> is thrown. 
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input starts.
   * @param inputLen the input length.
   * @param output the buffer for the result.
   * @param outputOffset the offset in <code>output</code> where the result
   * is stored.
   *
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception IllegalStateException if this cipher is in a wrong
   * state (e.g., has not been initialized).
   * @exception BufferException if the given output buffer is too small to hold the result.
   * 
   */
  public final int update(byte[] input, int inputOffset, 
                           int inputLen, byte[] output, 
                           int outputOffset) 
   throws IllegalStateException, BufferException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineUpdate(input, inputOffset, inputLen, output, 
                             outputOffset);
  }

  /**
   * Finishes a multiple-part operation.
   *
   * <p>The data is encrypted or decrypted, depending on how this cipher was
   * initialized.
   *
   * <p>The result is stored in a new buffer. 
   *
   * @return the new buffer with the result.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  public final byte[] doFinal() 
  throws IllegalStateException, CryptoException4, BadDataException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    // A null input with length 0 flushes only what earlier updates buffered.
    return spi.engineDoFinal(null, 0, 0);
  }

  /**
   * Finishes a multiple-part operation.
   *
   * <p>The data is encrypted or decrypted, depending on how this cipher was
   * initialized.
   *
   * <p>The bytes in the <code>input</code> buffer, and any input bytes that
   * may have been buffered during a previous <code>update</code> operation,
   * are processed.  
   * The result is stored in a new buffer. 
   *
   * @param input the input buffer.
   *
   * @return the new buffer with the result.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  public final byte[] doFinal(byte[] input) 
  throws IllegalStateException, CryptoException4, BadDataException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    // A null input throws NullPointerException here, because input.length is read.
    return spi.engineDoFinal(input, 0, input.length);
  }

  /**
   * Finishes a multiple-part operation.
   *
   * <p>The data is encrypted or decrypted, depending on how this cipher was
   * initialized.
   *
   * <p>The result is stored in the <code>output</code> buffer. 
   *
   * <p>If the <code>output</code> buffer is too small to hold the result,
   * a <code>BufferException</code> is thrown. 
   *
   * @param output the buffer for the result.
   * @param outputOffset the offset in <code>output</code> where the result
   * is stored.
   *
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * @exception CryptoException4 if the final operation fails.
   * @exception BufferException if the given output buffer is too small to hold the result.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  public final int doFinal(byte[] output, int outputOffset) 
    throws IllegalStateException, CryptoException4, 
        BufferException, BadDataException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineDoFinal(null, 0, 0, output, outputOffset);
  }

  /**
   * Finishes a multiple-part operation.
   *
   * <p>The data is encrypted or decrypted, depending on how this cipher was
   * initialized.
   *
   * <p>The bytes in the <code>input</code> buffer, and any input bytes that
   * may have been buffered during a previous <code>update</code> operation,
   * are processed.  
   * The result is stored in a new buffer. 
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input starts.
   * @param inputLen the input length.
   *
   * @return the new buffer with the result.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  public final byte[] doFinal2(byte[] input, int inputOffset, 
                                 int inputLen) 
    throws IllegalStateException, CryptoException4, 
        BadDataException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineDoFinal(input, inputOffset, inputLen);
  }

  /**
   * Finishes a multiple-part operation.
   *
   * <p>The data is encrypted or decrypted, depending on how this cipher was
   * initialized.
   *
   * <p>The bytes in the <code>input</code> buffer, and any input bytes that
   * may have been buffered during a previous <code>update</code> operation,
   * are processed.  
   * The result is stored in the <code>output</code> buffer. 
   *
   * <p>If the <code>output</code> buffer is too small to hold the result,
   * a <code>BufferException</code> is thrown. 
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input starts.
   * @param inputLen the input length.
   * @param output the buffer for the result.
   *
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * @exception BufferException if the given output buffer is too small to hold the result.
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  public final int doFinal(byte[] input, int inputOffset, 
                             int inputLen, byte[] output) 
    throws IllegalStateException, BufferException, 
        CryptoException4, BadDataException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineDoFinal(input, inputOffset, inputLen, 
                                     output, 0);
  }

  /**
   * Finishes a multiple-part operation.
   *
   * <p>The data is encrypted or decrypted, depending on how this cipher was
   * initialized.
   *
   * <p>The bytes in the <code>input</code> buffer, and any input bytes that
   * may have been buffered during a previous <code>update</code> operation,
   * are processed.  
   * The result is stored in the <code>output</code> buffer. 
   *
   * <p>If the <code>output</code> buffer is too small to hold the result,
   * a <code>BufferException</code> is thrown. 
   *
   * @param input the input buffer.
   * @param inputOffset the offset in <code>input</code> where the input starts.
   * @param inputLen the input length.
   * @param output the buffer for the result.
   * @param outputOffset the offset in <code>output</code> where the result
   * is stored.
   *
   * @return the number of bytes stored in <code>output</code>.
   *
   * @exception IllegalStateException if this cipher is in a wrong state
   * (e.g., has not been initialized).
   * @exception BufferException if the given output buffer is too small to hold the result.
   * @exception CryptoException4 if the final operation fails.
   * @exception BadDataException if the processed data is invalid.
   * 
   */
  public final int doFinal(byte[] input, int inputOffset, 
                             int inputLen, byte[] output, 
                             int outputOffset) 
  throws IllegalStateException, BufferException, CryptoException4, 
         BadDataException {

    if(!initialized)
       throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");

    return spi.engineDoFinal(input, inputOffset, inputLen, 
                                     output, outputOffset);
  }

  /**
   * Returns a string representation of this cipher.
   *
   * @return a string representation of this cipher.
   */
  public String toString() {

    // serviceInfo must be non-null; getInstance always supplies it.
    return (serviceInfo.toString());
  }
}
