/*
 * Holds one CRL distribution point (a name that is either GeneralNames or an RDN, a reason bit
 * mask, and an optional CRL issuer) and converts it to and from an ASN.1 SEQUENCE. The decoding
 * constructor walks the context-tagged components and toASN1 rebuilds the same tags, so both must
 * agree on tag numbers 0, 1 and 2 and on the bit order of the reasons. Parts that are absent are
 * marked by null or by UNSET and are left out when encoding; toString prints only the parts that
 * are present.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.EncodingException;

/*
 * DistributionPoint ::= SEQUENCE { DistributionPointName[0] EXPLICIT CHOICE {
 * GeneralNames[0] IMPLICIT SEQUENCE OF GeneralName; RDN[1] IMPLICIT RDN; }
 * Reasons[1] IMPLICIT BIT STRING { unused(0), keyCompromise(1),
 * cacompromise(2), affiliationChanged(3), superseded(4),
 * cessationOfOperation(5), certificateHold(6); }; cRLIssuer[2]IMPLICIT
 * GeneralNames OPTIONAL }
 */
public class DistributionPoint {
    private ASN1Structure distributionPointName;
    /**
     * Bit mask built from the flags below, or UNSET when the reasons component is absent; a mask
     * of 0 is still encoded.
     */
    private int reasons = UNSET;
    private GeneralNames cRLIssuer;

    private final static int UNSET = -1;
    // 사유 플래그를 위한 변수들
    public static int UNUSED = 1;
    /**
     * Each flag is 1 shifted left by its named bit number in the BIT STRING, so KEY_COMPROMISE
     * (bit 1) is 2 and CERTIFICATE_HOLD (bit 6) is 64.
     */
    public static int KEY_COMPROMISE = 2;
    public static int CA_COMPROMISE = 4;
    public static int AFFILIATION_CHANGED = 8;
    public static int SUPERSEDED = 16;
    public static int CESSATION_OF_OPERATION = 32;
    public static int CERTIFICATE_HOLD = 64;

    public DistributionPoint(ASN1Structure distributionPointName)
            throws IllegalArgumentException {
        setDistributionPointName(distributionPointName);
    }

    public DistributionPoint() {
    }

    /**
     * Every component must be context-specific; tags above 2 fall through the switch and are
     * ignored, and a repeated tag overwrites the earlier value.
     */
    public DistributionPoint(ASN1 encoded) throws ASN1Exception {
        ASN1 a;

        if (!encoded.matchesType(ASN1Type.SEQUENCE))
            throw new ASN1Exception("DistributionPoint가 없습니다.");

        for (int i = 0; i < encoded.countComponents(); i++) {
            a = encoded.getComponent(i);
            if (!a.matchesType(ASN1Type.CONTEXT_SPECIFIC))
                throw new ASN1Exception("DistributionPoint가 없습니다.");

            switch (a.getType().tagNumber) {
                case 0: // distributionPointName
                    ASN1 b = (ASN1) a.getValue();
                    // The inner tag picks the CHOICE arm: 0 becomes GeneralNames, 1 an RDN, and
                    // any other tag fails with EncodingException.
                    if (b.getType().tagNumber == 0) // GeneralName
                        this.distributionPointName = new GeneralNames(
                                (ASN1) b.getValue());
                    else if (b.getType().tagNumber == 1) // RDN
                        this.distributionPointName = new RDN((ASN1) b.getValue());
                    else
                        throw new EncodingException("알 수 없는 DistributionPointName 타입입니다.");
                    break;
                case 1: // Reasons
                    BitString r = (BitString) a.getValue();
                    // Reversing the digit string moves named bit 0 to the lowest position before
                    // base-2 parsing: digits "011" become "110", which is 6, that is
                    // KEY_COMPROMISE | CA_COMPROMISE.
                    reasons = Integer.parseInt(
                            (new StringBuffer(r.getBitString())).reverse()
                                    .toString(), 2);
                    break;
                case 2: // cRLIssuer
                    cRLIssuer = new GeneralNames((ASN1) a.getValue());
                    break;
            }
        }
    }

