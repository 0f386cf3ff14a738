/*
 * Holds a DigestedData structure in memory: a SEQUENCE of a version INTEGER, a digest AlgorithmID,
 * a ContentInfo and a digest OCTET STRING. Every input path ends in parse, which reads those four
 * fields in that order. The ASN1 constructor and decode first re-encode the tree to DER, and
 * loadFrom simply calls decode. toASN1 writes the same four fields in the same order, and
 * getEncoded DER-encodes that tree. Objects built from a content or a content type never set
 * version, so it stays 0.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the decoded content as a ContentInfo in its own fields, read by its own getters, while the
 * inherited stream fields stay unset apart from digestAlgorithm.
 */
public class DigestedData
  extends DigestedDataStream
  implements Content
{
  /**
   * Stays 0 unless parse runs, and toASN1 writes whatever it holds.
   */
  private int version;
  private ContentInfo contentInfo;
  private byte[] digest;
  
  protected DigestedData() {}
  
  public DigestedData(Content content, AlgorithmID digestAlgorithm, byte[] digest)
    throws PKCSException
  {
    this.contentInfo = new ContentInfo(content);
    this.digestAlgorithm = digestAlgorithm;
    this.digest = digest;
  }
  
  public DigestedData(ObjectID contentType, AlgorithmID digestAlgorithm, byte[] digest)
  {
    this.contentInfo = new ContentInfo(contentType);
    this.digestAlgorithm = digestAlgorithm;
    this.digest = digest;
  }
  
  public DigestedData(ASN1 asn)
    throws PKCSException
  {
    decode(asn);
  }
  
  public DigestedData(InputStream in)
    throws IOException, PKCSException
  {
    parse(in);
  }
  
  public void decode(ASN1 seq)
    throws PKCSException
  {
    try
    {
      // The tree is turned back into DER bytes so that decoding and stream input share parse; an
      // IOException from either step surfaces as a PKCSException carrying only its message.
      parse(new ByteArrayInputStream(DERCoder.encode(seq)));
    }
    catch (IOException ex)
    {
      throw new PKCSException(ex.getMessage());
    }
  }

  /** Content: the same as decode. */
  public void loadFrom(ASN1 asn)
    throws PKCSException
  {
    decode(asn);
  }
  
  @Override
  public void parse(InputStream in)
    throws IOException, PKCSException
  {
    // A stream that is already a DERInputStream is read in place, so a caller can pass a stream
    // positioned inside an enclosing structure.
    if (!(in instanceof DERInputStream)) {
      in = new DERInputStream(in);
    }
    DERInputStream seq = ((DERInputStream)in).readSequence();
    this.version = seq.readInteger().intValue();
    // Sets the inherited field, which the inherited getDigestAlgorithm reads.
    this.digestAlgorithm = new AlgorithmID(seq);
    this.contentInfo = new ContentInfo(seq);
    this.digest = seq.readOctetStringBytes();
  }
  
  @Override
  public int getVersion()
  {
    return this.version;
  }
  
  @Override
  public Object getContent()
  {
    return this.contentInfo;
  }
  
  @Override
  public byte[] getDigest()
  {
    return this.digest;
  }
  
  public byte[] getEncoded()
    throws PKCSException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DERCoder.encodeTo(toASN1(), out);
      return out.toByteArray();
    }
    catch (IOException ex)
    {
      throw new PKCSException(ex.getMessage());
    }
  }
  
  @Override
  public ASN1 toASN1()
    throws PKCSException
  {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(new INTEGER(this.version));
    seq.addComponent(this.digestAlgorithm.encode());
    // Uses the ContentInfo's toASN1Object, whereas the stream superclass asks its
    // ContentInfoStream for toASN1.
    seq.addComponent(this.contentInfo.toASN1Object());
    seq.addComponent(new OctetString(this.digest));
    return seq;
  }
  
  @Override
  public String describe(boolean verbose)
  {
    StringBuffer buff = new StringBuffer();
    // The verbose flag is not consulted, the algorithm line is added only when an algorithm is
    // set, and the digest is shown as colon-separated hex.
    buff.append(new StringBuilder("버전: ").append(this.version).append("\n").toString());
    if (this.digestAlgorithm != null) {
      buff.append(new StringBuilder("다이제스트 알고리즘: ").append(this.digestAlgorithm.getOid()).toString());
    }
    buff.append(new StringBuilder("내용 정보: ").append(this.contentInfo).toString());
    buff.append("\n");
    buff.append(new StringBuilder("다이제스트: ").append(Codecs.toColonHex(this.digest)).toString());
    return buff.toString();
  }
}
