package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DistributionPoint;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * X.509 v3 확장필드의 하나인 CRL Distribution Points 에 대한 구현 클래스입니다.
 * 이 확장필드에는 해당 주체의 인증서가 폐지되었는지 확인하기 위하여 CRL을 얻을 수 있는 정보가 포함되어 있습니다.
 */
public class CRLDistributionPoints extends X509BasicExtension {
    /**
     * Holds DistributionPoint objects in the order they were added. The list is created in every
     * constructor, so it is never null.
     */
    private Vector distributionPoints;
    public static final ObjectID crlDistributionPointsOid = new ObjectID("2.5.29.31",
            "CRLDistributionPoints");

    /**
     * 빈 CRLDistributionPoints를 초기화합니다.
     */
    public CRLDistributionPoints() {
        distributionPoints = new Vector();
    }

    /**
     * 하나의 DistributionPoint 를 가지는 CRLDistributionPoints 인스턴스를 생성합니다.
     */
    public CRLDistributionPoints(DistributionPoint dp) {
        distributionPoints = new Vector();
        distributionPoints.addElement(dp);
    }

    /**
     * 이 인스턴스의 OID값을 반환합니다.
     */
    @Override
    public ObjectID getObjectID() {
        return crlDistributionPointsOid;
    }

    /**
     * 디코딩된 ASN1 값을 클래스의 인스턴스변수 형식으로 변환하여 저장합니다.
     */
    @Override
    public void setValue(ASN1 asn1) throws X509ExtensionException {
        try {
            // Decoded points are added after any points already present; nothing is cleared first.
            for (int i = 0; i < asn1.countComponents(); i++) {
                DistributionPoint dpoint = new DistributionPoint(asn1.getComponent(i));
                distributionPoints.addElement(dpoint);
            }
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.getMessage());
        }

    }

    /**
     * 이 인스턴스의 ASN1 값을 반환합니다.
     */
    @Override
    public ASN1 getValue() throws X509ExtensionException {
        try {
            SEQUENCE asn1 = new SEQUENCE();
            for (int i = 0; i < distributionPoints.size(); i++) {
                // The cast needs every element to be a DistributionPoint; addDistributionPoint
                // only takes that type.
                asn1.addComponent(((DistributionPoint) distributionPoints.elementAt(i))
                        .toASN1());
            }
            return asn1;
        } catch (ASN1Exception e) {
            throw new X509ExtensionException(e.toString());
        }
    }

    /**
     * 새로운 DistributionPoint 를 추가합니다.
     */
    public void addDistributionPoint(DistributionPoint dp) {
        distributionPoints.addElement(dp);
    }

    /**
     * 저장된 모든 DistributionPoint 를 삭제합니다.
     */
    public void clearDistributionPoints() {
        distributionPoints.removeAllElements();
    }

    /**
     * 저장된 모든 DistributionPoint 를 반환합니다.
     */
    public Enumeration getDistributionPoints() {
        // The enumeration reads the live Vector, so adding or clearing points while enumerating
        // changes what it returns.
        return distributionPoints.elements();
    }

    /**
     * Hashing depends only on the OID, not on the stored distribution points.
     */
    @Override
    public int hashCode() {
        return crlDistributionPointsOid.hashCode();
    }

    /**
     * 이 인스턴스의 정보를 문자열 형식으로 변환합니다.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < distributionPoints.size(); i++) {
            sb.append(distributionPoints.elementAt(i).toString() + "\n");
        }

        // Removes the newline after the last point, if any point is stored.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }
}
