package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.MD5;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * RSASSA-PKCS1-v1_5 서명 with MD5, the "Signature.MD5WithRSA" engine.
 */
public class MD5withRSA extends RSASignature {

    public MD5withRSA() {
        // The algorithm ID and the digest set next must name the same hash.
        super(AlgorithmID.MD5);
        // Must match the AlgorithmID above, or the signature encodes the wrong hash.
        digest = new MD5();
    }
}
