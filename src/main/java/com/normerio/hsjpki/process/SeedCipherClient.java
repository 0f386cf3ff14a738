/*
 * Manages a SEED-CBC encrypted session that takes its key from a certificate. setCertificate
 * decodes a hex certificate and draws a random 16-byte key and IV. It encrypts their 32-byte
 * concatenation with RSA under the certificate's public key and keeps the result as hex.
 * encryptWithCharset then encrypts strings with that session key and frames them with a random
 * client id, adding the encrypted key only on the first message after setCertificate.
 * decryptWithCharset reverses bare hex ciphertext with the same key and IV. simpleEncrypt and
 * simpleDecrypt take their own key and IV and leave session state alone.
 */
package com.normerio.hsjpki.process;

import java.nio.charset.Charset;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.app.security.StringUtility;

public class SeedCipherClient {
	/**
	 * Holds the public key of the most recent certificate; it is read only inside setCertificate.
	 */
	private SecretKey publicKey = null;
	/**
	 * 15 random bytes, hex-encoded, give the client id its visible form.
	 */
	private final int randomIdLength = 15; /* bytes of the random client id */
	
	/**
	 * Null means no message has been framed since the last setCertificate; the next
	 * encryptWithCharset call fills it and sends the KEY field.
	 */
	private String clientRandomId = null;
	/**
	 * Filled by setCertificate; while null, encryptBytes and decryptBytes throw.
	 */
	private byte[] sessionKey;
	private byte[] sessionIv;
	/**
	 * Hex form of the RSA-encrypted key and IV, sent only in the first framed message.
	 */
	private String encryptedKey = null;
	
	protected static SeedCipherClient instance = null;

	/**
	 * Default charset for encrypt, decrypt and hexStringToBytes; setCertificate replaces it with
	 * UTF-8 or EUC-KR.
	 */
	private String charsetName = "UTF-8";
	
	private boolean debugEnabled = false;
	/**
	 * One cipher object shared by the session methods; its key and IV are set again before every
	 * use.
	 */
	private UtilCipher cipher = new UtilCipher();
	
	protected SeedCipherClient(){
		HsjpkiProvider.initMobile();
	}
	
	public static SeedCipherClient getInstance(){
		// Returns the cached instance, creating it on the first call, so every caller shares one
		// session.
		if(instance != null)
			return instance;
		
		instance = new SeedCipherClient();
		return instance;
	}
	
