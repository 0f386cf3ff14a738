package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * 가변 길이 키를 생성하는 키 생성기 추상 클래스
 *
 */
public abstract class VarLenKeyGenerator extends KeyGeneratorSpi {

	/**
	 * 알고리즘
	 */
	private String algorithm;

	/**
	 * 최소 키 길이
	 */
	private int minSize;

	/**
	 * 최대 키 길이
	 */
	private int maxSize;

	/**
	 * 기본 키 길이
	 */
	private int defaultSize;

	/**
	 * 보안 난수
	 */
	private SecureRandom random;
	/**
	 * 키 길이
	 */
	private int keySize;

	/**
	 * 키 생성기를 생성한다.
	 * 
	 * @param algorithm 알고리즘
	 * @param minSize   최소 키 길이
	 * @param maxSize   최대 키 길이
	 * @param defaultSize 기본 키 길이
	 */
	protected VarLenKeyGenerator (String algorithm, int minSize, int maxSize, int defaultSize) {
		this.algorithm = algorithm;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.defaultSize = defaultSize;
		this.keySize = defaultSize;
	}

	@Override
	public void engineInit (AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		// This generator takes no parameters, so any non-null spec is refused rather than ignored.
		if (params != null)
			throw new InvalidAlgorithmParameterException("매개변수는 필요하지 않습니다.");
		engineInit(random);
	}

	@Override
	public void engineInit (int keysize, SecureRandom random) {
		// An out-of-range size is not rejected but silently replaced by the default; -1 from the
		// random-only init always lands here.
		if (keysize < minSize || keysize > maxSize)
			this.keySize = defaultSize;
		else
			this.keySize = keysize;
		this.random = random;
	}

	@Override
	public void engineInit (SecureRandom random) {
		engineInit(-1, random);
	}

	@Override
	public SecretKey2 engineGenerateKey () {
		// Without an init call, keySize is the default length set in the constructor.
		if (random == null)
			random = new SecureRandom(); 
		// Key size is in bits and is rounded up to whole bytes, so 128 gives 16 bytes and 130
		// gives 17.
		byte[] keyData = new byte[(keySize + 7) / 8];
		random.nextBytes(keyData);
		return new RawSecretKey(keyData, algorithm);
	}

}
