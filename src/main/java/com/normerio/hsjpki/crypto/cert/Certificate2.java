package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

/**
 * 디지털 인증서를 추상화한 추상클래스.
 */
public abstract class Certificate2
{
  /** 인증서 타입 */
  private String type;

  /**
   * 생성자.
   * @param type 인증서 타입
   */
  protected Certificate2(String type) {
    // The type is fixed at construction and never changes afterwards; X509Certificate2 always
    // passes "X.509".
    this.type = type;
  }

  /**
   * 지정한 객체와 현재 객체가 같은지 비교한다.
   * @param other 비교 대상 객체.
   * @return true 같은경우, false 다른경우.
   */
  @Override
  public boolean equals(Object other)
  {
    boolean ret = false;

    // Same instance is equal without encoding anything, which avoids a getEncoded call that could
    // throw.
    if(this == other) return true;

    if(!(other instanceof Certificate2)) return false;

    byte[] my_data = null;
    byte[] other_data = null;

    // If either side fails to encode, the exception is swallowed and ret stays false, so such
    // certificates never compare equal.
    try{
      my_data = this.getEncoded();
      other_data = ((X509Certificate2)other).getEncoded();

      // The length check returns early and lets the byte comparison assume both arrays are the
      // same size.
      if(my_data.length != other_data.length) return false;

      ret = ByteArrays.isEqual(my_data, other_data);
    }catch (CertificateException2 e) { }

    return ret;
  }

  /**
   * 인증서를 부호화된 바이트 배열로 반환한다.
   * @throws CertificateEncodingException 부호화 중에 에러발생시.
   * @return 바이트 형태의 인증서.
   */
  public abstract byte[] getEncoded() throws CertificateEncodingException;

  /**
   * 인증서에 포함된 공개키를 반환한다.
   * @return 공개키.
   */
  public abstract SecretKey getPublicKey();

  /**
   * 인증서 타입을 반환한다.
   * @return 인증서 타입.
   */
  public final String getType() {
    return type;
  }

  /**
   * 해시값을 반환한다.
   * @return 해시값.
   */
  public int hashCode()
  {
    // A failure to encode leaves the hash at 0, so every unencodable certificate shares that
    // value.
    int ret = 0;
    byte[] my_data = null;

    try{
      my_data = this.getEncoded();
      // The loop starts at index 1, so the first byte never contributes. Bytes are signed. For
      // example, encoded {0x30, 0x02, 0x05} gives 2*1 + 5*2 = 12. The int sum wraps on overflow.
      for(int i=1 ; i<my_data.length ; i++) {
        ret += (my_data[i] * i);
      }
    }catch(CertificateEncodingException e) { }

    return ret;
  }

  /**
   * 인증서 객체를 스트링값으로 반환한다.
   * @return 인증서의 스트링값.
   */
  public abstract String toString();

  /**
   * 현재 인증서를 설정한 공개키로 검증한다.
   * @param key 검증시 사용할 공개키.
   * @throws SignatureVerifyException 서명 검증 실패시.
   * @throws CryptoParameterException 잘못된 파라메터를 사용했을 때.
   * @throws CryptoException2 암호 알고리즘과 관련된 연산 실패시.
   * @throws CryptoException3 현재 인증서를 생성해낼 복호화/부호화 알고리즘을 찾을 수 없을 때.
   * @throws CertificateException2 인증서의 형식이 맞지 않을 때.
   */
  public abstract void verify(SecretKey key)
    throws SignatureVerifyException, CryptoException2, CryptoParameterException, CryptoException3, CertificateException2;

  /**
   * 현재 인증서를 설정한 공개키로 검증한다.
   * @param key 검증시 사용할 공개키.
   * @param signature_provider_name 서명 검증에 사용할 Provider명.
   * @throws SignatureVerifyException 서명 검증 실패시.
   * @throws CryptoParameterException 잘못된 파라메터를 사용했을 때.
   * @throws CryptoException2 암호 알고리즘과 관련된 연산 실패시.
   * @throws CryptoException3 현재 인증서를 생성해낼 복호화/부호화 알고리즘을 찾을 수 없을 때.
   * @throws CertificateException2 인증서의 형식이 맞지 않을 때.
   */
  public abstract void verify(SecretKey key, String signature_provider_name)
    throws SignatureVerifyException, CryptoException2, CryptoParameterException, CryptoException3, CertificateException2;
}