	private boolean containsHangul(String data) {
		// Returns true at the first character in any of the three Hangul blocks; an empty string
		// returns false.
		for (int i=0;i<data.length();i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of( data.charAt(i) );
			if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(block)
					|| Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(block)
					|| Character.UnicodeBlock.HANGUL_JAMO.equals( block )) {
				return true;
			}
		}
		return false;
	}
	
	private boolean containsHangulBytes(byte[] data) {
		// The bytes are read as EUC-KR before the Hangul test. Malformed sequences decode to
		// replacement characters, which match none of the blocks.
		String decoded = new String(data, Charset.forName("euc-kr"));
		for (int i=0;i<decoded.length();i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(decoded.charAt(i) );
			if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(block)
					|| Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(block)
					|| Character.UnicodeBlock.HANGUL_JAMO.equals( block )) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param data
	 * @return hex string
	 * @throws Exception
	 */
	private String bytesToHexString(byte[] data) throws Exception {
		if(data == null)
			throw new Exception("input byte[] is null");
		
		ByteArray ba = new ByteArray(data);
		ba = ba.bin2str();
		
		return new String(ba.getBuffer());
	}
	
	/**
	 * @param hexString
	 * @return bytes
	 * @throws Exception
	 */
	private byte[] hexStringToBytes(String hexString) throws Exception {
		if(hexString == null)
			throw new Exception("input string is null");
		
		byte[] data = null;
		// Hex digits are ASCII, so UTF-8 and EUC-KR, the two values setCertificate assigns, give
		// the same bytes here.
		byte[] buffer = hexString.getBytes(charsetName);
		
		ByteArray ba = new ByteArray(buffer);
		data = ba.str2bin().getBuffer();
		
		return data;
	}

	/**
	 * @param data
	 * @return bytes
	 * @throws Exception
	 */
	private byte[] encryptBytes(byte[] data) throws Exception{
		byte[] encData = null;
		
		try{
			// input validate
			if(sessionKey == null)
				throw new Exception("session key is null");
			if(sessionIv == null)
				throw new Exception("session iv is null");
			if(data == null)
				throw new Exception("input data is null");
			
			// Re-initialising before each message means every message starts CBC from the same
			// session IV. Each one can therefore be decrypted on its own.
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
			
			encData = cipher.encryptByte2Byte(data);
			
			// debug log
			if(debugEnabled){
				System.out.println("ENCIPHER::CID(STR):[" + clientRandomId + "]");
				System.out.println("ENCIPHER::KEY:[" + StringUtility.bin2str(sessionKey) + "]");
				System.out.println("ENCIPHER::IV:[" + StringUtility.bin2str(sessionIv) + "]");
				System.out.println("ENCIPHER::IN(STR):[" + new String(data) + "]");
				System.out.println("ENCIPHER::OUT:[" + StringUtility.bin2str(encData) + "]"); 
			}	
		}catch(Exception e){
			// Validation and cipher failures alike are rethrown with only their toString text, so
			// the original exception type is lost.
			throw new Exception("encipher Exception:"+ e.toString());
		}
		
		return encData;
	}
	
	/**
	 * @param encData
	 * @return bytes
	 * @throws Exception
	 */
	private byte[] decryptBytes(byte[] encData) throws Exception{
		byte[] decData = null;
		
		try{
			// input validate
			if(sessionKey == null)
				throw new Exception("session key is null");
			if(sessionIv == null)
				throw new Exception("session iv is null");
			if ( encData == null )
				throw new Exception("input data is null");
		
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
			
			decData = cipher.decryptByte2Byte(encData);
			
			if(debugEnabled){
				System.out.println("DECIPHER::CID(STR):[" + clientRandomId + "]");
				System.out.println("DECIPHER::KEY:[" + StringUtility.bin2str(sessionKey) + "]");
				System.out.println("DECIPHER::IV:[" + StringUtility.bin2str(sessionIv) + "]");
				System.out.println("DECIPHER::IN:[" + StringUtility.bin2str(encData) + "]");
				System.out.println("DECIPHER::IN(STR):[" + new String(decData) + "]");		
			}
		}catch(Exception e){
			throw new Exception("decipher Exception:"+ e.toString());
		}		
		
		return decData;
	}
	
	/**
	 * @param nbytes
	 * @return bytes
	 * @throws Exception
	 */
	private byte[] generateRandomBytes(int nbytes) throws Exception {
		try{
			return HSJUtil.getRandom(nbytes);
		}catch(Exception e){
			throw new Exception("generateRandom exception:"+e.toString());
		}
	}
	
	/**
	 * @param certificate
	 * @param utf8Flag
	 * @throws Exception
	 */
	public void setCertificate(String certificate, boolean utf8Flag) throws Exception {
		try{	
			// Clearing the id forces the next encrypted message to carry the newly encrypted key.
			clientRandomId = null;
			
			// check validate
			if(certificate.length() == 0)
				throw new Exception("input certificate is empty");
			
			byte[] byteCert = hexStringToBytes(certificate);
			
			// Rejects short certificates: 1800 hex digits decode to 900 bytes and fail, while 2000
			// digits give 1000 bytes and pass. A null certificate fails earlier, on length(), and
			// is wrapped below.
			if(byteCert.length < 1000)
				throw new Exception("Cetificate is abnormal. Decoding size is " + byteCert.length + " bytes.");

			// CharsetName
			if(utf8Flag)
				charsetName = "UTF-8";
			else
				charsetName = "EUC-KR";
			
			// Generate SessionKey/IV, encrypt with RSA key
			sessionKey = generateRandomBytes(16);
			sessionIv = generateRandomBytes(16);
			
			// ck + iv
			byte[] ckAndIv = new byte[16 + 16];
			System.arraycopy(sessionKey, 0, ckAndIv, 0, 16);
			System.arraycopy(sessionIv, 0, ckAndIv, 16, 16);
			
			// certificate from bincode
			X509Certificate cert = new X509Certificate(byteCert);
			publicKey = cert.getPublicKey();
			
			// RSA Encrypt
			Cipher2 rsaCipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
			rsaCipher.init(1, publicKey);
			encryptedKey = bytesToHexString(rsaCipher.doFinal(ckAndIv));
			
		}catch(Exception e){
			throw new Exception(e.toString());
		}
	}
	
	/**
	 * @param str
	 * @return encData
	 * @throws Exception
	 */
	public String encrypt(String str) throws Exception {
		// Uses the charset picked by the last setCertificate, or UTF-8 if none ran.
		return encryptWithCharset(str, charsetName);
	}
	
	/**
	 * @param str
	 * @param charsetName
	 * @return encData
	 * @throws Exception
	 */
	public String encryptWithCharset(String str, String charsetName) throws Exception {
		// check input of string
		if(str == null)
			throw new Exception("input String is null.");
		
		boolean isFirst = false;
		
		// make client-id
		if(clientRandomId == null){
			clientRandomId  = bytesToHexString(generateRandomBytes(randomIdLength));
			isFirst = true;
		}
		
		// make data for send
		byte[] encData1 = null;
		String encData2 = null;
		StringBuffer buf = new StringBuffer();
		
		try{
			// The parameter charsetName encodes the plaintext, while the hex conversion uses the
			// field of the same name.
			encData1 = encryptBytes(str.getBytes(charsetName));
			encData2 = bytesToHexString(encData1);
			
			// First frame is CID:<30 hex>#KEY:<hex>#DATA:<hex>; later frames drop the KEY part.
			if(isFirst){
				buf.append("CID:").append(clientRandomId).append("#");
				buf.append("KEY:").append(encryptedKey).append("#");
				buf.append("DATA:").append(encData2);
			}else{
				buf.append("CID:").append(clientRandomId).append("#");
				buf.append("DATA:").append(encData2);
			}
		}catch(Exception e){
			throw new Exception(e.toString());
		}finally{
			encData1 = null;
			encData2 = null;
		}

		return buf.toString();
	}
	
	/**
	 * @param encData
	 * @return decData
	 * @throws Exception
	 */
	public String decrypt(String encData) throws Exception {
		return decryptWithCharset(encData, charsetName);
	}
	
	/**
	 * @param encData
	 * @param charsetName
	 * @return decData
	 * @throws Exception
	 */
	public String decryptWithCharset(String encData, String charsetName) throws Exception {
		// check input of string
		if(encData == null)
			throw new Exception("input String is null.");
		// The client id is created only by encryptWithCharset, so at least one message must be
		// encrypted before any reply can be decrypted.
		if(clientRandomId == null)
			throw new Exception("Empty ClientRandomID");
		
		byte[] encData1 = null;
		byte[] decData1 = null;
		
		try{
			// Expects bare hex ciphertext, not the framed CID/DATA string.
			encData1 = hexStringToBytes(encData);
			
			if(encData1 == null)
				throw new Exception("input String is abnormal. str2bin return null.");

			decData1 = decryptBytes(encData1);
			// The decrypted bytes are read with the parameter charset, not the field.
			return new String(decData1,charsetName);
		}catch(Exception e){
			throw new Exception(e.toString());
		}finally{
			encData1 = null;
			decData1 = null;
		}
	}
	
	/**
	 * @param plainData
	 * @param key (length is 16)
	 * @param iv  (length is 16)
	 * @param charset
	 * @return hex string
	 * @throws Exception
	 */
	public String simpleEncrypt(String plainData, String key, String iv, String charset) throws Exception{
		String encData = null;
		try{
			// Checks count characters, but the key bytes come from the platform default charset,
			// so the check equals 16 bytes only for single-byte characters.
			if(key.length() != 16)
				throw new Exception("key length is not 16.");
			if(iv.length() != 16)
				throw new Exception("iv length is not 16.");
			if(plainData.length() < 1)
				throw new Exception("input data length is 0.");
			
			// A local cipher keeps the session cipher and its key untouched.
			UtilCipher cipher = new UtilCipher();
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", key.getBytes(), iv.getBytes());
			
			byte[] encData1 = cipher.encryptByte2Byte(plainData.getBytes(charset));
			
			if(debugEnabled){
				System.out.println("ENCIPHER::KEY:[" + StringUtility.bin2str(key.getBytes()) + "]");
				System.out.println("ENCIPHER::IV:[" + StringUtility.bin2str(iv.getBytes()) + "]");
				System.out.println("ENCIPHER::IN(STR):[" + plainData + "]");
				System.out.println("ENCIPHER::OUT:[" + StringUtility.bin2str(encData1) + "]"); 
			}
			
			encData = bytesToHexString(encData1);
		}catch(Exception e){
			throw new Exception("simpleEncrypt Exception:"+ e.toString());
		}
		return encData;
	}
	
	/**
	 * @param encData hex string
	 * @param key (length is 16)
	 * @param iv (length is 16)
	 * @param charset
	 * @return decrypted string
	 * @throws Exception
	 */
	public String simpleDecrypt(String encData, String key, String iv, String charset) throws Exception{
		
		String decData = null;
		
		try{
			if(key.length() != 16)
				throw new Exception("key length is not 16.");
			if(iv.length() != 16)
				throw new Exception("iv length is not 16.");
			if(encData.length() < 1)
				throw new Exception("input data length is 0.");
			// An odd number of hex digits, such as "abc", cannot form whole bytes.
			if(encData.length() % 2 != 0)
				throw new Exception("input data is not hex string(mod 2 is not 0).");
			
			byte[] encData1 = hexStringToBytes(encData);
			
			if(encData1 == null)
				throw new Exception("input data is not hex string(converting data is null).");
			// CBC output with PKCS5 padding is always whole 16-byte blocks, so 32 bytes pass and
			// 20 bytes are rejected.
			if(encData1.length % 16 != 0)
				throw new Exception("input data is not enc data(mod 16 is not 0).");
		
			UtilCipher cipher = new UtilCipher();
			cipher.setInfo("SEED", "CBC", "PKCS5Padding", key.getBytes(), iv.getBytes());
			
			byte[] decData1 = cipher.decryptByte2Byte(encData1);
			decData = new String(decData1,charset);
			
			if(debugEnabled){
				System.out.println("DECIPHER::KEY:[" + StringUtility.bin2str(key.getBytes()) + "]");
				System.out.println("DECIPHER::IV:[" + StringUtility.bin2str(iv.getBytes()) + "]");
				System.out.println("DECIPHER::IN(STR):[" + encData + "]"); 
				System.out.println("DECIPHER::OUT:[" + decData + "]");
			}
			
		}catch(Exception e){
			throw new Exception("decipher Exception:"+ e.toString());
		}
		
		return decData;
	}
	
	/**
	 * 디버그 모드 설정
	 * 
	 * @param flag
	 */
	public void setDebugEnabled(boolean flag){
		// The flag lives on the shared instance, so it turns logging on for every method and every
		// caller.
		debugEnabled = flag;
	}
}
