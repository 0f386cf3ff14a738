/*
 * Represents one recipient of an enveloped message: its issuer and serial number, how the content
 * key is wrapped, and the wrapped key bytes. A recipient built from a certificate keeps that
 * certificate's public key, so encrypt can wrap a content key at encode time. A recipient decoded
 * from ASN.1 or built from an encrypted key carries only the stored bytes. On the receiving side,
 * decrypt unwraps those bytes with the matching private key into a raw secret key.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

public class RecipientInfo implements ASN1Structure {
    /**
     * 버전
     *
     */
    private int version;
    /**
     * 발급자/일련번호
     *
     */
    private IssuerAndSerialNumber issuerAndSerial;
    /**
     * 키 암호화 알고리즘
     *
     */
    private AlgorithmID keyEncryptionAlgorithm;
    /**
     * 대칭키(대칭암호화 알고리즘의 키)를 암호화하는데 사용되는 공개키(Key Encryption Key)
     *
     */
    private SecretKey publicKey;
    /**
     * 내용 암호화키가 암호화된 값
     *
     */
    private byte[] encryptedKey;

    public RecipientInfo() {
    }

    public RecipientInfo(IssuerAndSerialNumber issuerAndSerial, AlgorithmID keyEncryptionAlgorithm,
                         byte[] encryptedKey) {
        this.issuerAndSerial = issuerAndSerial;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = encryptedKey;
    }

    public RecipientInfo(X509Certificate2 publicKeyCertificate, AlgorithmID encryptAlgorithm) throws CryptoException3 {
        publicKey = publicKeyCertificate.getPublicKey();
        issuerAndSerial = new IssuerAndSerialNumber(publicKeyCertificate);
        keyEncryptionAlgorithm = encryptAlgorithm;
        // Only plain RSA is accepted here, although decrypt also accepts RSA_DIRECT; any other
        // algorithm makes the constructor throw.
        if (!keyEncryptionAlgorithm.equals(AlgorithmID.RSA)) {
            throw new CryptoException3(keyEncryptionAlgorithm.getOid() + "는(은) 알 수 없는 키 암호화 알고리즘입니다.");
        }
    }

    public RecipientInfo(ASN1 asn) throws ASN1Exception {
        decode(asn);
    }

    /**
     * ASN.1 구조로 디코딩한다.
     *
     * @param asn
     * @throws ASN1Exception
     */
    public void decode(ASN1 asn) throws ASN1Exception {
        // Components are read by position: version INTEGER, issuer and serial number,
        // key-encryption algorithm, then the encrypted key OCTET STRING.
        version = ((BigInteger) asn.getComponent(0).getValue()).intValue();
        issuerAndSerial = new IssuerAndSerialNumber(asn.getComponent(1));
        keyEncryptionAlgorithm = new AlgorithmID(asn.getComponent(2));
        encryptedKey = (byte[]) asn.getComponent(3).getValue();
    }

    /**
     * PKCS7으로 인코딩한다.
     *
     * @return ASN.1 구조
     */
    public ASN1 encode() {
        // Emits the same four components in the same order that decode reads them.
        SEQUENCE sequence = new SEQUENCE();

        sequence.addComponent(new INTEGER(version));
        sequence.addComponent(issuerAndSerial.toASN1());
        sequence.addComponent(keyEncryptionAlgorithm.encode());
        sequence.addComponent(new OctetString(encryptedKey));
        return sequence;
    }

    /**
     * 개인키로 내용암호화키(대칭키)를 복호화한다.
     *
     * @param privateKey 개인키
     * @return 대칭암호화 알고리즘의 암호화 키
     * @throws PKCSException
     */
    public SecretKey2 decrypt(PrivateKey2 privateKey) throws PKCSException, CryptoParameterException {
        byte[] m = null;
        try {
            // Both RSA identifiers use the same PKCS#1-padded cipher from the provider named
            // hsjpki.
            if (keyEncryptionAlgorithm.equals(AlgorithmID.RSA_DIRECT)
                    || keyEncryptionAlgorithm.equals(AlgorithmID.RSA)) {
                Cipher2 c = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
                c.init(2, privateKey);
                m = c.doFinal(encryptedKey);
            } else {
                // This exception is thrown inside the try, so the last catch below rewraps it as a
                // new PKCSException built from its toString text.
                throw new PKCSException(keyEncryptionAlgorithm.getOid() + "는(은) 알 수 없는 키 암호화 알고리즘입니다.");
            }
        } catch (CryptoException3 e) {
            // Provider lookup failures become unchecked exceptions, while any other failure from
            // init or doFinal becomes a PKCSException.
            throw new RuntimeException("\"RSA/2/PKCS1Padding\"의 구현이 없습니다.");
        } catch (CryptoException2 e) {
            throw new RuntimeException("\"RSA/2/PKCS1Padding\"을 지원하는 hsjpki 제공자가 없습니다.");
        } catch (Exception e) {
            throw new PKCSException(e.toString());
        }

        // The unwrapped bytes are returned as they are, inside a RawSecretKey labelled RAW.
        return new RawSecretKey(m, "RAW");
    }

    /**
     * 대칭키를 암호화한다.
     *
     * @param secretKey 공개키로 암호화하려는 대칭키
     * @throws PKCSException
     */
    public void encrypt(SecretKey2 secretKey) throws PKCSException {
        // For any algorithm other than RSA, or without a public key (a parsed recipient or one
        // built from an encrypted key), this is a no-op and the existing encrypted key is kept.
        if (keyEncryptionAlgorithm.equals(AlgorithmID.RSA) && publicKey != null) {
            try {
                // Replaces any earlier encrypted key, so calling encrypt again with a new content
                // key rewraps for that key. Any failure becomes a PKCSException with a fixed
                // message.
                Cipher2 c = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
                c.init(1, publicKey);
                encryptedKey = c.doFinal(secretKey.getEncoded());
            } catch (Exception e) {
                throw new PKCSException("대칭키를 암호화할 수 없습니다.");
            }
        }
    }

    /**
     * @return Returns the version.
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return Returns the issuerAndSerial.
     */
    public IssuerAndSerialNumber getIssuerAndSerial() {
        return issuerAndSerial;
    }

    /**
     * @return Returns the keyEncryptionAlgorithm.
     */
    public AlgorithmID getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    /**
     * @return Returns the encryptedKey.
     */
    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * 해당 수신자 정보에 대해 구성 정보를 시각적으로 자세히 표현한다.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        sb.append(issuerAndSerial);
        sb.append("키 암호화 알고리즘: " + keyEncryptionAlgorithm + "\n");
        // Only a short leading range of the encrypted key is shown, as colon-separated hex
        // followed by an ellipsis.
        sb.append("암호화된 키: " + Codecs.toColonHexRange(encryptedKey, 0, 5) + "...");
        return sb.toString();
    }
}
