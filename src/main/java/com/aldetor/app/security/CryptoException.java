/*
 * Checked exception carrying a numeric error code and its own message field. A constructor that
 * leaves either out keeps the defaults of 0 and an empty string, while the Throwable message stays
 * null when no message is given.
 */
package com.aldetor.app.security;

public class CryptoException extends Exception {
	private static final long serialVersionUID = 46437658L;

	private int errorCode = 0;
	private String errorMsg = "";

	@SuppressWarnings("unused")
	private int level = 1;

	public CryptoException() {
	}

	public CryptoException(int errorCode, String errorMsg) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public CryptoException(int errorCode) {
		this.errorCode = errorCode;
	}

	public CryptoException(String errorMsg) {
		super(errorMsg);
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
