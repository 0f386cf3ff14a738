package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.collection.CertificateCollection;
import com.normerio.hsjpki.crypto.collection.CertificateCollectionImpl;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.cert.CertificateFactorySpi;
import com.normerio.hsjpki.crypto.cert.CRL;
import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.pki.pkcs.PKCS7CertList;
import com.normerio.hsjpki.pki.pkcs.PKCSException;

import java.io.IOException;
import java.io.InputStream;

/**
 * <tt>X509Certificate</tt> 와 <tt>X509CRL</tt> 객체를
 * {@link java.io.InputStream} 을 통해 생성하는 엔진클래스
 *
 */
public class X509CertificateFactory extends CertificateFactorySpi {
	/**
     * InputStream에서 X.509 인증서 객체를 생성한다.
     * @param in 입력 스트림
     * @return X.509 인증서 객체
     * @throws CertificateException2 문제 발생시
	 */
	@Override
	public Certificate2 generateCertificate(InputStream in) throws CertificateException2 {
		try {
			// Only IOException is wrapped here. Parse errors from the constructor pass through
			// unchanged.
			return new X509Certificate(in);
		} catch (IOException ex1) {
			throw new CertificateException2("입력 스트림에서 읽기 오류: " + ex1.getMessage());
		}
	}
	
	/**
     * InputStream에서 X.509 인증서 리스트를 생성한다.
     * @param in 입력 스트림
     * @return X.509 인증서 리스트
     * @throws CertificateException2 문제 발생시
	 */
	@Override
	public CertificateCollection generateCertPath(InputStream in) throws CertificateException2 {
		try {
			// PKCS7CertList 먼저 만들기
			PKCS7CertList list = new PKCS7CertList(in);
			
			// The stream is parsed as a PKCS#7 certificate list, and only its certificate entries
			// are collected.
			return toCertificateCollection(list.getCertificates());
		} catch (PKCSException ex1) {
			// The original exception message is not carried into the new exception.
			throw new CertificateException2("PKCS#7 객체 파싱 오류 발생!");
		} catch (IOException ex2) {
			throw new CertificateException2("객체 읽기 오류 발생!");
		}
	}
	
	/**
     * InputStream에서 X.509 CRL 객체를 생성한다.
     * @param in 입력 스트림
     * @return X.509 CRL 객체
     * @throws CRLException 문제 발생시
	 */
	@Override
	public CRL generateCRL(InputStream in) throws CRLException {
		try {
			return new X509CRL(in);
		} catch (IOException ex1) {
			throw new CRLException("입력 스트림에서 읽기 오류: " + ex1.getMessage());
		}
	}
	
	/**
     * InputStream에서 X.509 CRL 리스트를 생성한다.
     * @param in 입력 스트림
     * @return X.509 CRL 리스트
     * @throws CRLException 문제 발생시
	 */
	@Override
	public CertificateCollection generateCRLs(InputStream in) throws CRLException {
		try {
			// PKCS7CertList 먼저 만들기
			PKCS7CertList list = new PKCS7CertList(in);
			
			// Uses the same PKCS#7 list as generateCertPath but collects its CRL entries instead.
			return toCertificateCollection(list.getCRLs());
		} catch (PKCSException ex1) {
			throw new CRLException("PKCS#7 객체 파싱 오류 발생!");
		} catch (IOException ex2) {
			throw new CRLException("객체 읽기 오류 발생!");
		}
	}
	
	private static CertificateCollection toCertificateCollection(Object[] obj) {
		CertificateCollectionImpl collection = new CertificateCollectionImpl();
		// Adds entries in array order. An empty array gives an empty collection, and a null array
		// throws NullPointerException.
		for (int i = 0; i < obj.length; i++) {
			collection.add(obj[i]);
		}
		
		return collection;
	}
}
