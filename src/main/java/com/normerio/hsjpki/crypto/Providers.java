/*
 * Process-wide, ordered registry of ProviderInfo objects, with positions counted from 1. Lookups
 * map a service prefix and algorithm name to an implementation class name stored as a provider
 * property, first resolving an alias property. createSignature, createMessageDigest and
 * createKeyPairGenerator call findImplName, then instantiate that class reflectively. Earlier
 * providers win when no provider name is given. Providers are matched by getName(), so two entries
 * with the same name are never both installed.
 */
package com.normerio.hsjpki.crypto;

import java.util.Vector;

/**
 * 전역적이고 통합적으로 관리됨.
 */
public final class Providers
{
	/**
	 * Order is the search preference; index 0 here is public position 1.
	 */
	private static Vector providers = new Vector(4);

	private final static String keyPairGeneratorPrefix = "KeyPairGenerator.";

	private final static String signaturePrefix = "Signature.";

	private final static String messageDigestPrefix = "MessageDigest.";

	private final static String aliasPrefix = "Alg.Alias.";


	private Providers() 
	{
	}

	/**
	 * Returns -1 if a provider of the same name is already present, otherwise the new 1-based
	 * position, which is the new size.
	 */
	public static int addProvider(ProviderInfo provider)
	{
		if( isInstalled(provider) ) return -1;

		providers.addElement(provider);
		return providers.size();
	}

	public static String getAlgorithmProperty(String algorithm, String propertyName) {
		return null;
	}

	public static String lookupProperty(String key) {
		return null;
	}

	/**
	 * indexOfProvider is 1-based, hence the minus one when reading the vector.
	 */
	public static ProviderInfo getProvider(String name)
	{
		int index = indexOfProvider(name);

		if (index == -1) return null;
		return (ProviderInfo)providers.elementAt(index-1);
	}

	/**
	 * Returns a snapshot array, so later additions or removals do not change it.
	 */
	public static ProviderInfo[] getProviders()
	{
		ProviderInfo[] retval = new ProviderInfo[providers.size()];
		providers.copyInto(retval);
		return retval;
	}

	/**
	 * Positions outside 1..size append instead. For example, with 3 providers, index 2 inserts at
	 * vector slot 1 and returns 2, while index 0 or 5 appends and returns 4.
	 */
	public static int insertProviderAt(ProviderInfo provider, int index) 
	{
		if( isInstalled(provider) ) return -1;
	
		int s = providers.size();
		if( index < 1 || index > s ) 
			return addProvider(provider);

		providers.insertElementAt(provider, index-1 );
		return indexOfProvider(provider.getName());
	}

	public static void removeProvider(String name)
	{
		int index = indexOfProvider(name);

		if (index == -1)
			return;

		providers.removeElementAt(index - 1);
	}

	public static void setPropertyValue(String key, String value) {
	}

	static boolean isInstalled(ProviderInfo provider)
	{
		if (indexOfProvider(provider.getName()) == -1) return false;
		return true;
	}

	/**
	 * Builds a key such as "Alg.Alias.Signature.Foo"; if the provider defines it, its value
	 * replaces the algorithm name, else the name is used unchanged.
	 */
	private static String resolveAlias(String prefix, String algorithm, ProviderInfo provider) 
	{
		String key = aliasPrefix+prefix+algorithm;
		String rv = provider.getProperty(key);
		if( rv != null ) 
			return rv;
		else 
			return algorithm;	
	}

	/**
	 * Linear scan by name; returns the 1-based position of the first match, or -1.
	 */
	static int indexOfProvider(String name)
	{
		int s = providers.size();
		for (int i = 0; i < s; i++) 
		{
			if (((ProviderInfo)providers.elementAt(i)).getName().equals(name)) 
			{
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * A null implName means no searched provider maps the algorithm. Any failure while loading or
	 * instantiating the class, including a wrong type in the cast, becomes CryptoException3.
	 */
	static Signature2 createSignature(String algorithm, String providerName)
		throws CryptoException2, CryptoException3
	{
		String implName = findImplName(signaturePrefix, algorithm, providerName);
		if( implName == null ) 
			throw new CryptoException3("Signature algorithm " + algorithm +
					" not installed" + 
					((providerName==null)?"!":" in provider "+
					 providerName+"!"));
		try 
		{
			return (Signature2)Class.forName(implName).newInstance();
		} 
		catch( Throwable e) 
		{
			throw new CryptoException3("Could not create instance of " + implName +", provider error.");
		}
	}

	static MessageDigestSpi createMessageDigest(String algorithm, String providerName)
		throws CryptoException2, CryptoException3
	{
		String implName = findImplName(messageDigestPrefix, algorithm, providerName);
		if (implName == null)
			throw new CryptoException3("MessageDigest algorithm " + algorithm +
					" not installed" +
					((providerName==null)?"!":" in provider "+ 
					 providerName + "!"));
		try 
		{		
			return (MessageDigestSpi)Class.forName(implName).newInstance();
		} 
		catch( Throwable e ) 
		{ 
			e.printStackTrace();
			throw new CryptoException3("Could not create instance of " + implName  +", provider error."); }
	}

	static KeyPairGenerator createKeyPairGenerator(String algorithm, String providerName)
		throws CryptoException2, CryptoException3
	{
		String implName = findImplName(keyPairGeneratorPrefix, algorithm, providerName);
		if( implName == null ) 
			throw new CryptoException3("KeyPairGenerator " + algorithm +
					" not installed" + 
					((providerName==null)?"!":" in provider "+ providerName+"!"));
		try 
		{
			return (KeyPairGenerator)Class.forName(implName).newInstance();
		} 
		catch( Throwable e) 
		{
			throw new CryptoException3("Could not create instance of " + implName + ", provider error."); 
		}

	}

	/**
	 * With no provider name, providers are tried in order and the first non-null class name wins,
	 * and null means none has it. With a name, only that provider is consulted, and an unknown
	 * name raises CryptoException2.
	 */
	private static String findImplName(String prefix, String algorithm, String providerName) 
		throws CryptoException2
	{
		if( providerName == null ) 
		{
			for( int i=0;i<providers.size();i++ ) 
			{
				String impl = getImplProperty(prefix,algorithm,(ProviderInfo)providers.elementAt(i));
				if( impl != null ) return impl;
			}
			return null;
		}
		else 
		{
			ProviderInfo p = getProvider(providerName);
			if( p == null ) 
				throw new CryptoException2("Provider not installed: " + providerName);
			return getImplProperty(prefix, algorithm, p);
		}
	}

	/**
	 * For prefix "MessageDigest." and algorithm "Foo" aliased to "Bar", this reads the property
	 * "MessageDigest.Bar".
	 */
	private static String getImplProperty(String prefix, String algorithm, ProviderInfo provider ) 
	{
		String inner = resolveAlias(prefix, algorithm, provider);
		return provider.getProperty(prefix+inner);
	}

}
