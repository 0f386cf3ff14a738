package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.BlockSizeException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;

import java.security.SecureRandom;

/**
 * Raw block cipher under {@link BlockCipher}: one algorithm (or a mode wrapper such as CBC
 * around one) that transforms whole blocks. Modes: 1=ECB, 2=CBC, 3=OFB, 4=CFB, 5=PCBC.
 */
public abstract class RawCipher {

    /** The mode this cipher runs in (see above), 0 when the requested mode is not handled here. */
    protected int mode;

    /**
     * Sets the mode. Returns false when this cipher cannot run the mode itself, so that the
     * caller wraps it in a mode class. Here only ECB; the other modes wrap this cipher.
     */
    public boolean setMode(int mode, int feedbackSize) {
	// Any mode other than 1 stores 0. The false result tells the caller to wrap this cipher in a
	// mode class.
	this.mode = (mode == 1) ? 1 : 0;
	return mode == 1;
    }

    public abstract void init(int opmode, Key key, AlgorithmParameterSpec params,
	    SecureRandom random)
	throws CryptoParameterException, InvalidAlgorithmParameterException;

    public abstract int getBlockSize();

    /** The IV in use; null here (ECB). */
    public byte[] getIV() {
	return null;
    }

    public abstract String getDescription();

    public abstract void encryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset) throws BlockSizeException;

    public abstract void decryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset) throws BlockSizeException;

    /**
     * Returns the IV of the given size: the one in an IvParameterSpec if given, otherwise, when
     * encrypting (opmode 1), random bytes. Decryption needs an IvParameterSpec.
     */
    protected byte[] generateIv(int opmode, AlgorithmParameterSpec params,
	    SecureRandom random, int size) throws InvalidAlgorithmParameterException {
	// Example: size 8 with a 16-byte IvParameterSpec uses its first 8 bytes; a 7-byte one is
	// refused.
	byte[] iv = new byte[size];
	if(params instanceof IvParameterSpec) {
	    byte[] given = ((IvParameterSpec) params).getIv();
	    if(given.length < size)
		throw new InvalidAlgorithmParameterException("IV must be " + size + " bytes long.");
	    System.arraycopy(given, 0, iv, 0, size);
	} else if(opmode == 1) {
	    (random != null ? random : new SecureRandom()).nextBytes(iv);
	} else {
	    // Only encryption may make up an IV, from random or from a new SecureRandom when random is
	    // null. Decryption must be given the IV that was used to encrypt.
	    throw new InvalidAlgorithmParameterException("Decryption needs an IvParameterSpec.");
	}
	return iv;
    }
}
