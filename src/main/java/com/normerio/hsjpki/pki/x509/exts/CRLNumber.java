package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;

import java.math.BigInteger;

/**
 * X.509 표준의 CRL 확장필드를 구현한 클래스입니다.
 * ASN.1 형식은 다음과 같습니다.
 * <pre>
 *  cRLNumber ::= INTEGER (0..MAX)
 * </pre>
 */

public class CRLNumber extends X509BasicExtension {
    public static final ObjectID crlNumberOid = new ObjectID("2.5.29.20", "CRLNumber");
    /**
     * Starts at 0, the lowest value the (0..MAX) range allows, so an empty instance still encodes.
     */
    private BigInteger crlNumber = BigInteger.valueOf(0);

    /**
     * 빈 CRLNumber 인스턴스를 초기화합니다.
     */
    public CRLNumber() {
    }

    /**
     * 주어진 CRL 번호로 CRLNumber 인스턴스를 초기화합니다.
     */
    public CRLNumber(BigInteger crlNumber) {
        this();
        // The value is stored as given; null or a negative number is not rejected here.
        this.crlNumber = crlNumber;
    }

    /**
     * CRLNumber 의 Object ID를 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return crlNumberOid;
    }

    /**
     * ASN.1 형식 객체를 파라미터로 받아서 클래스의 인스턴스 변수에 설정합니다.
     */
    @Override
    public void setValue(ASN1 asn1) {
        // Expects an INTEGER whose value is a BigInteger; any other ASN.1 type fails on the cast.
        crlNumber = (BigInteger) asn1.getValue();
    }

    /**
     * 클래스의 인스턴스 변수를 ASN.1 형식으로 변환하여 반환합니다.
     */
    @Override
    public ASN1 getValue() {
        ASN1 crlNumberAsn1 = new INTEGER(crlNumber);
        return crlNumberAsn1;
    }

    /**
     * CRL 번호를 반환합니다.
     */
    public BigInteger getCrlNumber() {
        return crlNumber;
    }

    /**
     * CRL 번호를 설정합니다.
     */
    public void setCrlNumber(BigInteger crlNumber) {
        this.crlNumber = crlNumber;
    }

    /**
     * Hashing depends only on the OID, not on the CRL number.
     */
    @Override
    public int hashCode() {
        return crlNumberOid.hashCode();
    }

    /**
     * 이 인스턴스로 표현된 CRL 번호를 문자열로 반환합니다.
     */
    @Override
    public String toString() {
        // For example, CRL number 255 is shown as "0xff".
        return "0x" + crlNumber.toString(16);
    }

}
