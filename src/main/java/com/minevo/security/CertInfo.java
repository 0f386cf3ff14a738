package com.minevo.security;

import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.toolkit.HSJCertParser;
import com.aldetor.app.security.StringUtility;

/**
 * 공인인증서 정보 classes<br>
 *
 * <pre>
 *<p>사용법</p>
 *인증서 파싱<br>
 *CertInfo cert = new CertInfo();<br>
 *cert.parseCert(cert_bytes);<br>
 *인증서 기반의 서명 검증<br>
 *cert.verifyWithCert(utilPlainText.toString(), signed_message);<br>
 */
public class CertInfo {
	private HSJCertParser m_cp=null;
	private UtilCert utilCert = new UtilCert();

	/**
	 * Set only by a successful parseCert and never cleared. Until then every getter returns an
	 * empty string, an empty array, false or -1.
	 */
	private boolean verified =false;
	private byte[] cert_bytes = null;

	/**
	 * 인증서 파싱 수행
	 * 
	 * @param aCert 인증서 binary
	 * @return 파싱 성공여부 판단(공인인증서 byte가 아닐경우)
	 */
	public boolean parseCert(byte[] aCert) throws Exception{
		// Stored before parsing, so verifyWithCert uses these bytes even when parsing fails.
		cert_bytes = aCert;
		boolean ok = utilCert.parseCertData(aCert);
		if(ok) {
			// A later failed parse does not reset this flag.
			verified = true;
		}
		return ok;
	}

	/**
	 * DN subject 정보 얻기
	 *
	 *@return DN subject 정보
	 */
	public String getSubjectName(){
		if(verified == false) return new String("");

		return utilCert.getSubjectDN().getName();
	}

	/**
	 * 인증서 일련번호 얻기
	 *@return 일련번호 바이너리
	 */
	public byte[] getSerialBytes(){
		// Zero-length array, not null, for an unparsed certificate.
		if(verified == false) return new String("").getBytes();

		return utilCert.getSerialNumberByte();
	}

	/**
	 * 인증서 일련번호 문자열 얻기
	 *@return 일련번호 문자열
	 */
	public String getSerialHex(){
		if(verified == false) return new String("");

		return StringUtility.bin2str(utilCert.getSerialNumberByte());
	}

	/**
	 * DN issuer 정보 얻기
	 *
	 *@return DN issuer 정보
	 */
	public String getIssuerName(){
		if(verified == false) return new String("");

		return utilCert.getIssuerDN().getName();
	}

	/**
	 * CN subject 정보 얻기
	 *
	 *@return CN subject 정보
	 */
	public String getSubjectCN(){
		if(verified == false) return new String("");

		return utilCert.getSubjectCN();
	}

	/**
	 * Issuer 정보 얻기
	 *
	 *@return CN issuer 정보
	 */	
	public String getIssuerCN(){
		if(verified == false) return new String("");

		return utilCert.getIssuerCN();
	}

	/**
	 * 인증서 정책 OID 얻기
	 *
	 *@return 정책 OID
	 */	
	public String getPolicyOid(){
		if(verified == false) return new String("");

		// Only the first policy OID, at index 0, is returned.
		return utilCert.getPolicyOID(0);
	}

	/**
	 * OID에 해당하는 이름 얻기
	 *@param pid OID 정보
	 *@return 이름
	 */	
	public String getNameFromOid(String pid){
		if(verified == false) return new String("");

		return utilCert.getNameFromOID(pid);
	}

	/**
	 * 서명용 인증서 여부 확인
	 *
	 *@return true/false
	 */
	public boolean isSignCert() throws Exception{
		if(verified == false) return false;

		return utilCert.isSignCert();
	}

	/**
	 * 인증서 만료날짜 가져오기 (인증서 갱신등의 기능에 활용가능)
	 *
	 *@return 만료날짜
	 */
	public String getNotAfterDate(){
		if(verified == false) return new String("");

		return utilCert.getNotAfterJustDate();
	}

	/**
	 * 인증서 시작날짜 가져오기
	 *@return 시작날짜
	 */
	public String getNotBeforeDate(){
		if(verified == false) return new String("");

		return utilCert.getNotBeforeJustDate();
	}

	/**
	 * 인증서 만료일시 가져오기 (인증서 갱신등의 기능에 활용가능)
	 *@return 만료일시
	 */
	public String getNotAfter(){
		if(verified == false) return new String("");

		return utilCert.getNotAfter();
	}

	/**
	 * 인증서 시작일시 가져오기
	 *@return 시작일시
	 */
	public String getNotBefore(){
		if(verified == false) return new String("");

		return utilCert.getNotBefore();
	}

	/**
	 * 인증서 만료 정보 (파싱되지 않았으면 -1)
	 *@return 만료 정보
	 */
	public int getExpiryDate(){
		if(verified == false) return -1;

		return utilCert.getExpiryDate();
	}

	/**
	 * 파싱한 인증서로 서명검증
	 *
	 *@param plain_msg 서명 원문
	 *@param signed_msg 전자서명 데이터
	 *
	 *@return true/false 전자서명 검증 성공여부
	 */
	public boolean verifyWithCert(String plain_msg, byte[] signed_msg) throws Exception{
		CertHashVerifier verify = new CertHashVerifier();
		// Does not check verified. It uses the bytes from the last parseCert call, or null if
		// none. plain_msg is encoded with the platform default charset.
		return verify.verifyWithCertificate(plain_msg.getBytes(),signed_msg, cert_bytes);
	}

	/**
	 * 서명검증
	 *
	 *@param plain_msg 서명 원문
	 *@param signed_msg 전자서명 데이터
	 *@param certs 인증서 데이터
	 *
	 *@return true/false 전자서명 검증 성공여부
	 */
	public static boolean verifySignature(String plain_msg, byte[] signed_msg, byte[] certs) throws Exception{
		CertHashVerifier verify = new CertHashVerifier();
		// Static form that needs no parsed instance, because the caller supplies the certificate
		// bytes.
		return verify.verifyWithCertificate(plain_msg.getBytes(),signed_msg, certs);
	}
}
