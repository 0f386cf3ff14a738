package com.minevo.androidtoolkit;

import com.normerio.hsjpki.process.SeedCipherClient;

/**
 * Client용 Filter E2E 암복호 라이브러리
 *
 */
public class FilterE2ECrypto {
	// Singleton 패턴
	protected static FilterE2ECrypto instance = null;

	/**
	 * 기본생성자
	 */
	protected FilterE2ECrypto() {
	} // end of FilterE2ECrypto

	/**
	 * Holds no state. init, the encrypt and decrypt calls and debug mode all act on the one
	 * SeedCipherClient shared with E2EClientCrypto.
	 */
	public static FilterE2ECrypto getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new FilterE2ECrypto();
		return instance;
	} // end of getInstance


	/**
	 * 인증서 데이터를 읽어 설정한다.
	 *
	 * @param certData - 인증서 포멧의 데이터
	 * @throws Exception
	 */
	public void init(String certData, boolean isCA) throws Exception {
		try{
			// Rethrown as a plain Exception carrying only the original's text.
			SeedCipherClient.getInstance().setCertificate(certData, isCA);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	} // end of init


	/**
	 * Encrypt data.
	 *
	 * @param sPlain - 평문
	 * @return 암호화된 데이터
	 * @throws Exception
	 */
	public String stringEncData(String sPlain) throws Exception {
		String ret = "";

		try{
			ret = SeedCipherClient.getInstance().encrypt(sPlain);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return ret;
	} // end of stringEncData

	/**
	 * Encrypt data.
	 *
	 * @param sPlain - 평문
	 * @param sCharset - 평문의 문자셋
	 * @return 암호화된 데이터
	 * @throws Exception
	 */
	public String stringEncData(String sPlain, String sCharset) throws Exception {
		String ret = "";

		try{
			// The same charset must be passed to stringDecData to recover the text.
			ret = SeedCipherClient.getInstance().encryptWithCharset(sPlain, sCharset);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return ret;
	} // end of stringEncData

	/**
	 * 대칭키 암호화
	 *
	 * @param sKey - 키 데이터
	 * @param sIV - IV
	 * @param sPlain - 평문
	 * @param sCharset - 평문의 문자셋
	 * @return 암호화된 데이터
	 * @throws Exception
	 */
	public String simpleEncData(String sKey, String sIV, String sPlain, String sCharset) throws Exception {
		String ret = "";

		try{
			// The library takes the plain text first, then key and IV, which is a different order
			// from this method's parameters. Any reordering here must keep that mapping.
			ret = SeedCipherClient.getInstance().simpleEncrypt(sPlain, sKey, sIV, sCharset);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return ret;
	} // end of simpleEncData

	/**
	 * Decrypt data.
	 *
	 * @param sEncrypted - 암호화된 데이터
	 * @return 복호화된 데이터
	 * @throws Exception
	 */
	public String stringDecData(String sEncrypted) throws Exception {
		String ret = "";

		try{
			ret = SeedCipherClient.getInstance().decrypt(sEncrypted);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return ret;
	} // end of stringDecData

	/**
	 * Decrypt data.
	 *
	 * @param sEncrypted - 암호화된 데이터
	 * @param sCharset - 평문의 문자셋
	 * @return 복호화된 데이터
	 * @throws Exception
	 */
	public String stringDecData(String sEncrypted, String sCharset) throws Exception {
		String ret = "";

		try{
			ret = SeedCipherClient.getInstance().decryptWithCharset(sEncrypted, sCharset);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return ret;
	} // end of stringDecData


	/**
	 * 대칭키 복호화
	 *
	 * @param sKey - 키 데이터
	 * @param sIV - IV
	 * @param sEncrypted - 암호화된 데이터
	 * @param sCharset - 평문의 문자셋
	 * @return 복호화된 데이터
	 * @throws Exception
	 */
	public String simpleDecData(String sKey, String sIV, String sEncrypted, String sCharset) throws Exception {
		String ret = "";

		try{
			// Same reordering as simpleEncData: encrypted data first, then key and IV.
			ret = SeedCipherClient.getInstance().simpleDecrypt(sEncrypted, sKey, sIV, sCharset);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return ret;
	} // end of simpleDecData

	/**
	 * Debug 모드 설정
	 *
	 * @param mode
	 */
	public void setDebugginMode(boolean mode) {
		// Applies to the shared client, not only to this wrapper.
		SeedCipherClient.getInstance().setDebugEnabled(mode);
	} // end of setDebugginMode

	public static void main(String[] args) throws Exception {
	}

	public static void main2(String[] args) throws Exception {
		System.out.println("OK");
	}
}
