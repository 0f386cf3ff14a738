package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.PolicyInfo;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * X.509 v3 확장필드의 하나인 Certificate Issuing Policy 를 구현하는 클래스입니다.
 *
 * <pre>
 *  certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 *
 *  PolicyInformation ::= SEQUENCE {
 *          policyIdentifier   CertPolicyId,
 *          policyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *                                  PolicyQualifierInfo OPTIONAL }
 * </pre>
 */

public class CertificatePolicies extends X509BasicExtension {
    /**
     * Stays null until a constructor, setter or setValue supplies an array; getValue and toString
     * need it to be non-null.
     */
    private PolicyInfo[] policies;
    public static final ObjectID certificatePoliciesOid = new ObjectID("2.5.29.32", "CertificatePolicies");

    /**
     * 빈 CertificatePolicies 의 인스턴스를 반환합니다.
     */
    public CertificatePolicies() {
    }

    /**
     * 주어진 PolicyInfo의 배열을 사용하여 CertificatePolicies 의 인스턴스를 생성합니다.
     */
    public CertificatePolicies(PolicyInfo[] policies) {
        // The array is kept as given, so later changes the caller makes to it show up in this
        // extension.
        this.policies = policies;
    }

    /**
     * CertificatePolicies 의 OID를 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return certificatePoliciesOid;
    }

    /**
     * 디코딩된 ASN.1 형식을 CertificatePolicies의 형식으로 설정합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            // The array is sized from the component count, so a second call replaces the earlier
            // policies instead of adding to them.
            policies = new PolicyInfo[asn1.countComponents()];
            for (int i = 0; i < asn1.countComponents(); i++) {
                policies[i] = new PolicyInfo(asn1.getComponent(i));
            }
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.getMessage());
        }
    }

    /**
     * ASN.1 (Abstract Syntax Notation) 형식을 가진 CertificatePolicies의 정보를 반환합니다.
     */
    @Override
    public ASN1 getValue() {
        SEQUENCE asn1 = new SEQUENCE();
        // Policies are encoded in array order. The schema requires at least one, but an empty
        // array still produces an empty SEQUENCE.
        for (int i = 0; i < policies.length; i++) {
            asn1.addComponent(policies[i].toAsn1());
        }
        return asn1;
    }

    /**
     * 주어진 PolicyInfo의 배열을 CertificatePolicies에 설정합니다.
     */
    public void setPolicies(PolicyInfo[] policies) {
        this.policies = policies;
    }

    /**
     * CertificatePolicies의 내용을 PolicyInfo의 배열로 반환합니다.
     */
    public PolicyInfo[] getPolicies() {
        return this.policies;
    }

    /**
     * Hashing depends only on the OID, not on the policies.
     */
    @Override
    public int hashCode() {
        return certificatePoliciesOid.hashCode();
    }

    /**
     * CertificatePolicies 확장필드의 내용을 문자열로 변환합니다.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < policies.length; i++) {
            buf.append("인증서 정책[" + i + "]: " + policies[i] + "\n");
        }
        // Removes the newline after the last policy, if any policy is stored.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }

}
