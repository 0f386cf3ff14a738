/*
 * Builds and parses a CMS EnvelopedData structure: a version, a set of recipient infos and an
 * encrypted content info. Building is done by buildSequence, which wraps the content key for each
 * recipient and assembles the sequence. Parsing reads the same three parts in the same order from
 * a DER stream. To decrypt, a recipient's private key recovers the secret key, or a key is passed
 * in directly. That key sets up the content info, whose decrypted stream getContent returns. The
 * version, recipients and contentKey fields are declared by the superclass.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class RFC3852EnvelopedData extends RFC3852EnvelopedDataStream  implements Content {
  private EncryptedContentInfo contentInfo;

  /**
   * These three fields are filled only by buildSequence and stay null until it runs.
   */
  private byte[] contentBytes = null;
  private String contentType = null;
  private byte[] encodedContentInfo = null;

  protected RFC3852EnvelopedData()
  {
  }

  public String getContentType2()
  {
    return this.contentType;
  }

  public byte[] getContentBytes()
  {
    return this.contentBytes;
  }

  public byte[] getEncodedContent()
  {
    return this.encodedContentInfo;
  }

  /**
   * Encrypts the content as id-data under a newly generated key of the given algorithm. Recipients
   * are not set here, and buildSequence rejects a null recipient list.
   */
  public RFC3852EnvelopedData(byte[] content, AlgorithmID contentEncryptionAlgorithm)
    throws CryptoException3
  {
    this.contentInfo = new EncryptedContentInfo(ObjectID.idData, content);
    this.contentKey = this.contentInfo.generateKey(contentEncryptionAlgorithm);
  }

  /**
   * No content key is set here, so buildSequence encodes the recipient infos as given, without
   * wrapping a key into them.
   */
  public RFC3852EnvelopedData(RecipientInfo[] recipientInfos, EncryptedContentInfo encryptedContentInfo) {
    this.recipients = Codecs.toVector(recipientInfos);
    this.contentInfo = encryptedContentInfo;
  }

  public RFC3852EnvelopedData(ASN1 asn) throws PKCSException {
    decode(asn);
  }

  public RFC3852EnvelopedData(InputStream stream) throws PKCSException, IOException {
    try {
      ASN1Info asn1Info = new ASN1Info(stream);
      decode(asn1Info.getRoot());
    } catch (ASN1Exception e) {
      throw new PKCSException(e.getMessage());
    }
  }

  public void decode(ASN1 asn) throws PKCSException {
    try {
      // Re-encodes the tree to DER so that tree input and stream input share one parser.
      parse(new ByteArrayInputStream(DERCoder.encode(asn)));
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /** Content: the same as decode. */
  public void loadFrom(ASN1 asn) throws PKCSException {
    decode(asn);
  }

  @Override
  public void parse(InputStream stream)
    throws IOException, PKCSException
  {
    if (!(stream instanceof DERInputStream)) {
      stream = new DERInputStream(stream);
    }

    // The version, the recipient SET and the encrypted content info are read in this order,
    // matching the order buildSequence writes them.
    DERInputStream derStream = ((DERInputStream)stream).unwrap();

    this.version = derStream.readInteger().intValue();
    try
    {
      // The recipient SET is decoded into RecipientInfo objects and kept as a Vector, so later
      // indices follow the encoded order.
      this.recipients = Codecs.toVector((RecipientInfo[])SEQUENCE.decodeArray(DERCoder.decode(derStream), RecipientInfo.class));
    }
    catch (ASN1Exception e) {
      throw new PKCSException("수신자 정보 파싱 오류 발생!");
    }

    this.contentInfo = new EncryptedContentInfo();
    this.contentInfo.parse(derStream);
  }

  @Override
  public void decryptFromRecipient(PrivateKey2 privateKey, int recipientIndex)
    throws PKCSException, CryptoException3, CryptoParameterException {
    // The index counts from zero in the recipients' encoded or given order. An out-of-range index
    // throws from elementAt.
    RecipientInfo recipientInfo = (RecipientInfo)this.recipients.elementAt(recipientIndex);
    SecretKey2 secretKey = recipientInfo.decrypt(privateKey);
    this.contentInfo.initDecryptFromAlgorithm(secretKey);
  }

  @Override
  public void decrypt(Key key) throws PKCSException, CryptoException3, CryptoParameterException {
    this.contentInfo.initDecryptFromAlgorithm(key);
  }

  @Override
  public InputStream getContent() {
    return this.contentInfo.getDecryptedStream();
  }

  public byte[] getEncryptedContent() {
    return this.contentInfo.getContent();
  }

  @Override
  public Object getEncryptedContentInfo() {
    return this.contentInfo;
  }

  @Override
  protected ASN1 buildSequence(int chunkSize) throws PKCSException {
    if (this.recipients == null) {
      throw new PKCSException("수신자가 명시되지 않았습니다.");
    }
    // Each recipient wraps the same content key, so any one of them can later recover it with its
    // own private key.
    if (this.contentKey != null) {
      Enumeration recipientEnumeration = this.recipients.elements();

      while (recipientEnumeration.hasMoreElements()) {
        RecipientInfo recipientInfo = (RecipientInfo)recipientEnumeration.nextElement();
        recipientInfo.encrypt(this.contentKey);
      }
    }

    // Taken from contentKey when present; when it is null, as after the recipient-info
    // constructor or parsing, these fields are left as they are.
    if (this.contentKey != null) {
      this.contentType = this.contentKey.getAlgorithm();
      this.contentBytes = this.contentKey.getEncoded();
    }
    // The content info is DER-encoded before setChunkSize runs.
    this.encodedContentInfo = DERCoder.encode(this.contentInfo.toAsn1());

    this.contentInfo.setChunkSize(chunkSize);

    SEQUENCE sequence = new SEQUENCE();
    try {
      sequence.addComponent(new INTEGER(this.version));
      sequence.addComponent(new SET(this.recipients));
      sequence.addComponent(this.contentInfo.toAsn1());
    } catch (ASN1Exception e) {
      throw new PKCSException(e.toString());
    }
    return sequence;
  }

  public byte[] getEncoded() throws PKCSException {
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // Builds through toASN1 and buffers the whole DER encoding in memory.
      DERCoder.encodeTo(toASN1(), output);

      return output.toByteArray();
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  @Override
  public String describe(boolean detailed)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("버전: ".concat(this.version + "\n"));
    // The detailed form prints each recipient, numbered from 1; the short form prints only the
    // recipient count.
    if (detailed) {
      for (int i = 0; i < this.recipients.size(); i++) {
        buffer.append("\n수신자 정보 ".concat(i + 1 + ": {\n"));
        buffer.append(this.recipients.elementAt(i).toString());
        buffer.append("\n}");
      }
    } else {
      buffer.append("수신자 정보: ".concat(this.recipients.size() + "\n"));
    }

    buffer.append("\n암호화 내용 정보: {\n");
    buffer.append(this.contentInfo.toString() + "}");
    return buffer.toString();
  }
}
