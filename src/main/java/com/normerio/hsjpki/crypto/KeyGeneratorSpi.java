package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * Engines are always driven through KeyGenerator; its init(params) and init(keysize) overloads
 * pass a null random source.
 */
public abstract class KeyGeneratorSpi {

	/**
	 * Initializes this key generator with the given source of randomness. 
	 * 
	 * @param random the source of randomness.
	 */
	protected abstract void engineInit(SecureRandom random);
	
	/**
	 * Initializes this key generator with the given AlgorithmParameterSpec.
	 * 
	 * @param params the parameters.
	 * @param random the source of randomness.
	 * @throws InvalidAlgorithmParameterException if the parameters are inappropriate.
	 */
	protected abstract void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException;
	
	/**
	 * Initialize this key generator with the specified parameter size and the source of randomness.
	 * 
	 * @param keysize the key size.
	 * @param random the source of randomness.
	 */
	protected abstract void engineInit(int keysize, SecureRandom random);

	/**
	 * Generates a key component.
	 * 
	 * @return the generated key.
	 */
	protected abstract SecretKey2 engineGenerateKey();

}
