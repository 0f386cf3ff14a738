/*
 * Holds p, q, g and y exactly as passed, unchecked; it matches KCDSAPrivateKeySpec except that y
 * takes the place of x.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * KCDSA 공개키의 매개변수를 다루는 클래스
 *
 */
public class KCDSAPublicKeySpec implements java.security.spec.KeySpec {

    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger y;

    public KCDSAPublicKeySpec(BigInteger p, BigInteger q,
                              BigInteger g, BigInteger y ) {

        this.p = p;
        this.q = q;
        this.g = g;
        this.y = y;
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

    public BigInteger getY() {
        return y;
    }
}
