/*
 * Loads a password-protected RSA private key from a file and decrypts PKCS#1-padded data with it.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.PrivateKey2;

public class RsaDecryptor {
    private Cipher2 cipher = null;

    public void init(String keyPath, String password) throws Exception {

        PrivateKey2 key = KeyCertLoader.loadRsaPrivateKeyFile(keyPath, password);
        cipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
        cipher.init(2, key);
    }

    /**
     * init must be called first; until then cipher is null.
     */
    public byte[] decrypt(byte[] data) throws Exception{
    	return cipher.doFinal(data);
    }
}
