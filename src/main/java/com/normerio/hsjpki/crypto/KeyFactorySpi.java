package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

/**
 * KeyFactory service provider interface.
 */
public abstract class KeyFactorySpi {
    /**
     * Generates a private key from the provided key specification.
     *
     * @param keySpec the key specification.
     * @param scramble additional bytes passed to the implementation.
     */
    protected abstract PrivateKey2 generatePublic(KeySpec keySpec, byte[] scramble) throws InvalidKeySpecException;

    /**
     * Generates a key from the provided key specification.
     *
     * @param keySpec the key specification.
     */
    protected abstract SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException ;

    /**
     * Returns the key specification for the provided key.
     *
     * @param key      the key.
     * @param keySpec  the key specification class.
     */
    protected abstract KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException;

    /**
     * Translates the provided key into a key of this factory.
     *
     * @param key  the key to translate.
     */
    protected abstract Key engineTranslateKey(Key key) throws CryptoParameterException;
}
