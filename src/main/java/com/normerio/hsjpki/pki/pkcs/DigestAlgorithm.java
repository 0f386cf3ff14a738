/*
 * Holds one digest algorithm identifier together with either a digest supplied up front or a
 * MessageDigestSpi engine whose digest is taken on first request.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * PKCS#7 SignedData digest Algorithm help class
 */
class DigestAlgorithm {
    private final SignedDataStream signedData;
    AlgorithmID   algorithmId;
    MessageDigestSpi engine;
    byte []       digest;

    DigestAlgorithm (SignedDataStream signedData, AlgorithmID algorithmId) {
        this.signedData = signedData;
        this.algorithmId = algorithmId;
    }

    DigestAlgorithm(SignedDataStream signedData, AlgorithmID algorithmId, byte[] digest) {
        this.signedData = signedData;
        this.algorithmId = algorithmId;
        this.digest      = digest;
    }

    /**
     * The engine is finished at most once, because its result is cached, so later calls return the
     * same array. With neither a digest nor an engine set, EncodingException is thrown.
     */
    byte[] getDigest() {
        if (digest == null) {
            if (engine == null) {
                throw new EncodingException("메시지 다이제스트가 아직 초기화되지 않았습니다.");
            }

            digest = engine.digest();
        }

        return digest;
    }

    void setDigest(byte[] digest) {
        this.digest = digest;
    }

    /**
     * Matches by algorithm name against either another DigestAlgorithm or a bare AlgorithmID. Any
     * exception, such as one from a null identifier, gives false.
     */
    public boolean equals(Object obj) {
        try {
            if (obj instanceof DigestAlgorithm) {
                return algorithmId.getName().equals(((DigestAlgorithm)obj).algorithmId.getName());
            }
            else if (obj instanceof AlgorithmID) {
                return algorithmId.getName().equals(((AlgorithmID)obj).getName());
            }
            else {
                return false;
            }
        }
        catch(Exception e) {
            return false;
        }
    }
}
