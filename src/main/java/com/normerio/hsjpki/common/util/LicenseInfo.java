/*
 * Eagerly created singleton whose public fields hold the license text, licensee, validity and
 * feature flags, written by SystemUtil.
 */
package com.normerio.hsjpki.common.util;

public class LicenseInfo
{
  private static LicenseInfo instance = new LicenseInfo();

  // 이용기능 설정
  public boolean rfc3852 = false;
  public boolean taxSign = false;
  public boolean soapSign = false;

  // 라이선스 기본정보
  public String  validity = null;
  public String  licensee = null;

  // 라이선스 키 및 텍스트
  public String  licenseKey = null;
  /**
   * Set by setLicenseText and read by parseLicenseOptions.
   */
  public String  licenseText = null;

  public static LicenseInfo getInstance()
  {
      return  instance;
  }

  private LicenseInfo(){}

}
