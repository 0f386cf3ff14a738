package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * X.501 RDN(상대적 고유하게 구별되는 이름) 세트는, 한 디렉토리 수준의 엔트리를 고유하게
 * 식별해 주는 AVA들의 집합이다.
 */
public class RDN implements ASN1Structure
{
    /**
     * Keyed by attribute OID, so an RDN holds at most one AVA per attribute type. Adding another
     * AVA with the same OID replaces the earlier one.
     */
    protected Hashtable attributes;

    /**
     * 빈 RDN 개체를 만든다.
     */
    public RDN()
    {
        attributes = new Hashtable();
    }

    /**
     * 단일 AVA RDN 개체를 만든다.
     * @param attributeOid
     * @param attributeValue
     */
    public RDN(ObjectID attributeOid, Object attributeValue)
    {
        this();
        attributes.put(attributeOid, new AVA(attributeOid, attributeValue));
    }

    /**
     * ASN1 데이터를 받아서 RDN 개체 하나를 만든다.
     * 
     * @param asn1
     * @throws ASN1Exception
     */
    public RDN(ASN1 asn1) throws ASN1Exception
    {
        this();
        decode(asn1);
    }

    /**
     * ASN1 데이터를 받아서 RDN 개체 하나를 디코딩한다.
     * 
     * @param asn1
     * @throws ASN1Exception
     */
    public void decode(ASN1 asn1) throws ASN1Exception
    {
        for (int i = 0; i < asn1.countComponents(); i++) {
            AVA ava = new AVA(asn1.getComponent(i));
            // A repeated attribute type in the input keeps only the last AVA decoded.
            attributes.put(ava.getOid(), ava);
        }
    }

    /**
     * RDN 개체를 SET ASN1 항목으로 인코딩한다.
     * 
     * @return SET ASN1(RDN 호환)
     */
    public ASN1 encode()
    {
        SET rdn = new SET();
        // Components come out in Hashtable order, not insertion or input order, and are not
        // sorted.
        Enumeration e = attributes.elements();
        while (e.hasMoreElements()) {
            rdn.addComponent(((AVA) e.nextElement()).encode());
        }
        return rdn;
    }
    /**
     * 새 속성을 세트에 추가한다.
     * @param attributeOid 속성 객체 ID
     * @param attributeValue 속성 값
     */
    public void addAttribute(ObjectID attributeOid, Object attributeValue)
    {
        attributes.put(attributeOid, new AVA(attributeOid, attributeValue));
    }

    /**
     * AVA 개체를 세트에 추가한다.
     * @param ava
     */
    public void addAva(AVA ava)
    {
        attributes.put(ava.getOid(), ava);
    }

    /**
     * AVA 개체를 가져온다.
     * @param attributeOid 객체 ID로 가져올 때. 
     * @return 
     */
    public AVA getAva(ObjectID attributeOid)
    {
        return (AVA) attributes.get(attributeOid);
    }

    /**
     * RDN을 이루는 AVA 중 첫번째 것을 가져온다.
     * @return
     */
    public AVA getFirstAva()
    {
        // "First" means first in Hashtable order. An empty RDN throws NoSuchElementException here.
        return (AVA) attributes.elements().nextElement();
    }

    /**
     * 현재 이 RDN에 있는 모든 AVA를 목록으로 가져온다.
     * @return
     */
    public Enumeration getAvas()
    {
        return attributes.elements();
    }

    /**
     * RDN의 해시 값을 반환한다.
     */
    public int hashCode()
    {
        // The hash is derived from the text form, so an AVA's description must stay stable for the
        // hash to stay stable.
        return toString().hashCode();
    }

    /**
     * RDN이 같은 지 알아낸다.
     */
    public boolean equals(Object that)
    {
        if (!(that instanceof RDN)) {
            return false;
        }

        RDN other = (RDN) that;

        if (attributes.size() != other.attributes.size()) {
            return false;
        }

        // Sizes are already equal, so checking every key of this RDN against the other covers both
        // sides.
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            ObjectID oid = (ObjectID) e.nextElement();
            if (!other.attributes.containsKey(oid)) {
                return false;
            }
            if (attributes.get(oid).equals(other.attributes.get(oid)) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * 텍스트 스트링 형태로 이 개체를 반환한다.
     */
    public String toString()
    {
        return formatAvas(false);
    }

    /**
     * 텍스트 스트링 형태로 내부의 모든 AVA를 반환한다.
     * @param isono true이면 AVA마다 줄을 바꾼다
     * @return
     */
    public String formatAvas(boolean isono)
    {
        // With isono false, the AVA descriptions are joined with no separator.
        StringBuffer buf = new StringBuffer();
        Enumeration e = attributes.elements();
        while (e.hasMoreElements()) {
            if (isono) {
                buf.append(
                   ((AVA) e.nextElement()).describe(isono) + "\n");
            } else {
            	buf.append(
                    ((AVA) e.nextElement()).describe(isono));
    		}
        }
        return buf.toString();
    }

}
