/*
 * Loads a certificate revocation list from a file and then answers three questions about it:
 * whether the current time falls inside its update window, whether a certificate is revoked, and
 * whether its signature verifies with a given key. loadCrl must succeed first, because every other
 * method reads the crl field it sets.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.common.util.StringFormatter;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.pki.x509.X509CRL;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CrlValidator {
	private StringFormatter timeUtil = new StringFormatter();
	
	/**
	 * Fields run from most to least significant, so formatted timestamps compare in time order
	 * when read as numbers.
	 */
	private String dateTimeFormat = "yyyyMMddHHmmss";
	
	private X509CRL crl;

	public X509CRL getCrl() {
		return crl;
	}
	
	/**
	 * Reads the file in 10240-byte chunks and parses the collected bytes. Any failure while
	 * opening, reading or parsing is printed and gives false, and crl keeps its earlier value.
	 */
	public boolean loadCrl( String crlPath) throws IOException, Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[10240];
		int size;
		InputStream is = null;
		try
		{
			is = new FileInputStream(crlPath);
			while((size = is.read(data)) != -1)
			{
				baos.write(data, 0, size);
			}
			crl = new X509CRL(baos.toByteArray());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(is!=null){ is.close(); }
			if(baos!=null){ baos.close(); }
		}
		
		return true;
	}
	
	/**
	 * Both bounds are inclusive. The check compares the current timestamp as a number against the
	 * two formatted dates.
	 */
	public boolean isWithinValidity()
	{
		String currentDate = DateUtil.getCurrentTimestamp();
		String thisUpdate = DateUtil.formatDate(crl.getThisUpdate(), dateTimeFormat);
		String nextUpdate = DateUtil.formatDate(crl.getNextUpdate(), dateTimeFormat);
		
		if(timeUtil.toLong(currentDate)>=timeUtil.toLong(thisUpdate) && timeUtil.toLong(currentDate)<=timeUtil.toLong(nextUpdate))
			return true;
		else
			return false;
	}

	public boolean isRevoked(Certificate2 cert)
	{
		return crl.isRevoked(cert);		
	}

	/**
	 * A failed check shows up as an exception, which is printed and turned into false.
	 */
	public boolean verifyCrlSignature(SecretKey publicKey)
	{
		try
		{
			crl.verify(publicKey);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
