/*
 * Binds the RSA signature engine to SHA-256: the superclass gets the SHA-256 algorithm identifier,
 * and the digest field gets a fresh SHA256 instance.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.SHA256;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * RSASSA-PKCS1-v1_5 서명 with SHA-256, the "Signature.SHA256WithRSA" engine.
 */
public class SHA256withRSA extends RSASignature {

    public SHA256withRSA() {
        super(AlgorithmID.SHA256);
        digest = new SHA256();
    }
}
