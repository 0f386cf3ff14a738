/*
 * Represents an RSA public key both as two numbers and as their ASN.1 encoding. The BigInteger,
 * params and spec constructors go through buildSequence, which encodes the pair and fills the
 * inherited algorithm. The byte, ASN1 and stream constructors hand the encoding to the superclass
 * and get the numbers back through parseKey. getKeyBytes and getMD5Hash read from info, while
 * encrypt, equals, hashCode and toString read the two numbers.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.interfaces.RSAPublicKeyParams;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * RSA Public Key를 다루는 클래스
 *
 */
@SuppressWarnings("serial")
public class RSAPublicKey
    extends X509PublicKeyInfo
    implements RSAPublicKeyParams, RSAKey, Serializable {

    /**
     * modulus and publicExponent are filled either by the BigInteger constructor or by parseKey
     * when built from an encoding; info holds the matching encoded key in both cases.
     */
    private BigInteger modulus;
    private BigInteger publicExponent;
    /**
     * Transient, so Java serialization writes only the two numbers and not this encoded form.
     */
    private transient ASN1Info info;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        // Must run after both fields are set, since it encodes their current values.
        buildSequence();
    }

    public RSAPublicKey(RSAPublicKeyParams params) {
        this(params.getModulus(), params.getPublicExponent());
    }

    public RSAPublicKey(RSAPublicKeySpec spec) {
        this(spec.getModulus(), spec.getPublicExponent());
    }

    public RSAPublicKey(byte[] encoded) throws CryptoParameterException {
        super(encoded);
    }

    public RSAPublicKey(ASN1 encoded) throws CryptoParameterException {
        super(encoded);
    }

    public RSAPublicKey(InputStream input)
        throws IOException, CryptoParameterException {
        super(input);
    }

    @Override
    protected void parseKey(byte[] encoded) throws CryptoParameterException {
        try {

            // Expects a SEQUENCE whose first component holds the modulus and second the public
            // exponent; a value that is not a BigInteger fails the cast.
            info = new ASN1Info(encoded);
            modulus = (BigInteger) info.getComponent(0).getValue();
            publicExponent = (BigInteger) info.getComponent(1).getValue();

        } catch (Exception e) {
            // Any failure, from malformed bytes to a wrong component type, becomes the same
            // CryptoParameterException carrying the cause's text.
            throw new CryptoParameterException("RSA 공개키가 아닙니다(NOT RSA PUBLICKEY): " + e.toString());
        }
    }

    @Override
    protected byte[] getKeyBytes() {
        return info.getEncoded();
    }

    public BigInteger encrypt(BigInteger m) {
        // Raw RSA with no padding: for n = 33, e = 3 and m = 4, 4^3 = 64 and 64 mod 33 = 31.
        return m.modPow(publicExponent, modulus);
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public byte[] getMD5Hash() {
        return info.getMd5();
    }

    @Override
    public int hashCode() {
        // Uses the same two values that equals compares, so equal keys get equal hash codes.
        return publicExponent.hashCode() ^ modulus.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return(true);

        if (!(obj instanceof RSAPublicKey))
            return(false);

        RSAPublicKey other = (RSAPublicKey)obj;
       // Keys are equal when modulus and exponent match, whichever constructor built them.
       if (this.modulus.equals(other.modulus)
           && this.publicExponent.equals(other.publicExponent))
           return(true);
       else
           return(false);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();


        // Both numbers print in hexadecimal; an exponent of 65537 appears as 10001.
        sb.append("공개 지수(public exponent) [E]: "
            + publicExponent.toString(16) + "\n");
        sb.append("모듈러스(modulus) [N]: "
            + modulus.toString(16) + "\n");

        return(sb.toString());
    }

    private void buildSequence() {
        try {

            SEQUENCE seq = new SEQUENCE();
            seq.addComponent(new INTEGER(modulus));
            seq.addComponent(new INTEGER(publicExponent));

            info = new ASN1Info(seq);

            // A copy of AlgorithmID.RSA is stored rather than the shared constant itself.
            algorithm = (AlgorithmID)AlgorithmID.RSA.clone();

        } catch (ASN1Exception e) {
            // buildSequence declares no checked exception, so the ASN.1 error is rethrown wrapped
            // in EncodingException.
            throw new EncodingException(e);
        }

        // Runs last, once both info and algorithm are in place.
        this.encodeInfo();
    }

}
