/*
 * Wraps encoded key bytes, kept and returned by reference, and always reports "PKCS#8" through a
 * getFormat subclasses cannot override.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * PKCS#8 포맷 인코딩을 다루는 클래스
 */
public class PKCS8EncodedKeySpec extends EncodedKeySpec {

    private byte[] encoded;

    public PKCS8EncodedKeySpec(byte[] encoded) {
        this.encoded = encoded;
    }

    @Override
    public byte[] getEncoded() {
        return(encoded);
    }

    @Override
    public final String getFormat() {
        return("PKCS#8");
    }

}
