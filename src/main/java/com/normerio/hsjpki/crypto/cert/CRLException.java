package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.KeyFormatException;

/**
 * Thrown when a CRL cannot be parsed, encoded or built.
 */
public class CRLException extends KeyFormatException
{
  /**
   * @param msg the detail message.
   */
  public CRLException(String msg) {
    // A KeyFormatException, so a catch of that type also takes CRL failures.
    super(msg);
  }
}
