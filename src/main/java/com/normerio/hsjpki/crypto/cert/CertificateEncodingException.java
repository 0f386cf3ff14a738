package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서를 부호화하던 중 에러발생.
 */
public class CertificateEncodingException extends CertificateException2
{
  /**
   * 생성자.
   */
  public CertificateEncodingException() { }

  /**
   * 생성자.
   * @param msg 메세지.
   */
  public CertificateEncodingException(String msg) {
    // getEncoded throws this, and the equals and hashCode methods in Certificate2 swallow it.
    super(msg);
  }
}
