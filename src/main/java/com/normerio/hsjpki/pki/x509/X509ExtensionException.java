package com.normerio.hsjpki.pki.x509;

/**
 * Thrown when the value of an X.509 extension cannot be decoded or encoded.
 */
@SuppressWarnings("serial")
public class X509ExtensionException extends Exception {

	/**
	 * @param msg the detail message.
	 */
	public X509ExtensionException(String msg) {
		// This is the only constructor, so every instance carries a message.
		super(msg);
	}
}
