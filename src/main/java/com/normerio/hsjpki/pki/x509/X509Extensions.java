/*
 * Stores a certificate's or CRL's extensions as DER-encoded values keyed by ObjectID, in one
 * Hashtable for critical entries and one for non-critical entries. parse fills the tables from an
 * ASN.1 Extensions sequence and toASN1 rebuilds one. getExtension decodes a stored value only when
 * asked, creating the object from a static registry shared by all instances, or an
 * UnknownExtension when creation fails. The static block fills that registry when the class is
 * initialised, before any lookup can run. Every method that walks both tables visits critical
 * entries first, and within each table follows Hashtable key order.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.collection.Collection;
import com.normerio.hsjpki.crypto.collection.SimpleCollection;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.BOOLEAN;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.exts.AuthorityInfoAccess;
import com.normerio.hsjpki.pki.x509.exts.AuthorityKeyID;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.CRLDistributionPoints;
import com.normerio.hsjpki.pki.x509.exts.CRLNumber;
import com.normerio.hsjpki.pki.x509.exts.CertificatePolicies;
import com.normerio.hsjpki.pki.x509.exts.ErrorExtension;
import com.normerio.hsjpki.pki.x509.exts.ExtendedKeyUsage;
import com.normerio.hsjpki.pki.x509.exts.IssuerAltName;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;
import com.normerio.hsjpki.pki.x509.exts.NameConstraints;
import com.normerio.hsjpki.pki.x509.exts.PolicyConstraints;
import com.normerio.hsjpki.pki.x509.exts.PolicyMappings;
import com.normerio.hsjpki.pki.x509.exts.PrivateKeyUsagePeriod;
import com.normerio.hsjpki.pki.x509.exts.ReasonCode;
import com.normerio.hsjpki.pki.x509.exts.SubjectAltName;
import com.normerio.hsjpki.pki.x509.exts.SubjectKeyID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class X509Extensions {

	/**
	 * Keys are ObjectID and values are the DER bytes held inside each extnValue OCTET STRING, not
	 * decoded objects; which table holds an OID records its criticality.
	 */
	private Hashtable criticalExtensions = new Hashtable(20);
	private Hashtable nonCriticalExtensions = new Hashtable(20);
	/**
	 * Static, so a class added through register applies to every X509Extensions instance, not just
	 * one.
	 */
	private static ExtensionRegister registry = new ExtensionRegister();
	
	public X509Extensions() {
	}

	/**
	 * Delegates to parse, so asn must be an Extensions SEQUENCE whose components are Extension
	 * SEQUENCEs.
	 */
	public X509Extensions(ASN1 asn) throws X509ExtensionException {
		this();
		parse(asn);
	}

	/**
	 * getExtension catches the InstantiationException thrown here and substitutes an
	 * UnknownExtension, so callers of getExtension never see it.
	 */
	public static X509BasicExtension createExtension(ObjectID oid)
		throws InstantiationException {

		return (X509BasicExtension) registry.getImplementation(X509BasicExtension.class, oid, false);
	}

	/**
	 * The class is later instantiated by createExtension for every value stored under oid.
	 */
	public static void register(ObjectID oid, Class clazz) {
		registry.register(X509BasicExtension.class, oid, clazz);
	}

	/**
	 * Encodes the value once, so the table holds bytes rather than ext itself; Hashtable.put
	 * returns the replaced value, so true means an entry with the same OID and criticality was
	 * overwritten. An entry for the same OID in the other table is left in place.
	 */
	public boolean add(X509BasicExtension ext)
		throws X509ExtensionException {

		byte[] contents = DERCoder.encodeToBytes(ext.getValue());

		if (ext.isCritical()) {
			if (criticalExtensions.put(ext.getObjectID(), contents) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (nonCriticalExtensions.put(ext.getObjectID(), contents) != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Checks the critical table first and returns after the first hit, so an OID present in both
	 * tables loses only its critical entry per call.
	 */
	public boolean remove(ObjectID oid) {

		if (criticalExtensions.remove(oid) != null) {
			return true;
		}

		if (nonCriticalExtensions.remove(oid) != null) {
			return true;
		}

		return false;
	}

	public void clear() {
		criticalExtensions.clear();
		nonCriticalExtensions.clear();
	}

	/**
	 * Decodes each stored value through getExtension; a decode failure becomes an ErrorExtension
	 * carrying the OID, the criticality of its table and the message, so one bad value does not
	 * stop the enumeration.
	 */
	public Enumeration getExtensions() {

		Vector keys = new Vector();

		for (Enumeration key = criticalExtensions.keys(); key.hasMoreElements();) {
			ObjectID o = (ObjectID) key.nextElement();

			try {
				keys.addElement(getExtension(o));
			} catch (X509ExtensionInitException e) {
				keys.addElement(new ErrorExtension(o, true, e.getMessage()));
			}
		}

		for (Enumeration key = nonCriticalExtensions.keys(); key.hasMoreElements();) {
			ObjectID o = (ObjectID) key.nextElement();

			try {
				keys.addElement(getExtension(o));
			} catch (X509ExtensionInitException e) {
				keys.addElement(new ErrorExtension(o, false, e.getMessage()));
			}
		}

		return keys.elements();
	}

	public boolean hasExtensions() {
		return !(criticalExtensions.isEmpty() && nonCriticalExtensions.isEmpty());
	}

	public int size() {
		return criticalExtensions.size() + nonCriticalExtensions.size();
	}

	/**
	 * The critical table is searched first, so an OID in both tables comes back as critical;
	 * returns null when the OID is in neither table.
	 */
	public X509BasicExtension getExtension(ObjectID oid)
		throws X509ExtensionInitException {

		byte[] extnValue;
		boolean critical;

		extnValue = (byte[]) criticalExtensions.get(oid);
		if (extnValue == null) {
			extnValue = (byte[]) nonCriticalExtensions.get(oid);

			if (extnValue == null) {
				return null;
			} else {
				critical = false;
			}
		} else {
			critical = true;
		}

		X509BasicExtension extension = null;

		try {
			extension = createExtension(oid);
		} catch (InstantiationException e) {
			extension = new UnknownExtension(oid);
		}

		extension.setCritical(critical);

		// ASN.1 and value errors are both rethrown as X509ExtensionInitException with the OID and
		// criticality, which getExtensions turns into an ErrorExtension.
		try {
			ASN1 asn = DERCoder.decode(extnValue);
			extension.setValue(asn);
		} catch (ASN1Exception e) {
			throw new X509ExtensionInitException(oid, critical, e.toString());
		} catch (X509ExtensionException e) {
			throw new X509ExtensionInitException(oid, critical, e.toString());
		}

		return extension;
	}

	/**
	 * Builds a new collection from the keys, so changes to it leave the table untouched.
	 */
	public Collection getCriticalOIDs() {

		SimpleCollection collection = new SimpleCollection();

		for (Enumeration e = criticalExtensions.keys(); e.hasMoreElements();) {
			collection.add(e.nextElement());
		}

		return collection;
	}

	public Collection getNonCriticalOIDs() {

		SimpleCollection collection = new SimpleCollection();

		for (Enumeration e = nonCriticalExtensions.keys(); e.hasMoreElements();) {
			collection.add(e.nextElement());
		}

		return collection;
	}

	/**
	 * Decodes every critical value; an OID with no usable registered class decodes as
	 * UnknownExtension and gives true, and an X509ExtensionException raised while decoding also
	 * gives true.
	 */
	public boolean hasUnknownCriticalExtension() {

		try {
			for (Enumeration e = criticalExtensions.keys(); e.hasMoreElements();) {
				ObjectID oid = (ObjectID) e.nextElement();
				Object ext = getExtension(oid);

				if (ext instanceof UnknownExtension) {
					return true;
				}
			}
		} catch (X509ExtensionException e) {
			return true;
		}

		return false;
	}

	/**
	 * Takes the dotted OID string and returns the stored array itself, not a copy, with the
	 * critical table checked first; null when absent.
	 */
	public byte[] getExtensionValue(String oid) {

		Object temp;

		if ((temp = criticalExtensions.get(new ObjectID(oid))) != null) {
			return (byte[]) temp;
		} else {
			return (byte[]) nonCriticalExtensions.get(new ObjectID(oid));
		}
	}

	/**
	 * Each component is OID, optional BOOLEAN critical and OCTET STRING value; a later entry with
	 * the same OID and criticality overwrites an earlier one.
	 */
	protected void parse(ASN1 asn)
		throws X509ExtensionException {

		try {
			for (int i = 0; i < asn.countComponents(); i++) {
				ASN1 x = asn.getComponent(i);
				ObjectID oid = (ObjectID) x.getComponent(0);
				boolean critical = false;
				byte[] contents;

				if (x.countComponents() == 3) { // oid, critical, octets
					// Only a three-component entry carries the flag; a two-component entry such as
					// {oid, octets} keeps false and goes to the non-critical table.
					critical = ((Boolean) x.getComponent(1).getValue()).booleanValue();
				}

				// The last component is the value in both layouts, so index countComponents()-1 is
				// 2 or 1.
				contents = (byte[]) x.getComponent(x.countComponents() - 1).getValue();

				if (critical) {
					criticalExtensions.put(oid, contents);
				} else {
					nonCriticalExtensions.put(oid, contents);
				}
			}
		} catch (ASN1Exception e) {
			throw new X509ExtensionException(e.getMessage());
		}
	}

	/**
	 * Critical entries are written first, each with an explicit BOOLEAN TRUE; entries without a
	 * critical flag follow.
	 */
	public ASN1 toASN1()
		throws X509ExtensionException {

		SEQUENCE seq = new SEQUENCE();
		SEQUENCE extn;
		ObjectID oid;
		byte[] contents;

		for (Enumeration enu = criticalExtensions.keys(); enu.hasMoreElements();) {
			extn = new SEQUENCE();

			oid = (ObjectID) enu.nextElement();

			extn.addComponent(oid);
			extn.addComponent(new BOOLEAN(true));

			contents = (byte[]) criticalExtensions.get(oid);

			if (contents == null) {
				throw new EncodingException("확장필드의 값이 null입니다.");
			} else {
				extn.addComponent(new OctetString(contents));
			}

			seq.addComponent(extn);
		}

		for (Enumeration enu = nonCriticalExtensions.keys(); enu.hasMoreElements();) {
			extn = new SEQUENCE();

			oid = (ObjectID) enu.nextElement();

			// No BOOLEAN is added here, because DER omits a field equal to its DEFAULT, and
			// critical defaults to FALSE.
			extn.addComponent(oid);

			contents = (byte[]) nonCriticalExtensions.get(oid);

			if (contents == null) {
				throw new EncodingException("확장필드의 값이 null입니다.");
			} else {
				extn.addComponent(new OctetString(contents));
			}

			seq.addComponent(extn);
		}

		return seq;
	}

	/**
	 * Numbers entries from 1 in getExtensions order, so undecodable values show up as
	 * ErrorExtension text rather than throwing.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Enumeration exts = getExtensions();
		X509BasicExtension ext;

		int i = 1;

		while (exts.hasMoreElements()) {
			ext = (X509BasicExtension) exts.nextElement();

			buffer.append("확장필드 #" + i + "    ");

			if (ext.isCritical()) {
				buffer.append("CRITICAL        ");
			} else {
				buffer.append("NON-CRITICAL    ");
			}

			String oidName = ext.getOidName();

			if ((oidName == null) || (oidName.trim().length() == 0)) {
				buffer.append("알 수 없는 확장필드입니다.");
			} else {
				buffer.append(oidName + "=");
			}

			buffer.append(ext + "\n");

			i++;
		}

		return buffer.toString();
	}

	static {
		// These OIDs decode to their typed classes; any other OID becomes an UnknownExtension in
		// getExtension.
		register(AuthorityKeyID.authorityKeyIdOid, AuthorityKeyID.class);
		register(BasicConstraints.basicConstraintsOid, BasicConstraints.class);
		register(CertificatePolicies.certificatePoliciesOid, CertificatePolicies.class);
		register(CRLDistributionPoints.crlDistributionPointsOid, CRLDistributionPoints.class);
		register(CRLNumber.crlNumberOid, CRLNumber.class);
		register(ExtendedKeyUsage.extendedKeyUsageOid, ExtendedKeyUsage.class);
		register(IssuerAltName.issuerAltNameOid, IssuerAltName.class);
		register(KeyUsage.keyUsageOid, KeyUsage.class);
		register(NameConstraints.oid, NameConstraints.class);
		register(PolicyConstraints.oid, PolicyConstraints.class);
		register(PolicyMappings.oid, PolicyMappings.class);
		register(PrivateKeyUsagePeriod.oid, PrivateKeyUsagePeriod.class);
		register(ReasonCode.oid, ReasonCode.class);
		register(SubjectAltName.oid, SubjectAltName.class);
		register(SubjectKeyID.oid, SubjectKeyID.class);
		register(AuthorityInfoAccess.authorityInfoAccessOid, AuthorityInfoAccess.class);
	}

}
