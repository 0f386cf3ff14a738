/*
 * Holds p, q, g and x exactly as passed, with no checks; null values are accepted and returned as
 * they are. Its fields are private, unlike those of KCDSAParameterSpec.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * KCDSA 개인키의 매개변수를 다루는 클래스
 *
 */
public class KCDSAPrivateKeySpec implements java.security.spec.KeySpec {

    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger x;

    public KCDSAPrivateKeySpec(BigInteger p, BigInteger q,
                               BigInteger g, BigInteger x ) {

        this.p = p;
        this.q = q;
        this.g = g;
        this.x = x;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getG() {
        return g;
    }

    public BigInteger getX() {
        return x;
    }
}
