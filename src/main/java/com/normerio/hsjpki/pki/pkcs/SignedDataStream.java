/*
 * Reads and writes a PKCS#7 SignedData structure as a stream, computing content digests while the
 * bytes pass through instead of buffering them. On parse, the version, digest algorithm set and
 * content info are read from a DER sequence. The Data content is then wrapped in a digesting
 * stream and an end-of-file notifier, and certificates, CRLs and signer infos are decoded from the
 * rest of the sequence only when that notifier calls onEndOfFile. For output, added signer infos
 * register their digest algorithms, and buildASN1 wraps the content for digesting and assembles
 * the SEQUENCE. Each SignerInfo is linked back to this object as its digestProvider, so the
 * digests computed here are reachable from it.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.encoding.ByteArrays;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementing EOFListener lets the wrapped content stream call back into onEndOfFile once the
 * caller has drained it.
 */
public class SignedDataStream implements ContentStream, DigestProvider, EOFListener {
    /**
     * MODE_WRITE is the default from the protected constructor; MODE_READ makes addSignerInfo wrap
     * the content stream for digesting as each signer is added.
     */
    public final static int MODE_WRITE = 1;
    public final static int MODE_READ = 2;

    public static Class loadedClass = null;
    protected int version = 1;
    protected ObjectID contentType;
    protected ContentInfoStream contentInfo;
    protected X509Certificate[] certificates;
    protected X509CRL[] crls;
    protected Vector signerInfos;
    /**
     * Kept after parse because the fields that follow the content are read from it later, in
     * onEndOfFile.
     */
    protected DERInputStream derInput;
    /**
     * Becomes a stack of wrappers over the raw content as digesting and notification layers are
     * added, so callers must read through the stream returned by getContentStream, not the one
     * passed in.
     */
    protected InputStream contentStream;
    protected int mode;

    /**
     * Built with this object as owner; the constructor taking digest algorithms replaces it with
     * one preloaded with those algorithms.
     */
    DigestAlgorithms digestAlgorithms = new DigestAlgorithms(this);

    protected SignedDataStream() {
        signerInfos = new Vector();

        mode = MODE_WRITE;
    }

    /**
     * Leaves the content stream unset, so buildASN1 emits a ContentInfo with no embedded content
     * unless setContentStream is called first.
     */
    public SignedDataStream(ObjectID ctype) {
        this();

        contentType = ctype;
    }

    /**
     * The content type is fixed to Data regardless of mode; only the mode chosen here decides
     * whether addSignerInfo wraps the stream.
     */
    public SignedDataStream(InputStream content, int mode) {
        this();

        contentType = ObjectID.pkcs7Data;
        contentStream = content;
        this.mode = mode;
    }

    public SignedDataStream(InputStream in) throws PKCSException, IOException {
        this();
        parse(in);
    }

    /**
     * Wraps the content at once so every byte the caller reads is digested with the given
     * algorithms; an unsupported algorithm surfaces as an IOException.
     */
    public SignedDataStream(InputStream in, AlgorithmID[] digestAlgorithms) throws IOException {
        this();

        contentStream = in;
        mode = SignedDataStream.MODE_READ;
        this.digestAlgorithms = new DigestAlgorithms(this, digestAlgorithms);
        try {
            contentStream = this.digestAlgorithms.createDigestStream(contentStream, true);
        } catch (CryptoException3 e) {
            throw new IOException("다이제스트 알고리즘이 구현되지 않았습니다: " + e.getMessage());
        }
    }

