package com.normerio.hsjpki.crypto.spec;

/**
 * 인코드된 키를 다루는 클래스
 *
 */
public abstract class EncodedKeySpec implements KeySpec {

    /**
     * Subclasses decide whether a copy or the held array is returned.
     */
    public abstract byte[] getEncoded();
    public abstract String getFormat();
}
