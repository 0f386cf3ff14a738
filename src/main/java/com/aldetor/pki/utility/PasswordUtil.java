/*
 * Encrypts a password with SEED in CBC mode and prefixes the result with "ENC:", and turns such
 * prefixed text back into plain text. Both directions rebuild the same key and IV from buildKey
 * and buildIv, so a value made by genEncPassword can be read back by getPlainPassword.
 */
package com.aldetor.pki.utility;

import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.servertoolkit.BlockCipher;

/**
 * 	패스워드 암호화/복호화 유틸리티<p>
 */
public class PasswordUtil
{
	String encPrefix = "ENC:";

	public PasswordUtil()
	{
	}

	/**
	 * Fills 16 bytes by index, with different offsets for even and odd positions; buildIv works
	 * the same way with its own offsets, and stored values decrypt only while both stay as they
	 * are.
	 */
	private byte[] buildKey()
	{		
		byte key1[] = new byte[16];

	  for(int i = 0; i < 16; i++)
			if(i % 2 == 0)
	    		key1[i] = (byte)(i + 69);
			else
	    		key1[i] = (byte)(i + 102);
		
		return key1;
	}

	private byte[] buildIv()
	{		
		byte iv1[] = new byte[16];

  	for(int i = 0; i < 16; i++)
			if(i % 2 == 0)
		    iv1[i] = (byte)(i + 115);
			else
		    iv1[i] = (byte)(i + 37);

		return iv1;
	}

	
	public String genEncPassword(String plain)
	{
		// A null input is encrypted as the empty string.
		if(plain == null) plain="";
		
		BlockCipher seed = new BlockCipher("SEED", "CBC");
		// 1: 암호화 모드
		seed.init(1, buildKey(),buildIv());
		
		byte[] encryptPassword=null;
		
		try
		{
			encryptPassword = seed.doFinal(plain.getBytes());
		}
		catch(Exception e1)
		{
			// A cipher failure yields the empty string, not the input.
			return "";
		}

		String base64Pass=null;

		try
		{
			base64Pass = HSJUtil.bin2str(encryptPassword);
		}
		catch(Exception e)
		{
			// If the text encoding fails, the input comes back unencrypted and without the prefix.
			return plain;
		}

		return encPrefix + base64Pass;
	}
	
	public String getPlainPassword(String encPassWord)
	{
		if(encPassWord == null) return "";

		// Text shorter than the four-character prefix, or not starting with it, is taken to be
		// plain already and returned as it is.
		if(encPassWord.length() < 4) return encPassWord; 

		if(!encPassWord.startsWith(encPrefix)) return encPassWord;
		
		String base64Pass = encPassWord.substring(encPrefix.length());

		byte[] encryptPassword=null;

		try
		{
			encryptPassword = HSJUtil.str2bin(base64Pass);
		}
		catch(Exception e)
		{
			// Every decoding or decryption failure returns the input unchanged instead of
			// throwing.
			return encPassWord;
		}
		
		BlockCipher seed = new BlockCipher("SEED", "CBC");
		// 2: 복호화 모드
		seed.init(2, buildKey(),buildIv());
	
		byte[] password=null;

		try
		{
			password = seed.doFinal(encryptPassword);
		}
		catch(Exception e)
		{
			return encPassWord;
		}
		
		// The platform default charset is used here, matching plain.getBytes() in genEncPassword.
		return new String(password);
	}

}
