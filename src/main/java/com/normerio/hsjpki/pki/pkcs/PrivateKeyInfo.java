/*
 * Models a PKCS #8 private key structure: a version, an algorithm identifier, an octet string of
 * key bytes and optional [0]-tagged attributes. Subclasses turn the key bytes into a concrete key
 * through parseKey and back through encodeKey. The stored ASN1Info is both the parse source and
 * the encoding cache. getEncoded rebuilds it from the current fields, while encode and writeTo
 * return whatever was last stored. fromASN1 picks a concrete key type through the provider's
 * KeyFactory2 for the algorithm.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.KeyFactory2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.PKCS8EncodedKeySpec;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.encoding.ByteArrays;
import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public abstract class PrivateKeyInfo implements Serializable, PrivateKey2, ASN1Structure {
  /**
   * Holds the parsed or last rebuilt tree; encode and writeTo read it without rebuilding.
   */
  private ASN1Info asn1Info;
  private int version;
  protected AlgorithmID algorithm;
  private Attribute[] attributes;
  /**
   * Raw key bytes, public and unset by the code here; subclasses parse the key through parseKey.
   */
  public byte[] privateKey;

  /**
   * Lazily filled cache of the Attribute class used when decoding attributes.
   */
  private Class attributeClass;

  protected PrivateKeyInfo() {
  }

  /**
   * Each public constructor parses the full structure at once, so a malformed input fails here as
   * CryptoParameterException rather than later.
   */
  public PrivateKeyInfo(ASN1 asn) throws CryptoParameterException {
    try {
      this.asn1Info = new ASN1Info(asn);
      parseFields();
    } catch (ASN1Exception e) {
      throw new CryptoParameterException("개인키 정보가 없습니다: " + e.toString());
    }
  }

  public PrivateKeyInfo(InputStream stream) throws CryptoParameterException, IOException {
    try {
      this.asn1Info = new ASN1Info(stream);
      parseFields();
    } catch (ASN1Exception e) {
      throw new CryptoParameterException("개인키 정보가 없습니다: " + e.toString());
    }
  }

  public PrivateKeyInfo(byte[] encoded) throws CryptoParameterException {
    try {
      this.asn1Info = new ASN1Info(encoded);
      parseFields();
    } catch (ASN1Exception e) {
      throw new CryptoParameterException("개인키 정보가 없습니다: " + e.toString());
    }
  }

  /**
   * Grows the array by one with a copy each time, e.g. two attributes become three with the new
   * one at index 2.
   */
  public void addAttribute(Attribute attribute) {
    if (this.attributes == null) {
      this.attributes = new Attribute[1];
      this.attributes[0] = attribute;
    } else {
      Attribute[] extended = new Attribute[this.attributes.length + 1];
      System.arraycopy(this.attributes, 0, extended, 0, this.attributes.length);
      extended[this.attributes.length] = attribute;
      this.attributes = extended;
    }
  }

  /**
   * Passing null removes the attribute field from later encodings, since encode2 adds it only when
   * non-null.
   */
  public void setAttributes(Attribute[] attributes) {
    this.attributes = attributes;
  }

  protected abstract void parseKey(byte[] keyBytes)
    throws CryptoParameterException;

  protected abstract byte[] encodeKey();

  public abstract String getAlgorithm();

  public void decode(ASN1 asn) throws ASN1Exception {
    this.asn1Info = new ASN1Info(asn);
    try {
      parseFields();
    } catch (CryptoParameterException e) {
      throw new ASN1Exception(e.toString());
    }
  }

  private void parseFields() throws CryptoParameterException {
    try {
      // Component 0 is the version INTEGER, narrowed to int.
      this.version = ((BigInteger) this.asn1Info.getComponent(0).getValue()).intValue();
      this.algorithm = new AlgorithmID(this.asn1Info.getComponent(1));
      // Component 2 holds the octet string bytes, which the subclass must decode into its key
      // fields.
      parseKey((byte[]) this.asn1Info.getComponent(2).getValue());

      // A fourth component is the optional attributes field; only context tag 0 is accepted, read
      // as a SEQUENCE and decoded into Attribute objects.
      if (this.asn1Info.countComponents() > 3) {
        ASN1 attributesField = this.asn1Info.getComponent(3);
        ((ConSpec) attributesField).resolveType(ASN1Type.SEQUENCE);
        if (attributesField.getType().getTagNumber() == 0) {
          ASN1 attributesValue = (ASN1) attributesField.getValue();
          Class attributeType;
          if (this.attributeClass == null) {
            attributeType = this.attributeClass = classForName("com.normerio.hsjpki.pki.asn1.Attribute");
          }
          else {
            attributeType = this.attributeClass;
          }

          this.attributes = ((Attribute[]) SEQUENCE.decodeArray(attributesValue, attributeType));
        } else {
          throw new PKCSException((attributesField.getType().getTagNumber()) +
            "는 알 수 없는 ConSpec 태그입니다.");
        }
      }
    } catch (Exception e) {
      // Every parse failure, including a wrong tag or a bad cast, ends up as
      // CryptoParameterException with the cause's text.
      throw new CryptoParameterException("개인키 정보가 없습니다: " + e.toString());
    }
  }

  /**
   * Rebuilds asn1Info from version, algorithm, the subclass's encodeKey output and any attributes,
   * in the same order parseFields reads them.
   */
  protected void encode2() {
    Object result = null;
    try {
      SEQUENCE sequence = new SEQUENCE();
      sequence.addComponent(new INTEGER(this.version));
      sequence.addComponent(this.algorithm.encode());
      sequence.addComponent(new OctetString(encodeKey()));

      if (this.attributes != null)
      {
        // The attributes are written as a SET inside an implicit [0] tag, the form parseFields
        // expects to find.
        sequence.addComponent(new ConSpec(0, new SET(this.attributes), true));
      }

      this.asn1Info = new ASN1Info(sequence);
    } catch (ASN1Exception e) {
      throw new EncodingException("부호화 오류 발생!");
    }
  }

  /**
   * Re-encodes the tree into a PKCS8EncodedKeySpec and asks the hsjpki provider's KeyFactory2 for
   * the named algorithm to build the key. Provider and lookup errors become
   * CryptoParameterException.
   */
  public static PrivateKey2 fromASN1(ASN1 asn)
    throws CryptoParameterException {
    AlgorithmID algorithmId = null;
    try {
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(DERCoder.encode(asn));
      byte[] publicKeyBytes = null;

      // Picks up a single bit string value from a single attribute, if present
      if (asn.countComponents() == 4) {
        ASN1 attributesField = asn.getComponent(3);

        if (attributesField.countComponents() == 1) {
          ASN1 attribute = attributesField.getComponent(0);

          if (attribute.countComponents() == 2) {
            SET values = (SET) attribute.getComponent(1);

            if (values.countComponents() == 1) {
              BitString bitString = (BitString) values.getComponent(0);
              if (bitString != null) {
                publicKeyBytes = (byte[]) bitString.getValue();
              }
            }
          }
        }
      }
      algorithmId = new AlgorithmID(asn.getComponent(1));
      // The algorithm name from component 1 selects the KeyFactory2 implementation.
      return KeyFactory2.getInstance(algorithmId.getName(), "hsjpki").generatePublic(keySpec, publicKeyBytes);
    } catch (CryptoException3 e) {
      throw new CryptoParameterException(algorithmId.getOid() + " 공개키 알고리즘의 구현이 없습니다.");
    } catch (CryptoException2 e) {
      throw new CryptoParameterException(algorithmId.getOid() + "에 대한 hsjpki 제공자가 없습니다.");
    } catch (InvalidKeySpecException e) {
      throw new CryptoParameterException("개인키 정보를 파싱할 수 없습니다.");
    } catch (ASN1Exception e) {
      throw new CryptoParameterException("개인키 정보를 파싱할 수 없습니다.");
    }
  }

  public static PrivateKey2 fromEncoded(byte[] encoded)
    throws CryptoParameterException {
    try {
      // DER bytes are decoded into a tree and handled exactly as in fromASN1.
      return fromASN1(DERCoder.decode(encoded));
    } catch (ASN1Exception e) {
      throw new CryptoParameterException("개인키 정보를 파싱할 수 없습니다.");
    }
  }

  public Attribute[] getAttributes() {
    return this.attributes;
  }

  public ASN1 encode() {
    return this.asn1Info.getRoot();
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof PrivateKey2))
      return false;
    // Compares full PKCS #8 encodings, so keys of different classes are equal when their encodings
    // match.
    return ByteArrays.areEqual(getEncoded(), ((PrivateKey2) other).getEncoded());
  }

  public byte[] getEncoded() {
    // Re-encodes first, so the bytes reflect attributes added since parsing.
    encode2();
    return this.asn1Info.getEncoded();
  }

  public String getFormat() {
    return "PKCS#8";
  }

  public void writeTo(OutputStream stream) throws IOException {
    this.asn1Info.writeTo(stream);
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("현재 개인키 정보는 ");
    buffer.append(new StringBuilder().append(this.algorithm.getOid()).append(" 키를 포함하고 있습니다.").toString());
    return buffer.toString();
  }

  // Restores the key information from its DER encoding.
  private void readEncoded(ObjectInputStream stream) throws IOException {
    try {
      this.asn1Info = new ASN1Info(stream);
      parseFields();
    } catch (ASN1Exception e) {
      throw new IOException("개인키 정보를 복구할 수 없습니다: " + e.toString());
    } catch (CryptoParameterException e) {
      throw new IOException("개인키 정보를 복구할 수 없습니다: " + e.toString());
    }
  }

  private static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is an error, not a checked exception, because the attribute class is
      // expected to be present.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
