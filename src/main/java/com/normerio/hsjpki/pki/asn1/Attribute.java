/*
 * Represents an attribute as a type OID with an ordered array of ASN.1 values, decoded from and
 * encoded to a SEQUENCE holding the OID and a SET of the values. decode and encode mirror each
 * other, so values keep their array order through a round trip, and equals compares both the type
 * and each value position by position.
 */
package com.normerio.hsjpki.pki.asn1;

public class Attribute implements ASN1Structure {
    private ObjectID	attrType;
    private ASN1[]		attrValues;

    /**
     * Leaves both fields null until decode fills them.
     */
    public Attribute() {
    }

    public Attribute(ObjectID attrType, ASN1[] attrValues) {
        this.attrType = attrType;
        this.attrValues = attrValues;
    }

    public Attribute(ASN1 raw) throws ASN1Exception {
        decode(raw);
    }

    public void decode(ASN1 raw) throws ASN1Exception {
        attrType = (ObjectID) raw.getComponent(0);
        // The second component must be a SET; its elements are copied by index into a new array
        // sized to its count, so an empty SET gives an empty array.
        SET values = (SET) raw.getComponent(1);
        attrValues = new ASN1[values.countComponents()];
        for (int i = 0; i < values.countComponents(); i++) {
            attrValues[i] = values.getComponent(i);
        }
    }

    public ASN1 encode() {
        SEQUENCE result = new SEQUENCE();
        result.addComponent(attrType);

        SET set = new SET();
        for (int i = 0; i < attrValues.length; i++) {
            set.addComponent(attrValues[i]);	
        }
        
        result.addComponent(set);

        return result;
    }

    public ObjectID getAttrType() {
        return attrType;
    }

    public ASN1[] getAttrValues() {
        return attrValues;
    }

    /**
     * 두 속성이 동일한 지 비교한다.
     * 
     * @param o
     *            비교할 Attribute 객체
     * @return 같으면 true, 아니면 false
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attribute)) {
            return false;
        }

        Attribute attr = (Attribute) o;

        if (!attrType.equals(attr.attrType)) {
            return false;
        } else {
            // Values are matched by position, so the same values in a different order count as
            // unequal.
            if (attrValues.length != attr.attrValues.length) {
                return false;
            } else {
                for (int i = 0; i < attrValues.length; i++) {
                    if (!attrValues[i].equals(attr.attrValues[i])) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append(attrType.getName() + " = ");

        try {
            for (int i = 0; i < attrValues.length; i++) {
                ASN1Info info = new ASN1Info(attrValues[i]);
                sb.append(info.toString());
            }
        } catch (ASN1Exception e) {
            // ASN1Exception is rethrown unchecked because toString cannot declare it.
            throw new RuntimeException(e.toString());
        }
        
        return sb.toString();
    }
}
