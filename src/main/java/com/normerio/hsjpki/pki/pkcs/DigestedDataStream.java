/*
 * Holds a DigestedData structure whose content is a ContentInfoStream, read from and written to
 * DER streams. Both parse and readFrom read, in order, the version INTEGER, the digest
 * AlgorithmID, the nested content info and the digest OCTET STRING from one SEQUENCE. toASN1
 * rebuilds them in that order, and writeTo DER-encodes the result onto a stream. digestAlgorithm
 * is package-visible so that the in-memory subclass DigestedData can fill it. getContentType
 * always reports the DigestedData identifier, whatever was read.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DigestedDataStream
  implements ContentStream
{
  /**
   * 0 for objects built from a content or a content type, since only parse sets it.
   */
  private int version;
  AlgorithmID digestAlgorithm;
  private ContentInfoStream contentInfo;
  private byte[] digest;
  
  protected DigestedDataStream() {}
  
  public DigestedDataStream(ContentStream contentInfo, AlgorithmID digestAlgorithm, byte[] digest)
    throws PKCSException
  {
    this.contentInfo = new ContentInfoStream(contentInfo);
    this.digestAlgorithm = digestAlgorithm;
    this.digest = digest;
  }
  
  public DigestedDataStream(ObjectID contentType, AlgorithmID digestAlgorithm, byte[] digest)
  {
    this.contentInfo = new ContentInfoStream(contentType);
    this.digestAlgorithm = digestAlgorithm;
    this.digest = digest;
  }
  
  public DigestedDataStream(InputStream in)
    throws IOException, PKCSException
  {
    parse(in);
  }
  
  public void parse(InputStream in)
    throws IOException, PKCSException
  {
    if (!(in instanceof DERInputStream)) {
      in = new DERInputStream(in);
    }
    // readSequence yields a stream over the SEQUENCE body, from which the fields below are read
    // one after another, so their order must match the encoding.
    DERInputStream seq = ((DERInputStream)in).readSequence();
    this.version = seq.readInteger().intValue();
    this.digestAlgorithm = new AlgorithmID(seq);
    this.contentInfo = new ContentInfoStream(seq);
    this.digest = seq.readOctetStringBytes();
  }

  /** Reads this content from the stream; the same as parse. */
  public void readFrom(InputStream in)
    throws IOException, PKCSException
  {
    parse(in);
  }
  
  public ObjectID getContentType()
  {
    return ObjectID.pkcs7DigestedData;
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public AlgorithmID getDigestAlgorithm()
  {
    return this.digestAlgorithm;
  }
  
  public Object getContent()
  {
    return this.contentInfo;
  }
  
  public byte[] getDigest()
  {
    return this.digest;
  }
  
  public ASN1 toASN1()
    throws PKCSException
  {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(new INTEGER(this.version));
    seq.addComponent(this.digestAlgorithm.encode());
    seq.addComponent(this.contentInfo.toASN1());
    seq.addComponent(new OctetString(this.digest));
    return seq;
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    try
    {
      // toASN1 reports PKCSException, which this OutputStream-style method passes on as an
      // IOException built from its text.
      DERCoder.encodeTo(toASN1(), out);
    }
    catch (PKCSException ex)
    {
      throw new IOException(ex.toString());
    }
  }
  
  @Override
  public String toString()
  {
    // Gives the short form of describe.
    return describe(false);
  }
  
  public String describe(boolean verbose)
  {
    // The verbose flag is ignored and the algorithm line is skipped when none is set; the digest
    // prints as colon-separated hex.
    StringBuffer buff = new StringBuffer();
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
