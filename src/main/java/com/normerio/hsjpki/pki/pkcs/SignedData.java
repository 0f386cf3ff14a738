/*
 * Models a PKCS#7 SignedData whose content is held entirely in memory as a byte array. Content
 * comes from a constructor or from parse, and each digest algorithm's digest is computed over the
 * whole array. addSignerInfo makes this object the signer's digest provider and computes a digest
 * for any algorithm not yet present. buildASN1 embeds the content only in mode 1; otherwise it
 * writes just the content type, which is the detached form, mode 2. The CONTENT_EMBEDDED and
 * CONTENT_DETACHED constants name these two mode values.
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

public class SignedData extends SignedDataStream
  implements Content
{
  /**
   * Stays null when a parsed message carries no content.
   */
  byte[] content;
  private ContentInfo contentInfo;

  public SignedData(ObjectID contentType)
  {
    this();
    this.contentType = contentType;
  }

  public SignedData(InputStream in)
    throws PKCSException, IOException
  {
    super(in);
  }

  /**
   * mode is expected to be CONTENT_EMBEDDED (1) or CONTENT_DETACHED (2), and the content type
   * defaults to pkcs7Data.
   */
  public SignedData(byte[] content, int mode)
  {
    this();

    this.content = content;
    this.mode = mode;
    this.contentType = ObjectID.pkcs7Data;
  }

  protected SignedData() {
  }

  public SignedData(ASN1 contentInfo) throws PKCSException {
    fromASN1(contentInfo);
  }

  /**
   * Builds a detached message whose digests are computed straight away, so the algorithms are set
   * first.
   */
  public SignedData(byte[] content, AlgorithmID[] digest)
    throws CryptoException3
  {
    this.content = content;
    this.mode = 2;
    this.digestAlgorithms.setDigestAlgorithms(digest);
    computeDigests();
  }

  @Override
  public void addSignerInfo(SignerInfo signerInfo) throws CryptoException3 {
    // Links the signer to this object so it can look up content digests.
    signerInfo.digestProvider = this;
    AlgorithmID digestAlgID = signerInfo.getDigestAlgorithm();
    // A digest is computed only for a new algorithm, so a second signer using the same algorithm
    // reuses the stored digest.
    if (!this.digestAlgorithms.hasDigest(digestAlgID)) {
      MessageDigestSpi md;
      try {
        md = MessageDigestSpi.getInstance(digestAlgID.getName(), "hsjpki");
      } catch (Exception e) {
          throw new CryptoException3(e.toString());
      }
      byte[] digest = md.digest(this.content);
      this.digestAlgorithms.addDigest(digestAlgID, digest);
    }

    this.signerInfos.addElement(signerInfo);
  }

  protected void computeDigests()
    throws CryptoException3
  {
    this.digestAlgorithms.computeDigests(this.content);
  }

  public void fromASN1(ASN1 contentInfo) throws PKCSException {
    try {
      // The ASN.1 tree is encoded to DER and parsed back, so construction from ASN.1 follows
      // exactly the same path as reading a stream.
      parse(new ByteArrayInputStream(DERCoder.encode(contentInfo)));
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new PKCSException(e.getMessage());
    }
  }

  /** Content: the same as fromASN1. */
  public void loadFrom(ASN1 asn) throws PKCSException {
    fromASN1(asn);
  }

  @Override
  public void parse(InputStream in)
    throws IOException, PKCSException
  {
    if (!(in instanceof DERInputStream)) {
      in = new DERInputStream(in);
    }
    this.derInput = ((DERInputStream)in).readObject();

    this.version = this.derInput.getVersion().intValue();

    try
    {
      // The digest-algorithm SET is the first component after the version.
      this.digestAlgorithms.setDigestAlgorithms((AlgorithmID[])
        SEQUENCE.decodeArray(DERCoder.decodeContents(this.derInput), SignedDataStream.loadedClass == null ? (
        SignedDataStream.loadedClass = SignedDataStream.loadClass(
        "com.normerio.hsjpki.pki.asn1.AlgorithmID")) : SignedDataStream.loadedClass));
    }
    catch (ASN1Exception e) {
        throw new IOException("다이제스트 알고리즘 파싱 오류 발생!");
    }
  
    
    this.contentInfo = new ContentInfo(this.derInput);

    this.contentType = this.contentInfo.getContentType();

    // no embedded content: detached signature
    if (!this.contentInfo.hasContent()) {
      // No embedded content means a detached signature; there is nothing to digest, so end-of-file
      // handling runs at once.
      this.mode = 2;
      onEndOfFile();
      return;
    }

    // Both branches read the content as Data, whatever the stated type.
    if (this.contentType.equals(ObjectID.pkcs7Data))
      this.content = ((Data)this.contentInfo.getContent()).getData();
    else {
      this.content = ((Data)this.contentInfo.getContent()).getData();
    }

    try {
      // Digests are taken over the full array, and only then is end-of-file signalled.
      computeDigests();
    } catch (CryptoException3 ce) {
        throw new PKCSException(ce.getMessage());
    }
    onEndOfFile();
  }

  @Override
  public InputStream getContentStream()
  {
    // Returns a fresh stream over the same array on each call.
    return new ByteArrayInputStream(this.content);
  }

  public byte[] getContent() {
    return this.content;
  }

  @Override
  protected ASN1 buildASN1(int chunkSize)
    throws PKCSException
  {
    if (this.signerInfos == null) throw new PKCSException("명시된 서명자 정보가 없습니다.");

    // Content is embedded only in mode 1 with content present; otherwise the ContentInfo carries
    // just the type, defaulting to pkcs7Data.
    if ((this.mode == 1) && (this.content != null)) {
      if (this.contentType != null)
        this.contentInfo = new ContentInfo(new Data(this.content, chunkSize), this.contentType);
      else
        this.contentInfo = new ContentInfo(new Data(this.content, chunkSize));
    }
    else if (this.contentType != null)
      this.contentInfo = new ContentInfo(this.contentType);
    else {
      this.contentInfo = new ContentInfo(ObjectID.pkcs7Data);
    }

    SEQUENCE seq = new SEQUENCE();
    try {
      seq.addComponent(new INTEGER(this.version));
      seq.addComponent(new SET(this.digestAlgorithms.getDigestAlgorithms()));

      seq.addComponent(this.contentInfo.toASN1());

      if (this.certificates != null) {
        SET tmp = new SET(this.certificates);
        seq.addComponent(new ConSpec(0, tmp, true));
      }
      if (this.crls != null) {
        SET tmp = new SET(this.crls);
        seq.addComponent(new ConSpec(1, tmp, true));
      }
      seq.addComponent(new SET(this.signerInfos));
    } catch (ASN1Exception e) {
        throw new PKCSException(e.toString());
    }
    return seq;
  }

  public byte[] getEncoded()
    throws PKCSException
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Encodes the full toASN1 structure into a byte array.
      DERCoder.encodeTo(toASN1(), baos);
      return baos.toByteArray();
    } catch (IOException e) {
        throw new PKCSException(e.getMessage());
    }
  }

  @Override
  public String describe(boolean showAll)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("버전: " + this.version + "\n");
    AlgorithmID[] algs = this.digestAlgorithms.getDigestAlgorithms();
    if (algs.length > 0) {
      buf.append("다이제스트 알고리즘: ");
      for (int i = 0; i < algs.length; i++) {
        buf.append(algs[i].getOid() + ",");
      }
      // Drops the trailing comma, so "a,b," becomes "a,b".
      buf.setLength(buf.length() - 1);
      buf.append("\n");
    }

    if (this.contentInfo == null) {
        buf.append("내용 정보가 아직 설정되지 않았습니다.\n");
    } else {
      buf.append("내용 정보: {\n" + this.contentInfo.describe(showAll));
      buf.append("\n}\n");
    }
    if (this.certificates != null) {
        buf.append("인증서: " + this.certificates.length + "\n");
    }
    if (this.crls != null) {
        buf.append("CRL: " + this.crls.length + "\n");
    }
    if (showAll) {
      int counter = 1;
      Enumeration e = this.signerInfos.elements();
      while (e.hasMoreElements()) {
        buf.append("서명자 정보 " + counter + ": {\n");
        buf.append(((SignerInfo)e.nextElement()).describe(showAll) + "}\n");

        counter++;
      }
    } else {
      buf.append("서명자 정보: " + this.signerInfos.size() + "\n");
    }
    return buf.toString();
  }

  /**
   * These values match the mode field: 1 embeds the content and 2 leaves it detached.
   */
  public static final int CONTENT_EMBEDDED = 1;
  public static final int CONTENT_DETACHED = 2;
}
