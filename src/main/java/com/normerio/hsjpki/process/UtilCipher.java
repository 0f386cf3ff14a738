package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.conf.ConfigStrings;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException4;
import com.normerio.hsjpki.crypto.BufferException;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.aldetor.servertoolkit.HSJProvider;

/** 
 * 암호/복호화 유틸리티 클래스 
 * 
 */
public class UtilCipher
{ 
 
	/**
	 * Set by setInfo and read on every call. The Cipher2 object is rebuilt for each operation.
	 */
	private String	mode;
	private byte[]	key;
	private byte[]	iv;
	private Cipher2 cipher;
	private String 	errorInfo;

	public static final String DES           = "DES";
	public static final String SEED          = "SEED";
	public static final String RC4           = "RC4";
	public static final String TRIPPLE_DES   = "3DES";
	public static final String AES	         = "AES";
	
	public static final String ECB           = "ECB";
	public static final String CBC           = "CBC";
	public static final String CFB           = "CFB";
	public static final String OFB           = "OFB";
	
	public static final String PKCS5_PADDING = "PKCS5Padding";
	
	private String transformation;
 
	/***********************************************************************************
	 * 클래스 생성 후 가장 먼저 호출해야 하는 함수 
	 * @param algorithm		알고리즘
	 * @param mode			AES/SEED - ECB, CBC, CFB, OFB<br/>
	 * 						DES/3DES - ECB, CBC<br/>
	 * 						RC4 - ECB<br/>
	 * 						일반적으로 ECB는 보안에 취약하므로, CBC 또는 CFB, OFB 모드를 사용하는 것이 좋음.<br/>
	 * @param padding		PKCS5Padding
	 * @param key			암/복호화 키 (DES - 8 bytes, SEED - 16 bytes) 
	 * @throws Exception
	 ************************************************************************************/
	public void setInfo(
				String algorithm, 
				String mode, 
				String padding,
				byte[] key) 
			throws Exception 
	{
	    // ECB는 initialization vector(IV)가 필요없으므로 null을 세팅<br/>
	    setInfo(algorithm, mode, padding, key, null);
	}
	 
	/***********************************************************************************
	 * @param iv 			초기 벡터 (ECB 사용시 IV 무시)  
	 * 						CBC, CFB, OFB 모드로 사용시 IV값을 요구한다. IV는 첫 블럭을 암호화 하기 위해 
	 * 						앞선 암호 결과가 없으므로 첫 블럭과 XOR하기 위해써 별도로 필요한 값이다. 
	 ************************************************************************************/
	public void setInfo(
				String algorithm, 
				String mode,
				String padding,
				byte[] key,
				byte[] iv) 
			throws Exception 
	{
		this.mode = mode;
		this.key  = key;
		this.iv	  = iv;
	   
		// Example: setInfo(SEED, CBC, PKCS5_PADDING, ...) gives "SEED/CBC/PKCS5Padding".
		transformation = algorithm + "/" + mode + "/" + padding;
	} 

	/**
	 * The parameter is the operation (1 encrypt, 2 decrypt, as callers pass it). this.mode is the
	 * block mode string. A new cipher each call means every operation starts from the key and IV
	 * given to setInfo.
	 */
	private void initCipher(int mode) throws Exception
	{
		cipher = Cipher2.getInstance(transformation, CryptoConstants.defaultProvider);
		RawSecretKey daSecretKey;

		daSecretKey = new RawSecretKey(key, "RAW");

		// The comparison is exact, so only "ECB" skips the IV. Every other mode uses the iv passed
		// to setInfo.
		if ( this.mode.equals(ECB) ) 
		{
			// ECB는 initialization vector(IV)가 필요없으므로 IV 없이 초기화
			cipher.init(mode, daSecretKey);
		} 
		else 
		{
	        // CBC, CFB 모드 등 일부 알고리즘에서는 초기화 벡터(IV)가 필요<br/>
			cipher.init(mode, daSecretKey, new IvParameterSpec(iv));
		}
	}
	
	/***********************************************************************************
	 * 암호화 함수 (byte array -> byte array) 
	 * @param inputInfo		평문값  
	 * @return 				암호문값 (byte array)
	 * @throws Exception
	 ************************************************************************************/
	public byte[] encryptByte2Byte(byte[] inputInfo) throws Exception
	{
		// Only the exceptions caught below are handled. They record an errorInfo message and
		// return null. Any other exception reaches the caller.
		byte[] encryptValue = null;
	
		try {
             initCipher(1);	// 암호화 모드
 
             encryptValue = cipher.doFinal(inputInfo);   
		} 
		catch(CryptoException4 e) 
		{
			this.setErrorInfo(ConfigStrings.getString("ILLEGAL_BLOCK_SIZE"));
			e.printStackTrace();
		}
		catch(BadDataException e) 
		{
			this.setErrorInfo(ConfigStrings.getString("BAD_PADDING"));
			e.printStackTrace();
		}
		  
		return encryptValue;
	}
	
	/***********************************************************************************
	 * 암호화 함수 (byte array -> base64) 
	 * @param inputInfo		평문값  
	 * @return 				암호문값 (base64)
	 * @throws Exception
	 ************************************************************************************/
	public String encryptByte2B64(byte[] inputInfo) throws Exception {
	   	// Base64 text of the raw ciphertext from encryptByte2Byte.
	   	return new String(Codecs.encodeBase64(encryptByte2Byte(inputInfo)));
	}
	
