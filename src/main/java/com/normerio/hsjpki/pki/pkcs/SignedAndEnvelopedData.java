/*
 * Models PKCS #7 signed-and-enveloped data: content encrypted under one content key, that key
 * wrapped for each recipient, and signer infos whose encrypted digests are themselves encrypted
 * under the content key. It reuses the signed-data base for version, digest algorithms,
 * certificates, CRLs and signer infos. Bytes, ASN.1 trees and streams are all parsed through
 * parse. decryptWithRecipient must then run before verify, because it sets the key, plaintext and
 * digests that verify uses. buildASN1 rewraps the key for each recipient before encoding.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class SignedAndEnvelopedData extends SignedData implements Content, DigestProvider {

    private RecipientInfo[] recipientInfos;
    EncryptedContentInfo encryptedContentInfo;
    /**
     * Set by the sending constructor or by decryptWithRecipient; both verify and buildASN1 read
     * it.
     */
    SecretKey2 contentKey;
    /**
     * Lazily filled cache of the RecipientInfo class used when decoding the recipient SET, shared
     * by all instances.
     */
    private static Class recipientInfoClass;

    /**
     * PKCS7 전자 봉투 데이터를 생성한다.
     */
    protected SignedAndEnvelopedData() {
        // The parsing constructors do not run this, so their version comes from the decoded data
        // instead.
        version = 1;
    }

    /**
     * PKCS7 전자 봉투 데이터를 생성한다.
     *
     * @param content   PKCS7 전자 봉투 데이터
     * @param algorithm
     * @throws CryptoException3
     */
    public SignedAndEnvelopedData(byte[] content, AlgorithmID algorithm) throws CryptoException3 {
        this();
        this.content = content;
        contentType = ObjectID.pkcs7Data;
        // The plaintext is kept in content and also encrypted here, and the generated key is held
        // so buildASN1 can wrap it for each recipient.
        encryptedContentInfo = new EncryptedContentInfo(ObjectID.pkcs7Data, content);
        contentKey = encryptedContentInfo.generateKey(algorithm);
    }

    /**
     * PKCS7 전자 봉투 데이터를 생성한다.
     *
     * @param content PKCS7 전자 봉투 데이터
     * @throws PKCSException
     */
    public SignedAndEnvelopedData(byte[] content) throws PKCSException {
        ASN1 asn = null;
        try {
            // The whole byte array is first decoded into an ASN.1 tree, then handled by fromASN1
            // like the other parsing constructors.
            asn = new ASN1Info(content).getRoot();
        } catch (ASN1Exception e) {
            throw new PKCSException(e.getMessage());
        }
        fromASN1(asn);
    }

    public SignedAndEnvelopedData(ASN1 content) throws PKCSException {
        fromASN1(content);
    }

    /**
     * PKCS7 전자 봉투 데이터를 생성한다.
     *
     * @param content PKCS7 전자 봉투 데이터
     * @throws PKCSException
     * @throws IOException
     */
    public SignedAndEnvelopedData(InputStream content) throws PKCSException, IOException {
        try {
            fromASN1(new ASN1Info(content).getRoot());
        } catch (ASN1Exception e) {
            throw new PKCSException(e.getMessage());
        }
    }

    @Override
    public void fromASN1(ASN1 content) throws PKCSException {
        try {
            // Re-encodes the tree to DER and parses those bytes, so every parsing path goes
            // through the same stream parser; an I/O error becomes a PKCSException.
            parse(new ByteArrayInputStream(DERCoder.encode(content)));
        } catch (IOException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    @Override
    public void parse(InputStream content) throws IOException, PKCSException {
        if (content instanceof DERInputStream == false) {
            content = new DERInputStream(content);
        }
        // derInput keeps the inner SEQUENCE stream for the base class. Fields are read in order:
        // version, recipient SET, digest algorithm SET, then the encrypted content info.
        derInput = ((DERInputStream) content).readSequence();
        version = derInput.readInteger().intValue();
        try {
            // The class objects for decodeArray are looked up once and cached in static fields:
            // this class's own field for RecipientInfo and the shared SignedDataStream field for
            // AlgorithmID.
            recipientInfos = (RecipientInfo[]) SEQUENCE.decodeArray(DERCoder.decode(derInput),
                    recipientInfoClass == null ?
                            (recipientInfoClass = SignedDataStream.loadClass("com.normerio.hsjpki.pki.pkcs.RecipientInfo")) :
                            recipientInfoClass);
            digestAlgorithms
                    .setAlgorithms((AlgorithmID[]) SEQUENCE.decodeArray(
                            DERCoder.decode(derInput),
                            SignedDataStream.loadedClass == null
                                    ? (SignedDataStream.loadedClass = SignedDataStream.loadClass("com.normerio.hsjpki.pki.asn1.AlgorithmID"))
                                    : SignedDataStream.loadedClass));
        } catch (ASN1Exception e) {
            throw new PKCSException("수신자 정보 파싱 오류 발생!");
        }
        encryptedContentInfo = new EncryptedContentInfo();
        encryptedContentInfo.parse(derInput);
        // contentType becomes the type of the inner encrypted content, while getContentType always
        // reports the signed-and-enveloped identifier itself.
        contentType = encryptedContentInfo.getContentType();
        onEndOfFile();
    }

    public void decryptWithRecipient(PrivateKey2 privateKey, int recipientIndex) throws PKCSException, CryptoException3,
            CryptoParameterException {
        // The index counts from 0 in parsed order, and an index outside the array throws. The
        // content key is kept because verify needs it to decrypt each signer's encrypted digest.
        contentKey = recipientInfos[recipientIndex].decrypt(privateKey);
        encryptedContentInfo.initDecryptFromAlgorithm(contentKey);
        // The plaintext is stored and digested right away, so verify can compare digests without
        // decrypting again.
        content = encryptedContentInfo.getContent();
        computeDigests();
    }

    @Override
    public ObjectID getContentType() {
        return ObjectID.pkcs7SignedAndEnvelopedData;
    }

    public void setRecipientInfos(RecipientInfo[] recipientInfos) {
        this.recipientInfos = recipientInfos;
    }

    public void addRecipientInfo(RecipientInfo recipientInfo) {
        // A null recipient is ignored. Otherwise the array is copied into one a slot longer; for
        // example, two recipients become an array of three with the new one at index 2.
        if (recipientInfo == null) {
            return;
        }
        if (recipientInfos == null) {
            recipientInfos = new RecipientInfo[]{recipientInfo};
            return;
        }
        RecipientInfo[] newRecipientInfos = new RecipientInfo[recipientInfos.length + 1];
        System.arraycopy(recipientInfos, 0, newRecipientInfos, 0, recipientInfos.length);
        newRecipientInfos[recipientInfos.length] = recipientInfo;
        recipientInfos = newRecipientInfos;
    }

    @Override
    public void verify(SecretKey secretKey, int i) throws SignatureVerifyException {
        // Valid indexes run from 0 to signerInfos.size() - 1.
        if (i < 0 || i >= signerInfos.size())
            throw new SignatureVerifyException("서명자 정보(SignerInfo)가 존재하지 않습니다. 잘못된 인덱스입니다.");
        SignerInfo si = (SignerInfo) signerInfos.elementAt(i);
        Attribute[] attrs = si.getAuthenticatedAttributes();
        try {
            AlgorithmID alg = si.getDigestAlgorithm();
            // Starts from the content digest for this signer's digest algorithm.
            byte[] digest = getDigest(alg);
            // With authenticated attributes, the content digest must match the signer's
            // message-digest attribute, and the value actually signed becomes the hash of the
            // DER-encoded attribute SET.
            if (attrs != null) {
                if (ByteArrays.isEqual(digest, getMessageDigest(i)) == false)
                    throw new SignatureVerifyException("서명 검증 오류 발생!");
                digest = MessageDigestSpi.getInstance(alg.getName(), "hsjpki").digest(DERCoder.encode(new SET(attrs)));
            }
            // the encrypted digest is itself encrypted with the content key; decrypt it temporarily
            byte[] old = si.encryptedDigest;
            AlgorithmID contentAlg = encryptedContentInfo.getAlgorithm();
            // The content algorithm's parameters are cast straight to bytes and used as the IV, so
            // this path needs a content algorithm whose parameters hold a raw IV.
            IvParameterSpec iv = new IvParameterSpec((byte[]) contentAlg.getParameters().getValue());
            Cipher2 c = Cipher2.getInstance(contentAlg.getName(), "hsjpki");
            c.init(2, contentKey, iv, null);
            byte[] dec = c.doFinal(si.encryptedDigest);
            // The decrypted digest is swapped in only for recoverDigest and restored after it, so
            // the stored signer info stays encrypted; the restore also runs if recoverDigest throws.
            si.encryptedDigest = dec;
            byte[] signedDigest;
            try {
                signedDigest = si.recoverDigest(secretKey);
            } finally {
                si.encryptedDigest = old;
            }
            // The expected digest, taken from the content or the attributes, must equal the one
            // recovered from the signature.
            if (ByteArrays.isEqual(digest, signedDigest) == false) {
                throw new SignatureVerifyException("서명 검증 오류 발생!");
            }
        } catch (Exception e) {
            throw new SignatureVerifyException("서명 검증 오류: " + e.getMessage());
        }
    }

    /**
     * @return Returns the recipientInfos.
     */
    public RecipientInfo[] getRecipientInfos() {
        return recipientInfos;
    }

    @Override
    public InputStream getContentStream() {
        return encryptedContentInfo.getDecryptedStream();
    }

    @Override
    public byte[] getContent() {
        return encryptedContentInfo.getContent();
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    /**
     * @see com.normerio.hsjpki.pki.pkcs.SignedData#buildASN1(int)
     */
    @Override
    protected ASN1 buildASN1(int chunk) throws PKCSException {
        // recipientInfos must be set before encoding, and each recipient rewraps contentKey before
        // the signer check runs.
        for (int i = 0; i < recipientInfos.length; i++) {
            recipientInfos[i].encrypt(contentKey);
        }
        if (signerInfos == null) {
            throw new PKCSException("서명자 정보가 명시되지 않았습니다.");
        }
        encryptedContentInfo.setChunkSize(chunk);
        // Component order: version, recipient SET, digest algorithm SET, encrypted content,
        // optional certificates tagged [0], optional CRLs tagged [1], and the signer info SET
        // last.
        SEQUENCE sequence = new SEQUENCE();
        try {
            sequence.addComponent(new INTEGER(version));
            sequence.addComponent(new SET(recipientInfos));
            sequence.addComponent(new SET(digestAlgorithms.getAlgorithms()));
            sequence.addComponent(encryptedContentInfo.toAsn1());
            if (certificates != null) {
                SET cert = new SET(certificates);
                sequence.addComponent(new ConSpec(0, cert, true));
            }
            if (crls != null) {
                SET crls = new SET(this.crls);
                sequence.addComponent(new ConSpec(1, crls, true));
            }
            sequence.addComponent(new SET(signerInfos));
            return sequence;
        } catch (ASN1Exception ae) {
            throw new PKCSException(ae.toString());
        }

    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return describe(false);
    }

    /**
     * @see com.normerio.hsjpki.pki.pkcs.SignedData#describe(boolean)
     */
    @Override
    public String describe(boolean verbose) {
        StringBuffer s = new StringBuffer();
        s.append("버전: " + version + "\n");
        // Recipients are listed in full whether or not verbose is set; only the signer infos
        // depend on it.
        if (recipientInfos.length > 0) {
            for (int i = 0; i < recipientInfos.length; i++) {
                s.append("\n수신자 정보 " + (i + 1) + ": {\n");
                s.append(recipientInfos[i].toString());
                s.append("\n}");
            }
        }
        AlgorithmID[] algs = digestAlgorithms.getAlgorithms();
        if (algs.length > 0) {
            s.append("다이제스트 알고리즘: ");
            for (int i = 0; i < algs.length; i++) {
                s.append(algs[i].getOid() + ",");
            }
            // Drops the trailing comma; for example, two OIDs give "a,b," which is trimmed to
            // "a,b".
            s.setLength(s.length() - 1);
            s.append("\n");
        }
        s.append("\n암호화 내용 정보: {\n");
        s.append(encryptedContentInfo.toString() + "}");
        s.append("\n\n");
        if (certificates != null) {
            s.append("인증서: " + certificates.length + "\n");
        }
        if (crls != null) {
            s.append("CRL: " + crls.length + "\n");
        }
        if (verbose) {
            int i = 1;
            for (Enumeration e = signerInfos.elements(); e.hasMoreElements(); i++) {
                s.append("서명자 정보 " + i + ": {\n");
                s.append(((SignerInfo) e.nextElement()).describe(true) + "}");
            }
        } else {
            s.append("서명자 정보: " + signerInfos.size() + "\n");
        }
        return s.toString();
    }

}
