/*
 * Base class for key pair generators that a registered provider supplies. getInstance looks up the
 * implementation class through Providers and instantiates it by its no-argument constructor.
 * Subclasses must then be initialized, by size or by parameter spec, before generateKeyPair is
 * called.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * 서비스 제공자에 등록된 키 쌍 생성기를 이용하기 위한 추상 클래스이다.
 */
public abstract class KeyPairGenerator 
{
	private String algorithm;

	protected KeyPairGenerator(String algorithm) 
	{
		this.algorithm = algorithm;
	}

	public String getAlgorithm() 
	{
		return algorithm;
	}

	/**
	 * Searches every installed provider in order. CryptoException2 is only thrown for a named
	 * provider that is not installed, so with a null provider name it is reported as an internal
	 * error.
	 */
	public static KeyPairGenerator getInstance(String algorithm)
		throws CryptoException3
	{
		try 
		{
			return KeyPairGenerator.getInstance(algorithm, null);
		} 
		catch (CryptoException2 e) 
		{
			throw new CryptoException3("Internal Error");
		}
	}

	public static KeyPairGenerator getInstance(String algorithm, String provider)
		throws CryptoException2, CryptoException3
	{
		return Providers.createKeyPairGenerator(algorithm, provider);
	}

	/**
	 * Convenience overload that supplies a fresh SecureRandom to the abstract initialize.
	 */
	public void initialize(int keySize) 
	{
		initialize(keySize, new SecureRandom());
	}

	public void initialize(AlgorithmParameterSpec params) 
		throws InvalidAlgorithmParameterException
	{
		initialize(params, new SecureRandom());
	}

	public abstract void initialize(int keysize, SecureRandom random);

	public abstract void initialize(AlgorithmParameterSpec params,
				   SecureRandom random)
	throws InvalidAlgorithmParameterException;


	public abstract KeyPair generateKeyPair();
}
