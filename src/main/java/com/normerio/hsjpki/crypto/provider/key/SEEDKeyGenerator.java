/*
 * Produces 16-byte random keys named "SEED" from a SecureRandom that the constructor creates and
 * engineInit may replace. Parameter specs are refused, and a size-based init accepts only 128
 * bits.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;

import java.security.SecureRandom;


    
public class SEEDKeyGenerator extends KeyGeneratorSpi
{
    private SecureRandom random;



    public SEEDKeyGenerator()
    {
        this.random = new SecureRandom();
    }



    @Override
    protected void engineInit(SecureRandom secrand)
    { // 키를 생성하기 위한 난수 제공.
        random = secrand;
    }



    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom secrand)
        throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("\ub9e4\uac1c\ubcc0\uc218\ub294 \ud544\uc694\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
    }



    @Override
    protected void engineInit(int keysize, SecureRandom secrand)
    {
        // The size is checked before the random source is replaced, so a rejected size leaves the
        // previous source in place.
        if (keysize != 128)
            throw new RuntimeException("\uc774 \uc54c\uace0\ub9ac\uc998\uc740 " + keysize
                + " \ube44\ud2b8 \ud0a4 \ud06c\uae30\ub97c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");

        engineInit(secrand);
    }



    @Override
    protected SecretKey2 engineGenerateKey()
    {
        // 16 bytes is the 128 bits enforced above; no parity or weak-key filtering is applied.
        byte[] bytes = new byte [16];
        random.nextBytes(bytes);
        return new RawSecretKey(bytes, "SEED");
    }
}
