/*
 * Keeps the content of an EncryptedContentInfo structure in memory as byte arrays, on top of the
 * streaming superclass. Parsing drains the superclass's content stream into encryptedContent.
 * initEncrypt and initDecrypt let the superclass set up its cipher, then run the whole buffer
 * through doFinal at once to fill the other array. The parsed flag records which side the object
 * started from, and so which array getContent prefers. toAsn1 and getEncoded rebuild the SEQUENCE
 * of content type, algorithm and optional [0] content from the stored ciphertext.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.CryptoException4;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.StreamCopier;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedContentInfo
  extends EncryptedContentInfoStream
{
  private byte[] plainContent;
  private byte[] encryptedContent;
  /**
   * True after any parse; false for objects built from plain content or from an algorithm.
   */
  private boolean parsed = false;
  
  protected EncryptedContentInfo() {}
  
  public EncryptedContentInfo(ObjectID contentType, byte[] content)
  {
    this();
    this.plainContent = content;
    this.contentType = contentType;
    this.mode = 1;
    this.parsed = false;
  }
  
  public EncryptedContentInfo(ObjectID contentType, AlgorithmID algorithm)
  {
    this();
    this.contentType = contentType;
    this.algorithm = algorithm;
    this.parsed = false;
  }
  
  public EncryptedContentInfo(ASN1 asn)
    throws PKCSException
  {
    this();
    parse(asn);
    this.parsed = true;
  }
  
  public EncryptedContentInfo(InputStream decoded)
    throws IOException, PKCSException
  {
    try
    {
      ASN1Info der = new ASN1Info(decoded);
      parse(der.getRoot());
    }
    catch (ASN1Exception ex)
    {
      throw new PKCSException(ex.getMessage());
    }
  }
  
  public void parse(ASN1 asn)
    throws PKCSException
  {
    this.parsed = true;
    try
    {
      // Re-encodes the tree to DER so that both kinds of input go through the stream parse.
      parse(new ByteArrayInputStream(DERCoder.encode(asn)));
    }
    catch (IOException ex)
    {
      throw new PKCSException(ex.getMessage());
    }
  }
  
  @Override
  protected void parse(InputStream decoded)
    throws IOException, PKCSException
  {
    this.parsed = true;
    super.parse(decoded);
    
    // When the structure has content, the superclass's stream is copied to its end into
    // encryptedContent. Without content, encryptedContent stays null, and a freshly parsed object
    // reports no content from hasContent.
    if (this.content != null) {
    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    new StreamCopier(
    
      this.content, buff).copy();this.encryptedContent = buff.toByteArray();
    }
  }
  
  @Override
  public void initEncrypt(AlgorithmID alg, Key key, AlgorithmParameterSpec params)
    throws CryptoException3, CryptoParameterException, InvalidAlgorithmParameterException
  {
    super.initEncrypt(alg, key, params);
    // Only plaintext supplied through the content constructor is encrypted here; an object built
    // from an algorithm alone gets a cipher but no ciphertext.
    if ((this.cipher != null) && (this.plainContent != null)) {
      try
      {
        this.encryptedContent = this.cipher.doFinal(this.plainContent);
      }
      catch (BadDataException ex)
      {
        throw new InvalidAlgorithmParameterException(new StringBuilder("내용 부호화 과정에서 패딩 오류 발생: ").append(ex.getMessage()).toString());
      }
      catch (CryptoException4 ex)
      {
        throw new InvalidAlgorithmParameterException(new StringBuilder("내용 부호화에 부적합한 블록 크기: ").append(ex.getMessage()).toString());
      }
    }
  }
  
  @Override
  public void initDecrypt(Key key, AlgorithmParameterSpec params)
    throws CryptoException3, CryptoParameterException, InvalidAlgorithmParameterException
  {
    super.initDecrypt(key, params);
    // Decrypts the stored ciphertext in one pass; padding and block-size failures both surface as
    // InvalidAlgorithmParameterException.
    if (this.encryptedContent != null) {
      try
      {
        this.plainContent = this.cipher.doFinal(this.encryptedContent);
      }
      catch (BadDataException ex)
      {
        throw new InvalidAlgorithmParameterException(new StringBuilder("패딩 오류: ").append(ex.getMessage()).toString());
      }
      catch (CryptoException4 ex)
      {
        throw new InvalidAlgorithmParameterException(new StringBuilder("부적합한 블록 크기: ").append(ex.getMessage()).toString());
      }
    }
  }
  
  @Override
  public ASN1 toAsn1()
    throws PKCSException
  {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(this.contentType);
    seq.addComponent(this.algorithm.encode());
    
    if (this.encryptedContent != null) {
    OctetString sobj = null;
    // A positive chunkSize builds the octet string from a stream in pieces of that size; otherwise
    // it is built from the array in one piece.
    if (this.chunkSize > 0) {
      sobj = new OctetString(new ByteArrayInputStream(this.encryptedContent), this.chunkSize);
    } else {
      sobj = new OctetString(this.encryptedContent);
    }
    // The content, when present, goes under the context tag [0].
    seq.addComponent(new ConSpec(0, sobj, true));
    }
    return seq;
  }
  
  public byte[] getContent()
  {
    // Built objects prefer the ciphertext, so after initEncrypt this returns the encrypted bytes.
    // Parsed objects prefer plaintext, so after initDecrypt it returns the decrypted bytes, and
    // before that the ciphertext.
    if (!this.parsed) {
      return this.encryptedContent != null ? this.encryptedContent : this.plainContent;
    }
    return this.plainContent != null ? this.plainContent : this.encryptedContent;
  }
  
  @Override
  public InputStream getDecryptedStream()
  {
    // Returns whatever getContent selects, so it yields plaintext only once decryption has filled
    // plainContent on a parsed object.
    return new ByteArrayInputStream(getContent());
  }
  
  @Override
  public boolean hasContent()
  {
    return (this.plainContent != null) || (this.encryptedContent != null);
  }
  
  public byte[] getEncoded()
    throws PKCSException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DERCoder.encodeTo(toAsn1(), out);
      return out.toByteArray();
    }
    catch (IOException ex)
    {
      throw new PKCSException(ex.getMessage());
    }
  }
}
