/*
 * Generates DESede keys by joining 8-byte keys from DESKeyGenerator, so each part has odd parity
 * and passes that class's weak-key check. Keys are 24 bytes long unless a size of 112 bits selects
 * 16.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;

import java.security.SecureRandom;


public class TripleDESKeyGenerator
    extends KeyGeneratorSpi
{

    private int keySize = 24;
    private SecureRandom random;



    @Override
    protected void engineInit(SecureRandom secRandom)
    {
        this.random = secRandom;
    }



    @Override
    protected void engineInit(AlgorithmParameterSpec algParamSpec,
        SecureRandom secRandom)
        throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException(
            "\ub9e4\uac1c\ubcc0\uc218\ub294 \ud544\uc694\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
    }



    @Override
    protected void engineInit(int keyBits, SecureRandom secRandom)
    {
        this.random = secRandom;

        // Only 112 changes the size; any other value keeps the current one, so 168 after an
        // earlier 112 still yields 16 bytes.
        if (keyBits == 112)
            this.keySize = 16;
    }



    @Override
    protected SecretKey2 engineGenerateKey()
    {
        if (this.random == null)
            this.random = new SecureRandom();

        byte[] bytes = new byte[this.keySize];
        DESKeyGenerator des = new DESKeyGenerator();
        // The helper shares this generator's random source, which is set to a new SecureRandom
        // above if none was given.
        des.engineInit(this.random);
        byte[] canteen;

        int i = 0;
        // keySize is 16 or 24, so the loop copies exactly two or three 8-byte keys.
        while (i < this.keySize)
        {
            canteen = des.engineGenerateKey().getEncoded();
            System.arraycopy(canteen, 0, bytes, i, 8);
            i += 8;
        }

        return new RawSecretKey(bytes, "DESede");
    }

}
