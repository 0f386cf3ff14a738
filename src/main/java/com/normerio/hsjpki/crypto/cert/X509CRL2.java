package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.collection.CRLEntries;

import java.math.BigInteger;
import java.util.Date;

/**
 * X.509 인증서 폐기목록을 추상화한 추상클래스.
 */
public abstract class X509CRL2 extends CRL implements X509Extension
{
  /**
   * 생성자.
   */
  protected X509CRL2() {
    // Every X.509 CRL reports the type "X.509" through CRL.getType.
    super("X.509");
  }

  /**
   * 지정한 객체와 현재 객체가 같은지 비교한다.
   * @param other 비교 대상 객체.
   * @return true 같은경우, false 다른경우.
   */
  @Override
  public boolean equals(Object other)
  {
    // Identity short-circuit avoids an encoding call that could throw.
    if(this == other) return true;

    // Only another X509CRL2 can be equal, so a cross-type comparison returns false before any
    // cast.
    if(!(other instanceof X509CRL2))
      return false;

    boolean ret = false;
    // A CRLException on either side leaves ret false, so unencodable CRLs are never equal.
    try{
      byte[] my_data = this.getEncoded();
      byte[] other_data = ((X509CRL2)other).getEncoded();

      // Once the lengths match, the byte loop below cannot index past other_data.
      if(my_data.length != other_data.length)
        return false;

      int my_len = my_data.length;
      // This returns at the first differing byte. Identical bytes fall through to ret = true.
      for(int i=0 ; i<my_len ; i++){
        if(my_data[i] != other_data[i])
          return false;
      }

      ret = true;
    }catch (CRLException e) { }

    return ret;
  }

  /**
   * 부호화한 디지털 인증서 폐기목록을 가져온다.
   * @return X.509 인증서폐기목록에 대한 부호화된 폼의 바이트 배열
   * @exception CRLException Encoding 오류.
   */
  abstract public byte[] getEncoded() throws CRLException;

  /**
   * 인증서 폐기목록을 발행한 발행자의 DN를 반환한다.
   * @return 인증서 폐기목록을 발행한 발행자의 DN.
   */
  abstract public Named getIssuer();

  /**
   * 이 CRL에 대한 다음 업데이트가 예상되는 날짜를 반환한다.
   * @return 다음 업데이트가 예상되는 날짜 또는 지정된 게 없는 경우 null.
   */
  abstract public Date getNextUpdate();

  /**
   * 이 CRL에 연관된 인증서폐기목록 엔트리를 가져온다.
   * @param serialNumber 인증서폐기목록 엔트리를 가져오고자 하는 연관된 인증서의 일련 번호.
   * @return 인증서폐기목록 엔트리, 특정 인증서에 해당되는 엔트리가 포함되지 않는 경우 null.
   * @see X509CRLEntry
   */
  abstract public X509CRLEntry getRevokedCertificate(BigInteger serialNumber);

  /**
   * 이 CRL에 포함된 X509CRLEntries 항목을 가져온다.
   * @return the revoked entries of this CRL, as a CRLEntries object.
   */
  abstract public CRLEntries getRevokedCertificates();

  /**
   * Returns the encoded parameters of the signature algorithm of this CRL.
   * @return the DER-encoded parameters, or null if the algorithm has none.
   */
  abstract public byte[] getSigAlgParams();

  /**
   * 서명을 생성하는데 사용되는 서명방식에 대한 표준 명세를 가져온다. 예를 들면 \"SHA1withDSA\" <br>
   * @return 서명방식의 표준 명세를 나타내는 String 객체.
   */
  abstract public String getSigAlgName();

  /**
   * 서명을 생성하는데 사용되는 서명방식에 대한 OID를 구한다.<br>
   * @return 알고리즘을 구분하는 Object Identifier.
   */
  abstract public String getSigAlgOID();

  /**
   * CRL의 서명값을 가져온다.
   * @return CRL의 서명값.
   */
  abstract public byte[] getSignature();

  /**
   * 서명된 인증서폐기목록을 판독하고 구별기능을 가진 명칭(distinguished name, DN)으로 반환한다.
   * @return IssuerDN.
   * @exception CRLException 인코딩 오류
   */
  abstract public byte[] getIssuerEncoded() throws CRLException;

  /**
   * 이 CRL이 검증을 위해 사용가능한 날짜를 반환한다. 즉, 이 CRL과 관련한 검증 기간의 시작.
   * @return 이 CRL이 유효한 날짜.
   */
  abstract public Date getThisUpdate();

