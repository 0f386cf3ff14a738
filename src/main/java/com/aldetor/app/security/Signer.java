package com.aldetor.app.security;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.process.CryptoConstants;
import com.normerio.hsjpki.process.PKCS7Processor;

import java.security.SecureRandom;

/**
 * Signs with an RSA key taken from an encrypted private key and keeps results in fields, so one
 * instance holds only the latest call's output.
 */
public class Signer {

  // /////////////////////////////
  // 값을 Key=Value 쌍으로 입출력할 때의 Key
  // /////////////////////////////
  public static final String PASSWORD_KEY = "PASSWORD"; // 개인키 비밀번호
  public static final String SIGN_MESSAGE_KEY = "SIGN_MESSAGE"; // 서명원문
  public static final String SIGN_ALG_KEY = "SIGN_ALG"; // 서명알고리즘
  public static final String SIGN_RESULT_KEY = "SIGN_RESULT"; // 서명결과

  private byte[] privateKey = null;

  /**
   * The pipe characters are part of the markers and end up in getSignerCert output around the
   * base64 certificate.
   */
  private final String beginCertMarker = "-----BEGIN CERTIFICATE-----|";

  private final String endCertMarker = "|-----END CERTIFICATE-----";

  private String signerCert = "";

  private String signature = "";

  private String signerRvalue = "";

  private byte[] genericSignedData = null;

  private byte[] genericRvalue = null;

  public byte[] getGenericSignedDataByte() {
    return this.genericSignedData;
  }

  public byte[] getGenericRvalueByte() {
    return this.genericRvalue;
  }

  /**
   * 서명을 생성하여 서명 데이터와 R값을 멤버변수에 보관한다.
   * 
   * @param message
   *          서명원문
   * @param password
   *          개인키의 비밀번호
   * @param signAlg
   *          서명 알고리즘
   * @param cert
   *          서명용인증서
   * @param signKey
   *          암호화된 개인키
   * @throws CryptoException
   *           에러 처리
   */
  public void genGenericSignedData(byte[] message, String password, String signAlg, byte[] cert,
      byte[] signKey) throws CryptoException {
    byte[] retSignedData = null;
    RSAPrivateKey prikey = null;
    try {

      EncPrivateKeyInfo encPriKey = new EncPrivateKeyInfo(signKey);
      // Any failure to parse or unlock the key, or a key that is not RSA, is reported as a
      // password error.
      prikey = (RSAPrivateKey) encPriKey.decrypt(new ByteArray(password).toChar());
    } catch (Exception e) {
      // 개인키가 잘못되었거나 비밀번호가 잘못되었을때 에러
      throw new CryptoException("\uD328\uC2A4\uC6CC\uB4DC\uAC00 \uC77C\uCE58\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.(ERR_PASS)");
    }

    try {
      genericRvalue = ((RSAPrivateKey) prikey).getEncodedKey();
      PKCS7Processor p7 = new PKCS7Processor();
      retSignedData = p7.signData(prikey, cert, message);
      genericSignedData = retSignedData;
    } catch (Exception e) {
      e.printStackTrace();
      throw new CryptoException("Signer.genSignedDataAndRvalue error : " + e.toString());
    } finally {
      // Clearing the local does not wipe key material; it only drops this reference.
      prikey = null;
      retSignedData = null;
    }

  }

  /**
   * Same as genGenericSignedData but passes an image and seal value into the signed structure;
   * results land in the same fields.
   */
  public void genAdobeSignedData(byte[] message, String password, byte[] cert, byte[] signKey,
      byte[] imageBytes, byte[] sealRvalueData) throws CryptoException {
    byte[] retSignedData = null;
    RSAPrivateKey prikey = null;
    try {

      EncPrivateKeyInfo encPriKey = new EncPrivateKeyInfo(signKey);
      prikey = (RSAPrivateKey) encPriKey.decrypt(new ByteArray(password).toChar());
    } catch (Exception e) {
      // 개인키가 잘못되었거나 비밀번호가 잘못되었을때 에러
      throw new CryptoException("ERR_PASS:\uD328\uC2A4\uC6CC\uB4DC\uAC00 \uC77C\uCE58\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.");
    }

    try {
      genericRvalue = ((RSAPrivateKey) prikey).getEncodedKey();
      PKCS7Processor p7 = new PKCS7Processor();
      retSignedData = p7.signAdobeData(prikey, cert, message, imageBytes, sealRvalueData);
      genericSignedData = retSignedData;
    } catch (Exception e) {
      e.printStackTrace();
      throw new CryptoException("ERR_EXCEPTION:Signer.genPKCS7SignedData : " + e.toString());
    } finally {
      prikey = null;
      retSignedData = null;
    }

  }

