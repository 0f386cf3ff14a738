package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.app.security.CryptoException;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 인증서 및 개인키 로딩을 위한 클래스-
 */
public class KeyCertLoader {
	/**
	 * 개인키 복호 후 로딩
	 * @param key 개인키 DER BLOB
	 * @param password 개인키 비밀번호
	 * @return 해당 인증서가 가진 개인키 객체
	 * @throws Exception
	 */
	public static PrivateKey loadPrivateKey(byte[] key, String password) throws Exception {
		// Decrypts the encrypted key blob, then re-imports it through the JCA "RSA" KeyFactory so
		// callers get a standard java.security.PrivateKey. A non-RSA key fails the cast with
		// ClassCastException.
		PrivateKey2 privateKey = null;
		EncPrivateKeyInfo eki = new EncPrivateKeyInfo(key);
		privateKey = (RSAPrivateKey) eki.decrypt(new ByteArray(password).toChar());

		PrivateKey pk = null;
		pk = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey.getEncoded()));

		return pk;
	}
	
	/**
	 * Every failure, including malformed key data, becomes "PASSWORD ERROR", and the cause is not
	 * kept.
	 */
	public static byte[] getRawPrivateKey(byte[] key,String password) throws CryptoException{
		PrivateKey2 privateKey = null;
		byte[] plain = null;
		try{
			EncPrivateKeyInfo eki = new EncPrivateKeyInfo(key);
			eki.decrypt(password.toCharArray());
			// The key is read back from getPrivateKeyInfo after decrypt, so decrypt must run
			// first.
			plain = ((RSAPrivateKey) eki.getPrivateKeyInfo()).getEncodedKey();
		}catch(Exception ex){	
			throw new CryptoException("PASSWORD ERROR");
		}
		return plain;
	}

	/**
	 * 개인키 복호 후 로딩
	 * @param key 개인키 DER BLOB의 경로
	 * @param password 개인키 비밀번호
	 * @return 해당 인증서가 가진 개인키 객체
	 * @throws Exception
	 */	
	public static PrivateKey loadPrivateKeyFile(String key, String password) throws Exception {
		// Reads the whole file into memory before decrypting.
		return KeyCertLoader.loadPrivateKey(HSJUtil.readFile(key), password);
	}

	/**
	 * 개인키 복호 후 로딩
	 * @param key 개인키 DER BLOB
	 * @param password 개인키 비밀번호
	 * @return 해당 인증서가 가진 개인키 객체
	 * @throws Exception
	 */	
	public static PrivateKey2 loadRsaPrivateKey(byte[] key, String password) throws Exception {
		// Returns the library key type, which RsaDecryptor passes to Cipher2.init.
		PrivateKey2 privateKey = null;

		EncPrivateKeyInfo eki = new EncPrivateKeyInfo(key);

		privateKey = (RSAPrivateKey) eki.decrypt(new ByteArray(password).toChar());

		return privateKey;
	}
	
	/**
	 * 개인키 복호 후 로딩
	 * @param key 개인키 DER BLOB의 경로
	 * @param password 개인키 비밀번호
	 * @return 해당 인증서가 가진 개인키 객체
	 * @throws Exception
	 */	
	public static PrivateKey2 loadRsaPrivateKeyFile(String key, String password) throws Exception {
		return KeyCertLoader.loadRsaPrivateKey(HSJUtil.readFile(key), password);
	}
	
	public static Certificate parseCertificate(byte[] certificate) throws Exception {
		Certificate cert = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(certificate);
		// generateCertificate reads only the first certificate in the stream, and extra bytes are
		// not checked here.
		cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bais);

		return cert;
	}

	public static X509Certificate parseX509Certificate(byte[] certificate) throws Exception {
		X509Certificate cert = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(certificate);
		cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bais);

		return cert;
	}	

	/** 인증서 로딩
	 * 
	 * @param cert A Loading Certification File Path
	 * @throws Exception
	 */
	public static Certificate loadCertificateFile(String cert) throws Exception {
		return KeyCertLoader.parseCertificate(HSJUtil.readFile(cert));
	}

	/**
	 * 인증서 로딩 
	 * @param cert A Loading Certification File Path
	 * @throws Exception
	 */
	public static X509Certificate loadX509CertificateFile(String cert) throws Exception {
		return KeyCertLoader.parseX509Certificate(HSJUtil.readFile(cert));
	}	
	
}
