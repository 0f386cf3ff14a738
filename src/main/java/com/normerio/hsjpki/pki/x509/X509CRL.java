/*
 * Models an X.509 certificate revocation list that can be read from DER (stream, byte array or
 * decoded ASN1 tree) or assembled through setters and then signed. Parsing fills the fields from
 * the to-be-signed part, and signing rebuilds that part from the fields. The whole encoded list is
 * kept in encodedCrl, which verification, getEncoded, getSignature and getTBSCertList read.
 * revokedCerts holds the entries keyed by serial number. After any setter, revoke or extension
 * change, sign must run again before the encoded bytes reflect the change, because encodedCrl is
 * only replaced by parsing or by sign.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.collection.CRLEntries;
import com.normerio.hsjpki.crypto.collection.CertificateCollectionImpl;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.crypto.cert.X509CRL2;
import com.normerio.hsjpki.crypto.cert.X509CRLEntry;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class X509CRL extends X509CRL2 implements ASN1Structure {
	/**
	 * Holds the one-based version number. It defaults to 1, so a parsed list without a version
	 * field counts as v1.
	 */
	private int version = 1;
	private Signature2 signature;
	private AlgorithmID sigAlgorithm;
	private Name issuer;
	private ChoiceOfTime thisUpdate, nextUpdate;
	/**
	 * Maps each serial number (BigInteger) to its RevokedCertificate, so adding a second entry
	 * with the same serial replaces the first.
	 */
	private Hashtable revokedCerts = new Hashtable();
	private X509Extensions extensions;
	/**
	 * encodedCrl is the whole CertificateList; tbsCrl is its first component, the part that gets
	 * signed.
	 */
	private ASN1Info encodedCrl, tbsCrl;
	
	public X509CRL() {
		encodedCrl = new ASN1Info();
	}
	
	/**
	 * Any ASN1Exception from reading the stream is rethrown as a CRLException carrying the
	 * exception's toString text.
	 */
	public X509CRL(InputStream in) throws IOException, CRLException {
		try {
			encodedCrl = new ASN1Info(in);
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		if (encodedCrl != null)
			parseTbsCrl();
	}
	
	public X509CRL(byte[] certificateList) throws CRLException {
		try {
			encodedCrl = new ASN1Info(certificateList);
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		if (encodedCrl != null)
			parseTbsCrl();
	}

	/**
	 * Fulfils the ASN1Structure contract, so parse errors reported as CRLException are turned back
	 * into ASN1Exception.
	 */
	public void decode(ASN1 root) throws ASN1Exception {
		encodedCrl = new ASN1Info(root);
		try {
			if (encodedCrl != null)
				parseTbsCrl();
		} catch (CRLException e) {
			throw new ASN1Exception(e.getMessage());
		}
	}

	/**
	 * Reads fields by position: an optional INTEGER version, then signature algorithm, issuer and
	 * thisUpdate in that order. Every later component is classified by its tag rather than its
	 * position.
	 */
	private void parseTbsCrl() throws CRLException {
		int i = 0;
		
		try {
			tbsCrl = new ASN1Info(encodedCrl.getComponent(0));
			ASN1 t = tbsCrl.getComponent(i);
			// the optional version field is encoded zero-based
			if (t.matchesType(ASN1Type.INTEGER)) {
				this.version = ((BigInteger)t.getValue()).intValue();
				// Stored versions are zero-based, so an encoded INTEGER 1 becomes version 2 here.
				this.version++;
				i++;
			}
			
			this.sigAlgorithm = new AlgorithmID(tbsCrl.getComponent(i++));
			this.issuer = new Name(tbsCrl.getComponent(i++));
			this.thisUpdate = new ChoiceOfTime(tbsCrl.getComponent(i++));
			
			// Each remaining component goes to a slot by type: a SEQUENCE holds the revoked
			// entries, a [0] tag wraps the extensions, and a UTC or generalized time is
			// nextUpdate. Any other tag, including other context-specific numbers, makes the list
			// rejected.
			for (; i < tbsCrl.countComponents(); i++) {
				t = tbsCrl.getComponent(i);
				if (t.matchesType(ASN1Type.SEQUENCE)) {
					this.parseRevokedCerts(t);
				} else if (t.matchesType(ASN1Type.CONTEXT_SPECIFIC)) {
					if (t.getType().getTagNumber() == 0)
						this.extensions = new X509Extensions((ASN1)t.getValue());
					else
						throw new CRLException("알 수 없는 CRL 포맷입니다.");
				} else if (t.matchesType(ASN1Type.UTC_TIME) || t.matchesType(ASN1Type.GENERALIZED_TIME)) {
					this.nextUpdate = new ChoiceOfTime(tbsCrl.getComponent(i));
				} else {
					throw new CRLException("알 수 없는 CRL 포맷입니다.");
				}
			}
		} catch (ASN1Exception e) {
			throw new CRLException(e.getMessage());
		} catch (X509ExtensionException e) {
			throw new CRLException(e.getMessage());
		}
	}
	
	/**
	 * Entries are keyed by serial number, so if two encoded entries share a serial, only the later
	 * one is kept.
	 */
	private void parseRevokedCerts(ASN1 revokedCertsRoot) throws CRLException, ASN1Exception {
		for (int i = 0; i < revokedCertsRoot.countComponents(); i++) {
			RevokedCertificate rcert = new RevokedCertificate(revokedCertsRoot.getComponent(i));
			this.revokedCerts.put(rcert.getSerialNumber(), rcert);
 		}
	}
	
	/**
	 * Hashtable enumeration order is not insertion order, so entries may be encoded in a different
	 * order than they were added.
	 */
	private ASN1 buildRevokedSequence() throws CRLException {
		SEQUENCE revoked = new SEQUENCE();
		for (Enumeration e = this.revokedCerts.elements(); e.hasMoreElements(); ) {
			RevokedCertificate rc = (RevokedCertificate)e.nextElement();
			revoked.addComponent(rc.toASN1());
		}
		
		return revoked;
	}
	
	/**
	 * Checks that the signature algorithm, issuer, thisUpdate and nextUpdate are all set, then
	 * builds a fresh tbsCrl from the current fields.
	 */
	private void buildTbsCrl() throws CRLException {
		if (this.sigAlgorithm == null)
			throw new CRLException("서명 알고리즘이 설정되지 않았습니다.");
		if (this.issuer == null)
			throw new CRLException("발급자가 설정되지 않았습니다.");
		if (this.thisUpdate == null)
			throw new CRLException("현재 갱신시각이 설정되지 않았습니다.");
		if (this.nextUpdate == null)
			throw new CRLException("다음 갱신시각이 설정되지 않았습니다.");
		
		// Any extensions object forces v2, even one emptied by clearExtensions, since clearing
		// keeps the object.
		if (this.extensions != null)
			this.version = 2;
		
		try {
			SEQUENCE seq = new SEQUENCE();
			// The field is written zero-based and omitted for v1. For example, version 2 is
			// encoded as INTEGER 1.
			if (this.version > 1)
				seq.addComponent(new INTEGER(this.version - 1));
			seq.addComponent(this.sigAlgorithm.encode());
			seq.addComponent(this.issuer.encode());
			seq.addComponent(this.thisUpdate.toASN1());
			if (this.nextUpdate != null)
				seq.addComponent(this.nextUpdate.toASN1());
			// With no entries the revoked SEQUENCE is left out entirely rather than written empty.
			if (this.revokedCerts.size() > 0)
				seq.addComponent(this.buildRevokedSequence());
			if (this.extensions != null)
				seq.addComponent(new ConSpec(0, this.extensions.toASN1()));
			tbsCrl = new ASN1Info(seq);
		} catch (ASN1Exception e) {
			throw new CRLException(e.getMessage());
		} catch (X509ExtensionException e) {
			throw new CRLException(e.getMessage());
		}
	}
	
	/**
	 * Requires setSigAlgorithm or setSigAlgorithmOid first, because the Signature2 object is only
	 * created there. The list is rebuilt, the DER of tbsCrl is signed, and encodedCrl is replaced
	 * with the SEQUENCE of tbs, algorithm and signature bits.
	 */
	public void sign(PrivateKey2 key) throws CRLException, CryptoParameterException {
		ASN1 root = null;
		BitString sig = null;
		
		this.buildTbsCrl();
		this.signature.initSign(key);
		
		try {
			this.signature.update(this.tbsCrl.getEncoded());
			sig = new BitString(this.signature.sign());
		} catch (SignatureVerifyException e) {
			throw new CRLException(e.getMessage());
		}
		
		try {
			root = null;
			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(this.tbsCrl.getRoot());
			seq.addComponent(this.sigAlgorithm.encode());
			seq.addComponent(sig);
			this.encodedCrl = new ASN1Info(seq);
		} catch (ASN1Exception e) {
			throw new CRLException(e.getMessage());
		}
	}
	
	@Override
	public void verify(SecretKey key, String provider) throws CRLException, CryptoException3, CryptoParameterException, CryptoException2, SignatureVerifyException {
		if (provider == null)
			this.signature = Signature2.getInstance(this.sigAlgorithm.getAlgorithmName(), "hsjpki");
		else
			this.signature = Signature2.getInstance(this.sigAlgorithm.getAlgorithmName(), provider);
		
		byte[] sigbits = null;
		byte[] tbsbits = null;
		
		try {
			// Component 2 of the CertificateList is the signature BIT STRING, following tbs (0)
			// and algorithm (1).
			sigbits = (byte[])((BitString)this.encodedCrl.getComponent(2)).getValue();
			tbsbits = this.encodedCrl.getContent();
		} catch (ASN1Exception e) {
			throw new SignatureVerifyException(e.getMessage());
		}
		
		this.signature.initVerify(key);
		this.signature.update(tbsbits);
		// A false result is reported as a SignatureVerifyException rather than a return value.
		if (this.signature.verify(sigbits) == false) throw new SignatureVerifyException("서명 검증 오류 발생!");
	}
	
	@Override
	public void verify(SecretKey key) throws CRLException, CryptoException3, CryptoParameterException, CryptoException2, SignatureVerifyException {
		this.verify(key, null);
	}
	
	public boolean hasRevoked(BigInteger serial) {
		if (this.findRevoked(serial) != null)
			return true;
		return false;
	}
	
	/**
	 * Looks the entry up by the certificate's serial number only and returns null when it is not
	 * listed.
	 */
	public RevokedCertificate getRevoked(X509Certificate cert) {
		return this.findRevoked(cert.getSerialNumber());
	}
	
	@Override
	public boolean isRevoked(Certificate2 cert) {
		if (this.getRevoked((X509Certificate)cert) != null)
			return true;
		return false;
	}
	
	/**
	 * Scans every entry linearly with equals on the serial instead of using the table lookup, and
	 * returns null when none match.
	 */
	public RevokedCertificate findRevoked(BigInteger serial) {
		for (Enumeration e = this.revokedCerts.elements(); e.hasMoreElements(); ) {
			RevokedCertificate rc = (RevokedCertificate)e.nextElement();
			if (serial.equals(rc.getSerialNumber()))
				return rc;
		}
		
		return null;
	}
	
	public ASN1 encode() {
		return this.encodedCrl.getRoot();
	}
	
	public byte[] getEncodedBytes() {
		return this.encodedCrl.getEncoded();
	}
	
	public void writeTo(OutputStream out) throws IOException {
		this.encodedCrl.writeTo(out);
	}
	
	/**
	 * Builds an entry from the certificate and date, replacing any existing entry with the same
	 * serial.
	 */
	public void revoke(X509Certificate cert, Date revocationDate) {
		this.revokedCerts.put(cert.getSerialNumber(), new RevokedCertificate(cert, revocationDate));
	}
	
	public void addRevoked(RevokedCertificate revokedCertificate) {
		this.revokedCerts.put(revokedCertificate.getSerialNumber(), revokedCertificate);
	}
	
	public Enumeration getRevokedEnumeration() {
		return this.revokedCerts.elements();
	}
	
	/**
	 * Returns true only when an entry keyed by that serial existed and was removed.
	 */
	public boolean removeRevoked(BigInteger revokedCertSerial) {
		if (this.revokedCerts.remove(revokedCertSerial) != null)
			return true;
		return false;
	}
	
	public void clearRevoked() {
		this.revokedCerts.clear();
	}
	
	/**
	 * Also creates the Signature2 used by sign. If the algorithm's implementation is not a
	 * Signature2, the ClassCastException becomes a CryptoException3.
	 */
	public void setSigAlgorithm(AlgorithmID sigAlgorithmID) throws CryptoException3 {
		this.sigAlgorithm = sigAlgorithmID;
		try {
			this.signature = (Signature2)this.sigAlgorithm.getImplementation();
		} catch (ClassCastException e) {
			throw new CryptoException3(this.sigAlgorithm.toString() + "이 구현되지 않았습니다.");
		}
	}
	
	public void setSigAlgorithmOid(ObjectID sigAlgorithmId) throws CryptoException3 {
		// Builds an AlgorithmID with null parameters from the OID alone.
		this.sigAlgorithm = new AlgorithmID(sigAlgorithmId, null);
		try {
			this.signature = (Signature2)this.sigAlgorithm.getImplementation();
		} catch (ClassCastException e) {
			throw new CryptoException3(this.sigAlgorithm.toString() + "이 구현되지 않았습니다.");
		}
	}
	
	/**
	 * Accepts any Named, but anything other than a Name fails the cast and is reported as
	 * IllegalArgumentException.
	 */
	public void setIssuer(Named issuer) throws IllegalArgumentException {
		try {
			this.issuer = (Name)issuer;
		} catch (Exception e) {
			throw new IllegalArgumentException("발급자가 Name의 인스턴스가 아닙니다.");
		}
	}
	
	public void setThisUpdate(Date date) {
		this.thisUpdate = new ChoiceOfTime(date);
	}
	
	public void setNextUpdate(Date date) {
		this.nextUpdate = new ChoiceOfTime(date);
	}
	
	@Override
	public byte[] getEncoded() throws CRLException {
		return this.getEncodedBytes();
	}

	@Override
	public int getVersion() {
		return this.version;
	}

	public AlgorithmID getSigAlgorithm() {
		return this.sigAlgorithm;
	}

	@Override
	public Named getIssuer() {
		return this.issuer;
	}

	@Override
	public byte[] getIssuerEncoded() throws CRLException {
		return this.issuer.getEncoded();
	}

	@Override
	public Date getThisUpdate() {
		return this.thisUpdate.getDate();
	}

	/**
	 * Returns null when no nextUpdate was parsed or set.
	 */
	@Override
	public Date getNextUpdate() {
		if (this.nextUpdate == null)
			return null;
		return this.nextUpdate.getDate();
	}

	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return this.findRevoked(serialNumber);
	}

	/**
	 * Copies the current entries into a new collection, so later changes to this list do not alter
	 * the returned one.
	 */
	@Override
	public CRLEntries getRevokedCertificates() {
		CertificateCollectionImpl coll = new CertificateCollectionImpl();
		for (Enumeration e = this.getRevokedEnumeration(); e.hasMoreElements(); ) {
			RevokedCertificate rc = (RevokedCertificate)e.nextElement();
			coll.add(rc);
		}
		return coll;
	}

	@Override
	public byte[] getTBSCertList() throws CRLException {
		try {
			return this.encodedCrl.getContent();
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
	}

	/**
	 * Reads the same BIT STRING component as verify, but wraps parse errors in RuntimeException
	 * because the signature declares no checked exception.
	 */
	@Override
	public byte[] getSignature() {
		try {
			return (byte[])((BitString)this.encodedCrl.getComponent(2)).getValue();
		} catch (ASN1Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	@Override
	public String getSigAlgOID() {
		return this.sigAlgorithm.getOid();
	}

	@Override
	public String getSigAlgName() {
		return this.sigAlgorithm.getAlgorithmName();
	}

	/**
	 * Returns null when the algorithm has no parameters, otherwise the DER bytes of the parameter
	 * element.
	 */
	@Override
	public byte[] getSigAlgParams() {
		byte[] r = null;
		ASN1 parameters = this.sigAlgorithm.getParameters();
		try {
			if (parameters == null)
				return null;
			r = new ASN1Info(parameters).getEncoded();
		} catch (ASN1Exception e) {
			throw new RuntimeException(e.toString());
		}
		return r;
	}

	/**
	 * These extension accessors all treat a missing extensions object as empty, returning null,
	 * false or 0 instead of throwing.
	 */
	@Override
	public CRLEntries getCriticalExtensionOIDs() {
		if (this.extensions == null)
			return null;
		return this.extensions.getCriticalOIDs();
	}

	@Override
	public CRLEntries getNonCriticalExtensionOIDs() {
		if (this.extensions == null)
			return null;
		return this.extensions.getNonCriticalOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		if (this.extensions == null)
			return null;
		return this.extensions.getExtensionValue(oid);
	}

	/**
	 * Creates the extensions container on first use. Once created it makes the next sign produce a
	 * v2 list.
	 */
	public void addExtension(X509BasicExtension extension) throws X509ExtensionException {
		if (this.extensions == null)
			this.extensions = new X509Extensions();
		this.extensions.add(extension);
	}

	public boolean removeExtension(ObjectID eid) {
		if (this.extensions == null)
			return false;
		return this.extensions.remove(eid);
	}

	public void clearExtensions() {
		if (this.extensions != null)
			this.extensions.clear();
	}

	public Enumeration getExtensionEnumeration() {
		if (this.extensions == null) return null;
		return this.extensions.getExtensions();
	}
	
	public boolean hasExtensions() {
		if (this.extensions == null)
			return false;
		return this.extensions.hasExtensions();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		if (this.extensions == null)
			return false;
		return this.extensions.hasUnknownCriticalExtension();
	}

	public int getExtensionCount() {
		if (this.extensions == null)
			return 0;
		return this.extensions.size();
	}

	public X509BasicExtension getExtension(ObjectID eid) throws X509ExtensionInitException {
		if (this.extensions == null)
			return null;
		return this.extensions.getExtension(eid);
	}

	/**
	 * Returns the digest that ASN1Info.getMd5 computes over the current encoded list, so it
	 * changes after each sign.
	 */
	public byte[] getFingerprint() {
		return this.encodedCrl.getMd5();
	}
	
	@Override
	public String toString() {
		return this.describe(false);
	}
	
	/**
	 * Prints header fields, then either the full extensions and each entry numbered from 1
	 * (verbose) or only the extension and entry counts. It reads sigAlgorithm, issuer and
	 * thisUpdate unconditionally, so those must be set.
	 */
	public String describe(boolean verbose) {
		StringBuffer text = new StringBuffer();
		
		text.append("버전: X.509 v" + this.version + " CRL\n");
		text.append("서명 알고리즘: " + this.sigAlgorithm.toString() + "\n");
		text.append("발급자: " + this.issuer.toString() + "\n");
		text.append("현재 갱신시각: " + this.thisUpdate.toString() + "\n");
		if (this.nextUpdate != null)
			text.append("다음 갱신시각: " + this.nextUpdate.toString() + "\n");
		if (this.extensions != null) {
			if (verbose == true)
				text.append(this.extensions);
			else
				text.append("확장필드: " + this.extensions.size());
		}
		if (verbose == true) {
			int i = 1;
			for (Enumeration e = this.revokedCerts.elements(); e.hasMoreElements(); ) {
				RevokedCertificate rc = (RevokedCertificate)e.nextElement();
				text.append(i + ": " + rc.describe(verbose));
				i++;
			}
		} else {
			text.append("현재 CRL은 " + this.revokedCerts.size() + " 개의 폐지된 인증서를 포함하고 있습니다.");
		}
		
		return text.toString();
	}
}
