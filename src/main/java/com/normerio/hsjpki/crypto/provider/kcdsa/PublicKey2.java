package com.normerio.hsjpki.crypto.provider.kcdsa;

import java.math.BigInteger;

/**
 * KCDSA 공개값 y와 도메인 매개변수
 */
public class PublicKey2 extends ParamsHolder {

  private BigInteger y;

  public PublicKey2(BigInteger y, DomainParams params) {
    super(params);
    this.y = y;
  }

  protected PublicKey2() {
  }

  protected void setY(BigInteger y) {
    this.y = y;
  }

  public BigInteger getY() {
    return y;
  }
}
