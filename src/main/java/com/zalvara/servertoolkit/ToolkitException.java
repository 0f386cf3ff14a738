/*
 * PKIException subclass whose constructor and accessors pass straight to the superclass for the
 * code and description, and it adds no state.
 */
package com.zalvara.servertoolkit;

import com.aldetor.servertoolkit.PKIException;

public class ToolkitException extends PKIException {
	private static final long serialVersionUID = 1L;

	public ToolkitException(int code, String desc) {
		super(code, desc);
	}
	
	public void setErrorCode(int code) {
		super.setErrorCode(code);
	}

	public void setErrorDesc(String desc) {
		super.setErrorDesc(desc);
	}

	public int getErrorCode() {
		return super.getErrorCode();
	}

	public String getErrorDesc() {
		return super.getErrorDesc();
	}
}
