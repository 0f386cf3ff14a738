/*
 * Generates RSA key pairs from probable primes drawn with a SecureRandom. The initialize overloads
 * lead to initParams, which records the key size, public exponent and random source; if it has not
 * run, generateKeyPair uses 2048 bits. The key size is mapped to a prime size, and prime pairs
 * that are too close or share a factor with the exponent are redrawn. The public and CRT private
 * values are then derived from the accepted pair.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSAKeyPairGenerator extends KeyPairGenerator
{
	private BigInteger publicExponent;
    private SecureRandom random;
    private int keySize;
    /**
     * Set by initParams; while it is false, generateKeyPair first calls
     * initialize(DEFAULT_KEY_SIZE).
     */
    private boolean initialized = false;
    private final static BigInteger DEFAULT_EXPONENT = BigInteger.valueOf(0x10001);
    private final static BigInteger ONE   = BigInteger.valueOf(1);
    private final static BigInteger TWO   = BigInteger.valueOf(2);
   /**
    * The key size used when the generator was not initialized.
    */
   private static final int DEFAULT_KEY_SIZE = 2048;

	public RSAKeyPairGenerator()
	{
		super("RSA");
	}

	@Override
	public void initialize(int keysize)
	{
		initialize(keysize, null);
	}

	@Override
	public void initialize(int keysize, SecureRandom random)
	{
		initParams(keysize, null, random);
	}

	// 실제 초기화 시작!
	public void initParams(int keysize, BigInteger pubExp, SecureRandom random)
	{
		initialized = true;
		try
		{
				// A null source is replaced by a new SecureRandom, so random is not null after
				// this call.
				if (random == null)
					random = new SecureRandom();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex.toString());
		}
		this.random = random;
		publicExponent = (pubExp != null) ? pubExp : DEFAULT_EXPONENT;
		// The size is stored unchecked; generateKeyPair raises values below 512 and overwrites
		// this field.
		keySize=keysize;
	}


	@Override
	public void initialize(AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidAlgorithmParameterException
	{
		// This overload throws before any field is set, so the generator stays uninitialized.
		throw new InvalidAlgorithmParameterException("매개변수는 필요하지 않습니다.");

	}

	@Override
	public KeyPair generateKeyPair()  //keygen core place~~~~~
	{
		RSAPublicKey publicKey = null;
        RSAPrivateKey privateKey = null;
        boolean success = false;

        if (initialized == false) {
            initialize(DEFAULT_KEY_SIZE); // use default key size
        }
        // minimum key size is 512 bits
        if (keySize < 512) keySize = 512;
        int index;

        // Integer division truncates toward zero: 2048 gives (2048-769)/256 = 4, so pqSize is 1024
        // and minLength 924; 1024 gives 0, so pqSize is 512; 512 gives (512-1024)/256 = -2, so
        // pqSize is 256 and minLength 156.
        if (keySize >= 1024) index = (keySize - 768 - 1)/256;
        else index = (keySize - 1024)/256;

        int pqSize = 512 + 128 * index;
        int minLength = 412 + 128 * index;
        do {
            // Each prime has exactly pqSize bits and is composite with probability at most 2^-40,
            // so n has 2*pqSize-1 or 2*pqSize bits.
            BigInteger p = new BigInteger(pqSize, 40, random);
            BigInteger q = new BigInteger(pqSize, 40, random);
            BigInteger diff = p.subtract(q);
            // When the primes differ in fewer than minLength bits, continue jumps to the while
            // test; success is still false there, so a new pair is drawn.
            if (diff.abs().bitLength() < minLength) continue;
            // With p above q, q.modInverse(p) gives the CRT coefficient for the larger prime p, in
            // the order passed to RSAPrivateKey.
            if (p.compareTo(q) < 0) { // switch p and q
                BigInteger temp = p; p = q; q = temp;
            }
            BigInteger pm1 = p.subtract(ONE);
            BigInteger qm1 = q.subtract(ONE);
            BigInteger phi = pm1.multiply(qm1);
            BigInteger n = null;
            BigInteger d = null;
            BigInteger dp = null;

            BigInteger dq = null;
            BigInteger qe = null;
            if (publicExponent == null) {
                BigInteger pub = ONE;
                do {
                    pub = pub.add(TWO);
                } while (pub.gcd(phi).compareTo(ONE) != 0);
                publicExponent = pub;
            }
            else
                if (publicExponent.gcd(phi).compareTo(ONE) != 0) continue;
            n = p.multiply(q);
            // d inverts e modulo (p-1)(q-1); dp and dq reduce d for each prime for CRT use.
            d = publicExponent.modInverse(phi);
            dp = d.mod(pm1);
            dq = d.mod(qm1);
            qe = q.modInverse(p);
            publicKey = new RSAPublicKey(n, publicExponent);
            privateKey = new RSAPrivateKey(n, publicExponent, d, p, q, dp, dq, qe);
            success = true;
            }
            while (!success) ;

        return new KeyPair(publicKey, privateKey);
	}


}
