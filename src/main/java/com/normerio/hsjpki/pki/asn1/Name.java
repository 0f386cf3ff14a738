/*
 * Holds a distinguished name as an ordered list of RDN objects, built by decoding DER bytes, a
 * SEQUENCE of sets or a single SET, or by appending RDNs one at a time. Lookups scan the list in
 * stored order, encode rebuilds a SEQUENCE in that same order, and toString prints it reversed;
 * getName and hashCode both derive from that string.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.util.Enumeration;
import java.util.Vector;

public class Name
	implements Named, ASN1Structure 
{
	private Vector rdns = new Vector();
	
	public Name()
	{
	}
	
	public Name(byte[] der)
		throws ASN1Exception
	{
		this(new ASN1Info(der).getRoot());
	}
	
	public Name(ASN1 exp)
		throws ASN1Exception
	{
		decode(exp);
	}
	
	/**
	 * Appends to the RDNs already held rather than replacing them.
	 */
	public void decode(ASN1 exp)
		throws ASN1Exception
	{
		// A single SET is taken as one RDN
		if ( exp.matchesType(ASN1Type.SET) )
		{
			RDN rdn = new RDN(exp);
			rdns.addElement(rdn);
			return;
		}
		
		for ( int i = 0 ; i < exp.countComponents(); i++ )
		{
			RDN rdn = new RDN(exp.getComponent(i));
			rdns.addElement(rdn);
		}
	}
	
	
	public String getAttribute(ObjectID attr)
	{
		if ( rdns.size() == 0 )
			return null;
		
		int i = 0;
		String value = null;
		AVA ava;
		// Stops at the first RDN, in stored order, whose matching AVA has a non-null value; a
		// matching AVA with a null value lets the scan continue.
		do
		{
			ava = ((RDN) rdns.elementAt(i)).getAva(attr);
			if ( ava != null )
				value = (String) ava.getValue();
			i++;
		} while ( i < rdns.size() && value == null );
		return value;
	}
	
	/**
	 * Returns null rather than an empty array both when there are no RDNs and when nothing
	 * matched.
	 */
	public String[] getAttributes(ObjectID attr)
	{
		if ( rdns.size() == 0 )
			return null;
		
		Vector found = new Vector();
		for ( int i = 0; i < rdns.size(); i++ )
		{
			AVA ava = ((RDN) rdns.elementAt(i)).getAva(attr);
			if ( ava != null )
			{
				String value = (String) ava.getValue();
				if ( value != null )
					found.addElement(value);
			}
		}
		
		if ( found.size() == 0 )
			return null;
		
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}
	
	public Enumeration getRdns()
	{
		return rdns.elements();
	}
	
	
	/**
	 * 아래는 쓰기용 메소드들
	 */
	
	public void addAttribute(ObjectID id, Object value)
	{
		rdns.addElement(new RDN(id, value));
	}
	
	/**
	 * Removes only the first RDN holding an AVA of that type, or returns null when none does.
	 */
	public RDN removeRdn(ObjectID type)
	{
		for ( int i = 0; i < rdns.size(); i++ )
		{
			RDN rdn = (RDN) rdns.elementAt(i);
			if ( rdn.getAva(type) != null )
			{
				rdns.removeElementAt(i);
				return rdn;
			}
		}
		return null;
	}
	
	public void addRdn(RDN rdn)
	{
		rdns.addElement(rdn);
	}
	
	public ASN1 encode()
	{
		SEQUENCE exp = new SEQUENCE();
		for ( int i = 0; i < rdns.size(); i++ )
		{
			exp.addComponent(((RDN) rdns.elementAt(i)).encode());
		}
		return exp;
	}

	/** Same as encode(). */
	public ASN1 toASN1()
	{
		return encode();
	}
	
	public byte[] getEncoded()
	{
		try
		{
			return new ASN1Info(encode()).getEncoded();
		}
		catch (Exception ex)
		{
			throw new EncodingException( ex.toString() );
		}
	}
	
	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}
	
	
	/**
	 * 같은 dn인지 검사한다.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Name))
			return false;
		Name xorDn = (Name)o;
		
		// nRDN 개수 확인
		if (this.rdns.size() != xorDn.rdns.size())
			return false;
		
		// Each RDN here must equal some RDN of the other name in any position, so the same RDNs in
		// a different order still compare equal.
		for (int i=0; i<this.rdns.size(); i++) {
			RDN orig = (RDN)this.rdns.elementAt(i);
			
			// 일치하는 RDN이 있는지 확인
			boolean matchFound = false;
			for (int j=0; j<xorDn.rdns.size(); j++) {
				RDN copy = (RDN)xorDn.rdns.elementAt(j);
				if (orig.equals(copy)) {
					matchFound = true;
					break;
				}
			}
			if (!matchFound)
				return false;
		}
		
		return true;
	}
	
	public String getName()
	{
		return toString();
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Walks the list backwards, so RDNs stored as C, O, CN print as CN, then O, then C, each
		// followed by a comma.
		for ( int i = rdns.size() - 1; i > -1; i-- )
		{
			buf.append((RDN) rdns.elementAt(i));
			buf.append(",");
		}
		// Drops the final comma; an empty name yields an empty string.
		if ( buf.length() >= 2 )
			buf.setLength(buf.length() - 1);
		return buf.toString();
	}
	
}
