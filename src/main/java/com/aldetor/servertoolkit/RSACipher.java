/*
 * Loads an RSA private key file and prepares a PKCS1-padded hsjpki cipher for decryption. cipher
 * stays null until init runs, so doFinal called first throws NullPointerException.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.process.KeyCertLoader;

public class RSACipher {
    private Cipher2 cipher = null ;

    public void init( String keyPath, String keyPass ) throws Exception
    {
        PrivateKey2 privateKey = KeyCertLoader.loadRsaPrivateKeyFile(keyPath, keyPass) ;

        cipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
        // mode 2: decrypt
        cipher.init( 2, privateKey );
    }

    public byte[] doFinal( byte[] data ) throws Exception
    {
        return cipher.doFinal( data );
    }
}
