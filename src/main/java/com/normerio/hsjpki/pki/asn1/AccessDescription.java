/*
 * Holds an access method OID paired with a GeneralName location, and converts between that pair
 * and a two-element ASN.1 SEQUENCE. Objects are built either directly or from a parsed SEQUENCE,
 * and toASN1 writes the components back in the same order, method first.
 */
package com.normerio.hsjpki.pki.asn1;

public class AccessDescription {
    private ObjectID	accessMethod;
    private GeneralName accessLocation;

    public AccessDescription(ObjectID accessMethod, GeneralName accessLocation) {
        this.accessMethod = accessMethod;
        this.accessLocation = accessLocation;
    }

    public AccessDescription(ASN1 obj) throws ASN1Exception {
        // Only a SEQUENCE is accepted; component 0 must already be an ObjectID for the cast, and
        // component 1 is decoded by GeneralName.
        if (obj.matchesType(ASN1Type.SEQUENCE)) {
            accessMethod = (ObjectID) obj.getComponent(0);
            accessLocation = new GeneralName(obj.getComponent(1));
        } else {
            throw new ASN1Exception("No AccessDescription.");
        }
    }

    public ASN1 toASN1()
    {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(accessMethod);
        seq.addComponent(accessLocation.toASN1());
        return seq;
    }

    public ObjectID getAccessMethod() {
        return accessMethod;
    }

    public GeneralName getAccessLocation() {
        return accessLocation;
    }

    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("Access Method - " + accessMethod.getName() + "(" + accessMethod.getOid() + "), ");
    	sb.append("Access Position - " + accessLocation.toString());
    	
        return sb.toString();
    }
}
