/*
 * Encrypts or decrypts byte arrays through a library cipher helper, always with PKCS5 padding. The
 * algorithm and block mode are fixed at construction. setOperation chooses the direction, key and
 * IV for later process calls.
 */
package com.minevo.security;

import com.normerio.hsjpki.process.UtilCipher;

/**
 * 대칭키 암복호화 클래스(기본값 SEED/CBC, PKCS5Padding)
 * 
 * <pre>
 *<p>사용법</p>
 *SeedCipher cipher = new SeedCipher(SeedCipher.ALGORITHM, SeedCipher.MODE);<br>
 *cipher.setOperation(SeedCipher.ENCRYPT_MODE, key, iv);<br>
 *cipher.process(input);<br>
 *
 */
public class SeedCipher
{	
	public static final String ALGORITHM = "SEED";
	public static final String MODE = "CBC";
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;
	
	private int operation = ENCRYPT_MODE;
	
	private String algorithm = ALGORITHM;
	private String blockMode = MODE;
	
	private UtilCipher util = new UtilCipher();
	
	private byte[] key = "".getBytes();
	private byte[] iv = "".getBytes();
	
	public SeedCipher(String algorithm, String blockMode)
	{
		this.algorithm = algorithm;
		this.blockMode = blockMode;
	}
	
	public void setOperation(int operation, byte[] key, byte[] iv)
	{
		this.operation = operation;
		this.key = key;
		this.iv = iv;
	}
	
	public byte[] process(byte[] input) throws Exception
	{
		// The helper is reconfigured on every call, so process uses whichever key and IV the last
		// setOperation stored.
		util.setInfo(algorithm, blockMode, "PKCS5Padding", key, iv);
		// Any operation value other than ENCRYPT_MODE leads to decryption, not only DECRYPT_MODE.
		if(operation == ENCRYPT_MODE)		//encrypt
			return util.encryptByte2Byte(input);
		else									//decrypt
			return util.decryptByte2Byte(input);
	}
}
