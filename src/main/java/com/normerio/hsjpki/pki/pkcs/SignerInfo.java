/*
 * SignerInfo holds one signer's entry of a PKCS #7 signature: version, issuer and serial number,
 * digest algorithm, optional authenticated attributes, signature algorithm, signature bytes and
 * optional unauthenticated attributes. decode fills these from a parsed ASN1 sequence. encode
 * builds a SEQUENCE in which the messageDigest attribute and the signature octet string are empty
 * placeholders registered with this object as notifier. beforeEncode fills them while that
 * structure is being encoded, using digestProvider and the private key, so digestProvider must be
 * set before the result of encode is encoded. The signature is computed once and kept in
 * encryptedDigest, and decryptDigest recovers the digest from it with PKCS#1 RSA.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.KeyFormatException;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.provider.kcdsa.KcdsaPrivateKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Notifier;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.asn1.UTCTime;
import com.normerio.hsjpki.process.CryptoConstants;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.math.BigInteger;
import java.util.Date;

/**
 * PKCS #7에서 전자서명 정보를 표현한다.
 * 기본적으로 일방향 암호화 알고리즘은 SHA-1이며, 서명 암호화 알고리즘은 RSA이다.
 * KCDSA 서명 알고리즘을 사용하려면, {@link com.normerio.hsjpki.crypto.provider.kcdsa.KcdsaPrivateKey}
 * 를 전자서명 개인키로 사용한다.
 */
public class SignerInfo implements ASN1Structure, ASN1Notifier
{
  /**
   * SignerInfo 버전
   */
  private int version;

  /**
   * 서명자의 이슈어와 시리얼 번호
   */
  private IssuerAndSerialNumber issuerAndSerial;

  /**
   * 다이제스트 알고리즘
   */
  private AlgorithmID digestAlgorithm;

  /**
   * 서명 검증 속성
   */
  private Attribute[] authenticatedAttributes;

  /**
   * 다이제스트 암호화 알고리즘 (서명 생성 알고리즘)
   */
  private AlgorithmID digestEncryptionAlgorithm;

  /**
   * 암호화된 다이제스트
   */
  byte[] encryptedDigest;

  /**
   * 서명 생성 속성
   */
  private Attribute[] unauthenticatedAttributes;

  /**
   * 서명 개인키
   */
  private PrivateKey2 privateKey;
  
  /**
   * RSA 개인키로 서명 알고리즘(SHA/RSA)을 사용해 서명하는지의 여부.
   */
  private boolean useRsa = false;

  /**
   * 서명할 다이제스트를 제공하는 전자서명 데이타.
   */
  DigestProvider digestProvider;

/**
 * SignerInfo 객체를 생성한다.
 */
  public SignerInfo()
  {
    // Defaults are version 1, SHA-1 digest and RSA signature; every other constructor calls this
    // first and then overrides fields.
    version = 1;
    digestAlgorithm = AlgorithmID.sha1;
    digestEncryptionAlgorithm = AlgorithmID.rsaEncryption;
  }

  /**
   * 서명 객체를 생성한다.
   *
   * @param issuerAndSerial 서명자의 이슈어와 시리얼 번호
   * @param privateKey 서명에 사용할 개인키
   */
  public SignerInfo(IssuerAndSerialNumber issuerAndSerial,
                    PrivateKey2 privateKey)
  {
    this();
    this.issuerAndSerial = issuerAndSerial;
    this.privateKey = privateKey;
    // Only a KCDSA key changes the signature algorithm id; useRsa stays false here, so an RSA key
    // given through this constructor is later signed by the raw PKCS#1 cipher path in
    // beforeEncode.
    if (this.privateKey instanceof KcdsaPrivateKey) {
      digestEncryptionAlgorithm = AlgorithmID.kcdsaSign;
    }
  }

