package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

public class AlgorithmParameterGenerator 
{
	private ParameterGeneratorSpi spi;

	private ProviderInfo provider;

	private String algorithm;

	// Constructor
	protected AlgorithmParameterGenerator(ParameterGeneratorSpi paramGenSpi,
			ProviderInfo provider, String algorithm) 
	{
		this.spi = paramGenSpi;
		this.provider = provider;
		this.algorithm = algorithm;	
	}

	/**
	 * Generates the algorithm parameters.
	 * 
	 * <p>
	 * The parameter generator has to be initialized before this method
	 * is called.
	 * 
	 * @return the new <code>AlgorithmParameters</code> object
	 * encapsulating the algorithm parameters.
	 */
	public final AlgorithmParameters generateParameters()
	{
		// Does not check whether init was called; that is left to the implementation.
		return spi.createParameters();
	}

	/**
	 * Returns the algorithm name of this <code>AlgorithmParameterGenerator</code> object.
	 *
	 * <p>This is the same name that was specified in one of the
	 * <code>getInstance</code> calls that created this
	 * <code>AlgorithmParameterGenerator</code> object.
	 *
	 * @return the algorithm name of this <code>AlgorithmParameterGenerator</code> object.
	 */
	public final String getAlgorithm(){ return this.algorithm; }

	/**
	 * Returns an <code>AlgorithmParameterGenerator</code> object that
	 * generates a set of parameters for the specified algorithm.
	 *
	 * <p> This method traverses the list of registered security Providers,
	 * starting with the most preferred Provider.
	 * A new AlgorithmParameterGenerator object encapsulating the
	 * ParameterGeneratorSpi implementation from the first
	 * Provider that supports the specified algorithm is returned.
	 *
	 * <p> Note that the list of registered providers may be retrieved via
	 * the {@link Providers#getProviders() Providers.getProviders()} method.
	 *
	 * @param algorithm the name of the algorithm this
	 * parameter generator is associated with.
	 *
	 * @return the new <code>AlgorithmParameterGenerator</code> object
	 */
	public static final AlgorithmParameterGenerator getInstance(String algorithm) 
		throws CryptoException3
	{
		try
		{
			return getInstance(algorithm,null);
		}
		catch( CryptoException2 e )
		{
			// The cause and message are dropped; the caller sees only an empty CryptoException3.
			throw new CryptoException3();
		}
	}

	/**
	 * Returns an <code>AlgorithmParameterGenerator</code> object that
	 * generates a set of parameters for the specified algorithm.
	 *
	 * @param algorithm the name of the algorithm this
	 * parameter generator is associated with.
	 *
	 * @param provider the name of the provider.
	 *
	 * @return the new <code>AlgorithmParameterGenerator</code> object
	 */
	public static final AlgorithmParameterGenerator getInstance(String algorithm, String provider) 
		throws CryptoException2, CryptoException3
	{
		// Providers must register "AlgorithmParameterGenerator.<algorithm>" or an alias of it.
		ServiceInstantiator w = new ServiceInstantiator(algorithm, "AlgorithmParameterGenerator", provider);
		ParameterGeneratorSpi s = (ParameterGeneratorSpi)w.newInstance();
		return new AlgorithmParameterGenerator(s,w.getProvider(),algorithm);	
	}

	/**
	 * Returns the provider of this <code>AlgorithmParameterGenerator</code> object.
	 *
	 * @return the provider of this <code>AlgorithmParameterGenerator</code> object.
	 */
	public final ProviderInfo getProvider(){ return this.provider; }

	/**
	 * Initializes this parameter generator with a set of algorithm-specific
	 * parameter generation values.
	 *
	 * <p>A new SecureRandom is used as the source of randomness.
	 *
	 * @param genParamSpec the set of algorithm-specific parameter
	 * generation values.
	 */
	public final void init(AlgorithmParameterSpec genParamSpec)
	throws InvalidAlgorithmParameterException
	{
		// Creates a new SecureRandom on every call.
		spi.init(genParamSpec,new SecureRandom());
	}

	/**
	 * Initializes this parameter generator with a set of algorithm-specific
	 * parameter generation values.
	 *
	 * @param genParamSpec the set of algorithm-specific parameter
	 * generation values.
	 * @param random the source of randomness.
	 */
	public final void init(AlgorithmParameterSpec genParamSpec, SecureRandom random)
	throws InvalidAlgorithmParameterException
	{
		spi.init(genParamSpec,random);
	}

	/**
	 * Initializes this parameter generator generator for a certain size.
	 *
	 * <p>A new SecureRandom is used as the source of randomness.
	 *
	 * @param size the size (number of bits).
	 */
	public final void init(int size)
	{
		// The size is in bits.
		spi.init(size,new SecureRandom());
	}

	/**
	 * Initializes this parameter generator for a certain size.
	 *
	 * @param size the size (number of bits).
	 * @param random the source of randomness.
	 */
	public final void init(int size, SecureRandom random)
	{
		spi.init(size,random);
	}

}
