/*
 * Represents one CRL entry: a serial number, a revocation time and optional extensions. It can be
 * parsed from an ASN.1 sequence, or built from a certificate or a serial number plus a date, and
 * encoded back through `toASN1` or `getEncoded`. Extension queries delegate to an `X509Extensions`
 * field. That field stays null until a third component is parsed or `addExtension` is called, so
 * each accessor checks for null first and then answers null, false or 0. ASN.1 and extension
 * errors are rethrown as `CRLException`.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.collection.CRLEntries;
import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.crypto.cert.X509CRLEntry;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

public class RevokedCertificate extends X509CRLEntry
{
	private BigInteger serialNumber;
	private ChoiceOfTime revocationTime;
	private X509Extensions extensions;


	public RevokedCertificate(ASN1 asn) throws CRLException
	{
		try {
			// The first component's value is cast straight to `BigInteger`, so it must be an
			// INTEGER.
			serialNumber = (BigInteger) asn.getComponent(0).getValue();
			revocationTime = new ChoiceOfTime(asn.getComponent(1));
		
			int len = asn.countComponents();
			
			// A third component, when present, holds the extensions; any components after it are
			// not read.
			if (len > 2) {		
				extensions = new X509Extensions(asn.getComponent(2));
			}
		}
		catch (ASN1Exception aexc) {
			throw new CRLException(aexc.getMessage());
		}
		catch (X509ExtensionException xexc) {
			throw new CRLException(xexc.getMessage());
		}
	}
	
	/**
	 * Entries built this way start with no extensions until `addExtension` is called.
	 */
	public RevokedCertificate(X509Certificate cert, Date revTime)
	{
		serialNumber = cert.getSerialNumber();
		revocationTime = new ChoiceOfTime(revTime);
	}
	
	public RevokedCertificate(BigInteger serial, Date revTime)
	{
		serialNumber = serial;
		revocationTime = new ChoiceOfTime(revTime);
	}
	
	public ASN1 toASN1() throws CRLException
	{
		SEQUENCE seq = null;
		
		try {
			seq = new SEQUENCE();
			
			seq.addComponent(new INTEGER(serialNumber));
			// Components are written in the same order the parsing constructor reads them (serial,
			// time, extensions), so an encoded entry parses back to the same fields.
			seq.addComponent(revocationTime.toASN1());
			
			if (extensions != null) {
				seq.addComponent(extensions.toASN1());
			}
		}
		catch (X509ExtensionException xexc) {
			throw new CRLException(xexc.getMessage());
		}
		
		return seq;
	}
	
	@Override
	public byte[] getEncoded() throws CRLException
	{
		return DERCoder.encode(toASN1());
	}
	
	@Override
	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}
	
	@Override
	public Date getRevocationDate()
	{
		return revocationTime.getDate();
	}

	@Override
	public CRLEntries getCriticalExtensionOIDs()
	{
		// With no extensions the result is null, not an empty collection; the same holds for the
		// non-critical list and for `getExtensions`.
		if (extensions == null) return null;
		else return extensions.getCriticalOIDs();
	}
	
	@Override
	public CRLEntries getNonCriticalExtensionOIDs() {
		if (extensions == null) return null;
		else return extensions.getNonCriticalOIDs();
	}
	
	@Override
	public byte[] getExtensionValue(String oid) 
	{
		if (extensions == null) return null;
		else return extensions.getExtensionValue(oid);
	}
	
	@Override
	public boolean hasExtensions() 
	{
		if (extensions == null) return false;
		else return extensions.hasExtensions();
	}
	
	@Override
	public boolean hasUnsupportedCriticalExtension() 
	{
		if (extensions == null) return false;
		else return extensions.hasUnknownCriticalExtension();
	}
	
	public void addExtension(X509BasicExtension extension) throws X509ExtensionException
	{
		if (extensions == null) {
			extensions = new X509Extensions();
		}
		extensions.add(extension);
	}
	
	public boolean hasExtension(ObjectID oid) 
	{
		// Presence is tested by asking for the encoded value under the OID string, so true means a
		// value is stored for that OID.
		if (extensions == null) return false;
		else return extensions.getExtensionValue(oid.getOid()) != null;
	}
	
	public void clearExtensions() 
	{
		// The `X509Extensions` object is kept after clearing. Afterwards, `getExtensions` returns
		// its enumeration rather than null, and `hasExtensions` depends on what that object
		// reports.
		if (extensions != null) {
			extensions.clear();
		}
	}

	public Enumeration getExtensions() 
	{
		if (extensions == null) return null;
		else return extensions.getExtensions();
	}
	
	public int getExtensionCount() 
	{
		if (extensions == null) return 0;
		else return extensions.size();	
	}

	public X509BasicExtension getExtension(ObjectID oid) throws X509ExtensionInitException
	{
		if (extensions == null) return null;
		else return extensions.getExtension(oid);
	}
	
	@Override
	public String toString()
	{
		return describe(false);
	}

	/**
	 * With `full`, the extensions' own text is appended; otherwise only their count. For example,
	 * an entry with 2 extensions ends in "확장필드: 2".
	 */
	public String describe(boolean full)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("폐지된 인증서: ");
		sb.append(	"일련번호: " + serialNumber + "\n" );
		sb.append( "폐지시각: " + revocationTime.getDate() + "\n" );

		if (hasExtensions()) {
			if (full) {
				sb.append(extensions);
			}
			else {
				sb.append("확장필드: " + extensions.size());
			}
		}

		return sb.toString();
	}
}
