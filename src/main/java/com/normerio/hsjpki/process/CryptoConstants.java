package com.normerio.hsjpki.process;

/**
 * Algorithm, mode and padding names are plain strings passed to the crypto provider. Composite
 * names join digest and cipher with a slash, and the plain and hyphenated SHA spellings are
 * separate strings, so callers must use the exact constant.
 */
public class CryptoConstants {
	/**
	 * Passed unchanged as the provider argument of Signature2.getInstance in CertVerifierWithCA.
	 */
	public static final String defaultProvider = null;
	
	/**
     * RAW Mode
	 */
	public static final String RAW_MODE = "RAW";
	/**
     * RSA Algorithm
	 */
	public static final String RSA_ALGORITHM = "RSA";

	/**
     * HAS160 Algorithm
	 */
	public static final String HAS160_ALGORITHM = "HAS160";

	/**
     * MD5 Algorithm
	 */
	public static final String MD5_ALGORITHM = "MD5";
	
	/**
     * MD2 Algorithm
     */
	public static final String MD2_ALGORITHM = "MD2";

	/**
     * SHA1 Algorithm
	 */
	public static final String SHA1_ALGORITHM = "SHA1";

	/**
	 * SHA256 Algorithm
	 */
	public static final String SHA256_ALGORITHM = "SHA256";
	
	/**
     * MD5/RSA Algorithm
	 */
	public static final String MD5_RSA_ALGORITHM = "MD5/RSA";

	/**
     * SHA/RSA Algorithm
	 */
	public static final String SHA_RSA_ALGORITHM = "SHA/RSA";

	/**
     * SHA-1/RSA Algorithm
	 */
	public static final String SHA1_RSA_ALGORITHM = "SHA-1/RSA";

	/**
	 * SHA-256/RSA Algorithm
	 */
	public static final String SHA256_RSA_ALGORITHM = "SHA-256/RSA";
	
	/**
     * HAS160/RSA Algorithm
	 */
	public static final String HAS160_RSA_ALGORITHM = "HAS160/RSA";
	
	/**
     * SHA-1/KCDSA Algorithm
	 */
	public static final String SHA1_KCDSA_ALGORITHM = "SHA-1/KCDSA";

	/**
	 * SHA-256/KCDSA Algorithm
	 */
	public static final String SHA256_KCDSA_ALGORITHM = "SHA-256/KCDSA";
	
	/**
     * HAS160/KCDSA Algorithm
	 */
	public static final String HAS160_KCDSA_ALGORITHM = "HAS160/KCDSA";
	
	/**
     * DES Algorithm
	 */
	public static final String DES_ALGORITHM = "DES";
	
	/**
     * TRIPLEDES Algorithm
	 */
	public static final String TRIPLE_DES_ALGORITHM = "3DES";
	
	/**
     * SEED Algorithm
	 */
	public static final String SEED_ALGORITHM = "SEED";

	/**
     * RC4 Algorithm
	 */
	public static final String RC4_ALGORITHM = "RC4";

	/**
     * AES Algorithm
	 */
	public static final String AES_ALGORITHM = "AES";
	
	/**
     * CBC Mode
	 */
	public static final String CBC_MODE = "CBC";

	/**
     * CFB Mode
	 */
	public static final String CFB_MODE = "CFB";

	/**
     * OFB Mode
	 */
	public static final String OFB_MODE = "OFB";

	/**
     * ECB Mode
	 */
	public static final String ECB_MODE = "ECB";
	

	/**
     * PCKS5Padding Mode
	 */
	public static final String PKCS5_PADDING = "PKCS5Padding";
	
	/**
     * No Padding
	 */
	public static final String NO_PADDING = "NoPadding";	
}
