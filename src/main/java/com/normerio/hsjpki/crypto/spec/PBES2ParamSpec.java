/*
 * Holds the salt, iteration count and IV as passed: the arrays are kept by reference, the getters
 * return those same arrays, and no value is checked.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * PBES2를 위한 매개변수 설정
 *
 */
public class PBES2ParamSpec implements AlgorithmParameterSpec {

    private byte[] salt;
    private int iterationCount;
    private byte[] iv;

    public PBES2ParamSpec(byte[] salt, int iterationCount, byte[] iv) {
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.iv = iv;
    }

    public byte[] getSalt() {
        return(this.salt);
    }

    public int getIterationCount() {
        return(this.iterationCount);
    }

    public byte[] getIv() {
        return(this.iv);
    }
}
