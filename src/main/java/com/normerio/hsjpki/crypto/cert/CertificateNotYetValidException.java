package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서의 유효시간이 남음.
 */
public class CertificateNotYetValidException extends CertificateException2
{
  /**
   * 생성자
   */
  public CertificateNotYetValidException() { }

  /**
   * 생성자
   * @param msg 메세지.
   */
  public CertificateNotYetValidException(String msg) {
    // Being a subclass of CertificateException2, this is caught by handlers for the base type.
    super(msg);
  }
}
