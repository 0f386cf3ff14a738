/*
 * Wraps a private key together with its password-encrypted PKCS #8 form: a SEQUENCE of an
 * encryption AlgorithmID and an OCTET STRING of ciphertext. The decoding paths (the ASN1, stream
 * and byte constructors, decode and deserialization) fill encryptedInfo, and parseAlgorithm then
 * reads component 0 into algorithm. decrypt uses that algorithm and component 1 to rebuild
 * keyInfo. The other direction starts from a key: encrypt or encryptWithIterations fills algorithm
 * and encryptedInfo, which encode, getEncoded, writeTo and serialization all read. createPBEKey
 * picks the password key class from the algorithm, so algorithm must be set before any cipher
 * work.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.provider.key.PBEKeyBMP;
import com.normerio.hsjpki.crypto.provider.pbe.PBEGenParameterSpec;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;
import com.normerio.hsjpki.crypto.KeyFormatException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.SecureRandom;

public class EncPrivateKeyInfo
  implements Serializable, PrivateKey2, ASN1Structure
{
  /**
   * The clear key; null after decoding until decrypt succeeds.
   */
  private PrivateKey2 keyInfo;
  private AlgorithmID algorithm;
  /**
   * The encrypted structure; null for a key-only object until encrypt runs, and writeEncoded
   * refuses to serialize in that state.
   */
  private ASN1Info encryptedInfo;
  
  public EncPrivateKeyInfo(PrivateKey2 keyInfo)
  {
    this.keyInfo = keyInfo;
  }
  
  public EncPrivateKeyInfo(ASN1 encoded)
    throws CryptoParameterException
  {
    try
    {
      this.encryptedInfo = new ASN1Info(encoded);
      
      parseAlgorithm();
    }
    catch (ASN1Exception ex)
    {
      // Malformed input from any decoding constructor surfaces as CryptoParameterException.
      throw new CryptoParameterException(new StringBuilder("개인키 정보가 없습니다: ").append(ex.toString()).toString());
    }
  }
  
  public EncPrivateKeyInfo(InputStream encoded)
    throws CryptoParameterException, IOException
  {
    try
    {
      this.encryptedInfo = new ASN1Info(encoded);
      
      parseAlgorithm();
    }
    catch (ASN1Exception ex)
    {
      throw new CryptoParameterException(new StringBuilder("개인키 정보가 없습니다: ").append(ex.toString()).toString());
    }
  }
  
  public EncPrivateKeyInfo(byte[] encoded)
    throws CryptoParameterException
  {
    try
    {
      this.encryptedInfo = new ASN1Info(encoded);
      
      parseAlgorithm();
    }
    catch (ASN1Exception ex)
    {
      throw new CryptoParameterException(new StringBuilder("개인키 정보가 없습니다: ").append(ex.toString()).toString());
    }
  }
  
  public void decode(ASN1 root)
    throws ASN1Exception
  {
    this.encryptedInfo = new ASN1Info(root);
    try
    {
      parseAlgorithm();
    }
    catch (CryptoParameterException ex)
    {
      // decode may only report ASN1Exception, so a bad algorithm identifier is reported through
      // that type.
      throw new ASN1Exception(ex.toString());
    }
  }
  
  public void encrypt(char[] pwd, AlgorithmID algorithm, SecureRandom random)
    throws CryptoException3
  {
    encryptWithIterations(pwd, 1024, algorithm, random);
  }
  
  public void encryptWithIterations(char[] pwd, int iterations, AlgorithmID algorithm, SecureRandom random)
    throws CryptoException3
  {
    // The caller's AlgorithmID is cloned because cipher parameters are set on the stored
    // identifier below.
    this.algorithm = ((AlgorithmID)algorithm.clone());byte[] encrypted = null;
    try
    {
      Cipher2 cipher = Cipher2.getInstance(this.algorithm.getName(), "hsjpki");
      
      PBEGenParameterSpec paramSpec = new PBEGenParameterSpec(8, iterations);
      // Mode 1 initializes for encryption, as opposed to the mode 2 used in decrypt, with a
      // password key from createPBEKey and a parameter spec built with the given iteration count,
      // plus the random source.
      cipher.init(1, createPBEKey(pwd), paramSpec, random);
      
      // The whole encoding of the clear key is encrypted in one call.
      encrypted = cipher.doFinal(this.keyInfo.getEncoded());
      
      // Copies the parameters the cipher exported into the identifier, so the encoded AlgorithmID
      // carries what decrypt later reads back through getCipher.
      this.algorithm.setParametersFrom(cipher.getExportedKey());
    }
    catch (CryptoException2 ex)
    {
      throw new CryptoException3(ex.toString());
    }
    catch (CryptoParameterException ex)
    {
      throw new EncodingException(ex.toString());
    }
    catch (KeyFormatException ex)
    {
      throw new EncodingException(ex.toString());
    }
    try
    {
      // Builds the SEQUENCE of identifier and ciphertext; decrypt reads the ciphertext back as
      // component 1.
      SEQUENCE seq = new SEQUENCE();
      seq.addComponent(this.algorithm.encode());
      seq.addComponent(new OctetString(encrypted));
      this.encryptedInfo = new ASN1Info(seq);
    }
    catch (ASN1Exception ex)
    {
      throw new EncodingException(ex);
    }
  }
  
  /**
   * Used only for pbeWithSHAAndSEED. The cipher name is fixed; it decrypts (mode 2) with the IV
   * derived as encryptWithIterations derives it.
   */
  private PrivateKey2 decryptWithParams(AlgorithmParameters params, char[] pwd)
    throws CryptoException3, KeyFormatException
  {
    Cipher2 cipher = null;
    PBEParamSpec paramSpec = null;
    try
    {
      paramSpec = 
        (PBEParamSpec)params.getParameterSpec(PBEParamSpec.class);
      
      paramSpec.getSalt();paramSpec.getIterationCount();
    }
    catch (InvalidParameterSpecException ex)
    {
      throw new InvalidAlgorithmParameterException(ex.getMessage());
    }
    try
    {
      cipher = Cipher2.getInstance("PBEWithSHAAndSEED", "hsjpki");
      cipher.init(2, 
        createPBEKey(pwd), paramSpec);
    }
    catch (CryptoException2 ex)
    {
      throw new CryptoException3(ex.toString());
    }
    catch (CryptoParameterException ex)
    {
      ex.printStackTrace();throw new EncodingException(ex);
    }
    try
    {
      // Component 1 of encryptedInfo is the ciphertext OCTET STRING; its decrypted bytes are
      // parsed straight into a key, without the header check that decrypt applies.
      this.keyInfo = PrivateKeyInfo.fromEncoded(
        cipher.doFinal(
        (byte[])this.encryptedInfo.getComponent(1).getValue()));
      
      return this.keyInfo;
    }
    catch (ASN1Exception ex)
    {
      throw new KeyFormatException(new StringBuilder("암호화된 개인키를 파싱할 수 없습니다(ASN1Exception): ").append(ex.toString()).toString());
    }
    catch (CryptoParameterException ex)
    {
      throw new KeyFormatException(new StringBuilder("암호화된 개인키를 파싱할 수 없습니다(InvalidKeyException): ").append(ex.toString()).toString());
    }
  }
  
  public PrivateKey2 decrypt(char[] pwd)
    throws CryptoException3, KeyFormatException
  {
    AlgorithmParameters params = null;
    Cipher2 cipher = null;
    AlgorithmParameterSpec paramSpec = null;byte[] decrypted = null;
    try
    {
      // Chooses how parameters are read from the identifier: PBES2 parameters for pbes2, a
      // hand-off to decryptWithParams for the SEED variant, and PBE parameters for every other
      // algorithm.
      if (this.algorithm.equals(AlgorithmID.pbes2))
      {
        params = this.algorithm.getCipher("PBES2");
        paramSpec = 
          params.getParameterSpec(PBES2ParamSpec.class);
      }
      else
      {
        if (this.algorithm.equals(AlgorithmID.pbeWithSHAAndSEED))
        {
          params = this.algorithm.getCipher("PBE");
          return decryptWithParams(params, pwd);
        }
        params = this.algorithm.getCipher("PBE");
        paramSpec = params.getParameterSpec(PBEParamSpec.class);
      }
    }
    catch (InvalidParameterSpecException ex)
    {
      throw new EncodingException(ex.toString());
    }
    try
    {
      // The cipher is looked up by the identifier's name from the hsjpki provider and initialized
      // in decrypt mode 2 with the parameter spec chosen above.
      cipher = Cipher2.getInstance(this.algorithm.getName(), "hsjpki");
      cipher.init(2, 
        createPBEKey(pwd), paramSpec);
    }
    catch (CryptoException2 ex)
    {
      throw new CryptoException3(ex.toString());
    }
    catch (CryptoParameterException ex)
    {
      ex.printStackTrace();throw new EncodingException(ex);
    }
    try
    {
      decrypted = 
        cipher.doFinal((byte[])this.encryptedInfo
        .getComponent(1).getValue());
      // a correct password yields a DER SEQUENCE with a long-form length
      if ((decrypted == null) || (decrypted.length < 2) || 
        (decrypted[0] != 48)) {
        throw new ASN1Exception("Password incorrect(1).");
      }
      // The first two bytes are compared as text against the two allowed headers. Any exception in
      // that check, including the mismatch thrown inside it, is turned into the generic Password
      // incorrect(3) error.
      byte[] tmp = new byte[2];
      System.arraycopy(decrypted, 0, tmp, 0, 2);
      try
      {
        String tmpS = HSJUtil.bin2str(tmp);
        if ((!tmpS.equalsIgnoreCase("3081")) && (!tmpS.equalsIgnoreCase("3082"))) { throw new ASN1Exception("Password incorrect(2).");
        }
        
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        throw new ASN1Exception("Password incorrect(3).");
      }
      
      // Caches the decoded key so that getPrivateKeyInfo returns it afterwards.
      this.keyInfo = PrivateKeyInfo.fromEncoded(decrypted);
      
      return this.keyInfo;
    }
    catch (ASN1Exception ex)
    {
      // All parse failures, including the wrong-password checks above, reach the caller as
      // KeyFormatException.
      throw new KeyFormatException(new StringBuilder("암호화된 개인키를 파싱할 수 없습니다(ASN1Exception): ").append(ex.toString()).toString());
    }
    catch (CryptoParameterException ex)
    {
      throw new KeyFormatException(new StringBuilder("암호화된 개인키를 파싱할 수 없습니다(InvalidKeyException): ").append(ex.toString()).toString());
    }
  }
  
  public PrivateKey2 getPrivateKeyInfo() {
    return this.keyInfo;
  }
  
  public ASN1 encode()
  {
    // Requires encryptedInfo, which is set by decoding or by encrypt.
    return this.encryptedInfo.getRoot();
  }
  
  public byte[] getEncoded()
  {
    return this.encryptedInfo.getEncoded();
  }
  
  public String getAlgorithm()
  {
    return "ENCRYPTED";
  }
  
  public String getFormat()
  {
    return "PKCS#8";
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    this.encryptedInfo.writeTo(out);
  }
  
  @Override
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    // Describes the encryption algorithm once encrypted data exists; otherwise it names the clear
    // key's algorithm.
    if (this.encryptedInfo != null) {
      buff.append(new StringBuilder("개인키는 ").append(this.algorithm.getOid())
        .append(" 알고리즘으로 암호화되어 있습니다.").toString());
    } else {
      buff.append(new StringBuilder(String.valueOf(this.keyInfo.getAlgorithm()))
        .append(" 개인키가 아직 암호화되지 않았습니다.").toString());
    }
    return buff.toString();
  }
  
  private void parseAlgorithm()
    throws CryptoParameterException
  {
    try
    {
      this.algorithm = new AlgorithmID(this.encryptedInfo.getComponent(0));
    }
    catch (ASN1Exception ex)
    {
      throw new CryptoParameterException(ex.toString());
    }
  }
  
  private Key createPBEKey(char[] pwd)
  {
    // PBES1 in both identifier forms, PBES2 and the SEED variant get a PBEKey; any other algorithm
    // gets a PBEKeyBMP built from the same password.
    return 
      ((this.algorithm.equals(AlgorithmID.pkcs5Pbes1)) || 
      (this.algorithm.equals(AlgorithmID.pkcs5Pbes1Alt)) || 
      (this.algorithm.equals(AlgorithmID.pbes2)) || 
      (this.algorithm.equals(AlgorithmID.pbeWithSHAAndSEED)) ? new PBEKey(
      pwd) : new PBEKeyBMP(pwd));
  }
  
  /**
   * Serialization stores only the DER bytes of the encrypted form, never the clear key.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    writeEncoded(out);
  }
  
  private void readObject(ObjectInputStream in)
    throws ClassNotFoundException, IOException
  {
    readEncoded(in);
  }
  
  private void readEncoded(ObjectInputStream in)
    throws ClassNotFoundException, IOException
  {
    try
    {
      // Reads the DER structure straight from the object stream and recovers the algorithm;
      // keyInfo stays null until decrypt.
      this.encryptedInfo = new ASN1Info(in);
      parseAlgorithm();
    }
    catch (ASN1Exception ex)
    {
      throw new IOException(new StringBuilder("개인키 정보를 복구할 수 없습니다: ").append(ex.toString()).toString());
    }
    catch (CryptoParameterException ex)
    {
      throw new IOException(new StringBuilder("개인키 정보를 복구할 수 없습니다: ").append(ex.toString()).toString());
    }
  }
  
  private void writeEncoded(ObjectOutputStream out)
    throws IOException
  {
    if (this.encryptedInfo == null) {
      throw new IOException("개인키가 아직 암호화되지 않았습니다.");
    }
    out.write(getEncoded());
  }
}