    /**
     * Only the header and content info are consumed here; the trailing fields wait until the
     * content has been read, or are read at once when there is no embedded content.
     */
    public void parse(InputStream in) throws IOException, PKCSException {
        if (!(in instanceof DERInputStream)) {
            in = new DERInputStream(in);
        }
        // The returned stream is positioned inside the outer SEQUENCE, and all later reads,
        // including onEndOfFile, continue from it.
        derInput = ((DERInputStream) in).readSequence();

        // Version
        version = derInput.readInteger().intValue();

        try {
            // Digest Algorithm
            AlgorithmID[] algs = (AlgorithmID[]) SEQUENCE.decodeArray(DERCoder.decode(derInput), AlgorithmID.class);
            digestAlgorithms.addAlgorithms(algs);
        } catch (ASN1Exception e) {
            throw new IOException("다이제스트 알고리즘 파싱 오류 발생!");
        }

        // Content Info
        contentInfo = new ContentInfoStream(derInput);
        contentType = contentInfo.getContentType();
        // With no embedded content nothing remains to be read first, so the trailing fields are
        // decoded immediately and contentStream is left as it was.
        if (contentInfo.hasContent() == false) {
            mode = SignedDataStream.MODE_READ;
            onEndOfFile();
        } else if (!contentType.equals(ObjectID.pkcs7Data)) {
            throw new IOException("현재 SignedData는 내용 타입 Data만 지원합니다.");
        } else {
            // The layers go raw content, then digest stream, then EOF notifier, so reading to the
            // end through the outer layer both feeds the digests and triggers onEndOfFile.
            contentStream = ((DataStream) contentInfo.getContent()).getInputStream();
            try {
                contentStream = digestAlgorithms.createDigestStream(contentStream, true);
            } catch (Exception e) {
                throw new IOException("다이제스트 알고리즘이 구현되지 않았습니다: " + e.getMessage());
            }
            contentStream = new NotifyEOFInputStream(contentStream);
            ((NotifyEOFInputStream) contentStream).addListener(this);
        }
    }

    /** Reads this content from the stream; the same as parse. */
    public void readFrom(InputStream in) throws IOException, PKCSException {
        parse(in);
    }

