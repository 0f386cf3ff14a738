package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.collection.CRLEntries;

import java.math.BigInteger;
import java.util.Date;

/**
 * X.509 인증서를 추상화한 추상클래스.
 */
public abstract class X509Certificate2 extends Certificate2 implements X509Extension
{
  /**
   * 생성자.
   */
  protected X509Certificate2() {
    // Every X.509 certificate reports the type "X.509" through Certificate2.getType.
    super("X.509");
  }

  /**
   * 인증서 유효기간 체크.
   * @throws CertificateExpiredException 인증서 유효기간 오류시.
   * @throws CertificateParsingException 파싱 에러발생시.
   */
  abstract public void checkValidity() throws CertificateExpiredException, CertificateParsingException;

  /**
   * 인증서 유효기간 체크.
   * @param date 기준일자.
   * @throws CertificateExpiredException 기준일자에 인증서 유효기간 오류시.
   * @throws CertificateParsingException 파싱 에러발생시.
   */
  abstract public void checkValidity(Date date) throws CertificateExpiredException, CertificateParsingException;

  /**
   * 인증서 버젼을 반환한다.
   * @return 인증서 버젼.
   */
  abstract public int getVersion();

  /**
   * 인증서 설명자의 DN를 반환한다.
   * @return 인증서 설명자의 DN.
   */
  abstract public Named getSubjectDN();

  /**
   * 인증서의 키 사용 용도를 반환한다.
   * @return 키 사용 용도.
   */
  abstract public boolean[] getKeyUsage();

  /**
   * 인증서 발급자의 고유번호를 반환한다.
   * @return 인증서 발급자의 고유번호.
   */
  abstract public boolean[] getIssuerUniqueID();

  /**
   * 인증서의 유효시작 시간을 반환한다.
   * @return 유효시작 시간.
   */
  abstract public Date getNotBefore();

  /**
   * 인증서의 유효 만료 시간을 반환한다.
   * @return 유효 만료 시간.
   */
  abstract public Date getNotAfter();

  /**
   * 인증서의 시리얼번호를 반환한다.
   * @return 인증서 시리얼번호.
   */
  abstract public BigInteger getSerialNumber();

  /**
   * 서명값을 생성할때 사용한 알고리즘 명을 반환한다.
   * @return 서명값을 생성할때 사용한 알고리즘 명.
   */
  abstract public String getSigAlgName();

  /**
   * 서명값을 생성할때 사용한 알고리즘 OID를 반환한다.
   * @return 서명값을 생성할때 사용한 알고리즘 OID.
   */
  abstract public String getSigAlgOID();

  /**
   * TBS(To Be Signed) 인증서를 반환한다.
   * @return TBS(To Be Signed) 인증서.
   * @throws CertificateEncodingException TBS 인증서를 인코딩하던 중 에러발생시.
   */
  abstract public byte[] getTBSCertificate() throws CertificateEncodingException;

  /**
   * 인증서의 subject key identifier를 반환한다.
   * @return 인증서의 subject key identifier.
   */
  abstract public byte[] getSubjectKeyIdentifier();

  /**
   * 인증서 발급자의 DN를 반환한다.
   * @return 인증서 발급자의 DN.
   */
  abstract public Named getIssuerDN();

  /**
   * 인증서 설명자의 고유번호를 반환한다.
   * @return 인증서 설명자의 고유번호.
   */
  abstract public boolean[] getSubjectUniqueID();

  /**
   * 인증서의 서명 값을 반환한다.
   * @return 서명값.
   * @throws CertificateEncodingException 서명값을 구하던 중 에러발생시.
   */
  abstract public byte[] getSignature() throws CertificateEncodingException;

  /**
   * 인증서의 \"Basic Constraints\" extension을 반환한다.
   * @return 인증서의 \"Basic Constraints\" extension.
   */
  abstract public int getBasicConstraints();

  /**
   * 인증서의 Critical extension OID를 반환한다.
   * @return 인증서의 Critical extension OID.
   */
  abstract public CRLEntries getCriticalExtensionOIDs();

  /**
   * OID에 해당하는 인증서 extension 값을 반환한다.
   * @return OID에 해당하는 인증서 extension 값.
   */
  abstract public byte[] getExtensionValue(String oid);

  /**
   * 인증서의 Non-Critical extension OID를 반환한다.
   * @return 인증서의 Non-Critical extension OID.
   */
  abstract public CRLEntries getNonCriticalExtensionOIDs();

  /**
   * 인증서 내에 지원되지 않는 Critical extension 이 포함되어있는지 알려준다.
   * @return true 포함되어있는 경우, false 포함되어있지 않은 경우.
   */
  abstract public boolean hasUnsupportedCriticalExtension();
}
