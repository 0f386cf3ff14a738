/*
 * Holds p, q and g exactly as given, without checks, and returns them through the KCDSAParams
 * getters.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.interfaces.KCDSAParams;

import java.math.BigInteger;

/**
 * KCDSA 매개변수를 다루는 클래스
 *
 */
public class KCDSAParameterSpec
    implements KCDSAParams, java.security.spec.AlgorithmParameterSpec {

    /**
     * Package-private, so other classes in this package can read or change them directly.
     */
    BigInteger p;
    BigInteger q;
    BigInteger g;

    public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigInteger getP() {
        return(p);
    }

    public BigInteger getQ() {
        return(q);
    }

    public BigInteger getG() {
        return(g);
    }
}
