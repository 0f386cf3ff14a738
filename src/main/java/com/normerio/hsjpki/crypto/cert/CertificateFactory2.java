package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.ProviderInfo;
import com.normerio.hsjpki.crypto.collection.CertificateCollection;

import java.io.InputStream;

/**
 * 디지털인증서, CRL을 생성하는 클래스(FACTORY CLASS).
 * 이 클래스를 상속받는 클래스는 CertificateFactorySpi 객체를 생성자 파라메터로 받아야 한다.
 */
public class CertificateFactory2
{
  /** 인증서, CRL을 생성하는 클래스 */
  private CertificateFactorySpi spi;
  /** 이 생성기를 제공한 Provider */
  private ProviderInfo provider;
  /** 해당 생성기(Factory)의 타입(X.509, LDAP 등...) */
  private String type;

  /**
   * 생성자.
   * @param spi 인증서, CRL을 생성하는 클래스.
   * @param provider 이 생성기를 제공한 Provider.
   * @param type 해당 생성기(Factory)의 타입(X.509, LDAP 등...).
   */
  protected CertificateFactory2(CertificateFactorySpi spi, ProviderInfo provider, String type) {
    // Each public generate method forwards straight to this spi, so it must be non-null.
    this.spi = spi;
    this.provider = provider;
    this.type = type;
  }

  /**
   * 디지털 인증서를 생성한다.
   * @param inStream 생성할 디지털 인증서의 InputStream.
   * @throws CertificateException2 디지털 인증서 생성중 에러발생시.
   * @return 생성된 디지털 인증서 객체.
   */
  public final Certificate2 generateCertificate(InputStream inStream)
  throws CertificateException2 {
    // Exceptions thrown by the spi reach the caller unchanged.
    return spi.generateCertificate(inStream);
  }

  /**
   * 인증서를 생성한다.
   * @param inStream 인증서 생성을 위한 InputStream.
   * @throws CertificateException2 생성중 에러발생시.
   * @return 생성된 인증서를 가지고 있는 컬렉션.
   */
  public final CertificateCollection generateCertPath(InputStream inStream)
  throws CertificateException2 {
    return spi.generateCertPath(inStream);
  }

  /**
   * CRL을 생성한다.
   * @param inStream CRL 생성을 위한 InputStream.
   * @throws CRLException CRL 생성중 에러발생시.
   * @return 생성된 CRL 객체.
   */
  public final CRL generateCRL(InputStream inStream) throws CRLException {
    return spi.generateCRL(inStream);
  }

  /**
   * CRL(s)을 생성한다.
   * @param inStream CRL(s) 생성을 위한 InputStream.
   * @throws CRLException CRL(s) 생성중 에러발생시.
   * @return 생성된 CRL(s)객체를 가지고 있는 컬렉션.
   */
  public final CertificateCollection generateCRLs(InputStream inStream)
  throws CRLException {
    return spi.generateCRLs(inStream);
  }

  /**
   * CertificateFactory 클래스의 객체를 리턴한다.<BR>
   * 함수 내부에서 CertificateFactorySpi 구현객체를 직접 생성시키는 구조이다.
   * @param type 인증서팩토리 타입<br>
   * @throws CertificateException2 입력된 type에 해당하는 인증서 팩토리 클래스를 찾을 수 없거나 Provider를 찾을 수 없는 경우
   */
  public static final CertificateFactory2 getInstance(String type) throws CertificateException2
  {
    try{
      // A null provider searches every registered provider in order, and the first match wins.
      return getInstance(type, null);
    }catch(CryptoException2 e){
      // A provider-lookup failure becomes an exception with no message, so the original cause text
      // is lost.
      throw new CertificateException2();
    }
  }

  /**
   * CertificateFactory 클래스 객체를 리턴한다.<br>
   * 이 메서드를 통해 인증서를 생성할 수 있는 Factory클래스 객체를 생성할 수 있다.<br>
   * @param type 생성할 수 있는 인증서 타입. 예)X.509<BR>
   * @param provider 생성에 이용할 Provider명. null이면 등록된 모든 Provider에서 찾는다.<br>
   * @return 입력된 매개변수가 정확할 경우 CertificateFactory 객체 생성<BR>
   * @throws CryptoException2 Provider 를 찾을 수 없음, 부정확한 Provider명인 경우<br>
   * @throws CertificateException2 입력된 type에 해당하는 인증서 팩토리 클래스를 찾을 수 없는 경우<br>
   */
  public static final CertificateFactory2 getInstance(String type, String provider)
  throws CryptoException2, CertificateException2 {
    // 매개변수로 입력된 type에 해당하는 클래스를 가져온다.
    ServiceFinder serviceFinder = new ServiceFinder(type, "CertificateFactory", provider);
    // newInstance must run before getProvider, because the provider field is only set during
    // class-name lookup.
    CertificateFactorySpi spi = null;

    try{
      // The cast assumes the provider property names a CertificateFactorySpi subclass.
      spi = (CertificateFactorySpi)serviceFinder.newInstance();
    }catch(CryptoException3 e){
      // 해당하는 타입이 없으면 예외발생
      throw new CertificateException2("해당하는 타입이 존재하지 않습니다!");
    }

    // The provider recorded here is the one whose property matched, which is not necessarily the
    // one requested by name.
    return new CertificateFactory2(spi, serviceFinder.getProvider(), type);
  }

  /**
   * 이 생성기를 제공한 Provider를 반환한다.
   * @return 이 생성기를 제공한 Provider.
   */
  public final ProviderInfo getProvider() {
    return provider;
  }

  /**
   * 해당 생성기(Factory)의 타입(X.509, LDAP 등...)을 반환한다.
   * @return 해당 생성기(Factory)의 타입.
   */
  public final String getType() {
    return type;
  }
}
