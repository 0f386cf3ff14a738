package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

public class KeyFactory2 
{
	private KeyFactorySpi spi;

	private ProviderInfo provider;

	private String algorithm;

	// Constructor
	protected KeyFactory2(KeyFactorySpi keyFacSpi,ProviderInfo provider,
			String algorithm) 
	{
		this.spi = keyFacSpi;
		this.provider = provider;	
		this.algorithm = algorithm;
	}

	/**
	 * Generates a public key object from the provided key specification (key material).
	 *
	 * @param keySpec the specification (key material) of the public key.
	 *
	 * @param secretKeyEncoded such as <code>publickeyEncoded</code>.
	 * 
	 * @return the public key.
	 *
	 * @exception InvalidKeySpecException if the given key specification
	 * is inappropriate for this key factory to produce a public key.
	 */
	public final PrivateKey2 generatePublic(KeySpec keySpec, byte[] secretKeyEncoded)
	throws InvalidKeySpecException
	{
		// The extra encoded argument is passed through unchanged to the implementation.
		return spi.generatePublic(keySpec,secretKeyEncoded);
	}

	/**
	 * Generates a private key object from the provided key specification
	 * (key material).
	 *
	 * @param keySpec the specification (key material) of the private key.
	 *
	 * @return the private key.
	 *
	 * @exception InvalidKeySpecException if the given key specification
	 * is inappropriate for this key factory to produce a private key.
	 */
	public final SecretKey generatePrivate(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		// Delegates to generateSecret on the implementation.
		return spi.generateSecret(keySpec);
	}

	/**
	 * Returns the algorithm name of this <code>KeyFactory</code> object.
	 *
	 * <p>This is the same name that was specified in one of the
	 * <code>getInstance</code> calls that created this
	 * <code>KeyFactory</code> object.
	 *
	 * @return the algorithm name of this <code>KeyFactory</code> object.
	 */
	public final String getAlgorithm(){ return this.algorithm; }

	/**
	 * Returns a <code>KeyFactory</code> object that converts
	 * public/private keys of the specified algorithm.
	 *
	 * <p> This method traverses the list of registered security Providers,
	 * starting with the most preferred Provider.
	 * A new KeyFactory object encapsulating the
	 * KeyFactorySpi implementation from the first
	 * Provider that supports the specified algorithm is returned.
	 *
	 * <p> Note that the list of registered providers may be retrieved via
	 * the {@link Providers#getProviders() Providers.getProviders()} method.
	 *
	 * @param algorithm the name of the requested key algorithm.
	 *
	 * @return the new <code>KeyFactory</code> object.
	 */
	public static final KeyFactory2 getInstance(String algorithm)
		throws CryptoException3
	{
		try
		{
			return getInstance(algorithm,null);
		}
		catch( CryptoException2 e )
		{
			// The original cause and message are dropped here.
			throw new CryptoException3();
		}
	}

	/**
	 * Returns a <code>KeyFactory</code> object that converts
	 * public/private keys of the specified algorithm.
	 *
	 * @param algorithm the name of the requested key algorithm.
	 *
	 * @param provider the name of the provider.
	 *
	 * @return the new <code>KeyFactory</code> object.
	 */
	public static final KeyFactory2 getInstance(String algorithm, String provider)
		throws CryptoException2, CryptoException3
	{
		// Providers must register "KeyFactory.<algorithm>" or an alias of it.
		ServiceInstantiator w = new ServiceInstantiator(algorithm, "KeyFactory", provider);
		KeyFactorySpi keyFactorySpi = (KeyFactorySpi)w.newInstance();
		return new KeyFactory2(keyFactorySpi,w.getProvider(),algorithm);
	}

	/**
	 * Returns a specification (key material) of the given key object.
	 * <code>keySpec</code> identifies the specification class in which
	 * the key material should be returned.
	 *
	 * @param key the key.
	 *
	 * @param keySpec the specification class in which
	 * the key material should be returned.
	 *
	 * @return the underlying key specification (key material) in an instance
	 * of the requested specification class.
	 *
	 * @exception InvalidKeySpecException if the requested key specification is
	 * inappropriate for the given key, or the
	 * key cannot be dealt with (e.g., the given key has an unrecognized
	 * algorithm or format).
	 */
	public final KeySpec getKeySpec(Key key, Class keySpec)
	throws InvalidKeySpecException
	{
		// keySpec is the Class of the desired spec, not an instance.
		return spi.engineGetKeySpec(key,keySpec);
	}

	/**
	 * Returns the provider of this <code>KeyFactory</code> object.
	 *
	 * @return the provider of this <code>KeyFactory</code> object
	 */
	public final ProviderInfo getProvider() 
	{	
		return this.provider;
	}

	/**
	 * Translates a key object, whose provider may be unknown or potentially
	 * untrusted, into a corresponding key object of this key factory.
	 *
	 * @param key the key whose provider is unknown or untrusted.
	 *
	 * @return the translated key.
	 *
	 * @exception CryptoParameterException if the given key cannot be processed
	 * (e.g., the given key has an unrecognized algorithm or format).
	 */
	public final Key translateKey(Key key)
	throws CryptoParameterException 
	{
		// The result comes from the implementation, which may return either a new object or the
		// same key.
		return spi.engineTranslateKey(key);	
	}

}
