package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

public class KeyGenerator
{
	/** 
	 * 키 생성을 수행하는 SPI 구현.
	 */
	private final KeyGeneratorSpi spi;

	private final ProviderInfo serviceInfo;

	/**
	 * 현재 KeyGenerator의 알고리즘 이름.
	 */
	private final String algorithm;

	/**
	 * 지정된 알고리즘에 대한 KeyGenerator를 제공하는 protected 생성자.
	 * @param spi 순수 알고리즘 (SPI 구현).
	 * @param serviceInfo 이 KeyGenerator를 제공하는 provider 정보.
	 * @param algorithm 이 KeyGenerator가 사용할 알고리즘.
	 */
	protected KeyGenerator(KeyGeneratorSpi spi, ProviderInfo serviceInfo, String algorithm)
	{
		this.spi			= spi;
		this.serviceInfo	= serviceInfo;
		this.algorithm		= algorithm;
	}

	/**
	 * 이 KeyGenerator의 알고리즘 이름.
	 */
	public final String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 * 지정된 알고리즘을 제공하는 KeyGenerator를 반환합니다.
	 * <p>이 KeyGenerator는 초기화되지 않은 상태 입니다.
	 * 
	 * @param algorithm 새롭게 요청된 KeyGenerator가 사용할 알고리즘.
	 * @exception CryptoException3 이 알고리즘을 설치된 모든 security provider에서 찾을 수 없을 때.
	 * @return 지정한 입력 알고리즘을 사용하는 KeyGenerator.
	 **/
	public static final KeyGenerator getInstance(String algorithm) throws CryptoException3
	{
		try
		{
			// With a null provider no provider lookup can fail by name, so CryptoException2
			// becomes an unchecked RuntimeException.
			return getInstance(algorithm, null);
		}
		catch(CryptoException2 e)
		{
			// 있을 수 없는 에러.
		    e.printStackTrace();
			throw new RuntimeException("내부 오류 발생!");
		}
	}

	/**
	 * 지정된 알고리즘을 제공하는 KeyGenerator를 반환합니다.
	 * @param algorithm 반환한 KeyGenerator에서 사용할 알고리즘.
	 * @param provider 이 설정된 providers중에 이름으로 알고리즘을 검색할 provider.
	 * @exception CryptoException3 지정된 알고리즘이 지정된 provider 안에 존재하지 않는 경우.
	 * @exception CryptoException2 지정된 provider가 없는 경우.
	 * @return 지정된 입력 알고리즘을 사용하는생성된 KeyGenerator.
	 **/
	public static final KeyGenerator getInstance(String algorithm,String provider)
				throws CryptoException3, CryptoException2
	{
		ServiceInstantiator si = new ServiceInstantiator(algorithm, "KeyGenerator", provider);
		// The service is found under the "KeyGenerator" type, and the name is kept exactly as
		// requested.
		KeyGeneratorSpi	spi    = (KeyGeneratorSpi)si.newInstance();
		return					new KeyGenerator(spi, si.getProvider(), algorithm);
	}

	public final ProviderInfo getServiceInfo()
	{
		return serviceInfo;
	}

	/**
	 * 지정된 난수를 사용해 KeyGenerator 객체를 초기화 한다.
	 * @param random 사용할 난수.
	 */
	public final void init(SecureRandom random)
	{
		spi.engineInit(random);
	}

	/**
	 * 지정된 구성 파라미터를 사용해 KeyGenerator 객체를 초기화 한다.
	 * @param params 사용할 초기화 파라미터.
	 * @exception InvalidAlgorithmParameterException KeyGenerator가 주어진 parameters를 수락할 수 없을때 발생한다.
	 */
	public final void init(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException
	{
		// A null random source is passed on; the engine decides what randomness to use.
		spi.engineInit(params, null);
	}

	/**
	 * 지정된 구성 파라미터와 난수를 사용해 KeyGenerator 객체를 초기화한다.
	 * @param params 사용할 초기화 파라미터.
	 * @param random 사용할 난수.
	 * @exception InvalidAlgorithmParameterException KeyGenerator가 주어진 parameters를 수락할 수 없을때 발생한다.
	 */
	public final void init(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException
	{
		spi.engineInit(params, random);
	}

	/**
	 * 지정된 치수로 KeyGenerator객체를 초기화 한다.
	 * @param keysize 이 키생성의 keysize.
	 */
	public final void init(int keysize)
	{
		// A null random source is passed, as in init(params).
		spi.engineInit(keysize, null);
	}

	/**
	 * 지정된 치수와 난수를 사용해 KeyGenerator 객체를 초기화 한다.
	 * @param keysize 이 키생성의 keysize.
	 * @param random 이 키생성을 위한 random bits 원인.
	 */
	public final void init(int keysize, SecureRandom random)
	{
		spi.engineInit(keysize, random);
	}

	/**
	 * 비밀(대칭 키) 키를 생성한다.
	 * @return 생성한 키.
	 */
	public final SecretKey2 generateKey()
	{
		// There is no initialization check; calling this before init leaves the behaviour to the
		// engine.
		return spi.engineGenerateKey();
	}
}
