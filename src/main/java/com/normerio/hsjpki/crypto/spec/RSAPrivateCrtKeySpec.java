/*
 * Extends the modulus and private exponent of RSAPrivateKeySpec with the public exponent, the two
 * primes, their exponents and the CRT coefficient, all stored as given.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * RSA 개인키의 CRT 매개변수를 다루는 클래스
 *
 */
public class RSAPrivateCrtKeySpec extends RSAPrivateKeySpec {

    private BigInteger publicExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    public RSAPrivateCrtKeySpec(BigInteger modulus,
                                BigInteger publicExponent,
                                BigInteger privateExponent,
                                BigInteger primeP,
                                BigInteger primeQ,
                                BigInteger primeExponentP,
                                BigInteger primeExponentQ,
                                BigInteger crtCoefficient) {
        // The parent keeps modulus and private exponent; no value is checked against the others,
        // so an inconsistent set is accepted.
        super(modulus, privateExponent);
        this.publicExponent = publicExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    public BigInteger getCrtCoefficient() {
        return(crtCoefficient);
    }

    public BigInteger getPrimeExponentP() {
        return(primeExponentP);
    }

    public BigInteger getPrimeExponentQ() {
        return(primeExponentQ);
    }

    public BigInteger getPrimeP() {
        return(primeP);
    }

    public BigInteger getPrimeQ() {
        return(primeQ);
    }

    /**
     * Only this subclass carries the public exponent; a plain RSAPrivateKeySpec has none.
     */
    public BigInteger getPublicExponent() {
        return(publicExponent);
    }
}
