/*
 * Binds the RSA signature engine to HAS-160: the constructor passes the algorithm identifier up
 * and installs a HAS-160 digest in the inherited digest field.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.HAS160;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * RSASSA-PKCS1-v1_5 서명 with HAS-160, the "Signature.HAS160WithRSA" engine.
 */
public class HAS160withRSA extends RSASignature {

    public HAS160withRSA() {
        super(AlgorithmID.HAS160);
        digest = new HAS160();
    }
}
