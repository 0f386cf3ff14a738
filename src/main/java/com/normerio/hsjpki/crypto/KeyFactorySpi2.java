/*
 * Provider hooks that build a key from a KeySpec, extract a spec of a requested class from a key,
 * and translate a foreign key; every key here is typed as SecretKey2.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

public abstract class KeyFactorySpi2 
{
    protected abstract SecretKey2 generatePublic(KeySpec keySpec)
    throws InvalidKeySpecException;

    protected abstract KeySpec 
    getKeySpec(SecretKey2 key, Class keySpec)
    throws InvalidKeySpecException;

    protected abstract SecretKey2 translateKey(SecretKey2 key)
    throws CryptoParameterException;
}
