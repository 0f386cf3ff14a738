/*
 * Holds an RSA modulus and private exponent exactly as passed; RSAPrivateCrtKeySpec extends it
 * with the CRT values.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * RSA 개인키를 다루는 클래스
 *
 */
public class RSAPrivateKeySpec implements KeySpec {

    private BigInteger modulus;
    private BigInteger privateExponent;

    /**
     * Neither value is checked, so null is accepted.
     */
    public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent) {
        this.modulus = modulus;
        this.privateExponent = privateExponent;
    }

    public BigInteger getModulus() {
        return(modulus);
    }

    public BigInteger getPrivateExponent() {
        return(privateExponent);
    }

}
