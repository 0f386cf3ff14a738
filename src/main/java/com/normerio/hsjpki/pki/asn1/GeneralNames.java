/*
 * Keeps an ordered list of GeneralName entries and converts it to and from ASN.1. Decoding appends
 * to the current list, so clear() is needed before an object is reused. Encoding always produces a
 * SEQUENCE, even when the decoded input was a single tagged name.
 */
package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GeneralNames 구조에 대한 클래스 표현입니다.
 */
public class GeneralNames implements ASN1Structure {
    private Vector names = new Vector();

    public GeneralNames() {}

    public GeneralNames(GeneralName name) {
    	names.addElement(name);
    }

    public GeneralNames(ASN1 encoded) throws ASN1Exception {
    	decode(encoded);
    }
    
    public void decode(ASN1 encoded) throws ASN1Exception {
		// 단일 GeneralName이 들어올 수 있다.
		if (encoded.matchesType(ASN1Type.CONTEXT_SPECIFIC)) {
			GeneralName gn = new GeneralName(encoded);
			names.addElement(gn);
			return;
		}
			
		for (int i = 0; i < encoded.countComponents(); i++) {
			GeneralName gn = new GeneralName(encoded.getComponent(i));
			names.addElement(gn);
		}   	
    }

    public void addName(GeneralName name) {
    	names.addElement(name);
    }
    
    public void clear() {
    	names.removeAllElements();
    }

    public Enumeration getNames() {
        return names.elements();
    }

    public ASN1 encode() {
        SEQUENCE seq = new SEQUENCE();

		for (int i = 0; i < names.size(); i++)
			seq.addComponent(((GeneralName)names.elementAt(i)).toASN1());
			
		return seq;
	}

    /**
     * Prints one name per line and removes the final newline.
     */
    public String toString() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			buff.append(names.elementAt(i) + "\n");
		if (buff.length() > 0)
			buff.setLength(buff.length() - 1);
		return buff.toString();
	}
}
