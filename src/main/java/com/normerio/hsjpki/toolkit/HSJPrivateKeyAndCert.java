package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.process.KeyCertLoader;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Signature 생성 및 검증에 필요한 개인키 및 공동인증서 데이터 획득을 위해 사용되는 클래스이다.
 */
public class HSJPrivateKeyAndCert
{
    /**
     * 개인키 데이터를 PKCS#8 데이터로부터 획득한다.<br>
     * 
     * @param  pkcs8[in] 개인키 데이터
     * @param  passwd[in,optional] pkcs8 데이터의 개인키를 보호하고 있는 암호
     * @return PrivateKey : 추출된 정보가 담겨진 PrivateKey 객체
     * @throws Exception
     */
    public static PrivateKey GetPrivateKeyFromPKCS8(byte[] pkcs8, String passwd) throws Exception {
        // Both the byte and file overloads hand off to KeyCertLoader; passwd is documented as
        // optional for unencrypted PKCS#8 input.
        return KeyCertLoader.loadPrivateKey(pkcs8, passwd);
    }

    /**
     * 개인키 데이터를 PKCS#8 데이터로부터 획득한다.<br>
     * 
     * @param pkcs8[in] 개인키 데이터
     * @param passwd[in,optional] pkcs8 데이터의 개인키를 보호하고 있는 암호
     * @return PrivateKey2 : 추출된 정보가 담겨진 PrivateKey2 객체
     * @throws Exception
     */
    public static PrivateKey2 GetHSJPrivateKeyFromPKCS8(byte[] pkcs8, String passwd) throws Exception {
        // Same input as GetPrivateKeyFromPKCS8 but yields the toolkit's own PrivateKey2 type,
        // which the loader name ties to RSA keys.
        return KeyCertLoader.loadRsaPrivateKey(pkcs8, passwd);
    }

    /**
     * 파일로 저장된 개인키 데이터를 PKCS#8 데이터로부터 획득한다.<br>
     * 
     * @param fileName[in] 개인키 데이터가 저장된 파일
     * @param passwd[in,optional] pkcs8 데이터의 개인키를 보호하고 있는 암호
     * @return PrivateKey : 추출된 정보가 담겨진 PrivateKey 객체
     * @throws Exception
     */
    public static PrivateKey GetPrivateKeyFromPKCS8(String fileName, String passwd) throws Exception {
        // Overload resolution picks this path variant only when the first argument is a String; a
        // byte[] goes to the in-memory loader.
        return KeyCertLoader.loadPrivateKeyFile(fileName, passwd);
    }

    /**
     * 파일로 저장된 개인키 데이터를 PKCS#8 데이터로부터 획득한다.
     * 
     * @param pkcs8[in] 개인키 데이터가 저장된 파일
     * @param passwd[in,optional] pkcs8 데이터의 개인키를 보호하고 있는 암호
     * @return PrivateKey2 : 추출된 정보가 담겨진 PrivateKey2 객체
     * @throws Exception
     */
   public static PrivateKey2 GetHSJPrivateKeyFromPKCS8(String pkcs8, String passwd) throws Exception {
        // Here the String parameter named pkcs8 is a file path, not encoded key data.
        return KeyCertLoader.loadRsaPrivateKeyFile(pkcs8, passwd);
    }

    /**
     * 공동인증서 데이터가 담겨져있는 byte[]로부터 인증서 객체를 획득한다.
     * 
     * @param certData[in] 공동인증서 바이너리 데이터가 담겨진 영역
     * @return java.security.cert.Certificate : 추출된 정보가 담겨진 Certificate 객체
     * @throws Exception
     */
   public static Certificate GetCertificate(byte[] certData ) throws Exception
    {
        // Returns the general Certificate type; use GetX509Certificate when X.509 fields are
        // needed without a cast.
        return KeyCertLoader.parseCertificate(certData);
    }

    /**
     * 공동인증서 데이터가 담겨져있는 byte[]로부터 인증서 객체를 획득한다.
     * 
     * @param certData[in] 공동인증서 바이너리 데이터가 담겨진 영역
     * @return java.security.cert.X509Certificate : 추출된 정보가 담겨진 X509Certificate 객체
     * @throws Exception
     */
    public static X509Certificate GetX509Certificate(byte[] certData) throws Exception {
        return KeyCertLoader.parseX509Certificate(certData);
    }

    /**
     * 공동인증서 데이터가 담겨져있는 파일로부터 인증서 객체를 획득한다.
     * 
     * @param certPath[in] 공동인증서 데이터가 담겨있는 파일의 경로
     * @return java.security.cert.Certificate : 추출된 정보가 담겨진 Certificate 객체
     * @throws Exception
     */
    public static Certificate GetCertificate(String certPath) throws Exception {
        // File-path counterpart of the byte[] overload; read and parse errors surface as
        // exceptions.
        return KeyCertLoader.loadCertificateFile(certPath);
    }

    /**
     * 공동인증서 데이터가 담겨져있는 파일로부터 인증서 객체를 획득한다.
     * 
     * @param certPath[in] 공동인증서 데이터가 담겨있는 파일의 경로
     * @return java.security.cert.X509Certificate : 추출된 정보가 담겨진 X509Certificate 객체
     * @throws Exception
     */
    public static X509Certificate GetX509Certificate(String certPath) throws Exception {
        return KeyCertLoader.loadX509CertificateFile(certPath);
    }
}
