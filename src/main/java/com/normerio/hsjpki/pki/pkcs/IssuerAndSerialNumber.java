/*
 * Names a certificate by its issuer name and serial number. It can be built from those two parts,
 * from a certificate, or from a parsed two-element SEQUENCE, and toASN1 writes that same SEQUENCE
 * back out. equals and matches both test the issuer with equals and the serial with compareTo.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * IssuerAndSerialNumber --<br>
 * 이 구조체는 인증 기관의 고유 이름과 인증서 일련 번호를 사용하여 키 소유자를 식별합니다.
 * 
 */
public class IssuerAndSerialNumber {

	// -- 필드들 -----------------------
	private Name issuer;
	private BigInteger serialNumber;
	
	public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber){
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}
	
	public IssuerAndSerialNumber(X509Certificate2 cert){
		
		// The issuer is taken from the certificate's issuer DN; matches()
		// compares against the issuer DN in the same way.
		issuer = (Name)cert.getIssuerDN();
		serialNumber = cert.getSerialNumber();
		
	}
	
	/**
	 * Component 0 must hold the issuer Name, and component 1 must hold a value that is a
	 * BigInteger, or the cast fails.
	 */
	public IssuerAndSerialNumber(ASN1 content) throws ASN1Exception {
		
		issuer = new Name(content.getComponent(0));
		serialNumber = (BigInteger)content.getComponent(1).getValue();
		
	}
	
	public ASN1 toASN1(){
		
		SEQUENCE content = new SEQUENCE();
		
		content.addComponent(issuer.toASN1());
		content.addComponent(new INTEGER(serialNumber));
		
		return content;
	}
	
	public Name getIssuer() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}
	
	@Override
	public boolean equals(Object other){
		// Both fields must agree. Serials are compared by numeric value, so two separate
		// BigInteger objects holding 5 match.
		if(((other instanceof IssuerAndSerialNumber)) &&
			(issuer.equals(((IssuerAndSerialNumber)other).issuer)) &&
			(serialNumber.compareTo(((IssuerAndSerialNumber)other).serialNumber) == 0)){
				return true;
			} else {
				return false;
			}
	}
	
	/**
	 * Applies the same issuer and serial test directly to a certificate, without building an
	 * IssuerAndSerialNumber from it first.
	 */
	public boolean matches(X509Certificate2 cert){
		if(issuer.equals(cert.getIssuerDN()) &&
			serialNumber.compareTo(cert.getSerialNumber()) == 0){
				return true;
			} else {
				return false;
			}
	}
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		
		buf.append("일련번호: ").append(serialNumber).append('\n');
		buf.append("발급자: ").append(issuer).append('\n');
		
		return buf.toString();
	}
}
