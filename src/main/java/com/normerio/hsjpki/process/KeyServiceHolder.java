/*
 * Lazily creates one shared holder for an RsaDecryptor. getService returns null until init
 * succeeds, and a failed init clears the service and rethrows with the cause's text.
 */
package com.normerio.hsjpki.process;

public class KeyServiceHolder 
{
	protected static KeyServiceHolder instance = null;

	private RsaDecryptor service = null;
	
	protected KeyServiceHolder()
	{
		
	}
	
	public static KeyServiceHolder getInstance()
	{
		if( instance != null ) return instance;
		
		instance = new KeyServiceHolder();
		return instance;
	}
	
	public void init(String keyFilePath, String password) throws Exception
	{
		service = new RsaDecryptor();
		try
		{
			service.init(keyFilePath, password);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			service = null;
			throw new Exception( "PrivateKey Init error:"+e.toString());
		}
	}
	
	public RsaDecryptor getService() { return this.service; }

}