  /**
   * CRL의 버전을 반환한다.
   * @return CRL의 버전.
   */
  abstract public int getVersion();

  /**
   * 이 객체의 해시코드를 반환한다.
   * @return 해시 코드값(정수).
   */
  public int hashCode()
  {
    // An encoding failure leaves the hash at 0.
    int ret = 0;
    byte[] my_data = null;

    try{
      my_data = this.getEncoded();
      // Unlike the certificate hash, this XORs and starts at index 0, so byte 0 is multiplied by 0
      // and drops out. For example, {0x30, 0x02, 0x05} gives 0 ^ 2 ^ 10 = 8.
      for (int i = 0; i < my_data.length; i++) {
        ret ^= (my_data[i] * i);
      }
    }catch (CRLException e) { }

    return ret;
  }

  /**
   * TBS(To Be Signed) CRL을 반환한다.
   * @return TBS CRL.
   * @exception CRLException encoding error.
   */
  abstract public byte[] getTBSCertList() throws CRLException;

  /**
   * 공개키로 이 CRL의 서명을 확인한다.
   * @param key 서명을 확인하는데 사용하는 공개키.
   * @throws CryptoException3 서명을 확인하는데 호환되는 암호화 방식을 가져오는데 실패한 경우.
   * @throws CryptoException2 PrivateKey를 초기화하거나, 서명을 검증하는 중에 시스템이 방해받을 경우.
   * @throws CryptoParameterException 비대칭키 암호화 방식으로 부호화된 객체를 처리하는데 실패하였거나,
   *                                 필요한 데이터가 제공되지 않을 경우.
   * @throws SignatureVerifyException 서명 검증을 수행하는데 실패하였거나, 서명이 올바르지 않은 경우.
   * @throws CRLException CRL 오류.
   */
  abstract public void verify(SecretKey key) throws
      SignatureVerifyException, CryptoException2, CryptoParameterException,
      CryptoException3, CRLException;

  /**
   * 공개키로 이 CRL의 서명을 확인한다.
   * @param key 서명을 확인하는데 사용하는 공개키.
   * @param sigProvider 서명 검증하는데 사용하는 Provider의 이름.
   * @throws CryptoException3 서명을 확인하는데 호환되는 암호화 방식을 가져오는데 실패한 경우.
   * @throws CryptoException2 PrivateKey를 초기화하거나, 서명을 검증하는 중에 시스템이 방해받을 경우.
   * @throws CryptoParameterException 비대칭키 암호화 방식으로 부호화된 객체를 처리하는데 실패하였거나,
   *                                 필요한 데이터가 제공되지 않을 경우.
   * @throws SignatureVerifyException 서명 검증을 수행하는데 실패하였거나, 서명이 올바르지 않은 경우.
   * @throws CRLException CRL 오류.
   */
  abstract public void verify(SecretKey key, String sigProvider)
    throws SignatureVerifyException, CryptoException2, CryptoParameterException,
    CryptoException3, CRLException;

  /**
   * 이 객체의 문자열 값을 반환한다.
   * @return String 형태의 X.509 인증서폐기목록.
   */
  abstract public String toString();

  /**
   * 이 객체에서 중요한 확장자의 OID를 펼쳐본다.
   * @return 확장자 OID를 포함하는 Set 개체, 또는 중요한 확장이 없는 경우 null.
   */
  abstract public CRLEntries getCriticalExtensionOIDs();

  /**
   * 주어진 OID와 관련되는 확장자 값을 판단한다.
   * @param oid확장자에 대한 Object Identifier.
   * @return 지정된 OID와 관련되는 바이트 배열, 또는 그러한 확장 값이 존재하지 않는 경우 null.
   */
  abstract public byte[] getExtensionValue(String oid);

  /**
   * 이 객체에서 중요하지 않은 확장자의 OID를 펼쳐본다.
   * @return 확장자 OID와 관련되는 Set 개체, 또는 이 엔트리에 중요하지 않은 확장자가 없는 경우 null.
   */
  abstract public CRLEntries getNonCriticalExtensionOIDs();

  /**
   * 이 객체 중요한 확장자가 인식되고 지원되는지 살펴본다.
   * @return 중요한 알려지지 않는 확장자가 포함된 경우 true, 그렇지 않으면 false.
   */
  abstract public boolean hasUnsupportedCriticalExtension();
}
