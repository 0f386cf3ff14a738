package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.KeyFormatException;

/**
 * 인증서 관련 에러 수행중 발생되는 에러.
 */
public class CertificateException2 extends KeyFormatException
{
  /**
   * 생성자.
   */
  public CertificateException2() {
  }

  /**
   * 생성자.
   * @param msg 메세지.
   */
  public CertificateException2(String msg) {
    // This is the base of all certificate exceptions here. Because it extends KeyFormatException,
    // catching that also catches these.
    super(msg);
  }
}
