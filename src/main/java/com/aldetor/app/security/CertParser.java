/*
 * Wraps a UtilCert so certificate fields can be read after one parse. parseCertData calls
 * HsjpkiProvider.initMobile and hands the bytes to UtilCert, and only a successful parse sets the
 * _parsed flag. Every getter checks that flag first and, until it is set, returns an empty string,
 * an empty byte array, false or -1 instead of calling UtilCert. main shows the call order:
 * construct, parse a DER file, then read fields.
 */
package com.aldetor.app.security;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.toolkit.HSJUtil;

public class CertParser {
	private UtilCert utilCert;
	/**
	 * Only parseCertData sets this, and nothing resets it to false.
	 */
	private boolean _parsed;

	public CertParser() {
		utilCert = new UtilCert();
		_parsed = false;
	}

	public static void main(String[] args) throws Exception {
		// Relative path, so it resolves against the process working directory.
		byte[] certData = HSJUtil.readFile("./test/SignCert.der");

		CertParser certParser = new CertParser();

		certParser.parseCertData(certData);

		System.out.println("getSubjectDN=[" + certParser.getSubjectDN() + "]");
		System.out.println("getIssuerDN=" + certParser.getIssuerDN());
		System.out.println("getSubjectCN=" + certParser.getSubjectCN());
		System.out.println("getIssuerCN=" + certParser.getIssuerCN());
		System.out.println("getNotAfterJustDate=" + certParser.getNotAfterJustDate());

		System.out.println("getExpiryDate=" + certParser.getExpiryDate());
	}

	public boolean parseCertData(byte[] certData) throws Exception {
		HsjpkiProvider.initMobile();

		if (utilCert.parseCertData(certData)) {
			_parsed = true;
			return true;
		} else {
			return false;
		}
	}

	public String getSubjectDN() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getSubjectDN().getName();
	}

	public byte[] getSerialNumberByte() {
		if (_parsed == false) { return (new String("")).getBytes(); }
		return utilCert.getSerialNumberByte();
	}

	public String getIssuerDN() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getIssuerDN().getName();
	}

	public String getSubjectCN() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getSubjectCN();
	}

	public String getIssuerCN() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getIssuerCN();
	}

	public String getOID() {
		if (_parsed == false) { return new String(""); }
		// Returns only the policy OID at index 0.
		return utilCert.getPolicyOID(0);
	}

	public String getNameFromOID(String oid) {
		if (_parsed == false) { return new String(""); }
		return utilCert.getNameFromOID(oid);
	}

	public String getSignAlgo() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getSignAlgorithm();
	}

	public boolean IsSignCert() throws Exception {
		if (_parsed == false) { return false; }
		return utilCert.isSignCert();
	}

	public String getNotAfterJustDate() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getNotAfterJustDate();
	}

	public String getNotBeforeJustDate() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getNotBeforeJustDate();
	}

	public String getNotAfter() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getNotAfter();
	}

	public String getNotBefore() {
		if (_parsed == false) { return new String(""); }
		return utilCert.getNotBefore();
	}

	/**
	 * -1 marks the unparsed state; a parsed value comes straight from UtilCert.
	 */
	public int getExpiryDate() {
		if (_parsed == false) { return -1; }
		return utilCert.getExpiryDate();
	}
}