  /**
   * 서명 객체를 생성한다.
   *
   * @param issuerAndSerial 서명자의 이슈어와 시리얼 번호
   * @param digestAlgorithm 해시 알고리즘. digestEncryptionAlgorithm은 privateKey의 알고리즘에 따라 결정된다.
   * @param privateKey 서명에 사용할 개인키
   */
  public SignerInfo(IssuerAndSerialNumber issuerAndSerial,
                    AlgorithmID digestAlgorithm,
                    PrivateKey2 privateKey)
  {
    this();
    this.issuerAndSerial = issuerAndSerial;
    this.digestAlgorithm = digestAlgorithm;
    this.privateKey = privateKey;
    
    // An RSA key sets useRsa so that beforeEncode signs with Signature2, and gets a single
    // contentType attribute; other key types keep rsaEncryption, no attributes and useRsa false.
    if (this.privateKey instanceof RSAPrivateKey) {
      useRsa = true;
      digestEncryptionAlgorithm = AlgorithmID.rsaEncryption;
      Attribute[] authenticatedAttributes = new Attribute[1];
      authenticatedAttributes[0] = new Attribute(
        ObjectID.contentType,
        new ASN1[] { new ObjectID("1.2.840.113549.1.7.1") }
      );
      // Once authenticated attributes exist, encode appends a messageDigest attribute and the
      // signature covers the DER SET of these attributes instead of the content digest alone.
      setAuthenticatedAttributes(authenticatedAttributes);
    } else if (this.privateKey instanceof KcdsaPrivateKey) {
      digestEncryptionAlgorithm = AlgorithmID.kcdsaSign;
      // The KCDSA key gets two attributes, contentType and signingTime, with the time taken when
      // the object is constructed.
      Attribute[] authenticatedAttributes = new Attribute[2];
      authenticatedAttributes[0] = new Attribute(
        ObjectID.contentType,
        new ASN1[] { new ObjectID("1.2.840.113549.1.7.1") }
      );
      String nowString = DateUtil.formatDateUtc(new Date(), "yyyyMMddHHmmss");
      // The 14-character yyyyMMddHHmmss text loses its first two year digits and gains "Z", giving
      // the 13-character two-digit-year form that UTCTime expects, in UTC.
      String utcNowString = nowString.substring(2) + "Z";
      authenticatedAttributes[1] = new Attribute(
        ObjectID.signingTime,
        new ASN1[] { new UTCTime(utcNowString) }
      );
      setAuthenticatedAttributes(authenticatedAttributes);
    }
  }

  /**
   * SignerInfo 객체를 생성한다.
   *
   * @param issuerAndSerial 서명자의 이슈어와 시리얼 번호
   * @param digestAlgorithm 해시 알고리즘
   * @param digestEncryptionAlgorithm digestEncryptionAlgorithm
   * @param privateKey 서명에 사용할 개인키
   */
  public SignerInfo(IssuerAndSerialNumber issuerAndSerial,
                    AlgorithmID digestAlgorithm,
                    AlgorithmID digestEncryptionAlgorithm,
                    PrivateKey2 privateKey)
  {
    // No default attributes are added and useRsa stays false, so beforeEncode chooses its signing
    // path only from the key type; the given digestEncryptionAlgorithm is only written into the
    // encoding.
    this();
    this.issuerAndSerial = issuerAndSerial;
    this.digestAlgorithm = digestAlgorithm;
    this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
    this.privateKey = privateKey;
  }

  /**
   * The defaults set by this() are replaced by whatever decode reads.
   */
  public SignerInfo(ASN1 asn1Struct) throws ASN1Exception
  {
    this();
    decode(asn1Struct);
  }

