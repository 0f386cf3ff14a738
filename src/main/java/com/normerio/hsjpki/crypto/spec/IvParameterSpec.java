/*
 * Keeps a private copy of an IV of any length.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * 초기벡터의 매개변수 (DES, SEED, ARIA 등)
 *
 */
public class IvParameterSpec implements AlgorithmParameterSpec {
    private byte[] iv;

    public IvParameterSpec(byte[] iv) {
        this(iv, 0, iv.length);
    }

    public IvParameterSpec(byte[] iv, int offset, int length) {
        this.iv = new byte[length];

        // Copies length bytes from offset; getIv also returns a clone, so the stored IV never
        // changes after construction.
        System.arraycopy(iv, offset, this.iv, 0, length);
    }

    public byte[] getIv() {
        return((byte[])iv.clone());
    }
}
