/*
 * Contract for a request that checks its own signature and returns a key typed as SecretKey.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SignatureVerifyException;

public interface CertificateRequest {
	
	boolean verify() throws SignatureVerifyException;
	SecretKey getPublicKey() throws CryptoParameterException;
}
