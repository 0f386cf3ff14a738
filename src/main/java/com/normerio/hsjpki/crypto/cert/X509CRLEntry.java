package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.collection.CRLEntries;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.math.BigInteger;
import java.util.Date;

/**
 * X.509 인증서폐기목록의 각 항목을 대변하는 추상클래스.
 */
public abstract class X509CRLEntry implements X509Extension
{
  /**
   * 생성자.
   */
  public X509CRLEntry() {
  }

  /**
   * 인수로 지정된 객체와 현재 객체를 비교한다.
   */
  public boolean equals(Object other)
  {
    // Identity short-circuit avoids encoding the entry.
    if(this == other) return true;

    if(!(other instanceof X509CRLEntry))
      return false;

    boolean retval = false;
    // An encoding failure on either side leaves retval false, so such entries are never equal.
    try{
      byte[] my_data = this.getEncoded();
      byte[] other_data = ((X509CRLEntry)other).getEncoded();

      // The early length check lets isEqual compare arrays of the same size.
      if(my_data.length != other_data.length)
        return false;

      retval = ByteArrays.isEqual(my_data, other_data);
    }catch (CRLException crlEx) { }

    return retval;
  }

  /**
   * 부호화한 디지털 인증서 폐기 항목을 가져온다.
   *
   * @return X.509 인증서폐기목록의 입력항목을 대변하는 바이트 배열.
   * @exception CRLException Encoding 오류.
   */
  abstract public byte[] getEncoded()
  throws CRLException;

  /**
   * 이 엔트리에 지정된 인증서 폐기 날짜를 반환한다.
   *
   * @return 이 엔트리에 지정된 인증서 폐기 날짜.
   */
  abstract public Date getRevocationDate();

  /**
   * 이 엔트리와 관련된 인증서 일련 번호를 반환한다.
   *
   * @return 이 엔트리와 관련된 인증서 일련 번호.
   */
  abstract public BigInteger getSerialNumber();

  /**
   * 이 엔트리에 확장자가 있는지 판단한다.
   *
   * @return 확장자가 하나 이상 있으면 true, 그렇지 않으면 false.
   */
  abstract public boolean hasExtensions();

  /**
   * 이 객체의 해시코드를 반환한다.
   *
   * @return 해시 코드값(정수).
   */
  public int hashCode()
  {
    // An encoding failure leaves the hash at 0.
    int retval = 0;
    try{
      byte[] my_data = this.getEncoded();
      // This starts at index 1, so byte 0 is ignored, matching Certificate2. For example, {0x30,
      // 0x02, 0x05} gives 2 + 10 = 12, and the sum wraps on overflow.
      for(int i=1; i<my_data.length; i++) {
        retval += (my_data[i] * i);
      }
    }catch (CRLException crlEx) { }

    return retval;
  }

  /**
   * 이 객체의 문자열 값을 반환한다.
   *
   * @return String 형태의 인증서 폐기 항목.
   */
  abstract public String toString();

  /**
   * 이 객체에서 중요한 확장자의 OID를 펼쳐본다.
   *
   * @return 확장자 OID를 포함하는 Set 개체, 또는 중요한 확장이 없는 경우 null.
   */
  abstract public CRLEntries getCriticalExtensionOIDs();

  /**
   * 주어진 OID와 관련되는 확장자 값을 판단한다.
   *
   * @param oid확장자에 대한 Object Identifier.
   * @return 지정된 OID와 관련되는 바이트 배열, 또는 그러한 확장 값이 존재하지 않는 경우 null.
   */
  abstract public byte[] getExtensionValue(String oid);

  /**
   * 이 객체에서 중요하지 않은 확장자의 OID를 펼쳐본다.
   *
   * @return 확장자 OID와 관련되는 Set 개체, 또는 이 엔트리에 중요하지 않은 확장자가 없는 경우 null.
   */
  abstract public CRLEntries getNonCriticalExtensionOIDs();

  /**
   * 이 객체 중요한 확장자가 인식되고 지원되는지 살펴본다.
   *
   * @return 중요한 알려지지 않는 확장자가 포함된 경우 true, 그렇지 않으면 false.
   */
  abstract public boolean hasUnsupportedCriticalExtension();
}
