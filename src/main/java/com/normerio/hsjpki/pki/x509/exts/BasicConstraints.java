package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.BOOLEAN;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * X.509 v3 인증서 확장 필드의 하나인 Basic Constraints 를 구현한 클래스입니다.
 * 이 클래스의 인스턴스는 인증서가 중개인증기관용 인증서일경우 인증서 발급 가능한 경로 수를 제약하는
 * 기능을 제공하는데, 인증서의 BasicConstraints 필드에 아무 값도 설정되어 있지 않을 경우 중개인증기관 수에
 * 제한이 설정되지 않은 것입니다.
 * <pre>
 *  BasicConstraints ::= SEQUENCE {
 *          cA                      BOOLEAN DEFAULT FALSE,
 *          pathLenConstraint       INTEGER (0..MAX) OPTIONAL }
 * </pre>
 */

public class BasicConstraints extends X509BasicExtension {
    public static final ObjectID basicConstraintsOid = new ObjectID("2.5.29.19", "BasicConstraints");
    /**
     * FALSE is the DEFAULT in the schema, so a decoded SEQUENCE without a BOOLEAN leaves this
     * false.
     */
    private boolean ca = false;
    /**
     * -1 means no pathLenConstraint. The schema allows only 0 and above, so -1 cannot clash with a
     * real value.
     */
    private int pathLenConstraint = -1;

    /**
     * 빈 클래스 인스턴스를 초기화합니다.
     */
    public BasicConstraints() {
    }

    /**
     * 주어진 값으로 초기화되는 BasicConstraints 의 인스턴스를 반환합니다.
     */
    public BasicConstraints(boolean ca, int pathLenConstraint) {
        this();
        this.ca = ca;
        this.pathLenConstraint = pathLenConstraint;
    }

    /**
     * 주어진 값으로 초기화되는 BasicConstraints 의 인스턴스를 반환합니다.
     */
    public BasicConstraints(boolean ca) {
        this();
        this.ca = ca;
    }

    /**
     * 이 인스턴스의 OID 값을 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return basicConstraintsOid;
    }

    /**
     * ASN.1 (Abstract Syntax Notation) 을 파라미터로 받아서 클래스의 인스턴스 변수에 설정합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            for (int i = 0; i < asn1.countComponents(); i++) {
                ASN1 component = asn1.getComponent(i);

                // Components are recognised by their ASN.1 type, not by their position, matching
                // the optional and default fields.
                if (component.matchesType(ASN1Type.BOOLEAN)) {
                    ca = ((Boolean) component.getValue()).booleanValue();
                } else if (component.matchesType(ASN1Type.INTEGER)) {
                    // intValue keeps only the low 32 bits of the decoded BigInteger.
                    pathLenConstraint = ((BigInteger) component.getValue()).intValue();
                }
            }
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.toString());
        }
    }

    /**
     * 이 인스턴스의 ASN1(Abstract Syntax Notation) 값을 반환합니다.
     */
    @Override
    public ASN1 getValue() {
        SEQUENCE asn1 = new SEQUENCE();

        // cA is always encoded, even when it is false and equal to the DEFAULT.
        asn1.addComponent(new BOOLEAN(ca));

        // Only the -1 sentinel leaves the length out. Any other value, including a negative one,
        // is written.
        if (pathLenConstraint != -1) {
            asn1.addComponent(new INTEGER(pathLenConstraint));
        }

        return asn1;
    }

    /**
     * 중계경로 길이를 파라미터로 받아서 클래스의 인스턴스 변수에 설정합니다.
     */
    public void setPathLenConstraint(int pathLenConstraint) {
        // Passing -1 removes the constraint from the encoding.
        this.pathLenConstraint = pathLenConstraint;
    }

    /**
     * 이 클래스가 사용된 인증서가 CA용 인증서 인지를 파라미터로 받아서 클래스의 인스턴스 변수에 설정합니다.
     */
    public void setCa(boolean ca) {
        this.ca = ca;
    }

    /**
     * 중개인증기관의 중계경로 길이를 반환합니다.
     */
    public int getPathLenConstraint() {
        return pathLenConstraint;
    }

    /**
     * 이 클래스가 사용된 인증서가 CA용 인증서 인지를 반환합니다.
     */
    public boolean getCa() {
        return ca;
    }

    /**
     * Hashing depends only on the OID, not on ca or pathLenConstraint.
     */
    @Override
    public int hashCode() {
        return basicConstraintsOid.hashCode();
    }

    /**
     * BasicConstraints 확장필드의 내용을 문자열로 변환합니다.
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();

        buff.append((ca) ? "인증기관 인증서" : "일반 인증서").append("\n");

        if (pathLenConstraint >= 0) {
            // Drops the newline just added so the length can follow on the same line. For example,
            // ca true with a length of 0 gives "인증기관 인증서 / 인증경로 길이: 0".
            buff.setLength(buff.length() - 1);
            buff.append(" / 인증경로 길이: ");
            buff.append(new Integer(pathLenConstraint).toString() + "\n");
        }

        // Removes the final newline. The line above always adds one, so the buffer is never empty
        // here.
        buff.setLength(buff.length() - 1);

        return buff.toString();
    }
}
