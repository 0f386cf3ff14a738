/*
 * Carries the DomainParams (P, Q, G) shared by KCDSA keys; the no-argument constructor leaves them
 * null until setParams runs.
 */
package com.normerio.hsjpki.crypto.provider.kcdsa;

/**
 * 파라미터를 담기 위한 클래스입니다.
 */
public class ParamsHolder {

  private DomainParams params;

  public ParamsHolder(DomainParams params) {
    this.params = params;
  }

  public ParamsHolder() {
  }

  public DomainParams getParams() {
    return params;
  }

  public void setParams(DomainParams params) {
    this.params = params;
  }
}
