/*
 * Wraps RSA private-key work from the crypto library around one held PrivateKey2. loadKey fills
 * that key from encoded bytes or from a password-protected file, and makeSignature, encrypt and
 * decrypt then use it. The other signing, encryption and getRValue methods instead decrypt a key
 * passed in with its password on each call and never touch the held key. Most failures are caught,
 * recorded as a message looked up in ConfigStrings or as a literal, and reported by a null or
 * false result, so callers check getErrorInfo after a null.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.conf.ConfigStrings;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.provider.rsa.RSACipher;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 전자서명, 개인키 암/복호화 관련 유틸리티 클래스
 * 
 */
public class UtilKey
{
	/**
	 * Algorithm names passed to Signature2.getInstance; SHA and SHA1 name the same algorithm.
	 */
	public static final String MD5     = "MD5/RSA";
	public static final String SHA     = "SHA-1/RSA";
	public static final String SHA1    = "SHA-1/RSA";
	public static final String SHA256  = "SHA-256/RSA";
	public static final String HAS160  = "HAS160/RSA";

	/**
	 * Holds the last failure message. Only loadKey resets it to empty, so it can be stale after
	 * later successful calls.
	 */
	private String				errorInfo;

	private PrivateKey2			privateKey = null;

	/**
	 * Called at the start of each loadKey, so a failed load leaves no earlier key behind.
	 */
	private void reset()
	{
		privateKey = null;
		setErrorInfo("");
	}

	public PrivateKey2 getPrivateKey()
	{
		return privateKey;
	}

	public void setPrivateKey(PrivateKey2 pri)
	{
		privateKey = pri;
	}

	/**
	 * 개인키 설정
	 * 
	 * @param encryptedPrivKey
	 *            인코딩 된 RSA 개인키
	 * @param passwd
	 *            개인키 비밀번호
	 * @return 개인키 설정 성공 여부
	 * @throws Exception
	 */
	public boolean loadKey(byte[] encryptedPrivKey, String passwd) throws Exception
	{
		reset();
		// Only the listed exception types are turned into false; any other exception from the key
		// classes propagates to the caller.
		try
		{
			RSAPrivateKey rsaKey;
			rsaKey = new RSAPrivateKey(encryptedPrivKey,null);

			EncPrivateKeyInfo daEPKInfo = new EncPrivateKeyInfo(rsaKey);
			// Here the password encrypts the raw key with MD5/DES password-based encryption and a
			// fresh SecureRandom rather than decrypting it; the held key is then taken from that
			// wrapper.
			daEPKInfo.encrypt(passwd.toCharArray(), AlgorithmID.PBE_WITH_MD5_AND_DES, new SecureRandom());
			privateKey = daEPKInfo.getPrivateKeyInfo();
		}
		catch (CryptoParameterException e)
		{
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
			return false;
		}
		catch (CryptoException3 e)
		{
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();

			return false;
		}
		return true;
	}

