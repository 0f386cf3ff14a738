/*
 * Wraps X.509-encoded key bytes, stored and returned by reference, and always reports the format
 * "X.509".
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * X.509로 인코드된 키의 스펙을 다루는 클래스
 *
 */
public class X509EncodedKeySpec extends EncodedKeySpec {

    private byte[] encoded;

    public X509EncodedKeySpec(byte[] encoded) {
        this.encoded = encoded;
    }

    @Override
    public byte[] getEncoded() {
        return(encoded);
    }

    @Override
    public final String getFormat() {
        return("X.509");
    }
}
