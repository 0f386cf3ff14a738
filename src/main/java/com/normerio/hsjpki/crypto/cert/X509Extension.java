package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.collection.CRLEntries;

/**
 * X.509 인증서,CRL과 CRL의 항목들에 대한 기능확장을 지원하기 위한 Interface.<br><br>
 *X509Extension will be used to extend the functionality of the X509Certificate, X509CRL and X509CRLEntry.
 */
public interface X509Extension
{
  /**
   * X509Certificate2, X509CRL2 and X509CRLEntry all implement these four extension accessors.
   */
  public abstract CRLEntries getCriticalExtensionOIDs();

  /**
   * The oid is an extension object identifier string. The implementations document null as meaning
   * no such extension.
   */
  public abstract byte[] getExtensionValue(String oid);

  public abstract CRLEntries getNonCriticalExtensionOIDs();

  public abstract boolean hasUnsupportedCriticalExtension();

}
