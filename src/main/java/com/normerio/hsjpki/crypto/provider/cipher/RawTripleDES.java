/*
 * Implements two- or three-key Triple DES on single 8-byte blocks by chaining three RawDES
 * instances in encrypt-decrypt-encrypt order, with optional CBC. init splits the RAW key into
 * 8-byte subkeys and sets up each RawDES for its stage, reversing the key order for decryption. It
 * must run after setMode, because the mode decides whether an IV is prepared. encryptBlocks and
 * decryptBlocks share the scratch array block, and in CBC they carry the chaining value from call
 * to call in ivLeft and ivRight, so blocks must be fed in stream order.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;


class RawTripleDES extends RawCipher
{
    /**
     * Scratch buffer holding one block as two 32-bit halves; init reuses it for the IV and every
     * block call reuses it, so one instance serves one stream at a time.
     */
    private int[] block = new int[2];
    private byte[] iv;
    /**
     * Running CBC chaining value: it starts as the IV halves and is replaced by each ciphertext
     * block, while the iv array itself is never updated.
     */
    private int ivLeft, ivRight;
    
    private RawDES desFirst;
    private RawDES desSecond;
    private RawDES desThird;



    public RawTripleDES()
    {
        this.desFirst  = new RawDES();
        this.desSecond = new RawDES();
        this.desThird  = new RawDES();
    }



    // 1: ECB, 2: CBC, 그 외에는 0으로 두고 false를 반환한다.
    @Override
    public boolean setMode(int mode, int cipherParamSpec)
    {
        switch (mode)
        {
            case 1  :
            case 2  : this.mode  = mode; return true;
            default : this.mode  = 0; return false;
        }
    }



    @Override
    public void init(int opmode, Key key, AlgorithmParameterSpec params,
        SecureRandom sr)
        throws CryptoParameterException, InvalidAlgorithmParameterException
    {
        byte[] rawKey = key.getEncoded();

        if (!key.getFormat().equals("RAW") ||
            (rawKey.length != 16 && rawKey.length != 24))
            throw new CryptoParameterException("\ud0a4 \ud3ec\ub9f7\uc740 \"RAW\"\uc774\uba70, 16 \ub610\ub294 24 \ubc14\uc774\ud2b8 \uae38\uc774\uac00 \ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.");

        // Subkeys are bytes 0-7, 8-15 and, for a 24-byte key, 16-23; with 16 bytes the third stage
        // reuses the first subkey, giving K1, K2, K1.
        RawSecretKey key1 = new RawSecretKey(rawKey, 0, 8, "RAW");
        RawSecretKey key2 = new RawSecretKey(rawKey, 8, 8, "RAW");
        RawSecretKey key3 = (rawKey.length == 24)
            ? new RawSecretKey(rawKey, 16, 8, "RAW") : key1;

        // Opmode 1 sets up encrypt with K1, decrypt with K2, encrypt with K3; any other opmode
        // uses K3, K2, K1 so that decryption undoes the stages last to first.
        if (opmode == 1)
        {
            desFirst.init (1, key1, params, sr);
            desSecond.init(2, key2, params, sr);
            desThird.init (1, key3, params, sr);
        }
        else
        {
            desFirst.init (2, key3, params, sr);
            desSecond.init(1, key2, params, sr);
            desThird.init (2, key1, params, sr);
        }

        if (mode == 2)  // CBC
        {
            this.iv = generateIv(opmode, params, sr, 8);

            // The IV is split into two halves through block, which is free at this point because
            // no block call runs during init.
            ByteArrays.bytesToInts(iv, 0, this.block, 0, 2);
            this.ivLeft  = this.block[0];
            this.ivRight = this.block[1];
        }
        else
            this.iv = null;
    }



    @Override
    public int getBlockSize()
    {
        return 8;
    }
    
    
    
    /**
     * Returns the IV as prepared by init; it does not advance as blocks are processed, and it is
     * null outside CBC.
     */
    @Override
    public byte[] getIV()
    {
        return this.iv;
    }
    
    
    
    @Override
    public void encryptBlocks(byte[] src, int srcPos, int length,
        byte[] dest, int destPos)
    {
        // Each call transforms the 8 bytes at srcPos into the 8 bytes at destPos.
        ByteArrays.bytesToInts(src, srcPos, this.block, 0, 2);

        if (mode == 2)  // CBC
        {
            // In CBC the plaintext is XORed with the previous ciphertext (the IV for the first
            // block) before encryption.
            block[0] ^= ivLeft;
            block[1] ^= ivRight;

            // The initial and final permutations wrap all three stages only once, so between
            // stages the two halves are exchanged here instead.
            RawDES.initialPermutation(block);

            desFirst.encryptBlock(block);

                int temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desSecond.decryptBlock(block);

                temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desThird.encryptBlock(block);

            RawDES.finalPermutation(block);

            // The finished ciphertext becomes the chaining value for the next call.
            ivLeft = block[0];
            ivRight = block[1];
        }
        else
        {
            // Any mode other than 2, including the 0 left by a rejected setMode, takes this
            // independent-block path.
            RawDES.initialPermutation(block);

            desFirst.encryptBlock(block);

                int temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desSecond.decryptBlock(block);

                temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desThird.encryptBlock(block);

            RawDES.finalPermutation(block);
        }

        ByteArrays.intsToBytes(this.block, 0, dest, destPos, 2);
    }

    
    
    @Override
    public void decryptBlocks(byte[] src, int srcPos, int length,
        byte[] dest, int destPos)
    {
        ByteArrays.bytesToInts(src, srcPos, block, 0, 2);

        if (mode == 2)  // CBC
        {
            // The incoming ciphertext is saved before the in-place transform overwrites block,
            // because it is the chaining value for the next block.
            int tempLeft  = block[0];
            int tempRight = block[1];

            RawDES.initialPermutation(block);

            desFirst.decryptBlock(block);

                int temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desSecond.encryptBlock(block);

                temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desThird.decryptBlock(block);

            RawDES.finalPermutation(block);

            // XOR with the previous ciphertext after decryption recovers the plaintext; only after
            // that is the chaining value advanced.
            block[0] ^= ivLeft;
            block[1] ^= ivRight;

            ivLeft  = tempLeft;
            ivRight = tempRight;
        }
        else
        {
            RawDES.initialPermutation(block);

            desFirst.decryptBlock(block);

                int temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desSecond.encryptBlock(block);

                temp = block[0];
                block[0] = block[1];
                block[1] = temp;

            desThird.decryptBlock(block);

            RawDES.finalPermutation(block);
        }

        ByteArrays.intsToBytes(this.block, 0, dest, destPos, 2);
    }
    
    
    
    @Override public String getDescription()
    {
        return (mode == 2 ? "DESede(TripleDES) CBC \ubaa8\ub4dc" : "DESede(TripleDES)");
    }
}
