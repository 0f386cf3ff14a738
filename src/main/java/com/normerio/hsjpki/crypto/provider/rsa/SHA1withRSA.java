package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * RSASSA-PKCS1-v1_5 서명 with SHA-1, the "Signature.SHA1WithRSA" engine.
 */
public class SHA1withRSA extends RSASignature {

    public SHA1withRSA() {
        // The algorithm ID and the digest set next must name the same hash.
        super(AlgorithmID.SHA1);
        // Must match the AlgorithmID above, or the signature encodes the wrong hash.
        digest = new SHA1();
    }
}
