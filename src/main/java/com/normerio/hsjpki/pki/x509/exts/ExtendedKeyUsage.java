package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.util.Vector;

/**
 * X.509 v3 인증서 확장 필드의 하나인 Extended Key Usage 를 구현한 클래스입니다.
 * 이 클래스의 인스턴스는 해당인증서의 공개키가 사용될 수 있는 상세한 용도를 명시합니다.
 * <pre>
 *  ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 *  KeyPurposeId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class ExtendedKeyUsage extends X509BasicExtension {
    /**
     * Holds the ObjectID values in order. Duplicates are allowed, and decoded entries are added
     * after existing ones.
     */
    private Vector keyPurposeIds = new Vector();
    public static final ObjectID extendedKeyUsageOid = new ObjectID("2.5.29.37", "ExtendedKeyUsage");
    public static final ObjectID tlsWebServerAuthOid = new ObjectID("1.3.6.1.5.5.7.3.1", "TLS 웹 서버 인증");
    public static final ObjectID tlsWebClientAuthOid = new ObjectID("1.3.6.1.5.5.7.3.2", "TLS 웹 클라이언트 인증");
    public static final ObjectID codeSigningOid = new ObjectID("1.3.6.1.5.5.7.3.3", "코드 서명");
    public static final ObjectID emailProtectionOid = new ObjectID("1.3.6.1.5.5.7.3.4", "전자우편 보호");
    public static final ObjectID timeStampingOid = new ObjectID("1.3.6.1.5.5.7.3.8", "타임스탬프");
    public static final ObjectID ocspSigningOid = new ObjectID("1.3.6.1.5.5.7.3.9", "OCSP 서명");


    /**
     * 빈 ExtendedKeyUsage 인스턴스를 반환합니다.
     */
    public ExtendedKeyUsage() {
    }

    /**
     * KeyPurposeIdentifier를 추가합니다.
     */
    public void addKeyPurposeId(ObjectID keyPurposeId) {
        // The same OID can be added more than once; nothing checks for duplicates.
        keyPurposeIds.addElement(keyPurposeId);
    }

    /**
     * 주어진 KeyPurposeIdentifier를 삭제합니다.
     */
    public boolean removeKeyPurposeId(ObjectID keyPurposeId) {
        // Removes only the first matching entry and returns false when there is none.
        return keyPurposeIds.removeElement(keyPurposeId);
    }

    /**
     * 모든 KeyPurposeIdentifier를 삭제합니다.
     */
    public void clearKeyPurposeIds() {
        keyPurposeIds.removeAllElements();
    }

    /**
     * 모든 KeyPurposeIdentifier를 배열로 반환합니다.
     */
    public ObjectID[] getKeyPurposeIds() {
        // Returns a copy, so changing the array does not change this extension.
        ObjectID[] keyPurposeIdsArray = new ObjectID[keyPurposeIds.size()];
        keyPurposeIds.copyInto(keyPurposeIdsArray);
        return keyPurposeIdsArray;
    }

    /**
     * ExtendedKeyUsage 확장필드에 기록된 값을 ASN.1 형태로 반환합니다.
     */
    @Override
    public ASN1 getValue() throws X509ExtensionException {
        SEQUENCE asn1 = new SEQUENCE();

        for (int i = 0; i < keyPurposeIds.size(); i++) {
            // Each element is added directly, so every stored entry must itself be an ASN.1
            // object.
            asn1.addComponent((ASN1) keyPurposeIds.elementAt(i));
        }

        return asn1;
    }

    /**
     * ASN.1 형태의 값을 ExtendedKeyUsage 확장필드에 대입합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            for (int i = 0; i < asn1.countComponents(); i++) {
                // Components are stored as they are and added to any entries already present.
                // toString later casts each one to ObjectID.
                keyPurposeIds.addElement(asn1.getComponent(i));
            }
        } catch (ASN1Exception e) {
            throw new X509ExtensionException("복호화 예외 오류: " + e.getMessage());
        }
    }

    /**
     * Hashing depends only on the OID, not on the stored key purposes.
     */
    @Override
    public int hashCode() {
        return extendedKeyUsageOid.hashCode();
    }

    /**
     * 이 확장필드의 OID를 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return extendedKeyUsageOid;
    }

    /**
     * ExtendedKeyUsage의 내용을 문자열로 변환합니다.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < keyPurposeIds.size(); i++) {
            // Shows only the name given to the ObjectID, such as "코드 서명" for the code-signing OID.
            buf.append("키 용도 식별자 " + i + ": " + ((ObjectID) keyPurposeIds.elementAt(i)).getName() + "\n");
        }
        // Removes the newline after the last entry, if any entry was stored.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }

        return buf.toString();
    }
}
