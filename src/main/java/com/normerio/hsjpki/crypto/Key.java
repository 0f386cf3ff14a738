package com.normerio.hsjpki.crypto;

import java.io.Serializable;

/**
 * This class defines an interface to the classes for
 * all keys.  This interface is the base interface for all other key
 * interfaces.
 * 
 */

public interface Key extends Serializable {
  /**
   * 알고리즘을 반환합니다.
   * @return 이 객체의 알고리즘.
   */
  public String getAlgorithm();

  /**
   * 이 키의  형식 코드를 반환합니다.
   * @return 이 객체의 포멧 코드(format).
   */
  public String getFormat();

  /**
   * 이 키의 인코딩을 반환합니다.
   * @return 이 객체의 인코딩.
   */
  public byte[] getEncoded();
}
