/*
 * Static helpers for RSA encryption and decryption, SHA1withRSA signing and verification,
 * symmetric encryption through CryptoUtility, and SHA-1 hashing as Base64. Overloads pick JCA
 * types or hsjpki types such as Cipher2, Signature2, SecretKey and PrivateKey2 by their parameter
 * types. The seed-key variants only split a 32-byte array into key and IV before calling the same
 * CryptoUtility methods. No method keeps state or uses the inherited error fields.
 */
package com.aldetor.app.security.aaplus.service;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.process.CryptoConstants;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.app.security.CryptoUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

/**
 * 
 * Cypto Function Module
 * 
 * 
 */
public class ServiceCrypto  extends ServiceBaseClass {
	/**
	 * Used by makeSignature and verifySignature; KEY_ALGORITHM is the transformation for the JCA
	 * cipher calls and for the hsjpki encrypt overload.
	 */
	static public final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	static public final String KEY_ALGORITHM = "RSA";


	public static String generateUniqueRandom() throws Exception {
		// Hex of the current epoch milliseconds followed by HSJUtil.bin2str of 10 random bytes, so
		// two calls in the same millisecond are distinguished only by their random part.
		String seed = String.format(
						"%s%s",
						Long.toHexString(System.currentTimeMillis()), 
						HSJUtil.bin2str(HSJUtil.getRandom(10)));
		return seed;
	}

	/**
	 * Encrypt(Public)
	 *
	 * @param cert
	 * @param data
	 */
	public static byte[] encryptByCertificate(Certificate cert, byte[] data)
			throws Exception {
		// Bare RSA leaves mode and padding to provider defaults, and the single doFinal means data
		// must fit in one RSA block for the key size.
		Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		byte[] out = cipher.doFinal(data);
		return out;
	}

