/*
 * Generates random 8-byte DES keys: each draw from the SecureRandom is set to odd parity byte by
 * byte and drawn again while isWeakKey matches it. TripleDESKeyGenerator reuses this class to
 * build each 8-byte part.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;

import java.security.SecureRandom;

public class DESKeyGenerator
    extends KeyGeneratorSpi
{

    private SecureRandom random = new SecureRandom();

    /**
     * Masks for bits 1 through 7 of a byte; bit 0 is the parity bit and is left out of the count.
     */
    private static byte[] parityMasks = new byte[]
    {2, 4, 8, 16, 32, 64, -128};



    public DESKeyGenerator()
    {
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
    protected void engineInit(int keySize, SecureRandom secRandom)
    {
        this.random = secRandom;
    }



    @Override
    protected void engineInit(SecureRandom secRandom)
    {
        this.random = secRandom;
    }



    @Override
    protected SecretKey2 engineGenerateKey()
    {
        // A null source handed to engineInit is replaced here with a new SecureRandom.
        if (this.random == null)
            this.random = new SecureRandom();

        byte[] bytes = new byte[8];
        do
        {
            this.random.nextBytes(bytes);

            // Parity is set before the weak-key test, which masks out the parity bits anyway.
            setOddParity(bytes, 0);
        }
        while (isWeakKey(bytes));

        return new RawSecretKey(bytes, "DES");
    }



    public static  void setOddParity(byte[] bytes, int offset)
    {
        // Works on bytes[offset] through bytes[offset + 7]. For each byte it counts the set bits
        // among the top seven: 0x02 has one, so bit 0 is cleared (&= -2, i.e. 0xFE) to keep the
        // total odd; 0x06 has two, so bit 0 is set, giving 0x07.
        for (int i = 0; i < 8; ++i)
        {
            int numOnebits = 0;
            for (int j = 0; j < parityMasks.length; ++j)
            {
                if ((bytes[(i + offset)] & parityMasks[j])
                    != parityMasks[j])
                    continue;
                ++numOnebits;
            }

            if ((numOnebits & 0x1) > 0)
                bytes[(i + offset)] &= -2;
            else
                bytes[(i + offset)] |= 1;
        }
    }



    // Only the four standard DES weak keys are reported weak.
    private boolean isWeakKey(byte[] bytes)
    {
        int i = 0;
        // Byte pairs with their parity bits cleared form four 16-bit words; for example 1F 1F 1F
        // 1F 0E 0E 0E 0E gives first = second = 0x1E1E and third = fourth = 0x0E0E, which matches.
        int first  = (bytes[i] & 0xFE) << 8 | bytes[(i + 1)] & 0xFE;
        int second = (bytes[(i + 2)] & 0xFE) << 8 | bytes[(i + 3)] & 0xFE;
        int third  = (bytes[(i + 4)] & 0xFE) << 8 | bytes[(i + 5)] & 0xFE;
        int fourth = (bytes[(i + 6)] & 0xFE) << 8 | bytes[(i + 7)] & 0xFE;

        return first == second && third == fourth &&
            ((first == 0x0000 && third == 0x0000) ||
             (first == 0xFEFE && third == 0xFEFE) ||
             (first == 0x1E1E && third == 0x0E0E) ||
             (first == 0xE0E0 && third == 0xF0F0));
    }
}
