/*
 * Holds a policy identifier OID with an optional array of qualifiers, decoded from and encoded to
 * an ASN.1 SEQUENCE whose optional second element lists the qualifiers.
 */
package com.normerio.hsjpki.pki.asn1;

public class PolicyInfo
{
	
	private ObjectID policyId;
	private PolicyQualifierInfo[] qualifiers;
	
	public PolicyInfo(ObjectID policyId, PolicyQualifierInfo[] qualifiers)
	{
		this.policyId = policyId;
		this.qualifiers = qualifiers;
	}
	
	public PolicyInfo(ASN1 exp)
		throws ASN1Exception
	{
		if ( !exp.matchesType(ASN1Type.SEQUENCE) )
			throw new ASN1Exception("PolicyInfo가 없습니다.");
		
		policyId = (ObjectID) exp.getComponent(0);
		
		// The qualifier list is read only when the sequence has exactly two components; otherwise
		// qualifiers stays null.
		if ( exp.countComponents() == 2 )
		{
			ASN1 qlist = exp.getComponent(1);
			qualifiers = new PolicyQualifierInfo[qlist.countComponents()];
			for ( int i = 0; i < qlist.countComponents(); i++ )
			{
				PolicyQualifierInfo qinfo = new PolicyQualifierInfo(qlist.getComponent(i));
				qualifiers[i] = qinfo;
			}
		}
	}
	
	public ASN1 toAsn1()
	{
		SEQUENCE sp = new SEQUENCE();
		sp.addComponent(policyId);
		// Null or empty qualifiers are omitted, so decoding the result leaves qualifiers null
		// rather than an empty array.
		if ( qualifiers != null && qualifiers.length != 0 )
		{
			SEQUENCE qlist = new SEQUENCE();
			for ( int i = 0; i < qualifiers.length; i++ )
			{
				qlist.addComponent(qualifiers[i].toAsn1());
			}
			sp.addComponent(qlist);
		}
		
		return sp;
	}
	
	public ObjectID getPolicyId()
	{
		return policyId;
	}
	
	public PolicyQualifierInfo[] getQualifiers()
	{
		return qualifiers;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// This line always ends with a newline, so the trim below always removes a newline rather
		// than other text.
		buf.append("정책 식별자: " + policyId.getName() + "\n");
		if ( qualifiers != null )
		{
			for ( int i = 0; i < qualifiers.length; i++ )
			{
				buf.append("정책 한정자[" + i + "]: " + qualifiers[i] + "\n");
			}
		}
		// remove newline
		buf.setLength(buf.length() - 1);
		return buf.toString();
	}
	
}
