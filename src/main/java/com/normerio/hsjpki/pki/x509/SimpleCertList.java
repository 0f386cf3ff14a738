/*
 * Reads several certificates held as the components of one ASN.1 structure and keeps them in an
 * array. The no-argument constructor leaves the array null until `setCertificates` is called.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;

import java.io.IOException;
import java.io.InputStream;

public class SimpleCertList
{
	private X509Certificate[] certificates;	
	
	public SimpleCertList()
	{
	}
	
	public SimpleCertList(InputStream in) throws IOException, CertificateException2
	{
		try {
			ASN1Info  seq = new ASN1Info(in);
			// Each top-level component is one certificate; the array is sized to the component
			// count, so an empty structure yields an empty array.
			int len = seq.countComponents();
			certificates = new X509Certificate[len];
			
			ASN1Info  info;
						
			for (int i = 0; i < len; i++) {
				info = new ASN1Info(seq.getComponent(i));
				// Each component is re-encoded and parsed by `X509Certificate`. ASN.1 errors
				// surface as `CertificateException2`.
				certificates[i] = new X509Certificate(info.getEncoded());
			}
		}
		catch (ASN1Exception aexc) {
			throw new CertificateException2(aexc.toString());
		}
	}
	

	/**
	 * @return Returns the certificates.
	 */
	public X509Certificate[] getCertificates()
	{
		return certificates;
	}
	
	/**
	 * @param certificates The certificates to set.
	 */
	public void setCertificates(X509Certificate[] certificates)
	{
		this.certificates = certificates;
	}

}
