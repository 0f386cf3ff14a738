package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * 이 클래스는 X509v3확장필드를 파싱하는 동안 예외가 발생하였을 경우, 디버깅에 도움을
 * 주기 위한 확장필드 클래스입니다.
 */
public class ErrorExtension extends X509BasicExtension {
    /**
     * The OID and critical flag are kept so a damaged extension can still be identified and
     * reported.
     */
    private ObjectID oid;
    private boolean critical;
    private String description;

    /**
     * 생성자 클래스
     */
    public ErrorExtension(ObjectID oid, boolean critical, String description) {
        this.oid = oid;
        this.critical = critical;
        this.description = description;
    }

    /**
     * NOT IMPLEMENTED
     */
    @Override
    public ASN1 getValue() throws X509ExtensionException {
        // This class only describes an extension that failed to parse, so it has no value to
        // encode.
        throw new X509ExtensionException(
                "ErrorExtension은 손상된 확장필드를 보여줄 때만 사용됩니다.");
    }

    /**
     * NOT IMPLEMENTED
     */
    @Override
    public void setValue(ASN1 asn1) {
    }

    /**
     * 객체의 해쉬코드를 반환합니다.
     */
    @Override
    public int hashCode() {
        // Hashes by the stored OID, so the oid passed to the constructor must not be null.
        return oid.hashCode();
    }

    /**
     * 이 객체의 OID를 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return oid;
    }

    /**
     * 이 객체의 설명을 문자열로 반환합니다.
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();

        // The fixed message always comes first; the description follows on its own line when
        // present.
        str.append("이 확장필드는 초기화할 수 없습니다.");
        if (this.description != null) {
            str.append("\n" + description);
        }
        return str.toString();
    }
}
