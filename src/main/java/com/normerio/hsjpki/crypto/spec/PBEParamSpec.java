/*
 * Pairs a salt, kept by reference, with an iteration count stored unchecked, so zero or negative
 * counts are accepted.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * PBE 알고리즘 매개변수
 *
 */
public class PBEParamSpec implements AlgorithmParameterSpec {
    private byte[] salt;
    private int iterationCount;

    public PBEParamSpec(byte[] salt, int iterationCount) {
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public byte[] getSalt() {
        return(this.salt);
    }

    public int getIterationCount() {
        return(this.iterationCount);
    }
}
