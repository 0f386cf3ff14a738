package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.asn1.ObjectID;

/**
 * 확장필드 객체 생성시 에러가 없더라도 초기화 오류가 있을 수 있으므로,
 * 객체 초기화 문제를 보고하기 위한 예외클래스
 *
 */
@SuppressWarnings("serial")
public class X509ExtensionInitException extends X509ExtensionException {
	private ObjectID oid;
	private boolean critical;
	
	/**
	 * Keeps the failing extension's OID and critical flag alongside the message, so the caller can
	 * tell which extension failed and whether it was critical.
	 */
	public X509ExtensionInitException(ObjectID oid, boolean critical, String msg) {
		super(msg);
		this.oid = oid;
		this.critical = critical;
	}
	
	public ObjectID getOid() {
		return oid;
	}
	
	public boolean isCritical() {
		return critical;
	}
}