  /**
   * ASN1 구조체로부터 PKCS7 정보를 읽어들여 객체를 초기화한다.
   *
   * @param seq ASN1 구조체
   * @exception ASN1Exception if an error occurred during restoring from given asn1Struct.
   */
  public void decode(ASN1 seq) throws ASN1Exception
  {
    try {
      ASN1 optComp = null;

      // i walks the components in order and moves past the optional [0] component only when it is
      // present, so later indexes shift by one.
      int i = 0;
      // The INTEGER value arrives as a BigInteger and is narrowed to int.
      version = ((BigInteger)seq.getComponent(i++).getValue()).intValue();
      issuerAndSerial = new IssuerAndSerialNumber(seq.getComponent(i++));
      digestAlgorithm = new AlgorithmID(seq.getComponent(i++));
      // A context-specific component at this position is the authenticated attributes;
      // setImplicitType makes its content read as a SET before decodeArray turns it into Attribute
      // objects.
      if ((optComp = seq.getComponent(i)).matchesType(ASN1Type.CON_SPEC)) {
        ((ConSpec)optComp).setImplicitType(ASN1Type.SET);
        authenticatedAttributes = (Attribute[]) SEQUENCE.decodeArray((ASN1) optComp.getValue(), Attribute.class);
        i++;
      }
      digestEncryptionAlgorithm = new AlgorithmID(seq.getComponent(i++));
      encryptedDigest = (byte[]) seq.getComponent(i++).getValue();
      //
      // Process optional 'unauthenticatedAttributes' component.
      //
      if (i < seq.countComponents()) {
        ConSpec unauthComp = (ConSpec) seq.getComponent(i);
        unauthComp.setImplicitType(ASN1Type.SET);
        unauthenticatedAttributes = (Attribute[]) SEQUENCE.decodeArray((ASN1) unauthComp.getValue(), Attribute.class);
      }
    } catch (Exception e) {
      // Every failure, including a missing component or a wrong cast, becomes an ASN1Exception
      // that carries only the original exception's text.
      throw new ASN1Exception(e.toString());
    }
  }

  /**
   * PKCS7 정보를 나타내는 ASN1 구조체를 생성한다.
   *
   * @return PKCS7 정보를 나타내는 ASN1 타입의 객체를 리턴.
   * @exception ASN1Exception if an error occurred during creation.
   */
  public ASN1 encode() throws ASN1Exception
  {
    ConSpec optComp;
    SEQUENCE seq = new SEQUENCE();

    try {
      // Components are added in the same order decode reads them.
      seq.addComponent(new INTEGER(version));
      seq.addComponent(issuerAndSerial.toASN1());
      seq.addComponent(digestAlgorithm.encode());
      if ((authenticatedAttributes != null) &&
          (authenticatedAttributes.length > 0)) {
        // If the caller already supplied a messageDigest attribute, it is kept as is and no
        // placeholder is registered for it.
        boolean foundMessageDigest = false;
        int lastInx = authenticatedAttributes.length;
        for (int i = 0; i < lastInx; i++) {
          if (authenticatedAttributes[i].getAttrType().equals(ObjectID.messageDigest)) {
            foundMessageDigest = true;
            break;
          }
        }
        // The placeholder registered with id 1 gets its value in beforeEncode, case 1, when the
        // structure is encoded.
        OctetString messageDigest = new OctetString();
        if (!foundMessageDigest) {
          messageDigest.addNotifier(this, 1);
          // The array grows by one; for example, the RSA constructor's one-element array becomes
          // two elements with messageDigest at index 1. Because the field itself is replaced, a
          // second encode finds the attribute and does not append another.
          authenticatedAttributes = (Attribute[]) Codecs.copyOfArray(authenticatedAttributes, lastInx + 1);
          authenticatedAttributes[lastInx] = new Attribute(
            ObjectID.messageDigest,
            new ASN1[] { messageDigest }
          ); 
        }
        SET authenticatedAttributes2 = new SET(authenticatedAttributes);
        // Tag [0] marks the authenticated attributes, matching the context-specific component that
        // decode looks for.
        optComp = new ConSpec(0, authenticatedAttributes2, true);
        seq.addComponent(optComp);
      }
      seq.addComponent(digestEncryptionAlgorithm.encode());
      OctetString encDigest = new OctetString();
      // The signature octet string is empty here; beforeEncode, case 2, sets its bytes during
      // encoding.
      encDigest.addNotifier(this, 2);
      seq.addComponent(encDigest);
      // Only null skips the unauthenticated attributes, so an empty array is still written as an
      // empty [1] SET, unlike the authenticated ones, which skip an empty array too.
      if (unauthenticatedAttributes != null) {
        SET unauthenticatedAttributes2 = new SET(unauthenticatedAttributes);
        optComp = new ConSpec(1, unauthenticatedAttributes2, true);
        seq.addComponent(optComp);
      }
    } catch (Exception e) {
      throw new ASN1Exception(e.toString());
    }

    return seq;
  }

