/*
 * Models a PKCS#7 signed-and-enveloped message that is read or written as a stream. Parsing reads
 * the version, recipient infos, digest algorithms and encrypted content info from a DER stream.
 * openForRecipient then recovers the content key from one recipient and chains the decrypted
 * content through digesting and an end-of-file wrapper that calls back onEndOfFile. When writing,
 * buildASN1 encrypts the content key for every recipient, adds digesting in mode 1 and assembles
 * the SEQUENCE. verify decrypts the signer's encrypted digest with the content key before checking
 * it, so cipherKey must be set first, either by the writing constructor or by openForRecipient.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class SignedAndEnvelopedDataStream extends SignedDataStream
implements ContentStream, DigestProvider, EOFListener
{
  /**
   * Stays null until parse, setRecipients or addRecipient runs; buildASN1 and describe read its
   * length, so it must be set before either is called.
   */
  private RecipientInfo[] recipients;
  EncryptedContentInfoStream encryptedContentInfo;
  /**
   * Content-encryption key, generated by the writing constructor or recovered in openForRecipient;
   * buildASN1 encrypts it for each recipient and verify decrypts signatures with it.
   */
  SecretKey2 cipherKey;

  protected SignedAndEnvelopedDataStream() {
    version = 1;
  }

  /**
   * Writing constructor: the inner content type is fixed to pkcs7Data, and the content key is
   * generated from the given algorithm.
   */
  public SignedAndEnvelopedDataStream(InputStream in, AlgorithmID pbe) throws CryptoException3 {
    this();
    this.contentStream = in;
    this.encryptedContentInfo = new EncryptedContentInfoStream(ObjectID.pkcs7Data, this.contentStream);
    this.cipherKey = this.encryptedContentInfo.generateKey(pbe);
  }

  public SignedAndEnvelopedDataStream(InputStream in)
    throws PKCSException, IOException
  {
    parse(in);
  }

  @Override
  public void parse(InputStream in)
    throws IOException, PKCSException
  {
    if (!(in instanceof DERInputStream)) {
      in = new DERInputStream(in);
    }
    // Later decodeContents calls consume this object's components strictly in order: recipients,
    // then digest algorithms, then the encrypted content info.
    this.derInput = ((DERInputStream)in).readObject();

    this.version = this.derInput.getVersion().intValue();
    try
    {
      // element classes are looked up once by name and cached
      this.recipients = ((RecipientInfo[])SEQUENCE.decodeArray(
        DERCoder.decodeContents(this.derInput), 
        recipientInfoClass == null ? (recipientInfoClass = 
        SignedDataStream.loadClass("com.normerio.hsjpki.pki.pkcs.RecipientInfo")) : recipientInfoClass));

      this.digestAlgorithms.setDigestAlgorithms(
        (AlgorithmID[])SEQUENCE.decodeArray(DERCoder.decodeContents(this.derInput),  
        SignedDataStream.loadedClass == null ? 
        (SignedDataStream.loadedClass = SignedDataStream.loadClass(
        "com.normerio.hsjpki.pki.asn1.AlgorithmID")) : SignedDataStream.loadedClass));
    } catch (ASN1Exception e) {
      PKCSException pe = new PKCSException("수신자 정보 파싱 오류 발생!");
      throw pe;
    }
    
    this.encryptedContentInfo = new EncryptedContentInfoStream(this.derInput);

    this.contentType = this.encryptedContentInfo.getContentType();

    // With no encrypted content there is no stream whose end could trigger the callback, so
    // end-of-file handling runs at once.
    if (!this.encryptedContentInfo.hasContent()) {
        onEndOfFile();
        return;
    }
  }

  /**
   * index selects a recipient in parsed order; parse must have run so that recipients and
   * encryptedContentInfo exist.
   */
  public void openForRecipient(PrivateKey2 key, int index)
    throws PKCSException, CryptoException3, CryptoParameterException
  {
    // The steps must run in this order: the key is recovered before the cipher is initialised, and
    // the cipher is initialised before the decrypted stream is requested.
    this.cipherKey = this.recipients[index].decrypt(key);

    this.encryptedContentInfo.initDecryptFromAlgorithm(this.cipherKey);

    this.contentStream = this.encryptedContentInfo.getDecryptedStream();
    
    // Wraps the plaintext so that the listed digest algorithms see the bytes as the caller reads
    // them.
    this.contentStream = this.digestAlgorithms.getDigestStream(this.contentStream, true);

    // The wrapper notifies this object through onEndOfFile when the decrypted content has been
    // read to its end.
    this.contentStream = new NotifyEOFInputStream(this.contentStream);
    ((NotifyEOFInputStream)this.contentStream).addListener(this);
  }

  @Override
  public ObjectID getContentType()
  {
    // Reports the outer message type, not the inner type kept in contentType.
    return ObjectID.pkcs7SignedAndEnvelopedData;
  }

  public void setRecipients(RecipientInfo[] recipients) {
    this.recipients = recipients;
  }

  /**
   * A null recipient is ignored; otherwise the array grows by copying, so two recipients become a
   * new array of three with the new one at index 2.
   */
  public void addRecipient(RecipientInfo recipient) {
    if (recipient == null) return;
    if (this.recipients == null) {
      this.recipients = new RecipientInfo[] { recipient };
      return;
    }
    RecipientInfo[] tmp = new RecipientInfo[this.recipients.length + 1];
    System.arraycopy(this.recipients, 0, tmp, 0, this.recipients.length);
    tmp[this.recipients.length] = recipient;
    this.recipients = tmp;
  }

  @Override
  public void verify(SecretKey key, int index)
    throws SignatureVerifyException
  {
    // Valid indexes run from 0 to signerInfos.size() minus 1.
    if ((index < 0) || (index >= this.signerInfos.size())) {
        throw new SignatureVerifyException("서명자 정보(SignerInfo)가 존재하지 않습니다. 잘못된 인덱스입니다.");
    }
    SignerInfo si = (SignerInfo)this.signerInfos.elementAt(index);

    Attribute[] attrs = si.getAuthenticatedAttributes();
    try
    {
      AlgorithmID digestAlgID = si.getDigestAlgorithm();

      byte[] statedDigest = getDigest(digestAlgID);

      byte[] digest = null;
      // With authenticated attributes, the content digest must equal the signer's message digest,
      // and the digest checked is then taken over the DER-encoded SET of those attributes; without
      // attributes, the content digest is checked directly.
      if (attrs != null) {
        if (!ByteArrays.isEqual(statedDigest, getMessageDigest(index))) {
            throw new SignatureVerifyException("서명 검증 오류 발생!");
        }
        
        MessageDigestSpi md = MessageDigestSpi.getInstance(digestAlgID.getName(), "hsjpki");
        SET set = new SET(attrs);
        byte[] derEncodedAttrs = DERCoder.encode(set);
        digest = md.digest(derEncodedAttrs);
      }
      else {
        digest = statedDigest;
      }
      
      // the encrypted digest is additionally encrypted with the content-encryption key
      AlgorithmID contentEncryptionAlg = this.encryptedContentInfo.getAlgorithm();
      // The IV comes from the content-encryption algorithm's parameters, whose value must be a
      // byte array.
      IvParameterSpec ivSpec = new IvParameterSpec((byte[])contentEncryptionAlg.getParameters().getValue());
      Cipher2 cipher = Cipher2.getInstance(contentEncryptionAlg.getName(), "hsjpki");
      // mode 2: decrypt
      cipher.init(2, this.cipherKey, ivSpec, null);
      // The signer's encryptedDigest holds the decrypted bytes while computeDigest runs, and the
      // original encrypted bytes are put back afterwards.
      byte[] originalEncryptedDigest = si.encryptedDigest;
      // The signer's encryptedDigest holds the decrypted bytes while computeDigest runs with key.
      si.encryptedDigest = cipher.doFinal(originalEncryptedDigest);

      try {
        if (!ByteArrays.isEqual(digest, 
          si.computeDigest(key))){
            throw new SignatureVerifyException("서명 검증 오류 발생!");
        }
      } finally {
        // Runs even when the check fails, so the SignerInfo keeps its encrypted bytes after every
        // call.
        si.encryptedDigest = originalEncryptedDigest;
      }
    }
    catch (Exception e) {
        // Any failure, including the mismatches thrown above, arrives here and is rethrown with
        // this message prefix.
        throw new SignatureVerifyException("서명 검증 오류: " + e.getMessage());
    }
  }

  public RecipientInfo[] getRecipients() {
    return this.recipients;
  }

  public EncryptedContentInfoStream getEncryptedContentInfo() {
    return this.encryptedContentInfo;
  }

  @Override
  public ASN1 toASN1()
    throws PKCSException
  {
    // A chunk size of -1 is passed when encoding the whole message at once.
    return buildASN1(-1);
  }

  @Override
  protected ASN1 buildASN1(int chunkSize) throws PKCSException {
    // Each recipient encrypts the content key before anything else is built, so cipherKey must be
    // set.
    for (int i = 0; i < this.recipients.length; i++) {
      this.recipients[i].encrypt(this.cipherKey);
    }
    if (this.signerInfos == null) throw new PKCSException("서명자 정보가 명시되지 않았습니다.");

    // Only mode 1 wraps the content in digesting before it is handed to the encrypted content
    // info.
    if (this.mode == 1) {
      try {
        this.contentStream = this.digestAlgorithms.getDigestStream(this.contentStream, true);
      } catch (CryptoException3 cre) {
          throw new PKCSException("다이제스트 알고리즘이 구현되지 않았습니다: " + cre.getMessage());
      }

    }

    this.encryptedContentInfo.content = this.contentStream;

    this.encryptedContentInfo.chunkSize = chunkSize;
    SEQUENCE seq = new SEQUENCE(true);
    try {
      // The component order matches what parse reads: version, recipients, digest algorithms,
      // encrypted content, optional [0] certificates and [1] CRLs, then signer infos.
      seq.addComponent(new INTEGER(this.version));
      seq.addComponent(new SET(this.recipients));
      seq.addComponent(new SET(this.digestAlgorithms.getDigestAlgorithms()));

      seq.addComponent(this.encryptedContentInfo.toAsn1());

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

  @Override
  public String toString() {
    return describe(false);
  }

  @Override
  public String describe(boolean showAll)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("버전: " + this.version + "\n");
    if (this.recipients.length > 0) {
      for (int i = 0; i < this.recipients.length; i++) {
        buf.append("\n수신자 정보 " + (i + 1) + ": {\n");
        buf.append(this.recipients[i].toString());
        buf.append("\n}");
      }
    }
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

    buf.append("\n암호화 내용 정보: {\n");
    buf.append(this.encryptedContentInfo.toString() + "}");
    buf.append("\n\n");
    if (this.certificates != null) {
        buf.append("인증서: " + this.certificates.length + "\n");
    }
    if (this.crls != null) {
        buf.append("CRL: " + this.crls.length + "\n");
    }
    // showAll prints every signer in full; otherwise only the number of signers is shown.
    if (showAll) {
      int counter = 1;
      Enumeration e = this.signerInfos.elements();
      while (e.hasMoreElements()) {
        buf.append("서명자 정보 " + counter + ": {\n");
        buf.append(((SignerInfo)e.nextElement()).describe(showAll) + "}");

        counter++;
      }
    } else {
      buf.append("서명자 정보: " + this.signerInfos.size() + "\n");
    }
    return buf.toString();
  }

  /**
   * Class object for RecipientInfo, loaded by name on the first parse and then reused.
   */
  private static Class recipientInfoClass;
}
