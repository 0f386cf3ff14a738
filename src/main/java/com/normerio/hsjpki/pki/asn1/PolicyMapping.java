/*
 * Pairs an issuer-domain policy OID with a subject-domain policy OID, encoded as a two-element
 * SEQUENCE in that order.
 */
package com.normerio.hsjpki.pki.asn1;

public class PolicyMapping
	implements ASN1Structure 
{
	private ObjectID issuerPolicy;
	private ObjectID subjectPolicy;
	
	public PolicyMapping()
	{
	}
	
	public PolicyMapping(ASN1 exp)
		throws ASN1Exception
	{
		decode(exp);
	}
	
	public PolicyMapping(ObjectID issuerPolicy, ObjectID subjectPolicy)
	{
		super();
		this.issuerPolicy = issuerPolicy;
		this.subjectPolicy = subjectPolicy;
	}
	
	public ASN1 encode()
	{
		SEQUENCE exp = new SEQUENCE();
		exp.addComponent(issuerPolicy);
		exp.addComponent(subjectPolicy);
		return exp;
	}
	
	public void decode(ASN1 exp)
		throws ASN1Exception
	{
		// A component that is not an ObjectID is reported as ASN1Exception; other failures from
		// getComponent pass through unchanged.
		try
		{
			this.issuerPolicy = (ObjectID) exp.getComponent(0);
			this.subjectPolicy = (ObjectID) exp.getComponent(1);
		}
		catch (ClassCastException ex)
		{
			throw new ASN1Exception("PolicyMapping이 없습니다.");
		}
	}
	
	public ObjectID getIssuerPolicy()
	{
		return issuerPolicy;
	}
	
	public ObjectID getSubjectPolicy()
	{
		return subjectPolicy;
	}
	
	@Override
	public String toString()
	{
		return "발급자 도메인 정책: " + issuerPolicy.getName() + " <=> " + "소유자 도메인 정책: " + subjectPolicy.getName();
	}
	
}
