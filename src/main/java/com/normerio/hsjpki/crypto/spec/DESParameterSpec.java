/*
 * Carries a salt, a nonce and an 8-byte IV.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * DES 알고리즘의 초기벡터를 생성하는데 쓰일 매개변수
 *
 */
public class DESParameterSpec implements AlgorithmParameterSpec {

    private byte[] salt;
    private byte[] nonce;
    private byte[] iv;

    public DESParameterSpec(byte[] salt, byte[] nonce, byte[] iv) {
        this.salt = salt;
        this.nonce = nonce;
        this.iv = new byte[8];
        // Only 8 bytes are copied, so a shorter IV array throws an index exception; salt and nonce
        // are kept by reference.
        System.arraycopy(iv, 0, this.iv, 0, 8);
    }

    public DESParameterSpec(byte[] salt, byte[] nonce,
                            byte[] iv, int offset) {
        this.salt = salt;
        this.nonce = nonce;
        this.iv = new byte[8];
        System.arraycopy(iv, offset, this.iv, 0, 8);
    }

    public byte[] getIv() {
        // Returns a copy, so callers cannot change the stored IV.
        if (iv == null) return(null);
        else return((byte[]) iv.clone());
    }

    public byte[] getSalt() {
        return(this.salt);
    }

    public byte[] getNonce() {
        return(this.nonce);
    }
}