  /**
   * ASN1 객체의 인코드될 때 콜백된다.
   * digest 값을 계산하는데 사용된다.
   *
   * @param v1 자동으로 생성되는 ASN1 코더
   * @param caller 호출자 ID
   * @exception ASN1Exception if an error occurred during notifying.
   */
  public void beforeEncode(ASN1 v1, int caller)
    throws ASN1Exception
  {
    try {
      String oid;
      
      // caller is the id passed to addNotifier in encode: 1 is the messageDigest attribute, 2 is
      // the signature; any other id leaves v1 unchanged.
      switch (caller) {
      case 1: // authenticatedAttributes.messageDigestAttr
        // digestProvider hashes the signed content with digestAlgorithm.
        v1.setValue(digestProvider.computeDigest(digestAlgorithm));
        break;
      case 2:
        // The signature is computed only while encryptedDigest is null, so a decoded object or one
        // encoded before reuses its bytes and is not signed again.
        if (encryptedDigest == null) {
          byte[] digest;
  
          // Without attributes the digest comes from the content; with attributes it is the hash
          // of the DER-encoded attribute SET, which includes the messageDigest attribute.
          if (authenticatedAttributes == null) {
            digest = digestProvider.computeDigest(digestAlgorithm);
          } else {
            MessageDigestSpi md = MessageDigestSpi.getInstance(
              digestAlgorithm.getOid(),
              "hsjpki"
            );
            digest = md.digest(DERCoder.encode(new SET(authenticatedAttributes)));
          }
          // DigestInfo pairs the algorithm id with the digest; the raw PKCS#1 path encrypts its
          // DER encoding.
          DigestInfo digestInfo = new DigestInfo(digestAlgorithm, digest);
          
          if (privateKey instanceof KcdsaPrivateKey) {
            Signature2 sig = null;
            oid = digestAlgorithm.getOid();
            // The KCDSA variant is chosen from the digest algorithm string: "SHA" or "SHA1" gives
            // SHA-1/KCDSA, and "SHA2" or "SHA-256" gives SHA-256/KCDSA.
            if (oid.equals("SHA")) {
              sig = Signature2.getInstance("SHA-1/KCDSA", CryptoConstants.defaultProvider);
            } else if (oid.equals("SHA1")) {
              sig = Signature2.getInstance("SHA-1/KCDSA", CryptoConstants.defaultProvider);
            } else if (oid.equals("SHA2") || oid.equals("SHA-256")) {
              sig = Signature2.getInstance("SHA-256/KCDSA", CryptoConstants.defaultProvider);
            }
            sig.initSign(privateKey);
            // Signature2 hashes its input, so it is fed the encoded DigestInfo without attributes,
            // or the unhashed DER attribute SET with them.
            if (authenticatedAttributes == null) {
              sig.update(digestInfo.getEncoded());
            } else {
              sig.update(DERCoder.encode(new SET(authenticatedAttributes)));
            }
            encryptedDigest = sig.sign();
            System.out.println("KCDSA SIG=[" + HSJUtil.bin2str(encryptedDigest) + "]");
          }

          else if (!useRsa) {
            // Without useRsa, a non-KCDSA key signs by encrypting the DigestInfo encoding with the
            // private key using RSA with PKCS#1 padding in mode 1, the form that decryptDigest
            // reverses.
            Cipher2 pkcs1Rsa = Cipher2.getInstance(
              "RSA/1/PKCS1Padding",
              "hsjpki"
            );
            pkcs1Rsa.init(1, privateKey); // 1: 암호화 모드
            encryptedDigest = pkcs1Rsa.doFinal(digestInfo.getEncoded());
          }
          else {
            Signature2 sig = null;
            oid = digestAlgorithm.getOid();
            // "SHA" or "SHA1" selects SHA-1/RSA; every other digest algorithm string, including
            // "SHA-256", selects SHA-256/RSA.
            if (oid.equals("SHA") || oid.equals("SHA1")) {
              sig = Signature2.getInstance("SHA-1/RSA", CryptoConstants.defaultProvider);
            } else if (oid.equals("SHA-256")) {
              sig = Signature2.getInstance("SHA-256/RSA", CryptoConstants.defaultProvider);
            }
            else {
              sig = Signature2.getInstance("SHA-256/RSA", CryptoConstants.defaultProvider);
            }
            sig.initSign(privateKey);
            if (authenticatedAttributes == null) {
              sig.update(digestInfo.getEncoded());
            } else {
              sig.update(DERCoder.encode(new SET(authenticatedAttributes)));
            }
            encryptedDigest = sig.sign();
            System.out.println("RSA SIG=[" + HSJUtil.bin2str(encryptedDigest) + "]");

          }

          // 서명과 봉투 데이타에 속한 경우 서명값을 내용 암호화 키로 다시 암호화한다.
          if (digestProvider instanceof SignedAndEnvelopedData ||
              digestProvider instanceof SignedAndEnvelopedDataStream) {
            // Both branches do the same steps and differ only in the container class and its key
            // field (contentKey or cipherKey); the IV comes from the bulk algorithm's parameters,
            // and mode 1 encrypts.
            if (digestProvider instanceof SignedAndEnvelopedData) {
              SignedAndEnvelopedData signedAndEnvelopedData =
                  (SignedAndEnvelopedData) digestProvider;
              AlgorithmID bulkEncryptionAlgorithm =
                  signedAndEnvelopedData.encryptedContentInfo.getAlgorithm();
              IvParameterSpec ivSpec = new IvParameterSpec(
                  (byte[]) bulkEncryptionAlgorithm.getParameters().getValue());
              Cipher2 bulkCipher = Cipher2.getInstance(bulkEncryptionAlgorithm.getName(), "hsjpki");
              bulkCipher.init(1,
                  signedAndEnvelopedData.contentKey, ivSpec, null);
              // The encrypted form replaces encryptedDigest, so the cached value and any later
              // encode carry the bulk-encrypted signature.
              encryptedDigest = bulkCipher.doFinal(encryptedDigest);
            } else {
              SignedAndEnvelopedDataStream signedAndEnvelopedDataStream =
                  (SignedAndEnvelopedDataStream) digestProvider;
              AlgorithmID bulkEncryptionAlgorithm =
                  signedAndEnvelopedDataStream.encryptedContentInfo.getAlgorithm();
              IvParameterSpec ivSpec = new IvParameterSpec(
                  (byte[]) bulkEncryptionAlgorithm.getParameters().getValue());
              Cipher2 bulkCipher = Cipher2.getInstance(bulkEncryptionAlgorithm.getName(), "hsjpki");
              bulkCipher.init(1,
                  signedAndEnvelopedDataStream.cipherKey, ivSpec, null);
              encryptedDigest = bulkCipher.doFinal(encryptedDigest);
            }
          }
        }
        // The value is written whether it was just computed or cached earlier.
        v1.setValue(encryptedDigest);
        break;
      }
    }
    catch (Exception e) {
      // Any failure in hashing, signing or bulk encryption is reported as ASN1Exception carrying
      // only the original message.
      throw new ASN1Exception("다이제스트를 암호화할 수 없습니다: " + e.getMessage());
    }
  }

