package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AccessDescription;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * X.509 v3 인증서 확장 필드의 하나인 Access Information 을 구현한 클래스입니다.
 * <pre>
 *  AuthorityInfoAccess ::= SEQUENCE SIZE (1..MAX) OF AccessDescription
 *
 *  AccessDescription  ::=  SEQUENCE {
 *          accessMethod          OBJECT IDENTIFIER,
 *          accessLocation        GeneralName  }
 *
 *  id-ad  OBJECT IDENTIFIER  ::=  {1.3.6.1.5.5.7.48}
 *  id-ad-caIssuers         OBJECT IDENTIFIER ::= { id-ad 2 }
 *  id-ad-ocsp              OBJECT IDENTIFIER ::= { id-ad 1 }
 * </pre>
 */
public class AuthorityInfoAccess extends X509BasicExtension {
    /**
     * Stays null until a constructor, setter or setValue supplies an array; getValue and toString
     * need it to be non-null.
     */
    private AccessDescription[] accessDescriptions;
    public static final ObjectID authorityInfoAccessOid = new ObjectID("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");
    public static final ObjectID caIssuersOid = new ObjectID("1.3.6.1.5.5.7.48.2", "CA 발급자");
    public static final ObjectID ocspOid = new ObjectID("1.3.6.1.5.5.7.48.1", "OCSP");

    /**
     * 빈 AuthorityInfoAccess를 초기화합니다.
     */
    public AuthorityInfoAccess() {
    }


    /**
     * AuthorityInfoAccess를 <code>AccessDescription</code>의 배열을 사용하여 초기화합니다.
     */
    public AuthorityInfoAccess(AccessDescription[] accessDescriptions) {
        // The array is kept as given, so later changes the caller makes to it show up in this
        // extension.
        this.accessDescriptions = accessDescriptions;
    }

    /**
     * 주어진 AccessDescription의 배열로 설정합니다.
     */
    public void setAccessDescriptions(AccessDescription[] accessDescriptions) {
        this.accessDescriptions = accessDescriptions;
    }

    /**
     * AccessDescription의 배열을 반환합니다.
     */
    public AccessDescription[] getAccessDescriptions() {
        return this.accessDescriptions;
    }

    /**
     * 확장필드의 내부값을 ASN.1 형식으로 생성하여 반환합니다.
     */
    @Override
    public ASN1 getValue() throws X509ExtensionException {
        SEQUENCE asn1 = new SEQUENCE();
        // Entries are encoded in array order, which is the order they appear in the SEQUENCE.
        for (int i = 0; i < accessDescriptions.length; i++)
            asn1.addComponent(accessDescriptions[i].toASN1());
        return asn1;
    }

    /**
     * ASN.1 형식의 값을 AuthorityInfoAccess의 형식으로 설정합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            // The array is sized from the component count, so a second call replaces the earlier
            // entries instead of adding to them.
            accessDescriptions = new AccessDescription[asn1.countComponents()];
            for (int i = 0; i < asn1.countComponents(); i++) {
                accessDescriptions[i] = new AccessDescription(asn1.getComponent(i));
            }
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.getMessage());
        }
    }

    /**
     * All instances share the OID's hash, so two AuthorityInfoAccess values with different entries
     * still hash alike.
     */
    @Override
    public int hashCode() {
        return authorityInfoAccessOid.hashCode();
    }

    /**
     * 이 확장필드의 OID를 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return authorityInfoAccessOid;
    }

    /**
     * 이 인스턴스를 문자열로 변환합니다.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < accessDescriptions.length; i++) {
            buf.append("접근정보[" + i + "]: " + accessDescriptions[i] + "\n");
        }
        // Removes the newline after the last entry, if any entry is stored.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }
}
