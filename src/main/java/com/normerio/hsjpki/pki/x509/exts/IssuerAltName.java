package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.GeneralNames;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * X.509 v3 확장필드의 하나인 발급자 대체이름(Issuer Alternative Name)에 대한 구현 클래스입니다.
 * 이 확장필드에는 해당 인증서의 발급자 대체이름 정보가 포함됩니다.
 */
public class IssuerAltName extends X509BasicExtension {
    /**
     * Stays null until a constructor, setter or setValue supplies it; getValue and toString need
     * it to be non-null.
     */
    private GeneralNames issuerNames;
    public static final ObjectID issuerAltNameOid = new ObjectID("2.5.29.18", "IssuerAltName");

    /**
     * 빈 IssuerAltName을 반환합니다.
     */
    public IssuerAltName() {
    }

    /**
     * 주어진 이름 리스트(GeneralNames)로 IssuerAltName 인스턴스를 생성합니다.
     */
    public IssuerAltName(GeneralNames issuerNames) {
        this.issuerNames = issuerNames;
    }

    /**
     * 이 인스턴스의 OID(Object ID)를 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return issuerAltNameOid;
    }

    /**
     * 디코딩된 ASN.1 형식 객체를 파라미터로 받아서 클래스의 인스턴스 변수에 설정합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            // The whole value is read as one GeneralNames, and it replaces any names held before.
            issuerNames = new GeneralNames(asn1);
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.getMessage());
        }
    }

    /**
     * 이 객체의 ASN.1 형식 값을 반환합니다.
     */
    @Override
    public ASN1 getValue() {
        // The extension value is exactly the GeneralNames encoding, with no wrapper around it.
        return issuerNames.encode();
    }

    /**
     * 주어진 이름 정보(GeneralNames)를 설정합니다.
     */
    public void setIssuerNames(GeneralNames issuerNames) {
        this.issuerNames = issuerNames;
    }

    /**
     * GeneralNames 형식으로 저장된 발급자 대체이름을 반환합니다.
     */
    public GeneralNames getIssuerNames() {
        return issuerNames;
    }

    /**
     * Hashing depends only on the OID, not on the issuer names.
     */
    @Override
    public int hashCode() {
        return issuerAltNameOid.hashCode();
    }

    /**
     * IssuerAltName 인스턴스의 정보를 문자열로 반환합니다.
     */
    @Override
    public String toString() {
        return issuerNames.toString();
    }
}
