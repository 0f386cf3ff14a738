package com.normerio.hsjpki.crypto;

/**
 * Exception that may be thrown by the final operation of a cipher,
 * e.g. {@link Cipher2#doFinal()}.
 * 
 */

public class CryptoException4 extends KeyFormatException {

  /**
   * Constructs a <code>CryptoException4</code> with no detail message.
   */
  public CryptoException4() {
    // Because this extends KeyFormatException, CipherInputStream's catch of that type also catches
    // final-operation failures.
    super();
  }

  /**
   * Constructs a <code>CryptoException4</code> with the specified detail
   * message.
   *
   * @param msg the detail message.
   */
  public CryptoException4(String msg) {
    super(msg);
  }
}
