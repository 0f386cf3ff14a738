package com.minevo.security;

import com.normerio.hsjpki.process.E2ECryptoSession;

/**
 * E2E 암복호화 래퍼
 */
public class ClientWrapper extends E2ECryptoSession 
{
//get clientID
	@Override
	public String getClientID() {
		// Every override only passes through to E2ECryptoSession, so behavior and error handling
		// are the parent's.
		return super.getClientID();
	}	
	
	//set debug mode
	@Override
	public void setIsDebug(boolean debug)
	{
		super.setIsDebug(debug);
	}
	
	
//decrypt E2e Data
	@Override
	public String decryptData(String encData, String key)
	{
		return super.decryptData(encData, key);
	}
	

//encrypt E2e Data
	@Override
	public String encryptData(String orgData, String key)
	{
		return super.encryptData(orgData, key);
	}
	
}
