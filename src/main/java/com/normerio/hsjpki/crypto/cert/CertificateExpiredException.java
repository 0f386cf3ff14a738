package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서의 유효시간이 만료됨.
 */
public class CertificateExpiredException extends CertificateException2
{
  /**
   * 생성자.
   */
  public CertificateExpiredException() { }

  /**
   * 생성자.
   * @param msg 메세지.
   */
  public CertificateExpiredException(String msg) {
    // The message passes up through CertificateException2, so callers catching that type also
    // catch expiry.
    super(msg);
  }
}
