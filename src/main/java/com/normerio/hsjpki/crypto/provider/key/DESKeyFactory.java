/*
 * Converts between DES-related key specs and RawSecretKey objects. generatePublic builds a key
 * from a SecretKeySpec, keeping its algorithm name, or from a DESKeySpec, naming it "DES".
 * getKeySpec goes the other way: it tests the requested spec class against DESKeySpec,
 * DESedeKeySpec and SecretKeySpec in that order and returns the first match, built from the key's
 * encoded bytes.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyFactorySpi2;
import com.normerio.hsjpki.crypto.spec.DESKeySpec;
import com.normerio.hsjpki.crypto.spec.DESedeKeySpec;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.SecretKeySpec;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.CryptoParameterException;


public final class DESKeyFactory extends KeyFactorySpi2
{

    /**
     * getKeySpec loads these spec Class objects when it first needs them and keeps them for later
     * calls on this instance.
     */
    private Class desKeySpecClass;
    private Class desedeKeySpecClass;
    private Class secretKeySpecClass;



    @Override
    protected SecretKey2 generatePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof SecretKeySpec)
        {
            return new RawSecretKey((SecretKeySpec)keySpec);
        }
        else
        if (keySpec instanceof DESKeySpec)
        {
            DESKeySpec spec = (DESKeySpec)keySpec;

            return new RawSecretKey(spec.getKey(), "DES");
        }
        else
            throw new InvalidKeySpecException("DESKeySpec \ub610\ub294 SecretKeySpec\ub9cc \ud5c8\uc6a9\ub429\ub2c8\ub2e4.");
    }



    @Override
    protected KeySpec getKeySpec(SecretKey2 key, Class keySpecClass)
        throws InvalidKeySpecException
    {
        try
        {
            if (desKeySpecClass == null)
                desKeySpecClass = loadClass("com.normerio.hsjpki.crypto.spec.DESKeySpec");

            // isAssignableFrom accepts the named spec class or any subclass of it; the DES check
            // runs first, so it wins whenever it matches.
            if (desKeySpecClass.isAssignableFrom(keySpecClass))
            {
                return new DESKeySpec(key.getEncoded());
            }
            else
            {
                if (desedeKeySpecClass == null)
                    desedeKeySpecClass = loadClass("com.normerio.hsjpki.crypto.spec.DESedeKeySpec");

                if (desedeKeySpecClass.isAssignableFrom(keySpecClass))
                {
                    return new DESedeKeySpec(key.getEncoded());
                }
                else
                {
                    if (secretKeySpecClass == null)
                        secretKeySpecClass = loadClass("com.normerio.hsjpki.crypto.spec.SecretKeySpec");

                    if (secretKeySpecClass.isAssignableFrom(keySpecClass))
                    {
                        return new SecretKeySpec(key.getEncoded(),
                                key.getAlgorithm());
                    }
                    else
                    {
                        throw new InvalidKeySpecException("\ud0a4\ub97c \ud0a4 \uba85\uc138\ub85c \ubcc0\ud658\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                    }
                }
            }
        }
        catch (CryptoParameterException e)
        {
            // A CryptoParameterException raised while building any of the specs is rethrown as
            // InvalidKeySpecException.
            throw new InvalidKeySpecException("\ud0a4 \uba85\uc138\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
        }
    }



    @Override
    protected SecretKey2 translateKey(SecretKey2 key)
        throws CryptoParameterException
    {
        // Copies the key's encoded bytes and algorithm name into a new RawSecretKey, whatever the
        // input key's concrete type.
        return new RawSecretKey(key.getEncoded(),
            key.getAlgorithm());
    }



    private static Class loadClass(String expr)
    {
        try
        {
            return Class.forName(expr);
        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes NoClassDefFoundError, an Error that
            // getKeySpec neither declares nor catches.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



}