    /**
     * 현재 객체를 ASN.1 구조로 인코딩합니다.
     *
     * @return ASN.1 구조
     */
    public ASN1 toASN1() throws ASN1Exception {
        SEQUENCE seq = new SEQUENCE();

        if (distributionPointName != null) {
            int type = UNSET;
            if (distributionPointName instanceof GeneralNames)
                type = 0;
            else if (distributionPointName instanceof RDN)
                type = 1;
            else
                throw new EncodingException("DistributionPointName이 알 수 없는 타입입니다.");

            // The inner tag (0 or 1) records the CHOICE arm and is nested in the outer [0],
            // mirroring the two-level lookup in the decoding constructor.
            ConSpec cs1 = new ConSpec(type, distributionPointName.encode(),
                    true);
            seq.addComponent(new ConSpec(0, cs1));
        }

        if (reasons != UNSET) {
            // This reverses the decoder's reversal: 6 gives "110", which becomes "011", so bits 1
            // and 2 are set; no bits are written past the highest set flag.
            StringBuffer bits = new StringBuffer(Integer.toBinaryString(reasons));
            bits.reverse();
            seq.addComponent(new ConSpec(1, new BitString(bits.toString())));
        }

        if (cRLIssuer != null)
            seq.addComponent(new ConSpec(2, cRLIssuer.encode()));

        return seq;
    }

    /**
     * Only the two CHOICE types pass; null also fails the instanceof tests and is rejected with
     * IllegalArgumentException.
     */
    public void setDistributionPointName(ASN1Structure distributionPointName)
            throws IllegalArgumentException {
        if (distributionPointName instanceof GeneralNames
                || distributionPointName instanceof RDN)
            this.distributionPointName = distributionPointName;
        else
            throw new IllegalArgumentException(
                    "GeneralNames이나 RDN의 인스턴스만 허용됩니다.");
    }

    public void setReasons(int reasons) {
        this.reasons = reasons;
    }

    public void setCRLIssuer(GeneralNames cRLIssuer) {
        this.cRLIssuer = cRLIssuer;
    }

    public ASN1Structure getDistributionPointName() {
        return distributionPointName;
    }

    public int getReasons() {
        return reasons;
    }

    public GeneralNames getCRLIssuer() {
        return cRLIssuer;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();

        if (distributionPointName != null) {
            buff.append("배포 지점: ");
            buff.append(distributionPointName.toString() + "\n");
        }
        if (reasons > 0) {
            buff.append("사유 플래그: ");
            // Each matching flag appends its label plus a " | " separator, and the three
            // characters cut below remove the last separator.
            if ((reasons & UNUSED) > 0)
                buff.append("미사용 | ");
            if ((reasons & KEY_COMPROMISE) > 0)
                buff.append("키 손상 | ");
            if ((reasons & CA_COMPROMISE) > 0)
                buff.append("CA 손상 | ");
            if ((reasons & AFFILIATION_CHANGED) > 0)
                buff.append("소속 변경 | ");
            if ((reasons & SUPERSEDED) > 0)
                buff.append("대체 | ");
            if ((reasons & CESSATION_OF_OPERATION) > 0)
                buff.append("운영 중지 | ");
            if ((reasons & CERTIFICATE_HOLD) > 0)
                buff.append("발급 지연 | ");
            buff.setLength(buff.length() - 3);
            buff.append("\n");
        }

        if (cRLIssuer != null) {
            buff.append("CRL 발급자:\n");
            buff.append(cRLIssuer.toString() + "\n");
        }
        // Drops the newline left by the last printed part; an object with nothing set yields an
        // empty string.
        if (buff.length() > 0)
            buff.setLength(buff.length() - 1);
        return buff.toString();
    }
}
