package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서 폐기목록을 추상화한 추상클래스.
 */
public abstract class CRL
{
  /**
   * The type is set once at construction. X509CRL2 passes "X.509".
   */
  private String type;

  /**
   * 생성자.
   * @param type CRL 타입.
   */
  protected CRL(String type) {
    // Subclasses pass the CRL type here, and getType returns it unchanged.
    this.type = type;
  }

  /**
   * CRL 타입을 반환한다.
   * @return CRL 타입.
   */
  public final String getType() {
    return type;
  }

  /**
   * 지정된 인증서가 이 CRL에 의해 폐기되었는지 확인한다.
   *
   * @param cert 검색 후보 인증서.
   * @return 지정된 인증서가 이 CRL에 의해 폐기되었으면 true, 그렇지 않으면 false.
   */
  abstract public boolean isRevoked(Certificate2 cert);

  /**
   * 이 CRL의 문자열 값을 반환한다.
   *
   * @return String 형태의 인증서폐기목록.
   */
  abstract public String toString();
}
