/*
 * Holds the KCDSA private value x, which only subclasses or this package set through setX.
 */
package com.normerio.hsjpki.crypto.provider.kcdsa;

import java.math.BigInteger;

/**
 * KCDSA 개인값 x와 도메인 매개변수
 */
public class PrivateKeyParams extends ParamsHolder {

  private BigInteger x;

  protected void setX(BigInteger x) {
    this.x = x;
  }

  public BigInteger getX() {
    return x;
  }
}
