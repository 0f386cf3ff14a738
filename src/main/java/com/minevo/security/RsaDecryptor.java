package com.minevo.security;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.process.KeyCertLoader;

/**
 * 개인키 기반 RSA 복호화 클래스<br>
 * 
 *<p>사용법</p>
 *	RsaDecryptor rsa = new RsaDecryptor();<br>
 *	rsa.initDecryptor(privatekey_path, privatekey_pass);<br>
 *	rsadec = rsa.decrypt(this.tempRsaEncoded);<br>
 *  
 *
 */
public class RsaDecryptor {
	private Cipher2 m_decryptor = null;

	/**
	 * 생성자 처리<br>
	 * 
	 *  
	 */
	public RsaDecryptor(){
	}	
	
	/**
	 * 복호화 초기화 루틴<br>
	 * 
	 * @param prikeyPath 개인키 파일위치
	 * @param prikeyPass 개인키 패스워드
	 *  
	 */
	public void initDecryptor(String prikeyPath, String prikeyPass) throws java.lang.Exception{
		PrivateKey2 phoneKey = null; 
		phoneKey = KeyCertLoader.loadRsaPrivateKeyFile(prikeyPath,prikeyPass); 
		this.m_decryptor = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
		// The initialized cipher is reused for every decrypt call on this instance.
		this.m_decryptor.init(2, phoneKey);
	}
	
	/**
	 * 암호화된 버퍼를 복호화한다.<br>
	 * 
	 * @param enkey 암호화된 버퍼
	 * @return 복호화된 버퍼
	 *  
	 */
	public byte[] decrypt(byte[] enkey)throws java.lang.Exception{
		// m_decryptor stays null until initDecryptor succeeds, so calling this first throws
		// NullPointerException.
		return this.m_decryptor.doFinal(enkey);
	}
}
