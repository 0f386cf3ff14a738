/*
 * Resolves an algorithm and a service type, such as "Mac" or "KeyFactory", to an implementation
 * class named in a provider's properties, then instantiates it. newInstance must run before
 * getProvider, because findClassName records the matching provider in usedProvider. Without a
 * provider name, installed providers are tried in registry order. With a name, only that provider
 * is used.
 */
package com.normerio.hsjpki.crypto;

/**
 * 알고리즘 이름과 서비스 종류로 제공자에서 구현 클래스를 찾아 인스턴스를 생성한다.
 */
class ServiceInstantiator 
{
	String algorithm;
	String serviceType;
	String providerName;
	ProviderInfo usedProvider;

	public ServiceInstantiator(String algorithm, String serviceType, String providerName)
	{
		this.algorithm = algorithm;
		this.serviceType = serviceType;
		this.providerName = providerName;
	}

	public Object newInstance() throws CryptoException3, CryptoException2 
	{
		String className = findClassName();

		try 
		{
			// Loads through the provider object's own class loader so classes from that loader
			// resolve; a null loader means the bootstrap loader, so Class.forName is used.
			ClassLoader loader = usedProvider.getClass().getClassLoader();
			Class c = null;
			if( loader == null ) 
				c = Class.forName(className);
			else 
				c = loader.loadClass(className);

			return c.newInstance();
		} 
		catch (ClassNotFoundException e) 
		{
			throw new CryptoException3("클래스를 찾을 수 없습니다.\n" + e.toString());
		} 
		catch (InstantiationException e) 
		{
			throw new CryptoException3("클래스를 초기화할 수 없습니다.\n" + e.toString());
		} 
		catch (IllegalAccessException e) 
		{
			throw new CryptoException3("클래스에 접근할 수 없습니다.\n" + e.toString());
		}
	}

	public ProviderInfo getProvider()
	{
		return usedProvider;
	}

	private String findClassName() throws CryptoException2, CryptoException3
	{
		ProviderInfo[] ris = null;
		if( providerName == null ) 
			ris = Providers.getProviders();
		else 
		{
			ris = new ProviderInfo[1];
			ris[0] = Providers.getProvider(providerName);
			if( ris[0] == null ) 
				throw new CryptoException2("\""+providerName+"\" 제공자를 찾을 수 없습니다.");
		}

		for( int i=0;i<ris.length;i++ )
		{
			// The alias is resolved per provider, so each provider may map the same name
			// differently; the key looked up is serviceType + "." + resolved name.
			String aliasResolved = getAliasName(ris[i]);
			String className = ris[i].getProperty(serviceType + "." + aliasResolved );

			if( className != null ) 
			{
				usedProvider = ris[i];
				return className;
			}
		}
		// Reached when no searched provider defines the key, including when no providers are
		// installed.
		throw new CryptoException3(algorithm + " 알고리즘이 구현되어 있지 않습니다.");
	}

	private String getAliasName(ProviderInfo provider) 
	{
		String retval = provider.getProperty("Alg.Alias." + serviceType + "." + algorithm);
		if( retval == null ) retval = algorithm;
		return retval;
	}
}