	/**
	 * 개인키 설정
	 * 
	 * @param privKeyPath
	 *            개인키 경로
	 * @param passwd
	 *            개인키 비밀번호
	 * @return 개인키 설정 성공 여부
	 * @throws Exception
	 */
	public boolean loadKey(String privKeyPath, String passwd) throws Exception
	{
		reset();
		try
		{
			// The file is parsed as encrypted key info and decrypted with the password; a missing
			// file is reported under the CERT_NOT_FOUND message.
			EncPrivateKeyInfo daEPKInfo = new EncPrivateKeyInfo(new FileInputStream(privKeyPath));
			daEPKInfo.decrypt(passwd.toCharArray());
			privateKey = daEPKInfo.getPrivateKeyInfo();
		}
		catch (FileNotFoundException e)
		{
			setErrorInfo(ConfigStrings.getString("CERT_NOT_FOUND"));
			e.printStackTrace();
			return false;
		}
		catch (CryptoParameterException e)
		{
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
			return false;
		}
		catch (CryptoException3 e)
		{
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public byte[] makeSignature(String algorithm, byte[] plainTextBytes) throws Exception
	{
		try
		{
			// The missing-key Exception is not one of the caught types below, so it reaches the
			// caller instead of producing a null return.
			if (privateKey == null)
			{
				setErrorInfo("privateKey is NULL");
				throw new Exception("privateKey is NULL");
			}
			Signature2 sig = Signature2.getInstance(algorithm, CryptoConstants.defaultProvider);
			sig.initSign(privateKey);
			sig.update(plainTextBytes);
			return sig.sign();
		}
		catch (CryptoException2 nspException)
		{
			setErrorInfo(ConfigStrings.getString("NOSUCH_PROVIDER"));
			System.out.println("nspException:" + nspException);
			nspException.printStackTrace();
		}
		catch (CryptoException3 nsaException)
		{
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			System.out.println("nsaException:" + nsaException);
			nsaException.printStackTrace();
		}
		catch (SignatureVerifyException sException)
		{
			setErrorInfo(ConfigStrings.getString("FAIL_SIGNATURE"));
			System.out.println("sException:" + sException);
			sException.printStackTrace();
		}
		catch (CryptoParameterException ivkExcetpion)
		{
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			System.out.println("ivkExcetpion:" + ivkExcetpion);
			ivkExcetpion.printStackTrace();
		}
		
		// Reached only after one of the caught crypto exceptions, with errorInfo already set.
		return null;
	}

	public String makeSignatureB64(String algorithm, byte[] plainTextBytes) throws Exception
	{
		String temp = null;

		// Any exception, including a missing key, is printed and turns into a null result.
		try
		{
			byte[] sigBytes = makeSignature(algorithm, plainTextBytes);
			temp = HSJUtil.encodeB64(sigBytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Signs with a key decrypted from encryptedPrivKey by password and chooses the hash from the
	 * certificate's own signature algorithm name. A name containing "SHA2", such as
	 * "SHA256withRSA", selects SHA-256/RSA, and anything else selects SHA-1/RSA. Any failure,
	 * including a wrong password or a certificate that cannot be parsed, yields null.
	 */
	public String makeSignatureB64(byte[] plainTextBytes, byte[] encryptedPrivKey, String password, byte[] rawCertificate) throws Exception
	{
		String signB64 = null;
		
		int signAlgIdx = 1;	// 1: SHA-1, 2: SHA-256
		
		EncPrivateKeyInfo	encprk			= null;
		RSAPrivateKey		recoveredPrv	= null;
		
		Signature2			sig				= null;
		byte[]				signBytes		= null;
		
		X509Certificate[] certArr = null;
		X509Certificate usercert = null;
		try
		{
    		// 1-1. 개인키 복호화
			encprk = new EncPrivateKeyInfo(encryptedPrivKey);
			recoveredPrv = (RSAPrivateKey) encprk.decrypt(new ByteArray(password).toChar());
			usercert = new X509Certificate(rawCertificate);
			certArr = new X509Certificate[1];
			certArr[0] = usercert;
			String sigAlg = certArr[0].getSigAlgName();
			if(sigAlg.indexOf("SHA2")>-1) {
				signAlgIdx = 2;
			}
			
			
			// 1-2. 전자 서명 요청
			sig = null;
			// RSA서명
    		if(signAlgIdx == 1) {
    			sig = Signature2.getInstance(SHA1, CryptoConstants.defaultProvider);
    		} else {
    			sig = Signature2.getInstance(SHA256, CryptoConstants.defaultProvider);
    		}

    		sig.initSign(recoveredPrv);
			sig.update(plainTextBytes);
			signBytes = sig.sign();
			signB64 = HSJUtil.encodeB64(signBytes);
			
		} catch (Exception e)
		{
			e.printStackTrace();		
			
		}
		
		return signB64;
	}
	
	/**
	 * Decrypts the passed key, applies the RSA cipher in mode 1 with that private key and returns
	 * the result base64-encoded. Unlike the signature paths, the cipher is fetched without naming
	 * a provider. Any failure yields null.
	 */
	public String makeRSAPrivateKeyEncB64(byte[] plainTextBytes, byte[] encryptedPrivKey, String password) throws Exception
	{
		String temp = null;
		
		
		EncPrivateKeyInfo	encprk			= null;
		RSAPrivateKey		recoveredPrv	= null;
		
		Cipher2				cipher			= null;
		byte[]				encryptBytes	= null;				
		
		try
		{
    		encprk = new EncPrivateKeyInfo(encryptedPrivKey);
			recoveredPrv = (RSAPrivateKey) encprk.decrypt(new ByteArray(password).toChar());

			cipher = Cipher2.getInstance("RSA");
			cipher.init(1, recoveredPrv);	// 암호화 모드
			encryptBytes = cipher.doFinal(plainTextBytes);
			temp = HSJUtil.encodeB64(encryptBytes);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return temp;
	}
	
	public byte[] encrypt(byte[] srcBytes) throws Exception
	{
		try 
		{
			RSACipher rsaCipher	= new RSACipher(); 
			// Uses the held key, so loadKey or setPrivateKey must come first; mode 1 is
			// encryption.
			rsaCipher.engineInit( 1, privateKey, SecureRandom.getInstance("SHA1PRNG") );	// 암호화 모드
			return rsaCipher.engineDoFinal( srcBytes, 0, srcBytes.length );
			
		}
		catch (NoSuchAlgorithmException e)
		{
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		}
		catch (CryptoParameterException e)
		{
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
		}
		catch (BadDataException e)
		{
			setErrorInfo(ConfigStrings.getString("BAD_PADDING"));
			e.printStackTrace();
		}
		return null;
	}

	public String encryptB64(byte[] srcBytes) throws Exception
	{
		String temp = null;

		byte[] encBytes = encrypt(srcBytes);
		temp = HSJUtil.encodeB64(encBytes);

		return temp;
	}

	/**
	 * 복호화 함수
	 * 
	 * @param encryptedInfo
	 *            암호문
	 * @return 복호화 값
	 * @throws Exception
	 */
	public byte[] decrypt(byte[] encryptedInfo) throws Exception
	{
		if (privateKey == null)
		{
			setErrorInfo("privateKey is NULL");
			throw new Exception("privateKey is NULL");
		}
		try 
		{
			RSACipher rsaCipher = new RSACipher();
			// Mode 2 is decryption with the held key; the listed failures return null with
			// errorInfo set.
			rsaCipher.engineInit( 2, privateKey, SecureRandom.getInstance("SHA1PRNG") );	// 복호화 모드
			return  rsaCipher.engineDoFinal( encryptedInfo, 0, encryptedInfo.length );
		}
		catch (NoSuchAlgorithmException e)
		{
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		}
		catch (CryptoParameterException e)
		{
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
		}
		catch (BadDataException e)
		{
			setErrorInfo(ConfigStrings.getString("BAD_PADDING"));
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 복호화 함수
	 * 
	 * @param b64EncryptedInfo
	 *            base64 타입 암호문
	 * @return 복호화 값
	 * @throws Exception
	 */
	public String decryptB64(String b64EncryptedInfo) throws Exception
	{
		// The plaintext bytes become a String in the platform's default charset.
		return new String(decrypt(HSJUtil.decodeB64(b64EncryptedInfo)));
	}
	
	/**
	 * Returns the decrypted private key's encoded bytes only when CertHashVerifier accepts them
	 * against VID and VIDHash; otherwise it returns null.
	 */
	public byte[] getRValue(byte[] encryptedKey, String password, byte[] VID, byte[] VIDHash){
		
		RSAPrivateKey encPK = null;
		RSAPrivateKey decryptedPK = null;
		byte encodedPK[] = null;
		
		try{
			EncPrivateKeyInfo encPKInfo = new EncPrivateKeyInfo(encryptedKey);
			decryptedPK = (RSAPrivateKey)encPKInfo.decrypt(new ByteArray(password).toChar());	
		}catch(Exception e){
			// A wrong password is only recorded here. decryptedPK stays null, so the next block
			// fails on it and returns null, which leaves "INVAILD_PASSWORD" as the error.
			this.setErrorInfo("INVAILD_PASSWORD");
		}
		
		try {
			encodedPK = decryptedPK.getEncodedKey();
			CertHashVerifier cerVerify = new CertHashVerifier();
			boolean result = cerVerify.verifyWithCertificate(VID, encodedPK, VIDHash);
			if(!result){
				this.setErrorInfo("VERIFY VID FALSE");
				throw new Exception("VID verify error :"+"VERIFY VID FALSE");
			}
			else{
				return encodedPK;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			encPK = null;
			decryptedPK = null;
			encodedPK = null;
		}
	}
	
	public String getRValueB64(byte[] encryptedKey, String password, byte[] VID, byte[] VIDHash){
		
		return HSJUtil.encodeB64(this.getRValue(encryptedKey, password, VID, VIDHash));
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}

	private void setErrorInfo(String errorInfo)
	{
		this.errorInfo = errorInfo;
	}
}
