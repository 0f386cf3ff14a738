/*
 * Runs SEED on 16-byte blocks through Bouncy Castle's SEEDEngine. A 16-byte RAW key is accepted in
 * init, and one engine per direction is keyed from it. encryptBlocks and decryptBlocks step
 * through the input 16 bytes at a time.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.SecureRandom;

/**
 * SEED (RFC 4269) in ECB mode, 16-byte blocks and a 16-byte key. The block work is done by
 * the SEEDEngine of bcprov.
 */
class RawSEED extends RawCipher {

    /**
     * One engine encrypts and the other decrypts; keying both once in init lets the two directions
     * alternate without rekeying.
     */
    private SEEDEngine engine = new SEEDEngine();
    private SEEDEngine decEngine = new SEEDEngine();

    @Override
    public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	throws CryptoParameterException {
	byte[] raw = key.getEncoded();
	// Only a 16-byte key in "RAW" format is accepted; opmode, params and random play no part.
	if(!"RAW".equals(key.getFormat()) || raw.length != 16)
	    throw new CryptoParameterException("The key format must be \"RAW\" and the key 16 bytes long.");
	engine.init(true, new KeyParameter(raw));
	decEngine.init(false, new KeyParameter(raw));
    }

    @Override
    public int getBlockSize() {
	return 16;
    }

    @Override
    public String getDescription() {
	return "SEED";
    }

    @Override
    public void encryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset) {
	// inputLen must be a multiple of 16; processBlock handles exactly one block per call.
	for(int i = 0; i < inputLen; i += 16)
	    engine.processBlock(input, inputOffset + i, output, outputOffset + i);
    }

    @Override
    public void decryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset) {
	// the decrypting engine was keyed by init
	for(int i = 0; i < inputLen; i += 16)
	    decEngine.processBlock(input, inputOffset + i, output, outputOffset + i);
    }
}
