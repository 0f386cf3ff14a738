/*
 * Holds a CMS enveloped-data structure whose encrypted content is read or written as a stream.
 * When sending, the content-and-algorithm constructor wraps the plain stream and generates a
 * content key. Recipients are then added, and writeTo or toASN1 has each recipient wrap that key
 * before encoding the sequence of version, recipient set and encrypted content. When receiving,
 * parse reads the same three parts. decryptFromRecipient or decrypt then initialises decryption,
 * and only after that does getContent yield the plain stream.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RFC3852EnvelopedDataStream implements ContentStream {
    /**
     * 버전
     *
     */
    int version;
    /**
     * 수신자 정보
     *
     */
    protected Vector recipients = new Vector();
    /**
     * Content-encryption key made by the sending constructor. It is null after parsing or when
     * built from ready recipient infos, and buildSequence uses it to decide whether to wrap the
     * key for every recipient.
     */
    protected SecretKey2 contentKey;
    /**
     * 암호화된 내용 정보
     *
     */
    private EncryptedContentInfoStream encryptedContentInfo;

    protected RFC3852EnvelopedDataStream() {
    }

    public RFC3852EnvelopedDataStream(InputStream content, AlgorithmID algorithm) throws CryptoException3 {
        // The content type is fixed to plain data, and the generated key is kept so recipients can
        // wrap it later at encode time.
        encryptedContentInfo = new EncryptedContentInfoStream(ObjectID.idData, content);
        contentKey = encryptedContentInfo.generateKey(algorithm);
    }

    public RFC3852EnvelopedDataStream(RecipientInfo[] recipients, EncryptedContentInfoStream encryptedContentInfo) {
        // No content key is held here, so encoding keeps each recipient's encrypted key exactly as
        // given.
        this.recipients = Codecs.toVector(recipients);
        this.encryptedContentInfo = encryptedContentInfo;
    }

    /**
     * PKCS7 전자 봉투 데이터를 생성한다.
     *
     * @param content PKCS7 전자 봉투 데이터
     * @throws PKCSException
     * @throws IOException
     */
    public RFC3852EnvelopedDataStream(InputStream content) throws PKCSException, IOException {
        parse(content);
    }

    public void parse(InputStream content) throws IOException, PKCSException {
        // Any other stream is wrapped so the DER reading calls below are available; a
        // DERInputStream passed in is used directly.
        if (content instanceof DERInputStream == false) {
            content = new DERInputStream(content);
        }
        // Reads into the outer SEQUENCE. The fields must then come in order: version INTEGER, the
        // recipient SET, and the encrypted content info, which takes the rest of the stream.
        DERInputStream is = ((DERInputStream) content).readSequence();
        version = is.readInteger().intValue();
        try {
            // Decodes the whole recipient SET into RecipientInfo objects; an ASN.1 error here
            // becomes a PKCSException with a fixed message.
            recipients = Codecs.toVector((RecipientInfo[]) SEQUENCE.decodeArray(DERCoder.decode(is), RecipientInfo.class));
        } catch (ASN1Exception e) {
            throw new PKCSException("수신자 정보 파싱 오류 발생!");
        }
        encryptedContentInfo = new EncryptedContentInfoStream(is);
    }

    /** Reads this content from the stream; the same as parse. */
    public void readFrom(InputStream in) throws IOException, PKCSException {
        parse(in);
    }

    public ObjectID getContentType() {
        return ObjectID.idEnvelopedData;
    }

    /**
     * 수신자 정보를 설정한다.
     *
     * @param recipients
     * @see #addRecipient(RecipientInfo)
     * @see #getRecipients()
     */
    public void setRecipients(RecipientInfo[] recipients) {
        this.recipients = Codecs.toVector(recipients);
    }

    /**
     * 수신자를 추가한다.
     *
     * @param recipient
     * @see #setRecipients(RecipientInfo[]) 
     * @see #getRecipients()
     */
    public void addRecipient(RecipientInfo recipient) {
        recipients.addElement(recipient);
    }

    /**
     * 수신자의 개인키로 내용을 복호화한다.
     *
     * @param key
     * @param index
     * @see #decrypt(Key)
     * @see #getContent()
     */
    public void decryptFromRecipient(PrivateKey2 key, int index) throws PKCSException, CryptoException3,
            CryptoParameterException {
        // Unwraps the content key with the recipient's private key. The index counts from 0 in the
        // order recipients were parsed, set or added, and an index outside the list makes the
        // Vector throw.
        SecretKey2 contentKey = ((RecipientInfo) recipients.elementAt(index)).decrypt(key);
        // Decryption must be initialised here before getContent returns plaintext.
        encryptedContentInfo.initDecryptFromAlgorithm(contentKey);
    }

    /**
     * 수신자의 대칭키(일반적으로 내용암호화키인 CEK를 의미함)를 이용하여 내용을 복호화한다.
     *
     * @param key
     * @exception CryptoParameterException
     * @throws PKCSException
     * @see #decryptFromRecipient(PrivateKey2, int)
     * @see #getContent()
     */
    public void decrypt(Key key) throws PKCSException, CryptoException3, CryptoParameterException {
        // Skips the recipient infos entirely, because the caller supplies the content key itself.
        encryptedContentInfo.initDecryptFromAlgorithm(key);
    }

    /**
     * 전자 봉투 데이터를 통해 원문 내용을 반환한다.
     *
     * @return 전자 봉투 데이터의 원문 내용
     * @see #decryptFromRecipient(PrivateKey2, int)
     */
    public InputStream getContent() {
        return encryptedContentInfo.getDecryptedStream();
    }

    public int getVersion() {
        return version;
    }

    /**
     * @return Returns the recipients.
     */
    public RecipientInfo[] getRecipients() {
        return (RecipientInfo[]) Codecs.toArray(recipients, RecipientInfo.class);
    }

    /**
     * @return Returns the encryptedContentInfo.
     */
    public Object getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public ASN1 toASN1() throws PKCSException {
        return buildSequence(-1);
    }

    protected ASN1 buildSequence(int limit) throws PKCSException {
        // An empty recipient list passes this check; only a null list is rejected.
        if (recipients == null) {
            throw new PKCSException("수신자가 명시되지 않았습니다.");
        }
        // Wraps the current key for each recipient on every encode. A recipient without a public
        // key keeps its stored encrypted key unchanged, as RecipientInfo.encrypt shows.
        if (contentKey != null) {
            for (Enumeration e = recipients.elements(); e.hasMoreElements();) {
                ((RecipientInfo) e.nextElement()).encrypt(contentKey);
            }
        }

        // The chunk limit is handed to the encrypted content before it is encoded; toASN1 passes
        // -1 and writeTo(os, limit) passes the caller's value.
        encryptedContentInfo.setChunkSize(limit);
        SEQUENCE sequence = new SEQUENCE(true);
        try {
            sequence.addComponent(new INTEGER(version));
            sequence.addComponent(new SET(recipients));
            sequence.addComponent(encryptedContentInfo.toAsn1());
        } catch (ASN1Exception ae) {
            throw new PKCSException(ae.toString());
        }
        return sequence;
    }

    /**
     * @param os
     * @throws IOException
     * @see #writeTo(OutputStream, int)
     */
    public void writeTo(OutputStream os) throws IOException {
        try {
            // Encoding failures surface as an IOException carrying the PKCSException text.
            DERCoder.encodeTo(toASN1(), os);
        } catch (PKCSException pe) {
            throw new IOException(pe.toString());
        }
    }

    /**
     * @param os
     * @param limit
     * @throws IOException
     * @see #writeTo(OutputStream)
     */
    public void writeTo(OutputStream os, int limit) throws IOException {
        try {
            DERCoder.encodeTo(buildSequence(limit), os);
        } catch (PKCSException pe) {
            throw new IOException(pe.toString());
        }
    }

    @Override
    public String toString() {
        return describe(false);
    }

    public String describe(boolean verbose) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        if (verbose) {
            // Verbose output prints each recipient numbered from 1; otherwise only the recipient
            // count is shown.
            for (int i = 0; i < recipients.size(); i++) {
                sb.append("\n수신자 정보 " + (i + 1) + ": {\n");
                sb.append(((RecipientInfo) recipients.elementAt(i)).toString());
                sb.append("\n}");
            }
        } else {
            sb.append("\n수신자 정보: " + recipients.size() + "\n");
        }
        sb.append("\n암호화된 내용 정보: {\n");
        sb.append(encryptedContentInfo.toString() + "}");
        return sb.toString();
    }
}
