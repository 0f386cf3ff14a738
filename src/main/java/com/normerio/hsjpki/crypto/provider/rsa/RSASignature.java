/*
 * Signs and verifies with RSA over a PKCS#1 DigestInfo built from the algorithm ID given to the
 * constructor and the value of the digest field, which this class leaves to subclasses to assign.
 * Bytes passed to engineUpdate go into that digest. engineSign pads and runs the encoded
 * DigestInfo through an "RSA/1/PKCS1Padding" Cipher2 with the private key. engineVerify runs the
 * signature through the same cipher with the public key and compares the result with a DigestInfo
 * rebuilt from its own digest. The matching init method must come first, as it sets the key.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoIllegalArgumentException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.Signature2;

import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.security.MessageDigest;

/**
 * RSASSA의 서명 알고리즘
 *
 */
public abstract class RSASignature extends Signature2 {

    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    private AlgorithmID algorithmId;

    protected MessageDigestSpi digest;

    private RSASignature() {
        super("RSA Signature");
    }

    protected RSASignature(AlgorithmID algorithm) {
        super(algorithm.getOid() + "/RSA");

        // Encoded into every DigestInfo, both when signing and when verifying.
        this.algorithmId = algorithm;
    }

    @Override
    protected void engineInitSign(PrivateKey2 key)
        throws CryptoParameterException {
        // The key is rebuilt from its encoding, so any PrivateKey2 whose encoding parses as an RSA
        // private key is accepted.
        privateKey = new RSAPrivateKey(key.getEncoded(), null);
    }

    @Override
    protected void engineInitVerify(SecretKey key)
        throws CryptoParameterException {

        // The encoding is parsed as an RSA public key; anything else raises
        // CryptoParameterException from the RSAPublicKey constructor.
        publicKey = new RSAPublicKey(key.getEncoded());
    }

    @Override
    protected void engineUpdate(byte b)
        throws SignatureVerifyException {

        digest.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int offset, int length)
        throws SignatureVerifyException {

        digest.update(b, offset, length);
    }

    @Override
    protected byte[] engineSign()
        throws SignatureVerifyException {

        byte[] digestValue = null;

        // A null digest is reported as an internal error before any key is used.
        if (digest != null)
            digestValue = digest.digest();
        else
            throw new SignatureVerifyException("내부 오류 발생!(Intenal Error)");

        // DigestInfo is SEQUENCE { algorithm identifier, OCTET STRING digest }; its encoding is
        // what the cipher processes.
        SEQUENCE di = new SEQUENCE();
        di.addComponent(algorithmId.encode());
        di.addComponent(new OctetString(digestValue));

        try {

            Cipher2 rsa = Cipher2.getInstance("RSA/1/PKCS1Padding", "hsjpki");
            rsa.init(1, privateKey);
            return(rsa.doFinal(new ASN1Info(di).getEncoded()));

        } catch (Exception e) {
            throw new SignatureVerifyException("암호화 오류(ENC ERROR): " + e.toString());
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes)
        throws SignatureVerifyException {

        byte[] digestValue = digest.digest();
        byte[] decValue = null;

        try {

            Cipher2 rsa = Cipher2.getInstance("RSA/1/PKCS1Padding", "hsjpki");
            rsa.init(2, publicKey);
            // A cipher failure raises SignatureVerifyException instead of returning false.
            decValue = rsa.doFinal(sigBytes);

        } catch (Exception e) {
            throw new SignatureVerifyException("복호화 오류(DEC ERROR): " + e.toString());
        }

        byte[] expected = null;

        try {

            // Rebuilds the DigestInfo engineSign would produce for this digest, so a match means
            // the same algorithm ID and the same hash.
            SEQUENCE di = new SEQUENCE();
            di.addComponent(algorithmId.encode());
            di.addComponent(new OctetString(digestValue));
            expected = new ASN1Info(di).getEncoded();

        } catch (Exception e) {
            throw new SignatureVerifyException(e.toString());
        }

        // Byte-for-byte comparison; a difference in length alone gives false.
        return(MessageDigest.isEqual(expected, decValue));
    }

    @Override
    protected void setParameter(String param, Object value)
        throws CryptoIllegalArgumentException {

        // No parameters are supported; every name and value is rejected, here and in getParameter.
        throw new CryptoIllegalArgumentException("부적당한 매개변수입니다.(InvalidParameterException)");
    }

    @Override
    protected Object getParameter(String param)
        throws CryptoIllegalArgumentException {

        throw new CryptoIllegalArgumentException("부적당한 매개변수입니다.(InvalidParameterException)");
    }

}