  public static void main(String[] args) throws Exception {
    System.out.println("Hi!!! Acme Java PKI. <developer@mail.example>");
  }

  public Signer() {
    HsjpkiProvider.initMobile();
  }

  /**
   * 서명을 생성하고 서명 데이터와 R값을 함께 담아 인코딩하여 리턴한다.
   * 
   * @param message
   *          서명원문
   * @param password
   *          개인키의 비밀번호
   * @param signAlg
   *          서명 알고리즘
   * @param cert
   *          서명용인증서
   * @param signKey
   *          암호화된 개인키
   * @return 해당 서명 값을 반환
   * @throws CryptoException
   *           에러 처리
   */
  public byte[] genSignedDataAndRvalue(byte[] message, String password, String signAlg,
      byte[] cert, byte[] signKey) throws CryptoException {
    byte[] retSignedData = null;
    RSAPrivateKey prikey = null;
    try {

      EncPrivateKeyInfo encPriKey = new EncPrivateKeyInfo(signKey);

      prikey = (RSAPrivateKey) encPriKey.decrypt(new ByteArray(password).toChar());
    } catch (Exception e) {
      // 개인키가 잘못되었거나 비밀번호가 잘못되었을때 에러
      throw new CryptoException("\uD328\uC2A4\uC6CC\uB4DC\uAC00 \uC77C\uCE58\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.(ERR_PASS)");
    }

    try {
      byte[] rval = ((RSAPrivateKey) prikey).getEncodedKey();

      PKCS7Processor p7 = new PKCS7Processor();
      retSignedData = p7.signData(prikey, cert, message);

      UtilPlainText utilPlainText = new UtilPlainText();
      utilPlainText.add(retSignedData);
      utilPlainText.add(rval);

      return utilPlainText.toASN1Object().getBuffer();
    } catch (Exception e) {
      e.printStackTrace();
      throw new CryptoException("Signer.genSignedDataAndRvalue error : " + e.toString());
    } finally {
      prikey = null;
      retSignedData = null;
    }

  }

  /**
   * 서명을 생성하여 멤버변수에 보관한다. 서명 결과, R값, 서명용인증서를 멤버변수에 보관하며 Base64로 인코딩된 서명값을 반환한다.
   * 인증서의 서명 알고리즘에 SHA2가 포함되어 있으면 SHA-256/RSA, 아니면 SHA-1/RSA로 서명한다.
   * 
   * @param message
   *          서명원문
   * @param password
   *          개인키의 비밀번호
   * @param signAlg
   *          서명 알고리즘
   * @param cert
   *          서명용인증서
   * @param signKey
   *          암호화된 개인키
   * @return 해당 서명 값을 반환
   * @throws CryptoException
   *           에러 처리
   */
  public String sign(byte[] message, String password, String signAlg, byte[] cert, byte[] signKey)
      throws CryptoException {

    RSAPrivateKey prikey = null;
    int algorithm = 1;

    try {
      EncPrivateKeyInfo encPriKey = new EncPrivateKeyInfo(signKey);
      // A bad certificate lands in the same catch and is also reported as a wrong password.
      prikey = (RSAPrivateKey) encPriKey.decrypt(new ByteArray(password).toChar());

      X509Certificate[] certificateChain = {
        new X509Certificate(cert)
      };

      if (certificateChain[0].getSigAlgName().indexOf("SHA2") > -1) {
        algorithm = 2;
      }

    } catch (Exception e) {
      // 개인키가 잘못되었거나 비밀번호가 잘못되었을때 에러
      throw new CryptoException("\uD328\uC2A4\uC6CC\uB4DC\uAC00 \uC77C\uCE58\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.(ERR_PASS)");
    }

    try {
      byte[] rval = ((RSAPrivateKey) prikey).getEncodedKey();

      // Signature 객체를 얻는다. 본 과정에서 알고리즘을 결정한다.
      Signature2 sig = null;
      if (algorithm == 1) {
        sig = Signature2.getInstance("SHA-1/RSA", CryptoConstants.defaultProvider);

      } else {
        sig = Signature2.getInstance("SHA-256/RSA", CryptoConstants.defaultProvider);
      }

      // PrivateKey를 init한다.
      sig.initSign(prikey);

      sig.update(message);
      signature = StringUtility.encodeB64(sig.sign());

      /**
       * 멤버변수에 보관한다
       */
      signerRvalue = StringUtility.encodeB64(rval);
      rval = null;

      // Written only after signing succeeds, so a failed call leaves the previous certificate and
      // R value in place.
      signerCert = this.beginCertMarker;
      signerCert += StringUtility.encodeB64(cert);
      signerCert += this.endCertMarker;

      return signature;
    } catch (Exception e) {
      e.printStackTrace();
      throw new CryptoException("Signer.sign error : " + e.toString());
    } finally {
      prikey = null;
    }

  }