	/***********************************************************************************
	 * 암호화 함수 (string -> byte array) 
	 * @param inputInfo		평문값  
	 * @return 				암호문값 (byte array)
	 * @throws Exception
	 ************************************************************************************/
	public byte[] encryptString2Byte(String inputInfo) throws Exception {
	   	// getBytes() uses the platform default charset, so the same string can encrypt differently
	   	// on other platforms.
	   	return encryptByte2Byte(inputInfo.getBytes());
	}
	
	/***********************************************************************************
	 * 암호화 함수 (string -> base64) 
	 * @param inputInfo		평문값  
	 * @return 				암호문값 (base64)
	 * @throws Exception
	 ************************************************************************************/
	public String encryptString2B64(String inputInfo) throws Exception 
	{
		return new String(Codecs.encodeBase64(encryptByte2Byte(inputInfo.getBytes())));
	}
	
	/***********************************************************************************
	 * 복호화 함수 (byte array -> byte array) 
	 * @param inputInfo		암호문값  
	 * @return 				평문값 (byte array)
	 * @throws Exception
	 ************************************************************************************/
	public byte[] decryptByte2Byte(byte[] inputInfo) throws Exception 
	{
		byte[] decryptValue = null;
	
		// This also catches BufferException, which the encrypt path does not. Every handled
		// failure returns null.
		try { 
        	initCipher(2);	// 복호화 모드
        	
        	decryptValue = cipher.doFinal(inputInfo); 
        } 
		catch(BufferException e) 
		{
			this.setErrorInfo(ConfigStrings.getString("SHORT_BUFFER"));
			e.printStackTrace();
		}
		catch(CryptoException4 e) 
        {
			this.setErrorInfo(ConfigStrings.getString("ILLEGAL_BLOCK_SIZE"));
			e.printStackTrace();
		}
		catch(BadDataException e) 
        {
			this.setErrorInfo(ConfigStrings.getString("BAD_PADDING"));
			e.printStackTrace();
		}
		
		return decryptValue;
	}
	
	/***********************************************************************************
	 * 복호화 함수 (base64 byte array -> string) 
	 * @param inputInfo		암호문값 (base64)  
	 * @return 				평문값 (string)
	 * @throws Exception
	 ************************************************************************************/
    public String decryptByte2B64(byte[] inputInfo) throws Exception 
	{
        // The input is Base64 bytes, despite the name. The plaintext is turned into a String with
        // the default charset.
        return new String(decryptByte2Byte(Codecs.decodeBase64(inputInfo)));
	}
    
	/***********************************************************************************
	 * 복호화 함수 (string -> byte array) 
	 * @param inputInfo		암호문값  
	 * @return 				평문값 (bytes)
	 * @throws Exception
	 ************************************************************************************/
    public byte[] decryptString2Byte(String inputInfo) throws Exception 
	{
        // The string's bytes are used as the ciphertext directly, with no Base64 decoding.
        return decryptByte2Byte(inputInfo.getBytes());
	}
    
	/***********************************************************************************
	 * 복호화 함수 (base64 string -> string) 
	 * @param inputInfo		암호문값 (base64)  
	 * @return 				평문값 (string)
	 * @throws Exception
	 ************************************************************************************/
    public String decryptString2B64(String inputInfo) throws Exception
	{ 
    	// Base64 string in, plaintext string out. Both conversions use the default charset.
    	return new String(decryptByte2Byte(Codecs.decodeBase64(inputInfo.getBytes())));
	}
	
	/***********************************************************************************
	 * 복호화 함수 (base64 -> byte array) 
	 * @param inputInfo		암호문값  
	 * @return 				평문값 (byte array)
	 * @throws Exception
	 ************************************************************************************/
	public byte[] decryptB642Byte(String inputInfo) throws Exception
	{
		// Same as decryptString2B64, but returns the plaintext bytes.
		return decryptByte2Byte(Codecs.decodeBase64(inputInfo.getBytes()));
	}
 
    public String getErrorInfo() 
    {
    	return this.errorInfo;
    }
    
    /**
     * errorInfo is only written on failure, so a message from an earlier failed call stays after
     * later successes.
     */
    private void setErrorInfo(String errorInfo) 
    {
    	this.errorInfo = errorInfo; 
    }
    
    /**
     * Overwrites the first byte of the caller's array in place. An empty array throws.
     */
    public void test01(byte[] inputInfo)
    {
    	inputInfo[0]=0x7a;
    }
    
    public static void main(String[] argv) 
	{
		try 
		{    		
			String licenseFileName = "/Users/testuser/Downloads/HSJPKI_TestSystem_0.0.0.0.lic";
			
			HSJProvider.installProvider( licenseFileName );
			
			UtilCipher cipherUtil = new UtilCipher();
			
			// 키 설정 정보
			String key = "1234567890123456";
			// Both values are 16 bytes, which matches SEED's 16-byte key and block size.
			String iv  = "1234567890123456";
			
			// SEED 정보 설정
			cipherUtil.setInfo(UtilCipher.SEED, UtilCipher.CBC, UtilCipher.PKCS5_PADDING, key.getBytes(), iv.getBytes());
			
			// Six bytes plus 10 bytes of PKCS5 padding fill one 16-byte block.
			byte[] plain = new byte[6];
			plain[0]=(byte)'a';
			plain[1]=(byte)'b';
			plain[2]=(byte)'c';
			plain[3]=(byte)'d';
			plain[4]=(byte)'e';
			plain[5]=(byte)'f';
			
			cipherUtil.encryptByte2Byte(plain);
			
			System.out.println("plain="+new String(plain));
			
			// Changes plain[0], so the second print differs from the first in its first character.
			cipherUtil.test01(plain);
			
			System.out.println("plain="+new String(plain));			
			
			
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}
 
}
