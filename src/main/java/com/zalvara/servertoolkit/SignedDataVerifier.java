/*
 * Re-exposes VerifySignedData's static setup methods and its instance verification and result
 * methods from this package. Each one forwards to the superclass and returns its result unchanged.
 * The three setup variants differ in how the CA certificates are supplied: by name, as strings in
 * casBinData, or by file path.
 */
package com.zalvara.servertoolkit;

import com.aldetor.servertoolkit.VerifySignedData;

public class SignedDataVerifier extends VerifySignedData {
	
	
	/**
	 * Static methods hide the superclass methods rather than overriding them, but each one calls
	 * the same superclass method anyway.
	 */
	public static boolean setVerifyInfoInit(String caCertPath, String crlPath, String proxyIP, String[] casNames) {
		return VerifySignedData.setVerifyInfoInit(caCertPath, crlPath, proxyIP, casNames);
	}

	public static boolean setVerifyInfoInitB64CACerts(String crlPath, String proxyIP, String[] casBinData) {
		return VerifySignedData.setVerifyInfoInitB64CACerts(crlPath, proxyIP, casBinData);
	}

	public static boolean setVerifyInfoInitPathCACerts(String crlPath, String proxyIP, String[] casPaths) {
		return VerifySignedData.setVerifyInfoInitPathCACerts(crlPath, proxyIP, casPaths);
	}

	public boolean verifyCertByCRL(byte[] cert, boolean check) {return super.verifyCertByCRL(cert, check);} 
	public int getErrorCode() {return super.getErrorCode();}
	public String getErrorDesc() {return super.getErrorDesc();}

	public byte[] getContent() {return super.getContent();}
	public byte[] getSignerCert() {return super.getSignerCert();}

	/**
	 * The two overloads accept the digest as bytes or as a string and delegate to the matching
	 * superclass overload.
	 */
	public boolean verifyOnly(byte[] messageDigest) {return super.verifyOnly(messageDigest);}
	public boolean verifyOnly(String messageDigest) {return super.verifyOnly(messageDigest);}

}