    // End of file after the data is read.
    public void onEndOfFile() throws IOException {
        // Decodes the optional [0] certificates and [1] CRLs in whatever order they appear, then
        // the mandatory signer infos; tag numbers other than 0 and 1 match no case.
        try {
            while (derInput.nextIsContextSpecific()) {
                switch (derInput.readContextSpecific(0x30)) {
                    case 0:
                        try {
                            certificates = (X509Certificate[]) SEQUENCE.decodeArray(DERCoder.decode(derInput), X509Certificate.class);
                        } catch (ASN1Exception e1) {
                            System.out.println("KICA SignerCert parsing error.(SignedDataStream.java)");

                            // This ASN1Exception reaches the outer catch and is reported as an
                            // IOException like the other parse errors.
                            throw new ASN1Exception("KICA SignedData Certificates parsing error.(SignedDataStream.java)");
                        }
                        break;
                    case 1:
                        crls = (X509CRL[]) SEQUENCE.decodeArray(DERCoder.decode(derInput), X509CRL.class);
                        break;
                }
            }
            // Signer Info
            signerInfos = Codecs.toVector(SEQUENCE.decodeArray(DERCoder.decode(derInput), SignerInfo.class));

            // for Linking of SignerInfo
            Object[] sis = Codecs.toArray(signerInfos);
            // Links each parsed signer back here so its digest comes from the content this object
            // digested.
            for (int i = 0; i < sis.length; i++) {
                ((SignerInfo) sis[i]).digestProvider = this;
            }
        } catch (ASN1Exception e) {
            throw new IOException("객체 파싱 오류 발생!");
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * 다이제스트를 가져옵니다. 내용이 전부 읽혀진 후에 원하는 다이제스트를 가져옵니다.
     */
    public byte[] getDigest(AlgorithmID algId) throws CryptoException3 {
        return digestAlgorithms.getDigest(algId);
    }

    /** DigestProvider: the same as getDigest. */
    public byte[] computeDigest(AlgorithmID algId) throws CryptoException3 {
        return getDigest(algId);
    }

    /**
     * 다이제스트를 지정합니다.
     */
    public void setDigest(AlgorithmID algId, byte[] digest) throws CryptoException3 {
        digestAlgorithms.setDigest(algId, digest);
    }

    /**
     * 내용 스트림을 설정합니다.
     */
    public void setContentStream(InputStream stream) {
        contentStream = stream;
    }

    /**
     * ContentStream을 가져옵니다.
     */
    public InputStream getContentStream() {
        return contentStream;
    }

    /**
     * pkcs7-signedData OID를 리턴합니다.
     */
    public ObjectID getContentType() {
        return ObjectID.pkcs7SignedData;
    }

    // 인증서 체인 설정
    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    // CRL 설정
    public void setCRLs(X509CRL[] crls) {
        this.crls = crls;
    }

    // 임의의 서명자 정보를 추가합니다.
    // 하나의 SignedData에 여러개의 서명 정보를 추가할 수도 있습니다.
    public void addSignerInfos(SignerInfo[] signerInfos) throws CryptoException3 {

        for (int i = 0; i < signerInfos.length; i++) {
            addSignerInfo(signerInfos[i]);
        }
    }

    /**
     * The algorithm is registered before the stream is wrapped so the new layer covers it; in read
     * mode each call adds another layer, so signers must be added before the content is read.
     */
    public void addSignerInfo(SignerInfo signerInfo) throws CryptoException3 {

        signerInfo.digestProvider = this;

        digestAlgorithms.addAlgorithm(signerInfo.getDigestAlgorithm());
        if (mode == SignedDataStream.MODE_READ) {
            contentStream = digestAlgorithms.createDigestStream(contentStream, false);
        }

        signerInfos.addElement(signerInfo);
    }

    /**
     * 버전 번호를 리턴합니다.
     */
    public int getVersion() {
        return version;
    }

    /**
     * 다이제스트 알고리즘을 가져옵니다.
     */
    public AlgorithmID[] getDigestAlgorithms() {
        return digestAlgorithms.getAlgorithms();
    }

    /**
     * 서명자의 인증서 체인을 가져옵니다.
     */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    /**
     * 서명을 검증합니다.
     *
     * @param publicKey 서명자의 공개키
     * @param i         서명 정보의 인덱스(index)
     * @throws SignatureVerifyException 서명 검증 오류 발생
     */
    public void verify(SecretKey publicKey, int i) throws SignatureVerifyException {

        // 입력받은 SignerInfo의 인덱스가 올바른지 검사
        if (i < 0 || i >= signerInfos.size())
            throw new SignatureVerifyException("서명자 정보(SignerInfo)가 존재하지 않거나 잘못된 인덱스입니다.");

        Attribute[] authenticatedAttrs =
                ((SignerInfo) signerInfos.elementAt(i)).getAuthenticatedAttributes();

        try {
            AlgorithmID siDigestAlgId = ((SignerInfo) signerInfos.elementAt(i)).getDigestAlgorithm();
            byte[] digest = getDigest(siDigestAlgId);
            if (authenticatedAttrs != null) {
                if (!ByteArrays.areEqual(digest, getMessageDigest(i)))
                    throw new SignatureVerifyException("서명 검증 오류 발생!");

                // Reset digest with authenticatedAttributes
                digest =
                        MessageDigestSpi.getInstance(siDigestAlgId.getName(), "hsjpki").digest(DERCoder.encode(new SET(authenticatedAttrs)));
            }

            if (ByteArrays.areEqual(digest, ((SignerInfo) signerInfos.elementAt(i)).recoverDigest(publicKey)) == false)
                throw new SignatureVerifyException("서명 검증 오류 발생!");
        } catch (SignatureVerifyException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureVerifyException("서명 검증 오류: " + e.getMessage());
        }
    }

    /**
     * 입력받은 SignerInfo에 속한 서명자 인증서를 가져옵니다. 이때 입력받은 서명자 정보를 사용하여 서명 검증을 수행합니다.
     *
     * @param i 서명 정보의 인덱스(index)
     * @throws SignatureVerifyException 인증서 검색 오류 발생
     */
    public X509Certificate getSignerCertificate(int i) throws SignatureVerifyException {

        // 입력받은 SignerInfo의 인덱스가 올바른지 검사
        if (i < 0 || i >= signerInfos.size())
            throw new SignatureVerifyException("서명자 정보(SignerInfo)가 존재하지 않거나 잘못된 인덱스입니다.");

        try {
            X509Certificate cert =
                    findCertificate(((SignerInfo) signerInfos.elementAt(i)).getIssuerAndSerialNumber());

            if (cert == null)
                throw new SignatureVerifyException("서명을 검증하기 위한 인증서를 찾을 수 없습니다.");
            else {
                // 인증서에 포함된 공개키로 서명 검증 수행
                verify(cert.getPublicKey(), i);
            }

            return cert;
        } catch (Exception e) {
            throw new SignatureVerifyException("서명자의 인증서를 찾을 수 없습니다.");
        }
    }

    /**
     * 입력받은 SignerInfo에 속한 메시지 다이제스트를 가져옵니다. 메시지 다이제스트가 정확한지는 검증하지 않습니다. 서명자 정보에 인증 속성이 포함되어
     *있지 않으면 메시지 다이제스트 없는 경우입니다.
     *
     * @param i 서명 정보의 인덱스(index)
     */
    public byte[] getMessageDigest(int i) throws PKCSException {

        Attribute[] authenticatedAttrs =
                ((SignerInfo) signerInfos.elementAt(i)).getAuthenticatedAttributes();

        if (authenticatedAttrs == null)
            throw new PKCSException("서명자 정보에 포함된 인증 속성이 없습니다.");

        for (int j = 0; j < authenticatedAttrs.length; j++) {
            if (authenticatedAttrs[j].getAttrType().equals(ObjectID.messageDigest)) {
                return (byte[]) authenticatedAttrs[j].getAttrValues()[0].getValue();
            }
        }
        throw new PKCSException("인증 속성에 포함된 메시지 다이제스트가 없습니다.");
    }

    /**
     * 입력받은 IssueAndSerialNumber에 해당 하는 인증서를 가져옵니다.
     */
    public X509Certificate findCertificate(IssuerAndSerialNumber issuerAndSN) throws PKCSException {
        //존재하는 인증서가 하나도 없는 경우
        if (certificates == null)
            throw new PKCSException("인증서를 찾을 수 없습니다.");

        int index = 0;
        while (index < certificates.length && !issuerAndSN.matches(certificates[index]))
            index++;

        if (index == certificates.length)
            throw new PKCSException("인증서를 찾을 수 없습니다.");

        return certificates[index];
    }

    /**
     * 인증서 폐지 목록(Certificate Revocation Lists)을 가져옵니다.
     */
    public X509CRL[] getCRLs() {
        return crls;
    }

    // SignerInfos Java Array
    public SignerInfo[] getSignerInfos() {

        return (SignerInfo[]) Codecs.toArray(signerInfos, SignerInfo.class);
    }

    /**
     * ASN.1 객체를 생성합니다.
     */
    public ASN1 toASN1() throws PKCSException {

        return buildASN1(-1);
    }

    /**
     * pkcs1_digest_type is handed unchanged to DataStream.
     */
    protected ASN1 buildASN1(int pkcs1_digest_type) throws PKCSException {

        if (signerInfos == null)
            throw new PKCSException("명시된 서명자 정보가 없습니다.");

        // In write mode the content is wrapped here so that DataStream reads it through the digest
        // layer.
        if (mode == SignedDataStream.MODE_WRITE) {
            // Wrap the content stream for digesting.
            try {
                contentStream = digestAlgorithms.createDigestStream(contentStream, true);
            } catch (CryptoException3 e) {
                throw new PKCSException("다이제스트 알고리즘이 구현되지 않았습니다: " + e.getMessage());
            }
        }

        // Content is embedded only in write mode with a stream set; otherwise the ContentInfo
        // carries just the Data type.
        if (mode == SignedDataStream.MODE_WRITE && contentStream != null) {
            DataStream data = new DataStream(contentStream, pkcs1_digest_type);
            contentInfo = new ContentInfoStream(data);
        } else {
            contentInfo = new ContentInfoStream(ObjectID.pkcs7Data);
        }

        // Components are added in SignedData order: version, digest algorithms, content info,
        // optional [0] certificates, optional [1] CRLs, signer infos.
        SEQUENCE v = new SEQUENCE(true);
        try {
            // version
            v.addComponent(new INTEGER(version));

            // digestAlgorithms
            v.addComponent(new SET(digestAlgorithms.getAlgorithms()));

            // content info
            v.addComponent(contentInfo.toASN1());

            // certs
            if (certificates != null) {
                SET certs = new SET(certificates);
                // Tag 0 here is the tag onEndOfFile reads back into certificates, and tag 1 below
                // the one it reads into CRLs.
                v.addComponent(new ConSpec(0, certs, true));
            }

            // crls
            if (crls != null) {
                SET crl = new SET(crls);
                v.addComponent(new ConSpec(1, crl, true));
            }

            // signerInfos
            v.addComponent(new SET(signerInfos));
        } catch (ASN1Exception e) {
            throw new PKCSException(e.toString());
        }

        return v;
    }

    /**
     * A PKCSException from encoding surfaces as an IOException carrying its text.
     */
    public void writeTo(OutputStream out) throws IOException {
        try {
            DERCoder.encodeTo(toASN1(), out);
        } catch (PKCSException e) {
            throw new IOException(e.toString());
        }
    }

    public void writeTo(OutputStream out, int pkcs1_digest_type) throws IOException {
        try {
            DERCoder.encodeTo(buildASN1(pkcs1_digest_type), out);
        } catch (PKCSException e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    public String toString() {
        return describe(false);
    }

    /**
     * SignedData가 어떤 상태인가를 기술합니다.
     */
    public String describe(boolean detailInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        AlgorithmID[] digestAlgId = digestAlgorithms.getAlgorithms();
        if (digestAlgId.length > 0) {
            sb.append("다이제스트 알고리즘: ");
            for (int i = 0; i < digestAlgId.length; i++) {
                sb.append(digestAlgId[i].getOid() + ",");
            }
            // Drops the trailing comma; for two OIDs "a,b," becomes "a,b".
            sb.setLength(sb.length() - 1);
            sb.append("\n");
        }
        sb.append("내용 정보: {\n" + contentInfo.describe(detailInfo));
        sb.append("\n}\n");
        if (certificates != null) {
            sb.append("인증서: " + certificates.length + "\n");
        }
        if (crls != null) {
            sb.append("CRL: " + crls.length + "\n");
        }

        if (detailInfo) {
            int count = 1;
            // Numbering starts at 1 and follows the order signers were added or parsed.
            Enumeration<SignerInfo> e = signerInfos.elements();
            while (e.hasMoreElements()) {
                sb.append("서명자 정보 " + count + ": {\n");
                sb.append(e.nextElement().describe(true) + "}");
                count++;
            }
        } else {
            sb.append("서명자 정보 " + signerInfos.size() + "\n");
        }
        return sb.toString();
    }

    /**
     * Tries the system class loader first and then Class.forName, returning null when both fail.
     */
    public static Class loadClass(String className) {
        Class classObj = null;
        try {
            classObj = ClassLoader.getSystemClassLoader().loadClass(className);
        } catch (Exception e) {
            try {
                classObj = Class.forName(className);
            } catch (Exception e2) {
            }
        }
        return classObj;
    }
}
