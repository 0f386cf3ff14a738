package com.normerio.hsjpki.crypto.cert;

/**
 * 디지털 인증서를 파싱하던 중 에러발생.
 */
public class CertificateParsingException extends CertificateException2
{
  /**
   * 생성자.
   */
  public CertificateParsingException() { }

  /**
   * 생성자.
   * @param msg 메세지.
   */
  public CertificateParsingException(String msg) {
    // The message passes up through CertificateException2 to KeyFormatException.
    super(msg);
  }
}
