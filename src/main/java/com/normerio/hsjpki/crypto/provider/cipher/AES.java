package com.normerio.hsjpki.crypto.provider.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV given to {@link #init(byte[], byte[])} (a 32-byte
 * key gives AES-256). A plain helper, not a provider engine; the JDK does the work.
 */
public class AES {

    private byte[] key;
    private byte[] iv;

    /**
     * The arrays are kept, not copied. init must run before encrypt or decrypt, and every later
     * call uses this same key and IV.
     */
    public void init(byte[] key, byte[] iv) {
	this.key = key;
	this.iv = iv;
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
	return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
	return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int opmode, byte[] data) throws GeneralSecurityException {
	// A new Cipher is made per call, so no state carries over from one call to the next.
	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	cipher.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
	return cipher.doFinal(data);
    }
}