  /**
   * 서명 검증 속성을 설정한다.
   * 
   * @param authenticatedAttributes 서명 검증 속성
   */
  public void setAuthenticatedAttributes(Attribute[] authenticatedAttributes)
  {
    // The array is stored by reference, and encode may later replace the field with a longer array
    // that holds the messageDigest attribute; calling this after construction replaces any default
    // attributes.
    this.authenticatedAttributes = authenticatedAttributes;
  }

  /**
   * 암호화된 다이제스트를 복호화해서 다이제스트를 생성한다.
   *  
   * @param privateKey 복호화에 사용할 키
   * 
   * @return 다이제스트
   * 
   * @exception SignatureVerifyException
   * @exception CryptoParameterException
   */
  public byte[] decryptDigest(SecretKey privateKey)
    throws SignatureVerifyException, CryptoParameterException
  {
    // Mode 2 decrypts the stored signature with the given key, undoing the private-key PKCS#1
    // encryption; the result is parsed as a DigestInfo and only its digest is returned.
    try {
      Cipher2 pkcs1Rsa = Cipher2.getInstance(
            "RSA/1/PKCS1Padding",
            "hsjpki"
          );
      pkcs1Rsa.init(2, privateKey); // 2: 복호화 모드
      byte[] decrypted = pkcs1Rsa.doFinal(encryptedDigest);
      DigestInfo decryptedDigestInfo = new DigestInfo(DERCoder.decode(decrypted));
      return decryptedDigestInfo.getDigest();
    } catch (CryptoException3 e) {
      throw new SignatureVerifyException(e.toString());
    } catch (CryptoException2 e) {
      throw new SignatureVerifyException(e.toString());
    } catch (KeyFormatException e) {
      throw new SignatureVerifyException(e.toString());
    } catch (ASN1Exception e) {
      throw new SignatureVerifyException(e.toString());
    }
  }

