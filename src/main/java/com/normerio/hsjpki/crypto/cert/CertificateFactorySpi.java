/*
 * Abstract parsing backend: CertificateFactory2 passes each of its four generate calls straight to
 * a subclass, which ServiceFinder loads by class name from a provider.
 */
package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.collection.CertificateCollection;

import java.io.InputStream;

abstract public class CertificateFactorySpi
{
  /**
   * ServiceFinder builds subclasses with Class.newInstance, so each needs an accessible
   * no-argument constructor.
   */
  public CertificateFactorySpi() {
  }

  abstract public Certificate2 generateCertificate(InputStream inStream)
  throws CertificateException2;

  abstract public CertificateCollection generateCertPath(InputStream inStream)
  throws CertificateException2;

  abstract public CRL generateCRL(InputStream inStream) throws CRLException;

  abstract public CertificateCollection generateCRLs(InputStream inStream)
  throws CRLException;
}
