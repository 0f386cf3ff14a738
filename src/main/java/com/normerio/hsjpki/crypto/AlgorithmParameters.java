package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;

import java.io.IOException;

public class AlgorithmParameters
{

	private AlgorithmParametersSpi spi;
	private ProviderInfo serviceInfo;
	
	private String algorithm;
	/**
	 * Set only by init; the encoders and toString depend on it, but getParameterSpec does not.
	 */
	private boolean initialized = false;
	
	/**
	 * Creates an Algorithm Parameters object.
	 * @param spi the delegate.
	 * @param serviceInfo the provider implementation for the delegate.
	 * @param algorithm the algorithm name.
	 */
	protected AlgorithmParameters(AlgorithmParametersSpi spi, ProviderInfo serviceInfo, String algorithm)
	{
		this.spi		= spi;
		this.serviceInfo= serviceInfo;
		this.algorithm	= algorithm;
	}
	
	public final String getAlgorithm()
	{
		return algorithm;
	}
	
	public final byte[] getEncoded() throws IOException
	{
		if(initialized)
		{
			return spi.getEncoded();
		}
		// Encoding before any init fails with IOException rather than returning empty data.
		throw new IOException("Object not initialized");
	}
	
	public final byte[] getEncoded(String format) throws IOException
	{
		if(initialized)
		{
			return spi.getEncodedAs(format);
		}
		throw new IOException("Object not initialized");
	}
	
	/**
	 * 지정된 알고리즘을 제공하는 Algorithm Parameters를 반환한다.
	 * 이 Algorithm Parameter는 초기화 되지 않은 상태이다.
	 * Algorithm Parameter는 사용하기전에 반드시 초기화 되어야 한다.
	 * @param algorithm 알고리즘 이름.
	 * @return 생성된 Algorithm Parameters.
	 * @throws CryptoException3 알고리즘을 찾을 수 없는 경우.
	 */
	public final static AlgorithmParameters getInstance(String algorithm) throws CryptoException3
	{
		try
		{
			return getInstance(algorithm,null);
		}
		catch(CryptoException2 e)
		{
			// The provider error's message is lost; a blank CryptoException3 is thrown.
			throw new CryptoException3();
		}
	}
	
	public final static AlgorithmParameters getInstance(String algorithm,String provider)throws CryptoException2,CryptoException3
	{
		ServiceInstantiator si 	= new ServiceInstantiator(algorithm,"AlgorithmParameters",provider);
		AlgorithmParametersSpi spi 	= (AlgorithmParametersSpi)si.newInstance();
		return 						new AlgorithmParameters(spi,si.getProvider(), algorithm);
	}
	
	public final AlgorithmParameterSpec getParameterSpec(Class paramSpec)throws InvalidParameterSpecException
	{
		return spi.getParameterSpec(paramSpec);
	}
	
	/**
	 * Get the Provider object.
	 * @return serviceInfo
	 */
	public final ProviderInfo getServiceInfo()
	{
		return serviceInfo;
	}
	
	public final void init(AlgorithmParameterSpec spec)throws InvalidParameterSpecException
	{
		spi.initialize(spec);
		// The flag is set only if spi.initialize did not throw.
		initialized = true;
	}
	
	public final void init(byte[] params)throws IOException
	{
		spi.initialize(params);
		initialized = true;
	}

	public final void init(byte[] params,String format)throws IOException
	{
		spi.initialize(params,format);
		initialized = true;
	}
	
	public final String toString()
	{
		if(initialized)
			return spi.describe();
		// Returns null when uninitialized, so callers that concatenate this value get "null".
		return null;
	}
}