  /** The same as decryptDigest: recovers the signed digest with the signer's public key. */
  public byte[] recoverDigest(SecretKey publicKey)
    throws SignatureVerifyException, CryptoParameterException
  {
    return decryptDigest(publicKey);
  }

  /** The same as decryptDigest. */
  public byte[] computeDigest(SecretKey publicKey)
    throws SignatureVerifyException, CryptoParameterException
  {
    // Unlike DigestProvider.computeDigest used in beforeEncode, this hashes no content; it
    // recovers the digest from the stored signature.
    return decryptDigest(publicKey);
  }

  /**
   * 서명 생성 속성을 설정한다.
   *  
   * @param unauthenticatedAttributes 서명 생성 속성
   */
  public void setUnauthenticatedAttributes(Attribute[] unauthenticatedAttributes)
  {
    // The array is stored as given, and encode writes it as long as it is not null.
    this.unauthenticatedAttributes = unauthenticatedAttributes;
  }

  public int getVersion()
  {
    return version;
  }

  public IssuerAndSerialNumber getIssuerAndSerial()
  {
    return issuerAndSerial;
  }

  /**
   * Alias of getIssuerAndSerial.
   */
  public IssuerAndSerialNumber getIssuerAndSerialNumber()
  {
    return getIssuerAndSerial();
  }

  public AlgorithmID getDigestAlgorithm()
  {
    return digestAlgorithm;
  }

  /**
   * After encode this is the field as extended there, so it may include the appended messageDigest
   * attribute.
   */
  public Attribute[] getAuthenticatedAttributes()
  {
    return authenticatedAttributes;
  }

  public AlgorithmID getDigestEncryptionAlgorithm()
  {
    return digestEncryptionAlgorithm;
  }

  /**
   * Null until decode or beforeEncode sets it; inside signed-and-enveloped data it holds the
   * bulk-encrypted form.
   */
  public byte[] getEncryptedDigest()
  {
    return encryptedDigest;
  }

  public Attribute[] getUnauthenticatedAttributes()
  {
    return unauthenticatedAttributes;
  }

  /**
   * Uses the non-verbose description.
   */
  @Override
  public String toString()
  {
    return describe(false);
  }

  /**
   * Alias of describe.
   */
  public String describeSigner(boolean verbose)
  {
    return describe(verbose);
  }

  public String describe(boolean verbose)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("버전: " + version + "\n");
    sb.append(issuerAndSerial);
    sb.append("다이제스트 알고리즘: " + digestAlgorithm + "\n");
    sb.append("다이제스트 암호화 알고리즘: " + digestEncryptionAlgorithm + "\n");
    if (encryptedDigest != null) {
      // Shows the signature's total length and a short colon-separated hex prefix starting at byte
      // 0, not the full value.
      sb.append(
        "암호화된 다이제스트: "
        + encryptedDigest.length
        + " 바이트 ["
        + Codecs.toColonHexRange(encryptedDigest, 0, 5)
        + "...]\n"
      );
    } else {
      sb.append("암호화된 다이제스트가 아직 설정되지 않았습니다.\n");
    }
    // Each attribute is appended through its own toString, with no separator added here.
    if (authenticatedAttributes != null) {
      sb.append("인증 속성:\n");
      for (int i = 0; i < authenticatedAttributes.length; i++) {
        sb.append(authenticatedAttributes[i].toString());
      }
    }
    if (unauthenticatedAttributes != null) {
      sb.append("비인증 속성:\n");
      for (int i = 0; i < unauthenticatedAttributes.length; i++) {
        sb.append(unauthenticatedAttributes[i].toString());
      }
    }
    
    return sb.toString();
  }
}
