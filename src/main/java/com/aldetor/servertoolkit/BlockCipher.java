/*
 * Encrypts or decrypts byte arrays with a symmetric cipher: the constructor fixes algorithm and
 * block mode, init sets direction, key and IV, and each doFinal call applies them. Call init
 * before doFinal, since doFinal reads mode, key and iv from the fields. The one-argument doFinal
 * chooses its engine by key length, while the two-argument form always uses UtilCipher with the
 * caller's padding.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.crypto.provider.cipher.AES;
import com.normerio.hsjpki.process.UtilCipher;

public class BlockCipher {
    public static final String paddingPkcs5 = "PKCS5Padding" ;
    public static final String paddingNone  = "NoPadding" ;
    public static final String algorithmSeed    = "SEED" ;
    public static final String algorithmRc4        = "RC4" ;
    public static final String modeCbc      = "CBC" ;
    public static final String modeEcb      = "ECB" ;

    /**
     * Any mode value other than encryptMode, not only decryptMode, makes doFinal decrypt.
     */
    public static final int encryptMode = 1 ;
    public static final int decryptMode = 2 ;

    private int           mode = encryptMode;
    private String        algorithm = algorithmSeed;
    private String        blockMode = modeCbc;
    private AES            aes = new AES();
    private UtilCipher    utilCipher = new UtilCipher();

    private byte[]        key = "".getBytes();
    private byte[]        iv = "".getBytes();

    public BlockCipher(String algorithm, String blockMode)
    {
        this.algorithm = algorithm;
        this.blockMode = blockMode;
    }

    /**
     * Stores the caller's arrays by reference without copying, so later changes to them affect
     * later doFinal calls.
     */
    public void init(int mode, byte[] key, byte[] iv)
    {
        this.mode = mode;
        this.key = key;
        this.iv = iv;
    }

    public byte[] doFinal(byte[] data) throws Exception
    {
        // a 32-byte key is handled by AES regardless of the configured algorithm
        if( key.length == 32 ) {
            aes.init(key, iv);
            if( mode == encryptMode ) {
                return aes.encrypt(data);
            } else {
                return aes.decrypt(data);
            }
        } else {
            // setInfo runs on every call so that a newer init takes effect; a 16-byte key, for
            // example, lands here with PKCS5 padding.
            utilCipher.setInfo(algorithm, blockMode, paddingPkcs5, key, iv);
            if( mode == encryptMode )
            {
                return utilCipher.encryptByte2Byte( data );
            }
            else
            {
                return utilCipher.decryptByte2Byte( data );
            }
        }
    }

    public byte[] doFinal(byte[] data, String padding) throws Exception
    {
        // Unlike the one-argument form, a 32-byte key here still goes to UtilCipher with the
        // configured algorithm.
        utilCipher.setInfo(algorithm, blockMode, padding, key, iv);
        if( mode == encryptMode )
        {
            return utilCipher.encryptByte2Byte( data );
        }
        else
        {
            return utilCipher.decryptByte2Byte( data );
        }
    }
}
