/*
 * Represents a PKCS#7 SignedData with its whole content held as a byte array. It is built from
 * content bytes, a content type or digest algorithms, or read from DER through parse, and it is
 * encoded again through buildASN1 and getEncoded. Per-algorithm digests of the content live in
 * digestAlgorithms: the constructor, parse and addSignerInfo each fill them in. parse records
 * content, contentType and mode, and buildASN1 relies on these later, so a structure that arrived
 * without content is encoded without it too.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class SignedDataKCDSA extends SignedDataStream implements Content{

    /**
     * buildASN1 embeds the content only under ATTACHED, and parse sets DETACHED when the read
     * ContentInfo holds no content.
     */
    public static final int ATTACHED = 1;
    public static final int DETACHED = 2;

    /**
     * Content bytes that are digested and, in attached mode, wrapped as Data in the output.
     */
    byte[] content;

    /**
     * Holds the ContentInfo from the last parse or the last buildASN1 call; describe prints it.
     */
    private ContentInfo contentInfo7;


    protected SignedDataKCDSA() {}

    public SignedDataKCDSA(ObjectID contentType) {
        this(); this.contentType = contentType;
    }

    public SignedDataKCDSA(InputStream inputStream) throws PKCSException, IOException{
        super(inputStream);
    }

    /**
     * The type defaults to pkcs7Data and no digest is taken here; addSignerInfo computes the
     * digests later, one per new algorithm.
     */
    public SignedDataKCDSA(byte[] content, int mode)
    {
        this();
        this.content = content;
        this.mode = mode;
        this.contentType = ObjectID.pkcs7Data;
    }

    public SignedDataKCDSA(ASN1 asn) throws PKCSException {
        loadFromASN1(asn);
    }

    /**
     * Computes digests immediately for the supplied algorithms and marks the object DETACHED, so
     * encoding omits the content.
     */
    public SignedDataKCDSA(byte content[], AlgorithmID[] digestAlgorithms) throws CryptoException3{
        this.content = content;
        this.mode = DETACHED;
        this.digestAlgorithms.setAlgorithms(digestAlgorithms);
        this.computeDigests();
    }

    @Override
    public void addSignerInfo(SignerInfo signerInfo) throws CryptoException3{
        signerInfo.digestProvider = this;
        AlgorithmID algorithmId = signerInfo.getDigestAlgorithm();
        if(!this.digestAlgorithms.contains(algorithmId)){
            MessageDigestSpi digestSpi = null;

            try {
                digestSpi = MessageDigestSpi.getInstance(algorithmId.getName(), "hsjpki");
            }
            catch (Exception exception){
                throw new CryptoException3(exception.toString());
            }

            // The digest is always taken over content; no separate path for missing content exists
            // here.
            byte[] digest = digestSpi.digest(this.content);
            this.digestAlgorithms.addDigest(algorithmId, digest);
        }
        this.signerInfos.addElement(signerInfo);
    }

    protected void computeDigests() throws CryptoException3{
        this.digestAlgorithms.digestContent(this.content);
    }

    /**
     * Goes through DER bytes so that ASN1 input is handled by the same parse logic as stream
     * input; failures are printed, then rethrown as a PKCSException.
     */
    public void loadFromASN1(ASN1 asn)
            throws PKCSException
    {
        try {
            parse(new ByteArrayInputStream(DERCoder.encode(asn)));
        } catch (IOException e) {
            e.printStackTrace();
            throw new PKCSException(e.getMessage());
        }
    }

    /** Content: the same as loadFromASN1. */
    public void loadFrom(ASN1 asn)
            throws PKCSException
    {
        loadFromASN1(asn);
    }

    @Override
    public void parse(InputStream inputStream)
            throws IOException, PKCSException
    {
        // A stream that is already a DERInputStream is used as is, keeping its read position.
        if (!(inputStream instanceof DERInputStream)) {
            inputStream = new DERInputStream(inputStream);
        }

        // Reads version, the digest algorithm set and ContentInfo in SignedData order; later
        // fields are not read here.
        this.derInput = ((DERInputStream)inputStream).readSequence();

        this.version = this.derInput.readInteger().intValue();

        try
        {
            // loadedClass caches the AlgorithmID class after the first load; ASN1 errors are
            // reported as an IOException.
            this.digestAlgorithms.setAlgorithms((AlgorithmID[])SEQUENCE.decodeArray(DERCoder.decode(this.derInput), loadedClass==null?loadedClass=loadClass("com.normerio.hsjpki.pki.asn1.AlgorithmID"):loadedClass));
        }
        catch (ASN1Exception e)
        {
            throw new IOException("다이제스트 알고리즘 파싱 오류 발생!");
        }

        this.contentInfo7 = new ContentInfo(this.derInput);
        this.contentType = this.contentInfo7.getContentType();

        // Without embedded content the object becomes DETACHED and returns before any digest is
        // computed.
        if (!this.contentInfo7.hasContent()) {
            this.mode = DETACHED;

            onEndOfFile();

            return;
        }
        // Whichever the type, the content is read out of a Data object.
        if (this.contentType.equals(ObjectID.pkcs7Data))
            this.content = ((Data)this.contentInfo7.getContentData()).getData();
        else {
            this.content = ((Data)this.contentInfo7.getContentData()).getData();
        }

        try
        {
            // Hashes the newly read content with every listed algorithm, converting a
            // CryptoException3 into a PKCSException.
            computeDigests();
        } catch (CryptoException3 exception) {
            throw new PKCSException(exception.getMessage());
        }

        onEndOfFile();
    }

    @Override
    public InputStream getContentStream()
    {
        return new ByteArrayInputStream(this.content);
    }

    public byte[] getContent() {
        return this.content;
    }

    @Override
    protected ASN1 buildASN1(int encodingMode)
            throws PKCSException
    {
        if (this.signerInfos == null) {
            throw new PKCSException("명시된 서명자 정보가 없습니다.");
        }

        // Embeds Data only for ATTACHED mode with content present; otherwise the ContentInfo holds
        // just contentType, or pkcs7Data when that is null.
        if ((this.mode == ATTACHED) && (this.content != null)) {
            if (this.contentType != null)
                this.contentInfo7 = new ContentInfo(new Data(this.content, encodingMode), this.contentType);
            else
                this.contentInfo7 = new ContentInfo(new Data(this.content, encodingMode));
        }
        else if (this.contentType != null)
            this.contentInfo7 = new ContentInfo(this.contentType);
        else {
            this.contentInfo7 = new ContentInfo(ObjectID.pkcs7Data);
        }

        // Layout matches what parse expects: version, digest algorithm SET, ContentInfo, optional
        // explicit [0] certificates and [1] CRLs, then the signer info SET.
        SEQUENCE seq = new SEQUENCE();
        try
        {
            seq.addComponent(new INTEGER(this.version));
            seq.addComponent(new SET(this.digestAlgorithms.getAlgorithms()));
            seq.addComponent(this.contentInfo7.toASN1Object());
            if (this.certificates != null) {
                SET obj = new SET(this.certificates);
                ConSpec explicit = new ConSpec(0, obj, true);

                seq.addComponent(explicit);
            }

            if (this.crls != null) {
                SET obj = new SET(this.crls);
                ConSpec explicit = new ConSpec(1, obj, true);

                seq.addComponent(explicit);
            }

            seq.addComponent(new SET(this.signerInfos));
        }
        catch (ASN1Exception e)
        {
            throw new PKCSException(e.toString());
        }

        return seq;
    }

    public byte[] getEncoded()
            throws PKCSException
    {
        try
        {
            ByteArrayOutputStream encodedStream = new ByteArrayOutputStream();

            // The ASN1 tree from toASN1 is written as DER into memory, and an IOException becomes
            // a PKCSException.
            DERCoder.encodeTo(toASN1(), encodedStream);

            return encodedStream.toByteArray();
        } catch (IOException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    @Override
    public String describe(boolean detailed)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("버전: " + this.version + "\n");

        AlgorithmID[] ids = this.digestAlgorithms.getAlgorithms();

        if (ids.length > 0) {
            buffer.append("다이제스트 알고리즘: ");
            for (int i = 0; i < ids.length; i++)
                buffer.append(ids[i].getOid() + ",");
            // Trims the last comma; three IDs give "a,b,c" instead of "a,b,c,".
            buffer.setLength(buffer.length() - 1);
            buffer.append("\n");
        }

        if (this.contentInfo7 == null)
            buffer.append("내용 정보가 아직 설정되지 않았습니다.\n");
        else {
            buffer.append("내용 정보: {\n" + this.contentInfo7.describeContent(detailed));
            buffer.append("\n}\n");
        }
        if (this.certificates != null) {
            buffer.append("인증서: " + this.certificates.length + "\n");
        }
        if (this.crls != null) {
            buffer.append("CRL: " + this.crls.length + "\n");
        }
        // In detailed mode every signer is printed with a 1-based index; otherwise only the number
        // of signers appears.
        if (detailed) {
            int i = 1;
            Enumeration enumeration = this.signerInfos.elements();
            while (enumeration.hasMoreElements()) {
                buffer.append("서명자 정보 " + (i) + ": {\n");
                SignerInfo signerInfo = (SignerInfo)enumeration.nextElement();
                buffer.append(signerInfo.describeSigner(true) + "}\n");
                i++;
            }
        }
        else
        {
            buffer.append("서명자 정보: " + this.signerInfos.size() + "\n");
        }return buffer.toString();
    }
}
