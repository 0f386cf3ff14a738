package com.normerio.hsjpki.pki.pkcs;

/**
 * Checked exception for errors in PKCS structures (parsing, encoding and processing of PKCS#7,
 * PKCS#8 and PKCS#10 data). It is deliberately not an IOException: writeTo methods wrap it into
 * one.
 */
public class PKCSException extends Exception {

	public PKCSException() {
		super();
	}

	/**
	 * Only a message is kept; there is no cause constructor.
	 */
	public PKCSException(String message) {
		super(message);
	}

} // end class PKCSException
