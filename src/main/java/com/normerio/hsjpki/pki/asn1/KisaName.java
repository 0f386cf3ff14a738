/*
 * Models an otherName entry marked by ObjectID.idKisaIdentifyData: a name string plus attributes
 * keyed by their OID. decode and encode share one layout, a ConSpec holding the OID and a [0]
 * wrapper around a SEQUENCE of the name and an optional SEQUENCE of AVAs. Attributes live in a
 * Hashtable, so a second AVA with the same OID replaces the first, and enumeration order is not
 * insertion order. equals, hashCode and toString all read this same state.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.util.Enumeration;
import java.util.Hashtable;

public class KisaName implements ASN1Structure {
	protected Hashtable attributes = new Hashtable();
	private String name;
	
	public KisaName() { }
	
	public KisaName(byte[] encoded) throws ASN1Exception {
		this(new ASN1Info(encoded).getRoot());
	}
	
	public KisaName(ASN1 encoded) throws ASN1Exception {
		decode(encoded);
	}
	
	public void decode(ASN1 encoded) throws ASN1Exception {
    	try {
    		// Any cast or lookup failure inside the expected layout becomes an ASN1Exception
    		// carrying the original exception's text.
    		ConSpec cs = (ConSpec)encoded;
    		if (!((ObjectID)cs.getComponent(0)).equals(ObjectID.idKisaIdentifyData))
    			throw new ASN1Exception("ObjectID가 적당하지 않습니다.");
    		
    		SEQUENCE s = (SEQUENCE)((ConSpec)cs.getComponent(1)).getComponent(0);
    		name = (String)s.getComponent(0).getValue();
    		// The second element is optional; when it is present, each of its entries is decoded
    		// as an AVA.
    		if (s.countComponents() == 2) {
    			SEQUENCE s2 = (SEQUENCE)s.getComponent(1);
    			for (int i = 0; i < s2.countComponents(); i++) {
    				AVA ava = new AVA(s2.getComponent(i));
    				attributes.put(ava.getOid(), ava);
    			}
    		}
    	} catch (Exception e) {
    		throw new ASN1Exception(e.toString());
    	}
 	}
	
	public AVA getAttribute(ObjectID oid) {
		return (AVA)attributes.get(oid);
	}
	
	/**
	 * 첫번째 AVA를 반환합니다.
	 * 
	 * @return 첫번째 AVA
	 */
	public AVA getFirstAttribute() {
		// Returns whatever the Hashtable enumerates first, not the first attribute added; with no
		// attributes, nextElement throws NoSuchElementException.
		return (AVA)attributes.elements().nextElement();
	}
	
	public void putAttribute(ObjectID oid, Object value) {
		attributes.put(oid, new AVA(oid, value));
	}
	
	public void addAttribute(AVA ava) {
		attributes.put(ava.getOid(), ava);
	}
	
	public Enumeration getAttributes() {
		return attributes.elements();
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	/**
	 * 현재 객체를 ASN.1 구조로 인코딩하여 반환합니다.
	 * 
	 * @return ASN.1 구조
	 */
	public ASN1 encode() {
		SEQUENCE master = new SEQUENCE();
		
		// The name is written as UTF8String, and the attribute SEQUENCE is omitted when empty,
		// matching the optional second element read by decode.
		master.addComponent(new UTF8String(name));
		if (attributes.size() != 0) {
			SEQUENCE attrs = new SEQUENCE();
			for (Enumeration e = attributes.elements(); e.hasMoreElements();)
				attrs.addComponent(((AVA)e.nextElement()).encode());
			master.addComponent(attrs);
		}
		
		ConSpec value = new ConSpec(0, master);
		
		ConSpec cs = new ConSpec(0, ObjectID.idKisaIdentifyData);
		cs.addComponent(value);
		
		return cs;
	}
	
	/**
	 * ASN.1 인코딩된 바이트 어레이로 현재 객체를 반환합니다.
	 * 
	 * @return ASN.1 인코딩된 바이트 어레이
	 */
	public byte[] toBytes() {
		try {
			return new ASN1Info(encode()).getEncoded();
		} catch (Exception e) {
			throw new EncodingException(e.toString());
		}
	}
	
	/**
	 * Objects are equal when the names match, both hold the same number of attributes, and each
	 * OID here maps to an equal AVA there; with equal sizes, that covers every key.
	 */
	public boolean equals(Object obj) {
		boolean result = true;
		if (!(obj instanceof KisaName))
			return false;
		
		KisaName cname = (KisaName)obj;
		
		if (!cname.getName().equals(name))
			return false;
		
		if (cname.attributes.size() != attributes.size())
			return false;
		
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			ObjectID oid = (ObjectID)e.nextElement();
			if (!getAttribute(oid).equals(cname.getAttribute(oid))) {
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		buff.append(name);
		if (attributes.size() > 0) {
			buff.append("(");
			for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
				buff.append(((AVA)e.nextElement()).toString());
				buff.append(", ");
			}
			// Removes the trailing ", " before the closing parenthesis.
			buff.setLength(buff.length() - 2);
			buff.append(")");
		}
		return buff.toString();
	}
}
