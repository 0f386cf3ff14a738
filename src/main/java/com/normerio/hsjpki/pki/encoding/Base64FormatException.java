package com.normerio.hsjpki.pki.encoding;

import java.io.IOException;

/**
 * Thrown when a text is not well-formed Base64.
 */
public class Base64FormatException extends IOException {

	public Base64FormatException() {
		super();
	}

	public Base64FormatException(String message) {
		super(message);
	}

} // end class Base64FormatException
