/*
 * Holds a result code, description and debug text that only subclasses or same-package classes can
 * set, while anyone may read them.
 */
package com.aldetor.pki.ocsp;

/**
 * 
 * 
 * Like Java Exception 
 *
 */
public class ResultBase {
	private String description = "";
	private String debugInfo = "";
	/**
	 * Stays -1 until setCode is called.
	 */
	private int code = -1;
	
	protected void setCode(int code)
	{
		this.code = code;
	}
	
	protected void setDescription(String description)
	{
		this.description = description;
	}

	protected void setDebugInfo(String debugInfo)
	{
		this.debugInfo = debugInfo;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getDebugInfo()
	{
		return debugInfo;
	}

	public int getCode()
	{
		return code;
	}
	
}
