/*
 * Decides trust by membership in an explicit set of certificates. `isTrusted` looks a certificate
 * up in a `Hashtable`, and `setTrusted`, `addTrusted` and `removeTrusted` maintain that table.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimpleChainVerifier extends ChainVerifier implements Serializable
{
	private static final long serialVersionUID = 7691801806490800138L;
	
    /**
     * Each certificate is stored as both key and value. Lookup uses the certificate's `equals` and
     * `hashCode`, so an equal but distinct object also counts as trusted.
     */
    protected Hashtable trusted = new Hashtable();
	
	public SimpleChainVerifier()
	{
		super();
	}

	@Override
	public boolean isTrusted(X509Certificate2 cert) 
		throws CertificateException2
	{
		if (trusted.get(cert) != null) {
			return true;
		}
		return false;
	}

	public Enumeration getTrusted()
	{
		return  trusted.keys();
	}
	
	public void setTrusted(X509Certificate2[] certs)
	{
		// The set is replaced, not merged. A null array throws `NullPointerException` after the
		// table has already been cleared.
		trusted.clear();
		
		for (int i = 0; i < certs.length; i++) {
			addTrusted(certs[i]);
		}
	}

	public void addTrusted(X509Certificate2 cert)
	{
		trusted.put(cert, cert);
	}

	public X509Certificate2 removeTrusted(X509Certificate2 cert)
	{
		// Returns the removed certificate, or null if it was not in the set.
		return (X509Certificate2) trusted.remove(cert);
	}
}
