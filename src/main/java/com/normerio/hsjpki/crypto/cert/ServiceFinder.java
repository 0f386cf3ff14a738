package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.ProviderInfo;
import com.normerio.hsjpki.crypto.Providers;

/**
 * 디지털 인증서를 가져오기 위한 서비스를 찾기 위한 클래스.
 */
class ServiceFinder
{
  /**
   * algorithm and serviceType make up the property key, for example "CertificateFactory.X.509".
   */
  String algorithm;
  String serviceType;
  String providerName;
  /**
   * This stays null until lookupClassName finds a match.
   */
  ProviderInfo provider;

  /**
   * 생성자.
   * @param algorithm 서비스를 찾을 때 사용하는 알고리즘.
   * @param serviceType 생성할 서비스의 타입.
   * @param providerName 실행할 Provider명.
   */
  public ServiceFinder(String algorithm, String serviceType,
                       String providerName)
  {
    this.algorithm = algorithm;
    this.serviceType = serviceType;
    this.providerName = providerName;
  }

  /**
   * 타입과 알고리즘으로 서비스를 생성하여 반환한다.
   * @throws CryptoException3 클래스를 찾을 수 없을 때.
   * <ul>
   * <li>클래스를 찾을 수 없습니다.</li>
   * <li>클래스를 초기화할 수 없습니다.</li>
   * <li>클래스에 접근할 수 없습니다.</li>
   * </ul>
   * @throws CryptoException2 지정한 provider를 찾을 수 없을 때.
   * @return 생성된 서비스.
   */
  public Object newInstance() throws CryptoException3, CryptoException2
  {
    // The lookup must come first, because it sets the provider field used on the next line.
    String className = lookupClassName();

    try {
      // A null loader means the provider class came from the bootstrap loader, so Class.forName is
      // used instead.
      ClassLoader loader = provider.getClass().getClassLoader();
      Class  outClass = null;
      // no class loader found, use default way to load class
      // 클래스 로더를 갖고오지 못한 경우 기본적인 방법으로 로딩을 시도 한다.
      if (loader == null) {
        outClass = Class.forName(className);
      }else{
        outClass = loader.loadClass(className);
      }
      // The implementation class needs an accessible no-argument constructor, otherwise
      // InstantiationException or IllegalAccessException is thrown.
      return outClass.newInstance();
    }catch (ClassNotFoundException e) {
      throw new CryptoException3("클래스를 찾을 수 없습니다.\n" + e.toString());
    }catch (InstantiationException e) {
      throw new CryptoException3("클래스를 초기화할 수 없습니다.\n" + e.toString());
    }catch (IllegalAccessException e) {
      throw new CryptoException3("클래스에 접근할 수 없습니다.\n" + e.toString());
    }
  }

  /**
   * 서비스를 제공한 Provider를 반환한다.
   * @return 현재 ServiceFinder가 가지고 있는 Provider.
   */
  public ProviderInfo getProvider() {
    return provider;
  }

  /**
   * 지정한 provider 또는 등록된 모든 provider에서 서비스 구현 클래스 이름을 찾는다.
   * 찾은 provider는 provider 필드에 저장된다.
   * @return 서비스 구현 클래스 이름.
   * @throws CryptoException2 providerName이 null이 아닌데 해당 서비스프로바이더가 존재하지 않았을때
   * @throws CryptoException3 어느 provider에도 해당 서비스가 구현되어 있지 않을때
   * @see com.normerio.hsjpki.crypto.CryptoException3
   * @see com.normerio.hsjpki.crypto.CryptoException2
   */
  private String lookupClassName() throws CryptoException2, CryptoException3
  {
    int i;
    String attrName;
    String className = null;
    ProviderInfo[]  providers = null;

    // A null name searches all registered providers. A given name restricts the search to that one
    // provider.
    if (providerName == null) {  // 프로바이더 배열 가져오기
      providers = Providers.getProviders();
    }else{
      providers = new ProviderInfo[1] ;
      providers[0] = Providers.getProvider(providerName);

      // An unknown provider name fails with CryptoException2, which is distinct from the
      // CryptoException3 thrown when no provider implements the service.
      if (providers[0] == null) {
        throw new CryptoException2("\"" + providerName + "\" 제공자를 찾을 수 없습니다.");
      }
    }

    attrName = "";
    // Providers are tried in array order, and the first that defines the property wins.
    for (i = 0; i < providers.length; i++) {
      attrName = this.resolveAlias(providers[i]);   // 해당, 알고리즘 이름 반환
      // Aliases are resolved per provider. For example, the alias key
      // "Alg.Alias.CertificateFactory.X509" may map to "X.509", which gives the key
      // "CertificateFactory.X.509".
      attrName = serviceType + "." + attrName;

      className = providers[i].getProperty(attrName);
      if(className != null) {
        // Recording the matching provider is what makes getProvider meaningful after newInstance.
        provider = providers[i];
        return className;
      }
    }

    throw new CryptoException3(algorithm + " 알고리즘이 구현되어 있지 않습니다.");  // 알고리즘이 구현되어 있지 않을 때
  }

  /**
   * provider에서 알고리즘의 별명(Alg.Alias)을 찾아 실제 이름을 알아낸다.
   * 별명이 없으면 알고리즘 이름을 그대로 반환한다.
   * @param thisProvider 현재 provider.
   * @return 알아낸 알고리즘의 이름.
   */
  private String resolveAlias(ProviderInfo thisProvider)   // 알고리즘의 정확한 이름 알아내기
  {
    String attrName;
    String resolveName = null;

    // The lookup key has the form "Alg.Alias.<serviceType>.<algorithm>".
    attrName = "Alg.Alias." + serviceType + "." + algorithm;
    resolveName = thisProvider.getProperty(attrName);

    if (resolveName == null) {     // 별명이 존재하지 않는 경우
      // Without an alias, the algorithm name is used as given, so the lookup is case- and
      // spelling-exact.
      resolveName = algorithm;
    }
    return resolveName;
  }
}
