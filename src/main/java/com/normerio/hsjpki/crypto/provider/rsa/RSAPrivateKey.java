/*
 * Holds an RSA private key as a modulus, exponents and optional CRT values, alongside a matching
 * ASN.1 SEQUENCE of nine INTEGERs used for encoding. Value constructors store the numbers and call
 * encodeAsn1. The byte, ASN1 and stream constructors pass the data to the PrivateKeyInfo
 * superclass. fromDer parses through parseKey and then re-encodes. rawPrivate is the private-key
 * operation that RSAOAEP.rawRsa calls; it takes the CRT path only when primeP is nonzero, and a
 * zero primeP marks a key known only by modulus and private exponent.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.interfaces.RSAPrivateKeyParams;
import com.normerio.hsjpki.crypto.interfaces.RSAPrivateCrtKeyParams;
import com.normerio.hsjpki.crypto.spec.RSAPrivateCrtKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.pkcs.PrivateKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * RSA 개인키. modulus, private exponent 필요. CRT는 선택적임.
 * 
 * @see RSAPublicKey
 */
public class RSAPrivateKey extends PrivateKeyInfo implements
        RSAPrivateCrtKeyParams, RSAKey, Serializable {
    /**
     * Written first in the SEQUENCE; only parseKey assigns it, so keys built from values encode
     * the int default 0.
     */
    private int version2;
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * Left out of Java serialization; encodeKey returns its encoding, and it stays null until
     * parseKey or encodeAsn1 sets it.
     */
    private transient ASN1Info asn1Info2;

    /**
     * Fills the unknown fields of a key built from modulus and private exponent alone; rawPrivate
     * detects this case through a zero primeP.
     */
    private static final BigInteger ZERO = BigInteger.valueOf(0L);
    private static final BigInteger ONE = BigInteger.valueOf(1L);

    /**
     * Empty form for fromDer, which fills every field through parseKey.
     */
    protected RSAPrivateKey() {
    }

    /**
     * Only the byte-array constructor sets this; it is returned as given and not checked against
     * the parsed key.
     */
    private byte[] encodedKey = null;

    /**
     * 생성 시 함께 전달된 인코딩 키를 반환합니다.
     * 
     * @return 인코딩 키. 전달되지 않았으면 null.
     */
    public byte[] getEncodedKey() {
        return encodedKey;
    }

    public RSAPrivateKey(BigInteger modulus, BigInteger exponent) {
        // The public exponent and all CRT fields become ZERO, so rawPrivate takes the plain modPow
        // path.
        this(modulus, ZERO, exponent, ZERO, ZERO, ZERO, ZERO, ZERO);
    }

    /**
     * 전체 CRT 형식
     */
    public RSAPrivateKey(BigInteger modulus, BigInteger pubExp,
            BigInteger prvExp, BigInteger primeP, BigInteger primeQ,
            BigInteger primeExponentP, BigInteger primeExponentQ,
            BigInteger crtCoefficient) {
        this.modulus = modulus;
        this.publicExponent = pubExp;
        this.privateExponent = prvExp;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;

        // Builds the ASN.1 form at once so encodeKey has data for every key built from values.
        encodeAsn1();
    }

    public RSAPrivateKey(RSAPrivateKeyParams params) {
        // CRT params supply all eight numbers; plain params give only modulus and private
        // exponent, and the rest become ZERO.
        if (params instanceof RSAPrivateCrtKeyParams) {
            RSAPrivateCrtKeyParams crtParams = (RSAPrivateCrtKeyParams) params;

            modulus = crtParams.getModulus();
            publicExponent = crtParams.getPublicExponent();
            privateExponent = crtParams.getPrivateExponent();
            primeP = crtParams.getPrimeP();
            primeQ = crtParams.getPrimeQ();
            primeExponentP = crtParams.getPrimeExponentP();
            primeExponentQ = crtParams.getPrimeExponentQ();
            crtCoefficient = crtParams.getCrtCoefficient();
        } else {
            modulus = params.getModulus();
            privateExponent = params.getPrivateExponent();
            publicExponent = ZERO;
            primeP = ZERO;
            primeQ = ZERO;
            primeExponentP = ZERO;
            primeExponentQ = ZERO;
            crtCoefficient = ZERO;
        }
        encodeAsn1();
    }

    public RSAPrivateKey(RSAPrivateKeySpec spec) {
        // Same split as the params constructor, chosen by whether the spec is an
        // RSAPrivateCrtKeySpec.
        if (spec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec crtParams = (RSAPrivateCrtKeySpec) spec;

            modulus = crtParams.getModulus();
            publicExponent = crtParams.getPublicExponent();
            privateExponent = crtParams.getPrivateExponent();
            primeP = crtParams.getPrimeP();
            primeQ = crtParams.getPrimeQ();
            primeExponentP = crtParams.getPrimeExponentP();
            primeExponentQ = crtParams.getPrimeExponentQ();
            crtCoefficient = crtParams.getCrtCoefficient();
        } else {
            modulus = spec.getModulus();
            privateExponent = spec.getPrivateExponent();
            publicExponent = ZERO;
            primeP = ZERO;
            primeQ = ZERO;
            primeExponentP = ZERO;
            primeExponentQ = ZERO;
            crtCoefficient = ZERO;
        }
        encodeAsn1();
    }

    public SecretKey toPublicKey() {
        // Pairs the modulus with the public exponent; for a key built without CRT data that
        // exponent is ZERO.
        return new RSAPublicKey(modulus, publicExponent);
    }

    /**
     * 인코딩된 키 자료로부터 개인키를 생성합니다.
     * 
     * @param keydata
     *            인코딩된 키.
     * @param encodeKey
     *            함께 보관할 인코딩 키(null 가능).
     * 
     * @exception CryptoParameterException
     *                키가 올바르지 않은 경우
     */
    public RSAPrivateKey(byte[] keydata, byte[] encodeKey)
            throws CryptoParameterException {
        // A null encodeKey leaves encodedKey null rather than replacing it.
        super(keydata);
        if (encodeKey != null)
            this.encodedKey = encodeKey;
    }

    /**
     * The ASN1 and InputStream forms pass straight to PrivateKeyInfo and leave encodedKey null.
     */
    public RSAPrivateKey(ASN1 keydata) throws CryptoParameterException {
        super(keydata);
    }

    public RSAPrivateKey(InputStream keydata) throws IOException,
            CryptoParameterException {
        super(keydata);
    }

    /**
     * 개인키에 대해 인코딩된 키 자료를 파싱합니다. 모든 자료는 INTEGER 값입니다.
     * 
     * @param keydata
     *            인코딩된 키.
     * 
     * @exception CryptoParameterException
     *                키가 치명적으로 오류인 경우
     */
    @Override
    protected void parseKey(byte[] keydata)
            throws CryptoParameterException {
        try {

            // Reads nine components by position: version, n, e, d, p, q, dP, dQ and the CRT
            // coefficient. Any exception here, including a component that is not a BigInteger,
            // becomes CryptoParameterException.
            asn1Info2 = new ASN1Info(keydata);
            version2 = ((BigInteger) asn1Info2.getComponent(0).getValue())
                    .intValue();
            modulus = (BigInteger) asn1Info2.getComponent(1).getValue();
            publicExponent = (BigInteger) asn1Info2.getComponent(2).getValue();
            privateExponent = (BigInteger) asn1Info2.getComponent(3).getValue();
            primeP = (BigInteger) asn1Info2.getComponent(4).getValue();
            primeQ = (BigInteger) asn1Info2.getComponent(5).getValue();
            primeExponentP = (BigInteger) asn1Info2.getComponent(6).getValue();
            primeExponentQ = (BigInteger) asn1Info2.getComponent(7).getValue();
            crtCoefficient = (BigInteger) asn1Info2.getComponent(8).getValue();
        } catch (Exception ex) {
            throw new CryptoParameterException("RSA 개인키가 아닙니다(NOT RSA KEY): "
                    + ex.toString());
        }
    }

    public static RSAPrivateKey fromDer(byte[] derEncoded)
            throws CryptoParameterException {
        RSAPrivateKey object = new RSAPrivateKey();

        // parseKey fills the fields from the DER data, then encodeAsn1 rebuilds asn1Info2 from
        // them and sets the algorithm before encode2.
        object.parseKey(derEncoded);
        object.encodeAsn1();
        return object;
    }

    /**
     * CRT 계산
     */
    public BigInteger rawPrivate(BigInteger b) {
        // bitCount() is 0 only for zero, so a key without primes computes b^d mod n directly.
        if (primeP.bitCount() == 0) {
            return b.modPow(privateExponent, modulus);
        } else {
            BigInteger p;
            BigInteger q;

            // Works mod p and mod q separately and then recombines. With p = 11, q = 13, dP = 3,
            // dQ = 7, coefficient 6 and b = 2, the parts are 8 and 11, and their difference is -3
            // + 11 = 8. Then 8 * 6 mod 11 = 4, and 4 * 13 + 11 = 63.
            p = b.mod(primeP).modPow(primeExponentP, primeP);
            q = b.mod(primeQ).modPow(primeExponentQ, primeQ);
            BigInteger p0 = p.subtract(q);

            if (p0.signum() < 0) {
                p0 = p0.add(primeP);
            }

            return p0.multiply(crtCoefficient).mod(primeP).multiply(primeQ)
                    .add(q);
        }
    }

    /**
     * 인코딩된 개인키 자료를 반환합니다.
     */
    @Override
    protected byte[] encodeKey() {
        // Returns whatever asn1Info2 holds, set by parseKey or encodeAsn1.
        return asn1Info2.getEncoded();
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public int hashCode() {
        return (modulus.hashCode() ^ publicExponent.hashCode()
                ^ privateExponent.hashCode() ^ primeP.hashCode()
                ^ primeQ.hashCode() ^ primeExponentP.hashCode()
                ^ primeExponentP.hashCode() ^ crtCoefficient.hashCode());
    }

    @Override
    public String toString() {
        // Prints every component in hexadecimal, one per line, private values included.
        StringBuffer str = new StringBuffer();

        str.append("모듈러스(modulus) [N]: ").append(modulus.toString(16))
                .append("\n");
        str.append("공개 지수(public exponent) [E]: ")
                .append(publicExponent.toString(16)).append("\n");
        str.append("비밀 지수(private exponent) [D]: ")
                .append(privateExponent.toString(16)).append("\n");
        str.append("1차 소수(primeP) [P]: ").append(primeP.toString(16))
                .append("\n");
        str.append("2차 소수(primeQ) [Q]: ").append(primeQ.toString(16))
                .append("\n");
        str.append("1차 소수 지수(primeExponentP) [EP]: ")
                .append(primeExponentP.toString(16)).append("\n");
        str.append("2차 소수 지수(primeExponentQ) [EQ]: ")
                .append(primeExponentQ.toString(16)).append("\n");
        str.append("CRT 계수(crt coefficient) [U]: ")
                .append(crtCoefficient.toString(16)).append("\n");

        return str.toString();
    }

    /**
     * Rebuilds asn1Info2 as nine INTEGERs in the order parseKey reads them, sets the algorithm to
     * a clone of AlgorithmID.RSA, then calls encode2. ASN.1 errors come out as the unchecked
     * EncodingException, so the value constructors declare no checked exception.
     */
    private void encodeAsn1() {
        Object keydata = null;

        try {
            SEQUENCE sq = new SEQUENCE();

            sq.addComponent(new INTEGER(version2));
            sq.addComponent(new INTEGER(modulus));
            sq.addComponent(new INTEGER(publicExponent));
            sq.addComponent(new INTEGER(privateExponent));
            sq.addComponent(new INTEGER(primeP));
            sq.addComponent(new INTEGER(primeQ));
            sq.addComponent(new INTEGER(primeExponentP));
            sq.addComponent(new INTEGER(primeExponentQ));
            sq.addComponent(new INTEGER(crtCoefficient));
            asn1Info2 = new ASN1Info(sq);
            algorithm = (AlgorithmID) AlgorithmID.RSA.clone();
        } catch (ASN1Exception ex) {
            throw new EncodingException(ex);
        }
        encode2();
    }
}
