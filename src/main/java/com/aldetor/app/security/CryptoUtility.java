package com.aldetor.app.security;

import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.process.UtilKey;

/**
 * 암호/복호 관련 객체
 * 
 *
 */
public class CryptoUtility {
	/**
	 * Each cipher call sets algorithm, key and IV on this one shared instance, so calls on one
	 * CryptoUtility must not overlap.
	 */
	UtilCipher cipher = null;
	UtilKey keyUtil = null;
	UtilCert certUtil = null;

	public CryptoUtility() {
		cipher = new UtilCipher();
		keyUtil = new UtilKey();
		certUtil = new UtilCert();
	} // end of CryptoUtility

	/**
	 * 암호화 CBC/PKCS5Padding (Byte -> B64)
	 * 
	 * @param plain
	 * @param symmetricKey
	 * @param iv
	 * @return
	 * @throws CryptoException
	 */
	public String simpleEnc(byte[] plain, byte[] symmetricKey, byte[] iv) throws CryptoException {

		String strResult = null;
		try {
			// Key and IV are set on every call, so no call depends on the settings of an earlier
			// one. simpleEnc returns Base64 and simpleEncByte returns raw bytes.
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", symmetricKey, iv);
			strResult = cipher.encryptByte2B64(plain);
		} catch (CryptoException ex) {
			// Failures map to fixed codes: 1004 for encryption, 1005 for decryption, 2001 for
			// signing, 2002 for R values and 2003 for key encryption. The cause survives only as
			// text in the message.
			throw new CryptoException(1004, "encipherEx CryptoException:" + ex.toString());
		} catch (Exception ex) {
			throw new CryptoException(1004, "encipherEx Exception:" + ex.toString());
		}
		return strResult;
	}
	
	/**
	 * 암호화 CBC/PKCS5Padding (Byte -> Byte)
	 * 
	 * @param plain
	 * @param symmetricKey
	 * @param iv
	 * @return
	 * @throws CryptoException
	 */
	public byte[] simpleEncByte(byte[] plain, byte[] symmetricKey, byte[] iv) throws CryptoException {
		try {
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", symmetricKey, iv);
			return cipher.encryptByte2Byte(plain);
		} catch (CryptoException ex) {
			throw new CryptoException(1004, "encipherEx CryptoException:" + ex.toString());
		} catch (Exception ex) {
			throw new CryptoException(1004, "encipherEx Exception:" + ex.toString());
		}
	}

	/**
	 * 복호화
	 * 
	 * @param encrypted
	 * @param symmetricKey
	 * @param iv
	 * @return
	 * @throws CryptoException
	 */
	public byte[] simpleDec(String encrypted, byte[] symmetricKey, byte[] iv) throws CryptoException {

		byte[] byteResult = null;
		try {
			// simpleDec expects Base64 input, while simpleDecByte takes raw bytes.
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", symmetricKey, iv);
			// 데이터를 라이브러리의 복호화 함수에 대입
			byteResult = cipher.decryptB642Byte(encrypted);
		} catch (CryptoException ex) {
			throw new CryptoException(1005, "decipherEx CryptoException:" + ex.toString());
		} catch (Exception ex) {
			throw new CryptoException(1005, "decipherEx Exception:" + ex.toString());
		}
		return byteResult;
	}

	/**
	 * 복호화
	 * 
	 * @param encrypted
	 * @param symmetricKey
	 * @param iv
	 * @return
	 * @throws CryptoException
	 */
	public byte[] simpleDecByte(byte[] encrypted, byte[] symmetricKey, byte[] iv) throws CryptoException {
		byte[] byteResult = null;

		try {
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", symmetricKey, iv);
			// 데이터를 라이브러리의 복호화 함수에 대입
			byteResult = cipher.decryptByte2Byte(encrypted);
		} catch (CryptoException ex) {
			throw new CryptoException(1005, "decipherEx CryptoException:" + ex.toString());
		} catch (Exception ex) {
			throw new CryptoException(1005, "decipherEx Exception:" + ex.toString());
		}

		return byteResult;
	}

	/**
	 * SignMessage 생성하는 함수
	 * 
	 * @param data       서명할 데이터
	 * @param signCert   서명 인증서
	 * @param signPrikey 서명 개인키
	 * @param signPin    서명 개인키 패스워드 비트열
	 * @return 생성된 서명 데이터
	 * @throws CryptoException
	 */
	public String simpleGenSignature(byte[] data, byte[] signCert, String signPrikey, byte[] signPin)
			throws CryptoException {

		String strResult = null;

		try {
			// The private key arrives Base64-encoded and is decoded here. The PIN bytes become a
			// String using the platform default charset.
			strResult = keyUtil.makeSignatureB64(data, StringUtility.decodeB64(signPrikey), new String(signPin), signCert);
		} catch (CryptoException ex) {
			throw new CryptoException(2001, "makeSignature CryptoException:" + ex.toString());
		} catch (Exception ex) {
			throw new CryptoException(2001, "makeSignature Exception:" + ex.toString());
		}

		return strResult;
	}
	
	/**
	 * There is only one catch here, so every failure becomes code 2002.
	 */
	public String simpleGetRValueB64(byte[] key, String containerId, byte[] authcode, byte[] iv) throws CryptoException{
		String strResult;
		try {
			strResult = keyUtil.getRValueB64(key, containerId, authcode, iv);
		}catch (Exception ex) {
			throw new CryptoException(2002, "getRValue Exception:" + ex.toString());
		}
		
		return strResult;
	}
	

	public byte[] simpleGetRValue(byte[] key, String containerId, byte[] authcode, byte[] iv) throws CryptoException{
		byte[] byteResult;
		try {
			byteResult = keyUtil.getRValue(key, containerId, authcode, iv);
		}catch (Exception ex) {
			throw new CryptoException(2002, "getRValue Exception:" + ex.toString());
		}
		
		return byteResult;
	}
	
	/**
	 * RSA 키 암호화
	 * 
	 * @param privateKeyBytes
	 * @param keyBytes
	 * @param password
	 * @return
	 * @throws CryptoException
	 */
	public String makeRSAPrivateKeyEncB64(byte[] privateKeyBytes, byte[] keyBytes, String password)
			throws CryptoException {

		String Key64 = null;

		try {
			Key64 = keyUtil.makeRSAPrivateKeyEncB64(privateKeyBytes, keyBytes, password);
		} catch (CryptoException ex) {
			throw new CryptoException(2003, "makeRSAPrivateKeyEnc CryptoException:" + ex.toString());
		} catch (Exception ex) {
			throw new CryptoException(2003, "makeRSAPrivateKeyEnc Exception:" + ex.toString());
		}

		return Key64;
	}

}