	public static byte[] encryptByPublicKey(PublicKey pubkey, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, pubkey);
		byte[] out = cipher.doFinal(data);
		return out;
	}

	public static byte[] encryptByPublicKey(SecretKey pubkey, byte[] data)
			throws Exception {
		// Same steps as the JCA overload but through hsjpki's Cipher2, given the javax.crypto
		// ENCRYPT_MODE constant.
		Cipher2 cipher = Cipher2.getInstance(KEY_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, pubkey);
		byte[] out = cipher.doFinal(data);
		return out;
	}

	/**
	 * Decrypt
	 * 
	 * @param prikey
	 * @param data
	 */
	public static byte[] decryptByPrivateKey(PrivateKey prikey, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, prikey);

		byte[] out = cipher.doFinal(data);

		// Only reports the outcome on standard output; the array is returned unchanged either way.
		if (out == null)
			System.out.println("decryptByPrivateKey result null");
		else
			System.out.println("decryptByPrivateKey result size:" + out.length);
			
		return out;
	}

	public static byte[] decryptByPrivateKey(PrivateKey2 prikey, byte[] data)
			throws Exception {
		// Unlike the JCA overload, names the transformation and the hsjpki provider explicitly.
		Cipher2 cipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
		cipher.init(Cipher.DECRYPT_MODE, prikey);

		byte[] out = cipher.doFinal(data);

		if (out == null)
			System.out.println("decryptByPrivateKey(hsjpki) result null");
		else
			System.out.println("decryptByPrivateKey(hsjpki) result size:" + out.length);

		return out;
	}

	/**
	 * Sign by PrivateKey
	 * 
	 * @param prikey
	 * @param data
	 */
	public static byte[] makeSignature(PrivateKey prikey, byte[] data)
			throws Exception {
		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initSign(prikey);
		sig.update(data);

		return sig.sign();
	}

	/**
	 * Verify by Certificate
	 * 
	 * @param cert
	 * @param data
	 * @param signature
	 */
	public static boolean verifySignature(Certificate cert, byte[] data,
			byte[] signature) throws Exception {
		Signature signVerify = Signature.getInstance(SIGNATURE_ALGORITHM);
		signVerify.initVerify(cert.getPublicKey());

		signVerify.update(data);

		return signVerify.verify(signature);
	}

	/**
	 * Verify by Publickey
	 * 
	 * @param pub
	 * @param data
	 * @param signature
	 */
	public static boolean verifySignatureByPublicKey(SecretKey pub,
			byte[] data, byte[] signature) throws Exception {
		// Uses hsjpki's Signature2 with its default provider, where the algorithm is written
		// SHA-1/RSA instead of the JCA name.
		Signature2 signVerify = Signature2.getInstance("SHA-1/RSA",
				CryptoConstants.defaultProvider);
		signVerify.initVerify(pub);
		signVerify.update(data);

		return signVerify.verify(signature);
	}

	/**
	 * Encrypt with key and iv
	 * 
	 * @param key
	 * @param iv
	 * @param code unused
	 * @param data
	 */
	public static byte[] encryptWithKey(byte[] key, byte[] iv, int code,
			byte[] data) throws Exception {
		// The code argument is ignored; CryptoUtility takes its arguments in the order data, key,
		// iv.
		return new CryptoUtility().simpleEncByte(data, key, iv);
	}
	
	/**
	 * Decrypt with key and iv
	 * @param key
	 * @param iv
	 * @param code unused
	 * @param data
	 */
	public static byte[] decryptWithKey(byte[] key, byte[] iv, int code,
			byte[] data) throws Exception {
		return new CryptoUtility().simpleDecByte(data, key, iv);
	}

	/**
	 * Encrypt with a 32 byte key (16 byte key followed by 16 byte iv)
	 * 
	 * @param key
	 * @param code unused
	 * @param data
	 */
	public static byte[] encryptWithSeedKey(byte[] key, int code, byte[] data)
			throws Exception {
		// Precondition: exactly 32 bytes, else an Exception is thrown before any copying; a null
		// key throws NullPointerException here.
		if (key.length != 32) {
			throw new Exception(String.format("Key/IV length error(size:%d",
					key.length));
		}

		/*
		 * Separate key and iv
		 */
		byte[] realkey = new byte[16];
		byte[] realiv = new byte[16];
		// Bytes 0 to 15 become the key and bytes 16 to 31 the IV.
		System.arraycopy(key, 0, realkey, 0, 16);
		System.arraycopy(key, 16, realiv, 0, 16);

		return new CryptoUtility().simpleEncByte(data, realkey, realiv);
	}

	/**
	 * Decrypt with a 32 byte key (16 byte key followed by 16 byte iv)
	 * 
	 * @param key
	 * @param code unused
	 * @param data
	 */
	public static byte[] decryptWithKeySeedKey(byte[] key, int code,
			byte[] data) throws Exception {
		// Same 32-byte rule and split as encryptWithSeedKey; the code argument is ignored.
		if (key.length != 32) {
			throw new Exception(String.format("Key/IV length error(size:%d",
					key.length));
		}

		/*
		 * Separate key and iv
		 */
		byte[] realkey = new byte[16];
		byte[] realiv = new byte[16];
		System.arraycopy(key, 0, realkey, 0, 16);
		System.arraycopy(key, 16, realiv, 0, 16);

		return new CryptoUtility().simpleDecByte(data, realkey, realiv);
	}

	public static String calcHashSha1B64(byte[] data)
			throws NoSuchAlgorithmException 
	{
		// The digest covers data in one update, and the returned string is HSJUtil's Base64 form
		// of it.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(data);

		return HSJUtil.encodeB64(md.digest());
	}
	

	public static boolean verifyHashSha1B64(byte[] data,
			String hashb64_eligible)
			throws NoSuchAlgorithmException 
	{
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(data);

		String hashb64 = HSJUtil.encodeB64(md.digest());
		// Compares the Base64 text, not the raw digests, so the expected value must be in the form
		// HSJUtil.encodeB64 produces.
		return compByte(hashb64, hashb64_eligible);
	}
	
	/**
	 * Two nulls count as equal and one null as unequal; otherwise the platform-default-charset
	 * bytes are compared. For example "ab" against "abc" fails on length before any byte is read.
	 */
	public static boolean compByte(String a, String b)
	{
		if (a == null && b == null)
		{
			return true;
		}
		else if (a == null && b != null)
		{	
			return false;
		}
		else if (a != null && b == null)
		{	
			return false;
		}		
		else{	
			
			byte[] ab = a.getBytes();
			byte[] bb = b.getBytes();
			
			if (ab.length != bb.length)
			{
				return false;
			}			

			for(int i = 0, size = ab.length; i < size; i++)
			{
				if (ab[i] != bb[i])
				{
					return false;
				}
			}

			return true;
		}
		
	}

}
