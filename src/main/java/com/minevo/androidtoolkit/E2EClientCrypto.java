/*
 * Client-side facade over the shared SeedCipherClient singleton: init hands it a certificate, and
 * the string encrypt and decrypt calls, with or without a charset name, forward to it. Its own
 * instance is a lazily created singleton that holds no state, so every E2EClientCrypto call acts
 * on the same SeedCipherClient. Any exception is rethrown as a plain Exception whose message is
 * the original's toString, which drops the original type and stack trace.
 */
package com.minevo.androidtoolkit;

import com.normerio.hsjpki.process.SeedCipherClient;

public class E2EClientCrypto {
	// Singleton 패턴
	protected static E2EClientCrypto instance = null;

	/**
	 * 기본생성자
	 */
	protected E2EClientCrypto() {
	} // end of E2EClientCrypto

	public static E2EClientCrypto getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new E2EClientCrypto();
		return instance;
	} // end of getInstance

	public void init(String certData, boolean isCA) throws Exception {
		try {
			SeedCipherClient.getInstance().setCertificate(certData, isCA);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}

	public String stringEncData(String data) throws Exception {
		String retData = "";

		try {
			retData = SeedCipherClient.getInstance().encrypt(data);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return retData;
	}

	/**
	 * Encrypt data.
	 * 
	 * @param data     - 평문
	 * @param encoding - 평문의 문자셋
	 * @return 암호화된 데이터
	 * @throws Exception
	 */
	public String stringEncData(String data, String encoding) throws Exception {
		String retData = "";

		try {
			retData = SeedCipherClient.getInstance().encryptWithCharset(data, encoding);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return retData;
	}

	public String stringDecData(String data) throws Exception {
		String retData = "";

		try {
			retData = SeedCipherClient.getInstance().decrypt(data);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return retData;
	}

	public String stringDecData(String data, String encoding) throws Exception {
		String retData = "";

		try {
			retData = SeedCipherClient.getInstance().decryptWithCharset(data, encoding);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}

		return retData;
	}

	/**
	 * Changes debug mode on the shared SeedCipherClient, so it affects every caller of that
	 * singleton.
	 */
	public void setDebugginMode(boolean mode) {
		SeedCipherClient.getInstance().setDebugEnabled(mode);
	}

}
