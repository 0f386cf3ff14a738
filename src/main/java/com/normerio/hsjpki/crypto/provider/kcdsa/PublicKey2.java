/*
 * Holds the KCDSA public value y, which only subclasses or this package set through setY.
 */
package com.normerio.hsjpki.crypto.provider.kcdsa;

import java.math.BigInteger;

/**
 * KCDSA 공개값 y와 도메인 매개변수
 */
public class PublicKey2 extends ParamsHolder {

  private BigInteger y;

  protected void setY(BigInteger y) {
    this.y = y;
  }

  public BigInteger getY() {
    return y;
  }
}
