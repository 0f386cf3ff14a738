/*
 * Holds a private key, plain or encrypted, together with its certificate chain. It reads both from
 * one DER stream, key first and then certificates back to back, and writes them back in binary or
 * PEM text. The public constructors all lead into the private one, which parses the key and then
 * reads certificates until the stream is nearly used up. `encrypt` and `decrypt` swap the
 * `privateKey` field between `EncPrivateKeyInfo` and the plain form, and `isEncrypted` tests which
 * form the field holds.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.pkcs.PrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Vector;

public class KeyAndCertificate
{
	private X509Certificate[] certificates;
	private PrivateKey2 privateKey;
	
	/**
	 * Format codes for `write`; any value other than `FORMAT_BINARY` takes the PEM text path. Both
	 * are private, so callers pass the literal numbers.
	 */
	final private static int FORMAT_BINARY = 1;
	final private static int FORMAT_TEXT = 2;

	public KeyAndCertificate(String path) throws IOException
	{
		this(new FileInputStream(path), true);
	}
	
	public KeyAndCertificate(InputStream in) throws IOException
	{
		// The whole stream is read into bytes first, so parsing runs over a
		// `ByteArrayInputStream`, whose `available()` gives the exact count of bytes left.
		this(Codecs.readStream(in));
	}
	
	public KeyAndCertificate(byte[] encoding) throws IOException
	{
		this(new ByteArrayInputStream(encoding), true);
	}
	
	/**
	 * `byteStream` is not read; it only tells this constructor apart from the public one taking an
	 * `InputStream`.
	 */
	private KeyAndCertificate(InputStream in, boolean byteStream) throws IOException
	{
		try {
			ASN1Info info = new ASN1Info(in);
			ASN1 root = info.getRoot();
			
			// A root with exactly two components is taken as an encrypted key; any other count is
			// parsed as a plain `PrivateKeyInfo`.
			if (root.countComponents() == 2) {
				privateKey = new EncPrivateKeyInfo(root); 
			} else {
				privateKey = PrivateKeyInfo.fromASN1(root); 
			}
		} catch (CryptoParameterException exc) {
			throw new IOException("개인키를 복호화할 수 없습니다: " + exc.toString());
		} catch (ASN1Exception aexc) {
			throw new IOException("개인키를 복호화할 수 없습니다: " + aexc.toString());
		}

		Vector list = new Vector();
		X509Certificate cc;
		
		// Certificates are read while more than 10 bytes remain, so a tail of 10 bytes or fewer is
		// skipped. With no certificates left, the result is an empty array.
		while(in.available() > 10) {
			try {
				cc = new X509Certificate(in);
				list.addElement(cc);
			} catch (CertificateException2 exc) {
				throw new IOException("인증서를 복호화할 수 없습니다: " + exc.toString());
			}
		}
		certificates = new X509Certificate[list.size()]; 
		
		list.copyInto(certificates);
		in.close();
	}

	public KeyAndCertificate(PrivateKey2 k, X509Certificate[] cx)
	{
		privateKey = k;
		certificates = cx;
	}
	
	public X509Certificate[] getCertificates()
	{
		return certificates;
	}
	
	public PrivateKey2 getPrivateKey() 
	{
		return privateKey;
	}
	
	public void write(OutputStream out, int format) throws IOException
	{
		if (format == FORMAT_BINARY)
		{
			// Binary layout is the key encoding followed by each certificate's encoding, the same
			// layout the constructor parses.
			out.write(privateKey.getEncoded());

			for (int i = 0; i < certificates.length; i++)
			{
				certificates[i].writeTo(out);
			}
		}
		else
		{
			out.write(Codecs.privateKeyToPem(privateKey).getBytes());

			for (int i = 0; i < certificates.length; i++)
			{
				out.write(Codecs.certificateToPem(certificates[i]).getBytes());
			}
		}
		
		// The stream is closed here, so nothing can be appended after `write` returns.
		out.close();	
	}
	
	public void write(String path, int format) throws IOException
	{
		write(new FileOutputStream(path), format);
	}

	public boolean isEncrypted()
	{
		return (privateKey instanceof EncPrivateKeyInfo);
	}
	
	public void encrypt(char[] passphrase, AlgorithmID encAlg, SecureRandom rand) throws CryptoException3 
	{
		// An already encrypted key is left as it is, and the passphrase is ignored.
		if (isEncrypted()) return;
		
		EncPrivateKeyInfo epk = new EncPrivateKeyInfo(privateKey);
		
		// A null algorithm or null random source falls back to PBE with SHA-1 and 3DES and a fresh
		// `SecureRandom`.
		if (encAlg == null) {
			encAlg = AlgorithmID.PBE_WITH_SHA1_AND_3DES;
		}

		if (rand == null) {
			rand = new SecureRandom();
		}
		
		epk.encrypt(passphrase, encAlg, rand);
		privateKey = epk;
	}

	public PrivateKey2 decrypt(char[] passphrase) throws CryptoException3 
	{
		if (isEncrypted()) {
			try {
				// On success the field is replaced by the decrypted key, so `isEncrypted` then
				// returns false. `CryptoException3` propagates; any other `Throwable` returns null
				// and leaves the field encrypted. An unencrypted key is returned unchanged.
				privateKey = ((EncPrivateKeyInfo) privateKey).decrypt(passphrase);
			}
			catch (CryptoException3 exc) {
				throw exc;
			}
			catch (Throwable t)
			{
				return null;
			}
		}
		return privateKey;
	}
}
