/*
 * Keeps an ordered list of DigestAlgorithm entries that share one SignedDataStream and fills their
 * digests in one of two ways: by stacking DigestInputStream layers over a content stream, or by
 * digesting a whole byte array at once. Digests are then looked up by algorithm name through
 * findAlgorithm. When streaming, each digest covers only the bytes read through the returned
 * stream before its getDigest is first called, since the engine's result is cached then.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.DigestInputStream;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

import java.io.InputStream;
import java.util.Vector;

/**
 * PKCS#7 다이제스트 알고리즘 모음 도움 클래스
 */
class DigestAlgorithms extends Vector {
    private final SignedDataStream signedData;

    DigestAlgorithms(SignedDataStream signedData) {
        this.signedData = signedData;
    }

    DigestAlgorithms(SignedDataStream signedData, AlgorithmID [] algorithmIds) {
        this.signedData = signedData;
        addAlgorithms(algorithmIds);
    }

    void addAlgorithms(AlgorithmID [] algorithmIds) {
        for (int i = 0; i < algorithmIds.length; i++) {
            addAlgorithm(algorithmIds[i]);
        }
    }

    void addAlgorithm(AlgorithmID algorithmId) {
        addElement(new DigestAlgorithm(signedData, algorithmId));
    }

    void addAlgorithmWithDigest(AlgorithmID algorithmId, byte[] digest) {
        addElement(new DigestAlgorithm(signedData, algorithmId, digest));
    }

    /**
     * 주어진 스트림에 메시지 다이제스트 엔진을 끼워넣는다.
     * @param in 입력 스트림
     * @param getNew true면 새로 생성하고, false면 기존의 객체를 활용한다.
     * @return DigestInputStream을 끼워넣은 새로운 입력 스트림
     */
    InputStream wrapStream(InputStream in, boolean getNew) throws CryptoException3 {
        // Each entry that receives an engine adds one DigestInputStream layer. With two algorithms
        // and getNew true, every byte read from the returned stream feeds both engines. With
        // getNew false, entries that already have an engine are skipped, and if all of them have
        // one the stream comes back unwrapped.
        for (int i = 0; i < elementCount; i++) {
            DigestAlgorithm digestAlgorithm = (DigestAlgorithm)elementData[i];

            if (getNew || digestAlgorithm.engine == null) {
                try {
                    digestAlgorithm.engine = MessageDigestSpi.getInstance(digestAlgorithm.algorithmId.getName(), "hsjpki");
                } catch (CryptoException2 ce) {
                    // Failing to get an engine from the hsjpki provider ends wrapping with
                    // CryptoException3, and engines already assigned to earlier entries stay set.
                    throw new CryptoException3("hsjpki 제공자가 지원되지 않습니다.");
                }
                in = new DigestInputStream(in, digestAlgorithm.engine);
            }
        }
        return in;
    }

    void updateDigests(byte[] input) throws CryptoException3 {
        for (int i = 0; i < elementCount; i++) {
            DigestAlgorithm digestAlgorithm = (DigestAlgorithm)elementData[i];
            try {
                // Each entry gets a fresh engine for this one call, and its digest is overwritten.
                // The engine field is left as is, and getDigest returns this value because digest
                // is now set.
                digestAlgorithm.digest = MessageDigestSpi.getInstance(digestAlgorithm.algorithmId.getName(), "hsjpki").digest(input);
            } catch (CryptoException2 ce) {
                throw new CryptoException3("hsjpki 제공자가 지원되지 않습니다.");
            }
        }
    }

    AlgorithmID [] getAlgorithms() {
        AlgorithmID [] algorithmIds = new AlgorithmID[elementCount];
        for (int i = 0; i < elementCount; i++) {
            // The order of the returned identifiers matches insertion order, including duplicates.
            algorithmIds[i] = ((DigestAlgorithm)elementData[i]).algorithmId;
        }
        return algorithmIds;
    }

    /**
     * 다이제스트 값을 받아온다.
     * @param algorithm 다이제스트 알고리즘 지정
     * @return 다이제스트 배열
     */
    byte[] getDigest(AlgorithmID algorithm) throws CryptoException3 {
        return findAlgorithm(algorithm).getDigest();
    }

    /**
     * 다이제스트 알고리즘에 다이제스트 값을 설정한다.
     * @param algorithm 다이제스트 알고리즘
     * @param digest 설정할 다이제스트 값
     */
    void setDigest(AlgorithmID algorithm, byte [] digest) throws CryptoException3 {
        findAlgorithm(algorithm).setDigest(digest);
    }

    /**
     * 알고리즘을 찾아서 객체를 돌려준다.
     * @param algorithmId 알고리즘 식별자
     * @return DigestAlgorithm
     */
    private DigestAlgorithm findAlgorithm(AlgorithmID algorithmId) throws CryptoException3 {
        // Returns the first entry whose name matches, so when names are duplicated, later entries
        // are never found here.
        for (int i = 0; i < elementCount; i++) {
            DigestAlgorithm digestAlgorithm = (DigestAlgorithm)elementData[i];
            if (digestAlgorithm.equals(algorithmId)) return digestAlgorithm;
        }

        throw new CryptoException3("메시지 다이제스트 " + algorithmId.getOid() + "가 없습니다.");
    }

    /**
     * 다이제스트 알고리즘이 들어있는지 알려준다.
     * @param algorithmId 알고리즘 식별자
     * @return boolean 들어있다면 true, 없다면 false
     */
    boolean contains(AlgorithmID algorithmId) {
        // Any exception counts as absent, including one raised while building the not-found
        // message.
        try {
            findAlgorithm(algorithmId);
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    // Other names the SignedData classes use for the methods above.

    void setAlgorithms(AlgorithmID [] algorithmIds) {
        // Appends rather than replaces, so calling it again adds a second entry for each
        // algorithm.
        addAlgorithms(algorithmIds);
    }

    void setDigestAlgorithms(AlgorithmID [] algorithmIds) {
        addAlgorithms(algorithmIds);
    }

    AlgorithmID [] getDigestAlgorithms() {
        return getAlgorithms();
    }

    InputStream createDigestStream(InputStream in, boolean getNew) throws CryptoException3 {
        return wrapStream(in, getNew);
    }

    InputStream getDigestStream(InputStream in, boolean getNew) throws CryptoException3 {
        return wrapStream(in, getNew);
    }

    /**
     * The preset digest stays what getDigest returns, even if wrapStream later gives this entry an
     * engine.
     */
    void addDigest(AlgorithmID algorithmId, byte[] digest) {
        addAlgorithmWithDigest(algorithmId, digest);
    }

    void digestContent(byte[] input) throws CryptoException3 {
        updateDigests(input);
    }

    void computeDigests(byte[] input) throws CryptoException3 {
        updateDigests(input);
    }

    boolean hasDigest(AlgorithmID algorithmId) {
        return contains(algorithmId);
    }
}
