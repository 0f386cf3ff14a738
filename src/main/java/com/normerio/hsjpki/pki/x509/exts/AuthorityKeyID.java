package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.GeneralNames;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * X.509 v3 확장필드의 하나인 Authority Key Identifier 에 대한 구현 클래스입니다.
 *
 * <pre>
 *  AuthorityKeyIdentifier ::= SEQUENCE {
 *          keyIdentifier             [0] IMPLICIT KeyIdentifier           OPTIONAL,
 *          authorityCertIssuer       [1] IMPLICIT GeneralNames            OPTIONAL,
 *          authorityCertSerialNumber [2] IMPLICIT CertificateSerialNumber OPTIONAL  }
 *
 *  KeyIdentifier ::= OCTET STRING
 * </pre>
 */
public class AuthorityKeyID extends X509BasicExtension {
    /**
     * Each of these three fields is optional; a null field is left out of the encoding and of
     * toString.
     */
    private byte[] keyIdentifier;
    private GeneralNames authorityCertIssuer;
    private BigInteger authorityCertSerialNumber;
    public static final ObjectID authorityKeyIdOid = new ObjectID("2.5.29.35", "AuthorityKeyID");

    /**
     * Returns the oid of the Authority Key Identifier X.509 version 3 extension.
     */
    @Override
    public ObjectID getObjectID() {
        return authorityKeyIdOid;
    }

    /**
     * 복호화된 ASN.1 형식을 파라미터로 받아서 클래스의 인스턴스 변수에 설정합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            for (int i = 0; i < asn1.countComponents(); i++) {
                // Every component is expected to be a context-tagged ConSpec; the tag number
                // chooses the field it fills.
                ConSpec comp = (ConSpec) asn1.getComponent(i);

                // Tags 0, 1 and 2 map to the three optional fields in the schema above. Any other
                // tag is skipped without an error.
                switch (comp.getType().getTagNumber()) {
                    case 0:
                        keyIdentifier = (byte[]) comp.getValue();
                        break;

                    case 1:
                        ASN1 gens = (ASN1) comp.getValue();
                        authorityCertIssuer = new GeneralNames(gens);
                        break;

                    case 2:
                        // An implicit tag carries only the raw content bytes, so they are read as
                        // an unsigned magnitude. An explicit tag wraps a full INTEGER whose value
                        // is already a BigInteger.
                        if (comp.isImplicit()) {
                            byte[] bytes = (byte[]) comp.getValue();
                            // With signum 1, the bytes {0x00, 0x80} and {0x80} both decode to 128.
                            authorityCertSerialNumber = new BigInteger(1, bytes);
                        } else {
                            ASN1 serialNumber = (ASN1) comp.getValue();
                            authorityCertSerialNumber = (BigInteger) serialNumber.getValue();
                        }
                        break;

                    default:
                }
            }
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.getMessage());
        }
    }

    /**
     * 이 확장필드의 ASN.1 형식의 값을 반환합니다.
     */
    @Override
    public ASN1 getValue() {
        SEQUENCE encoding = new SEQUENCE();

        if (keyIdentifier != null) {
            // The third argument marks the tag as implicit, matching the IMPLICIT KeyIdentifier in
            // the schema.
            encoding.addComponent(new ConSpec(0, new OctetString(keyIdentifier), true));
        }

        if (authorityCertIssuer != null) {
            // The third argument marks the tag as implicit, matching the IMPLICIT GeneralNames in
            // the schema.
            encoding.addComponent(new ConSpec(1, authorityCertIssuer.encode(), true));
        }

        if (authorityCertSerialNumber != null) {
            // toByteArray gives two's-complement bytes, so 128 is written as {0x00, 0x80}. The
            // implicit branch of setValue reads these back as 128.
            encoding
                    .addComponent(new ConSpec(2,
                            new OctetString(authorityCertSerialNumber.toByteArray()), true));
        }

        return encoding;
    }

    /**
     * 발급자 키 식별자를 파라미터로 받아서 인스턴스 변수에 설정합니다.
     */
    public void setKeyIdentifier(byte[] keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }

    /**
     * 발급자 이름정보를 파라미터로 받아서 인스턴스 변수에 설정합니다.
     */
    public void setAuthorityCertIssuer(GeneralNames authorityCertIssuer) {
        this.authorityCertIssuer = authorityCertIssuer;
    }

    /**
     * 발급자 인증서 일련번호를 파라미터로 받아서 인스턴스 변수에 설정합니다.
     */
    public void setAuthorityCertSerialNumber(BigInteger authorityCertSerialNumber) {
        this.authorityCertSerialNumber = authorityCertSerialNumber;
    }

    /**
     * 발급자 키 식별자를 반환합니다.
     */
    public byte[] getKeyIdentifier() {
        return keyIdentifier;
    }

    /**
     * 발급자 이름정보를 반환합니다.
     */
    public GeneralNames getAuthorityCertIssuer() {
        return authorityCertIssuer;
    }

    /**
     * 발급자 인증서의 일련번호를 반환합니다.
     */
    public BigInteger getAuthorityCertSerialNumber() {
        return authorityCertSerialNumber;
    }

    /**
     * Hashing depends only on the OID, not on the identifier, issuer or serial values.
     */
    @Override
    public int hashCode() {
        return authorityKeyIdOid.hashCode();
    }

    /**
     * 이 인스턴스를 문자열로 변환합니다.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (keyIdentifier != null) {
            buf.append("발급자 키 식별자: " + Codecs.toColonHex(keyIdentifier) + "\n");
        }

        if (authorityCertIssuer != null) {
            buf.append("인증서 발급자: " + authorityCertIssuer + "\n");
        }

        if (authorityCertSerialNumber != null) {
            // The serial number is shown in hexadecimal with no prefix, so 255 prints as "ff".
            buf.append("발급자 인증서 일련번호: " + authorityCertSerialNumber.toString(16) + "\n");
        }

        // Removes the last newline, if any field was shown.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }

        return buf.toString();
    }
}
