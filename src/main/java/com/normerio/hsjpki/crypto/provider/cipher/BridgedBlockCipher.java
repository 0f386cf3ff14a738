/*
 * Wraps a RawCipher in BlockCipher and pairs each operation under two names: setPadding, setMode,
 * getParameters and the three init overloads, alongside engineSetPadding, engineSetMode,
 * engineGetParameters and engineInit. Within each pair, one name delegates to the other, and the
 * other calls the BlockCipher version through super. An override of either name is therefore
 * reached whichever name is called. An override must call super rather than its partner, or the
 * two calls recurse without end.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.CipherModeException;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * BlockCipher for SEED, DES and TripleDES. Their PBE subclasses override either
 * engineSetPadding/engineSetMode/engineGetParameters/engineInit or
 * setPadding/setMode/getParameters/init; each name here calls the other, so an override in
 * either style is used when Cipher2 drives the cipher, and super calls in either style reach
 * BlockCipher.
 */
public abstract class BridgedBlockCipher extends BlockCipher {

    protected BridgedBlockCipher(RawCipher cipher) {
	super(cipher);
    }

    @Override
    public void setPadding(String padName) throws PaddingException {
	// Delegates to engineSetPadding, which is the end of the pair that reaches BlockCipher.
	engineSetPadding(padName);
    }

    public void engineSetPadding(String padName) throws PaddingException {
	super.setPadding(padName);
    }

    @Override
    public void setMode(String modeName) throws CipherModeException {
	try {
	    // engineSetMode may throw any CryptoException3, but setMode may only throw
	    // CipherModeException, so the result is narrowed here.
	    engineSetMode(modeName);
	} catch(CipherModeException e) {
	    throw e;
	} catch(CryptoException3 e) {
	    // Only the message is kept; the original exception is not attached as a cause.
	    throw new CipherModeException(e.getMessage());
	}
    }

    public void engineSetMode(String modeName) throws CryptoException3 {
	super.setMode(modeName);
    }

    @Override
    public AlgorithmParameters engineGetParameters() {
	// Here the engine name is the one that delegates, the reverse of the padding and mode pairs.
	return getParameters();
    }

    public AlgorithmParameters getParameters() {
	return super.engineGetParameters();
    }

    @Override
    public void engineInit(int opmode, Key key, SecureRandom random)
	    throws CryptoParameterException {
	// Each of the three engineInit overloads delegates to the init with the same parameter types.
	init(opmode, key, random);
    }

    public void init(int opmode, Key key, SecureRandom random)
	    throws CryptoParameterException {
	super.engineInit(opmode, key, random);
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
	    SecureRandom random) throws CryptoParameterException,
	    InvalidAlgorithmParameterException {
	init(opmode, key, params, random);
    }

    public void init(int opmode, Key key, AlgorithmParameterSpec params,
	    SecureRandom random) throws CryptoParameterException,
	    InvalidAlgorithmParameterException {
	super.engineInit(opmode, key, params, random);
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params,
	    SecureRandom random) throws CryptoParameterException,
	    InvalidAlgorithmParameterException {
	init(opmode, key, params, random);
    }

    public void init(int opmode, Key key, AlgorithmParameters params,
	    SecureRandom random) throws CryptoParameterException,
	    InvalidAlgorithmParameterException {
	super.engineInit(opmode, key, params, random);
    }
}
