/*
 * Converts between RSA key specifications and RSA key objects for the provider's key factory.
 * Private-key specs (CRT values, modulus and private exponent, or PKCS#8 bytes) become
 * RSAPrivateKey objects, and public-key specs (modulus and exponent, or X.509 bytes) become
 * RSAPublicKey objects. A CryptoParameterException thrown inside those conversions is rethrown as
 * InvalidKeySpecException. The reverse path extracts a requested spec class from an existing key,
 * and engineTranslateKey rebuilds a fresh key object from another key's numeric parts. The class
 * holds no state, so its methods can be called in any order.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.KeyFactorySpi;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.interfaces.RSAPrivateCrtKeyParams;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.PKCS8EncodedKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateCrtKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec;

import java.math.BigInteger;

public final class RSAKeyFactory extends KeyFactorySpi
{
	@Override
	protected PrivateKey2 generatePublic(KeySpec keySpec, byte[] der) throws InvalidKeySpecException
	{
		// Each branch leaves parsing and validation to an RSAPrivateKey constructor, and a spec of
		// any other type reaches the -001 exception.
		try
		{
            // The CRT spec is tested before the plain private spec, so a spec object that passes
            // both tests keeps its CRT values.
            if (keySpec instanceof RSAPrivateCrtKeySpec)
            {
                return new RSAPrivateKey((RSAPrivateCrtKeySpec)keySpec);
            }
            else if (keySpec instanceof RSAPrivateKeySpec)
            {
                return new RSAPrivateKey((RSAPrivateKeySpec)keySpec);
            }
            else if (keySpec instanceof PKCS8EncodedKeySpec)
            {
                // The spec's encoded bytes and the separate der argument are both handed to the
                // constructor as they are.
                return new RSAPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded(), der);
            }

            throw new InvalidKeySpecException("RSA 키 명세만 허용됩니다.(RSAKeyFactory-001)");
        }
        catch (CryptoParameterException ex)
        {
            // The original exception is not chained, so callers see only this message and code.
            throw new InvalidKeySpecException("부적당한 키 명세입니다.(RSAKeyFactory-002)");
        }
	}

	@Override
	protected SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException
	{
		try
		{
            // Only the two public spec types are accepted; any other spec, including a private
            // one, is rejected with code -003.
            if (keySpec instanceof RSAPublicKeySpec)
            {
                return new RSAPublicKey((RSAPublicKeySpec)keySpec);
            }
            else if (keySpec instanceof X509EncodedKeySpec)
            {
                // The byte-array constructor decodes the X.509 bytes, and any format error it
                // reports as CryptoParameterException becomes code -004.
                return new RSAPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
            }
            else
            {
                throw new InvalidKeySpecException("RSA 키 명세만 허용됩니다.(RSAKeyFactory-003)");
            }
        }
        catch (CryptoParameterException ex)
        {
            throw new InvalidKeySpecException("부적당한 키 명세입니다.(RSAKeyFactory-004)");
        }
	}

	@Override
	protected KeySpec engineGetKeySpec(Key inputKey, Class keySpec) throws InvalidKeySpecException
	{
		// isAssignableFrom lets a subclass of a listed spec type match too, but the result is
		// always an instance of the listed type itself.
		if (inputKey instanceof RSAPublicKey)
        {
            if (RSAPublicKeySpec.class.isAssignableFrom(keySpec))
            {
                RSAPublicKey   pubKey  = (RSAPublicKey)inputKey;

                return new RSAPublicKeySpec(pubKey.getModulus(), pubKey.getPublicExponent());
            }
            else if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new X509EncodedKeySpec(inputKey.getEncoded());
            }
            else
            {
                throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.(RSAKeyFactory-005)");
            }
        }
        else if (inputKey instanceof RSAPrivateKey)
        {
            RSAPrivateKey priKey = (RSAPrivateKey)inputKey;

            // CRT is tested first: asking for RSAPrivateCrtKeySpec yields all eight values, while
            // RSAPrivateKeySpec yields only the modulus and private exponent.
            if (RSAPrivateCrtKeySpec.class.isAssignableFrom(keySpec))
            {
                return new RSAPrivateCrtKeySpec(priKey.getModulus(), priKey.getPublicExponent(), priKey.getPrivateExponent(), priKey.getPrimeP(), priKey.getPrimeQ(), priKey.getPrimeExponentP(), priKey.getPrimeExponentQ(), priKey.getCrtCoefficient());
            }
            else if (RSAPrivateKeySpec.class.isAssignableFrom(keySpec))
            {
                return new RSAPrivateKeySpec(priKey.getModulus(), priKey.getPrivateExponent());
            }
            else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(priKey.getEncoded());
            }
            else
            {
                throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.(RSAKeyFactory-006)");
            }
        }

        // Keys that are neither RSAPublicKey nor RSAPrivateKey end here, and so does null, because
        // instanceof is false for null.
        throw new InvalidKeySpecException("RSA 키만 변환할 수 있습니다.(RSAKeyFactory-007)");
	}

	@Override
	protected Key engineTranslateKey(Key inputKey) throws CryptoParameterException
	{
		// Components are read from the input key and passed to new constructors, so the result is
		// a separate key object and not the input itself.
		BigInteger modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP;
		BigInteger primeExponentQ, crtCoefficient;

		if (inputKey instanceof RSAPublicKey)
        {
            modulus = ((RSAPublicKey)inputKey).getModulus();
            publicExponent = ((RSAPublicKey)inputKey).getPublicExponent();

            return new RSAPublicKey(modulus, publicExponent);
        }
        else if (inputKey instanceof RSAPrivateKey)
        {
            modulus = ((RSAPrivateKey)inputKey).getModulus();
            privateExponent = ((RSAPrivateKey)inputKey).getPrivateExponent();

            // A private key that carries CRT parameters keeps them, including the public exponent;
            // any other private key keeps only its modulus and private exponent.
            if (inputKey instanceof RSAPrivateCrtKeyParams)
            {
            	publicExponent = ((RSAPrivateCrtKeyParams)inputKey).getPublicExponent();
            	primeP = ((RSAPrivateCrtKeyParams)inputKey).getPrimeP();
            	primeQ = ((RSAPrivateCrtKeyParams)inputKey).getPrimeQ();
            	primeExponentP = ((RSAPrivateCrtKeyParams)inputKey).getPrimeExponentP();
            	primeExponentQ = ((RSAPrivateCrtKeyParams)inputKey).getPrimeExponentQ();
            	crtCoefficient = ((RSAPrivateCrtKeyParams)inputKey).getCrtCoefficient();

            	return new RSAPrivateKey(modulus, publicExponent, privateExponent,
            		primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
            }
            else
            {
            	return new RSAPrivateKey(modulus, privateExponent);
            }
    	}

		// Any other input, null included, fails with CryptoParameterException rather than
		// InvalidKeySpecException.
		throw new CryptoParameterException("RSAPublicKey와 RSAPrivateKey 타입만 변환할 수 있습니다.(RSAKeyFactory-NOT PRI or PUB)");
	}
}
