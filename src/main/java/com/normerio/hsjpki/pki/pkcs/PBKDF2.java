package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.Mac;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.provider.pbe.PBEKeyParameterSpec;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * PBKDF2 key derivation function.
 *
 * Accepts a <code>PBEKeyParameterSpec</code> to initialise.  Digest length
 * is fixed at 160 bits.
 * 
 *
 */
public class PBKDF2 extends KeyGeneratorSpi {

	/**
	 * 20 bytes is one HMAC-SHA1 block, and deriveKey relies on this to size each block.
	 */
	private int digestLength = 20;
	private int keyLength = 32;
	private int iterations = 1000;
	
	private byte[] salt;
	private byte[] password;
	
	/**
	 * Initialize the key generator.
	 *
	 * @param spec Algorithm parameter specification
	 * @param random Random source
	 * @exception InvalidAlgorithmParameterException If the spec is of the wrong
	 * 		type or lacks a password, salt, iteration count or key length.
	 */
	@Override
	public void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(spec instanceof PBEKeyParameterSpec)) {
			throw new InvalidAlgorithmParameterException(
					"AlgorithmParameterSpec은 com.normerio.hsjpki.crypto.provider.pbe.PBEKeyParameterSpec의 인스턴스만 가능합니다.");
		}
		
		password = ((PBEKeyParameterSpec)spec).getPassword();
		
		// Each field is checked separately, so the exception names the first missing value.
		if (password == null) {
			throw new InvalidAlgorithmParameterException(
					"PBEKeyParameterSpec에 패스워드가 없습니다. ");
		}

		salt = ((PBEKeyParameterSpec)spec).getSalt();
		if (salt == null) {
			throw new InvalidAlgorithmParameterException(
					"PBEKeyParameterSpec에 첨가문이 없습니다. ");
		}

		int count = ((PBEKeyParameterSpec)spec).getIterationCount();
		// An iteration count of 1 is allowed; it yields just U_1 for each block.
		if (count < 1) {
			throw new InvalidAlgorithmParameterException(
					"PBEKeyParameterSpec이 적절한 반복회수를 갖고 있지 않습니다. ");
		}
		iterations = count;

		int keySize = ((PBEKeyParameterSpec)spec).getKeySize();
		if (keySize < 1) {
			throw new InvalidAlgorithmParameterException(
					"PBEKeyParameterSpec이 적절한 유도 키 길이를 갖고 있지 않습니다. ");
		}
		keyLength = keySize;
	}

	/**
	 * Unimplemented method.
	 *
	 * @param keySize Irrelevant
	 * @param random Irrelevant
	 * @exception EncodingException Always thrown to indicate this method
	 * 		is not used.
	 */
	@Override
	public void engineInit(int keySize, SecureRandom random) {
		throw new EncodingException("사용되지 않는 메소드입니다.");
	}

	/**
	 * Unimplemented method.
	 *
	 * @param random Irrelevant
	 * @exception EncodingException Always thrown to indicate this method
	 * 		is not used.
	 */
	@Override
	public void engineInit(SecureRandom random) {
		throw new EncodingException("사용되지 않는 메소드입니다.");
	}

	/**
	 * Generate a SecretKey using PBKDF2.
	 *
	 * @return Generated SecretKey
	 * @exception EncodingException If insufficient initialisation has happened
	 */
	@Override
	public SecretKey2 engineGenerateKey() {

		// These are set only by engineInit(spec, random), so the other init methods never make
		// generation possible.
		if(password == null || salt == null) {
			throw new EncodingException("PBKDF2가 아직 초기화되지 않았습니다.");
		}

		byte[] key = deriveKey();

		return new RawSecretKey(key, "RAW");
	}

	/**
	 * Derives the key bytes from the password and salt with an HMAC based
	 * iteration loop.
	 *
	 * @return The derived key bytes
	 */
	private byte[] deriveKey() {

		byte[] T = null;

		// Get the PRF implementation.
		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA", "hsjpki");
		} catch (CryptoException3 e) {
			throw new EncodingException(
				"hsjpki 제공자의 HMac 구현을 가져올 수 없습니다.");
		} catch (CryptoException2 e) {
			throw new EncodingException(
				"hsjpki 제공자를 가져올 수 없습니다.");
		}
		// The password bytes become the HMAC key by way of a String that keeps each byte as one
		// char (ISO-8859-1), so PBEKey gives the same bytes back.
		PBEKey sek = new PBEKey(new String(password, StandardCharsets.ISO_8859_1));
		try {
			mac.init(sek);
		} catch (CryptoParameterException e) {
			throw new EncodingException("HmacSHA 초기화가 실패했습니다.");
		}

		// Number of blocks needed, e.g. 32-byte key with 20-byte blocks gives 2 blocks, 40 bytes,
		// truncated to 32.
		int l = ceilDiv(keyLength, digestLength);

		T = new byte[l * digestLength];

		byte[] U = new byte[digestLength];

		for (int i = 1; i <= l; i++) {
	
			// INT (i), a four-octet big-endian representation of i.
			byte[] bi = new byte[salt.length + 4];
			byte[] iBytes = intToBytes(i);
			System.arraycopy(salt, 0, bi, 0, salt.length);
			System.arraycopy(iBytes, 0, bi, salt.length, 4);

			byte[] prf = mac.doFinal(bi);
			System.arraycopy(prf, 0, U, 0, digestLength);

			// Iterations
			for (int j = 1; j < iterations; j++) {

				// U_j = PRF(P, U_{j-1})
				try {
					// The MAC is re-keyed before every step so each U_j is a fresh HMAC of the
					// previous output.
					mac.init(sek);
				} catch (CryptoParameterException e) {
					throw new EncodingException(
						"HmacSHA 초기화가 실패했습니다.");
				}

				// prf now holds U_j and is fed to the next step, while U keeps the running XOR.
				prf = mac.doFinal(prf);

				// U_1 \xor U_2 \xor ... \xor U_c
				for (int k = 0; k < digestLength; k++) {
					U[k] ^= prf[k];
				}
			}

			System.arraycopy(U, 0, T, (i - 1) * digestLength, digestLength);
		}

		byte[] DK = new byte[keyLength];

		System.arraycopy(T, 0, DK, 0, keyLength);

		return DK;
	}

	// Utility methods.

	private int ceilDiv(int num, int denom) {
		// Rounds up, e.g. (32 + 20 - 1) / 20 = 2; num + denom - 1 must not overflow int.
		return (num + denom - 1) / denom;
	}

	private byte[] intToBytes(int i) {
		byte[] r = new byte[4];
		// Big-endian: i = 1 gives 00 00 00 01.
		r[0] = (byte)(i >>> 24);
		r[1] = (byte)(i >>> 16);
		r[2] = (byte)(i >>> 8);
		r[3] = (byte)(i);
		return r;
	}
}
