package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

/**
 * DigestInfo ASN1 component
 *
 * <pre>
 * DigestInfo ::= SEQUENCE {
 *     digestAlgorithm DigestAlgorithmIdentifier,
 *     digest Digest }
 *
 * Digest ::= OCTET STRING
 * </pre>
 *
 */
public class DigestInfo implements ASN1Structure {
    private AlgorithmID  algorithmId;
    private byte    []  digest;

    public DigestInfo(AlgorithmID algorithmId, byte[] digest) {
        // The digest array is kept by reference, not copied.
        this.algorithmId = algorithmId;
        this.digest      = digest;
    }

    public DigestInfo(ASN1 seq) throws ASN1Exception {
        decode(seq);
    }

    /**
     * 부호화된 DigestInfo 바이트열을 디코딩한다.
     * @param seq ASN1에서 정의한 객체
     */
    public void decode(ASN1 seq) throws ASN1Exception {
        try {
            // Component 0 must decode as an AlgorithmID, and the value of component 1 must be a
            // byte array. A missing component or a wrong type becomes an ASN1Exception carrying
            // the original's toString.
            this.algorithmId = new AlgorithmID(seq.getComponent(0));
            this.digest     = (byte[])seq.getComponent(1).getValue();
        }
        catch(Exception e) {
            throw new ASN1Exception(e.toString());
        }
    }

    public ASN1 encode() {
        // The algorithm must come before the digest to match the DigestInfo SEQUENCE order.
        SEQUENCE seq = new SEQUENCE();
        // algorithmId 추가
        seq.addComponent(algorithmId.encode());
        // 다이제스트 값 추가
        seq.addComponent(new OctetString(digest));

        return seq;
    }

    /**
     * 부호화된 바이트 배열을 생성해서 돌려준다.
     * @return byte[] 부호화된 DigestInfo 바이트열
     */
    public byte[] getEncoded() {
        // The structure is rebuilt and re-encoded on every call.
        return DERCoder.encodeToBytes(encode());
    }

    public AlgorithmID getAlgorithmId() {
        return algorithmId;
    }

    /**
     * 다이제스트 값을 돌려준다.
     * @return byte[] 다이제스트 값
     */
    public byte[] getDigest() {
        return digest;
    }

    public String toString() {
        return describe(false);
    }

    public String describe(boolean verbose) {
        StringBuffer sb = new StringBuffer();
        sb.append("다이제스트 알고리즘: " + algorithmId + "\n");
        // The hex part shows only the leading bytes, and "..." is always appended, even for a
        // short digest.
        sb.append("다이제스트: " + digest.length + " 바이트 [" + Codecs.toColonHexRange(digest, 0, 5) + "...]\n");
        return sb.toString();
    }
}