  // /////////////////////////////
  // get/Set
  // /////////////////////////////
  /**
   * @return 리턴합니다.= signerCert
   */
  public String getSignerCert() {
    return signerCert;
  }

  /**
   * @return 리턴합니다.= signerRvalue
   */
  public String getSignerRvalue() {
    return signerRvalue;
  }

  // /////////////////////////////
  // 개인키의 비밀번호만을 변경하는 루틴
  // /////////////////////////////
  /**
   * @param signKey
   *          개인키
   * @param oldPassword
   *          개인키의 old비밀번호
   * @param newPassword
   *          개인키의 new비밀번호
   * @return 개인키가 변경된 파일을 메모리에 저장한다. 0:성공, 1:실패
   * @exception CryptoException
   *              crypto 관련 exception
   */
  public int changePassword(byte[] signKey, String oldPassword, String newPassword)
      throws CryptoException {

    int ret = 0;
    EncPrivateKeyInfo encPriKey = null;
    try {
      encPriKey = new EncPrivateKeyInfo(signKey); // 1. 읽어들인 데이터를 EncPrivateKeyInfo로
                                                  // 변환한다
      encPriKey.decrypt(oldPassword.toCharArray()); // 2. old 비밀번호를 체크한다.
      encPriKey.getPrivateKeyInfo();
    } catch (Exception e) {
      // 개인키가 잘못되었거나 비밀번호가 잘못되었을때 에러
      ret = 1;
      return ret;
    }

    try {
      SecureRandom random = new SecureRandom();
      // 3. 개인키의 비밀번호를 암호화한다.
      encPriKey.encrypt(newPassword.toCharArray(), AlgorithmID.PBE_WITH_HAS160_AND_SEED, random);

      // The re-encrypted structure is DER-encoded for getPrivateKey.
      byte[] tmpDERPrivateKey = DERCoder.encodeToBytes(encPriKey.encode());
      ByteArray byteArray = new ByteArray(tmpDERPrivateKey);
      tmpDERPrivateKey = null;
      privateKey = byteArray.getBuffer();

    } catch (Exception e) {
      throw new CryptoException("Signer.changePassword error : " + e.toString());
    }

    return ret;
  }

  /**
   * @return 리턴합니다.= privateKey
   */
  public byte[] getPrivateKey() {
    return privateKey;
  }

  // 비밀번호로 개인키를 복호화하고 R값이 있는지 확인한다. 0:성공, 1:실패
  public int verifyPassword(byte[] signKey, String oldPassword) throws CryptoException {
    byte[] rvalue = null;
    int ret = 0;
    try {
      EncPrivateKeyInfo encPriKey = new EncPrivateKeyInfo(signKey);
      // 입력된 비밀번호를 이용하여 개인키를 복호화한다.
      encPriKey.decrypt(oldPassword.toCharArray());
      // 복호화된 개인키에 포함되어 있는 가변r값을 읽는다.
      rvalue = ((RSAPrivateKey) encPriKey.getPrivateKeyInfo()).getEncodedKey();

      if (rvalue == null) {
        throw new CryptoException("\uAC1C\uC778\uD0A4\uC5D0 R\uAC12\uC774 \uC5C6\uC2B5\uB2C8\uB2E4.(NO_VID_RVALUE)");
      }

    } catch (Exception e) {
      return 1;
    }
    return ret;
  }

}
