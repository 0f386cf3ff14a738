/*
 * Keeps a mutable error code and description that subclasses inherit, starting at zero and an
 * empty string.
 */
package com.aldetor.app.security.aaplus.service;

/**
 * 
 * 
 * Like Java Exception 
 *
 */
public class ServiceBaseClass {
	private int errorCode = 0;
	private String errorDesc = "";
	
	public void clearError()
	{
		errorCode = 0;
		// After clearing, getErrorDesc returns null rather than the initial empty string.
		errorDesc = null;
	}
	
	public void setErrorCode(int errorcode)
	{
		errorCode = errorcode;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public void setErrorDesc(String errordesc)
	{
		errorDesc = errordesc;
	}
	
	public String getErrorDesc()
	{
		return errorDesc;
	}
	
	public int setError(int errorcode, String errordesc)
	{
		errorCode = errorcode;
		errorDesc = errordesc;
		return errorCode;
	}
}
