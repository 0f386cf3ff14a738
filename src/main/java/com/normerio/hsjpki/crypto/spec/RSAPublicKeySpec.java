/*
 * Holds an RSA modulus and public exponent unchecked; RSAPublicKey's spec constructor reads both
 * through these getters to build and encode a key.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * RSA 공개키를 다루는 클래스
 */
public class RSAPublicKeySpec implements KeySpec {

    private BigInteger modulus;
    private BigInteger publicExponent;

    public RSAPublicKeySpec(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus() {
        return(modulus);
    }

    public BigInteger getPublicExponent() {
        return(publicExponent);
    }

}
