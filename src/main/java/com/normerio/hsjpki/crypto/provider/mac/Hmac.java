package com.normerio.hsjpki.crypto.provider.mac;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.MacSpi;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * HMAC 알고리즘을 수행하는 MAC 클래스
 *
 */
public class Hmac extends MacSpi {

	/**
	 * 메시지 다이제스트
	 */
	private MessageDigestSpi digest;

	/**
	 * 다이제스트 길이
	 */
	private int digestLength;

	/**
	 * Key(K)
	 */
	private byte[] key;

	/**
	 * 압축 함수 블럭 크기
	 */
	private static final int blockSize = 64;

	/**
	 * 알고리즘
	 */
	private String algorithm;

	/**
	 * HMAC 클래스를 생성한다.
	 * @param digest 메시지 다이제스트
	 */
	public Hmac(MessageDigestSpi digest) {
		this.digest = digest;
		this.algorithm = this.digest.getAlgorithm();
		this.digestLength = this.digest.getDigestLength();
		this.key = new byte[blockSize];
	}

	@Override
	public void engineInit(Key key, AlgorithmParameterSpec params) throws CryptoParameterException {
		// The constructor leaves key non-null, so the first init also resets the digest.
		if (this.key != null)
			// reset
			digest.reset();
		
		// init key
		byte[] K = key.getEncoded();
		// Keys longer than one 64-byte block are first hashed down to the digest length, then
		// padded with the pad byte like shorter keys.
		if (K.length > blockSize) {
			this.key = digest.digest(K);
		} else
			this.key = K.clone();

		// K vs. ipad
		byte[] b = new byte[blockSize];
		//b = (K;0b00110110)
		for (int i = 0; i < this.key.length; i++)
			b[i] = (byte) (0x36 ^ this.key[i]);
		// Positions past the key length are key bytes of zero, so they hold the bare pad value.
		for (int i = this.key.length; i < blockSize; i++)
			b[i] = 0x36;
		
		// digest with b
		digest.update(b);
	}

	@Override
	public void engineReset() {
		digest.reset();
		key = null;
	}

	@Override
	public void engineUpdate(byte value) {
		if (key == null)
			throw new IllegalStateException(algorithm + " 키가 설정되지 않았습니다.");
		
		digest.update(value);
	}

	@Override
	public void engineUpdate(byte[] bytes, int offset, int length) {
		if (key == null)
			throw new IllegalStateException(algorithm + " 키가 설정되지 않았습니다.");
		
		digest.update(bytes, offset, length);		
	}

	@Override
	public byte[] engineDoFinal() {
		// engineReset clears the key, so update and final are refused until the next init.
		if (key == null)
			throw new IllegalStateException(algorithm + " 키가 설정되지 않았습니다.");
		
		// final digest for (K;ipad) with text
		byte[] B = digest.digest();
		
		// K vs. opad
		byte[] b = new byte[blockSize];
		//b = (K;0b01011100)
		for (int i = 0; i < this.key.length; i++)
			b[i] = (byte) (0x5C ^ this.key[i]);
		for (int i = this.key.length; i < blockSize; i++)
			b[i] = 0x5C;
		
		// digest with b
		digest.update(b);
		
		// digest with B
		byte[] hmac = digest.digest(B);
		
		// The key is kept and the ipad block is fed again, so another MAC can follow without init.
		for (int i = 0; i < this.key.length; i++)
			b[i] = (byte) (0x36 ^ this.key[i]);
		for (int i = this.key.length; i < blockSize; i++)
			b[i] = 0x36;
		digest.update(b);
		return hmac;
	}

	@Override
	public int engineGetMacLength() {
		return digestLength;
	}

}
