/*
 * Checks whether the certificate behind signed data is still valid through a library tester, using
 * either a revocation-list folder or an online status server. It also checks a wrapped SignedData
 * response through a remote verification call. Callers choose the path with setMode before calling
 * verify. The instance keeps the latest error code and message for the getters.
 */
package com.minevo.security;

import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.pkcs.Content;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.aldetor.app.security.StringUtility;
import com.aldetor.pki.ocsp.OcspTester;
import com.signkorea.sign.SKSignedDataInfo;
import com.signkorea.sign.SKVerifyExtInfo;
import com.signkorea.sign.SKVerifyc;

import java.io.ByteArrayInputStream;

/**
 * 공인인증서 검증 클래스(CRL 또는 OCSP 방식)<br>
 */
public class CertVerifier {
	
	private final int MODE_NONE = 0;
	private final int MODE_DEFAULT = 1;

	private int defaultMode = MODE_DEFAULT;
	
	public static int MODE_CRL = 1;//CRL 공인인증서 폐기목록 방식
	public static int MODE_OCSP = 2;//공인인증서 온라인 유효성검증방식
	
	/**
	 * Defaults to the online status path; setMode can switch it to the revocation-list path.
	 */
	private int mode = MODE_OCSP;
	private int errorCode = 0;
	private String errorMessage = "";
	private String configPath = "";
	
	public int getErrorCode(){
		return this.errorCode;
	}
	
	public String getErrorMessage(){
		return this.errorMessage;
	}
	
	private void setErrorMessage(String message){
		this.errorMessage = message;
	}
	
	/**
	 * CRL체크 OCSP체크등 검증모드 지정
	 * 
	 * @param mode CertVerifier.MODE_CRL or CertVerifier.MODE_OCSP
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * 설정파일 경로 설정<br>
	 * 
	 * @param aConfigHome 설정 경로
	 */
	public void setConfigPath(String aConfigHome){
		this.configPath = aConfigHome;
	}
	
	/**
	 * 전자서명된 데이터의 인증서가 폐기되었는지를 CRL 또는 OCSP 방식으로 판단한다.<br>
	 *
	 *@param signed 서명된 데이터 바이너리
	 *@param configPath 설정 폴더 경로
	 *@param host OCSP 검증 서버 주소(host address)
	 *@param ocspCert OCSP검증서버 인증서 파일 설정
	 *@param caCert CA 인증서 파일 설정
	 *@param timeout 타임아웃설정
	 *
	 *@return 검증성공/검증실패 판단
	 */
	public boolean verify(byte[] signed
						, String configPath
						, String host, String ocspCert, String caCert, int timeout){
		
		// Only the code is reset here. The message keeps the text of an earlier failure until a
		// new failure overwrites it.
		errorCode = 0;
		boolean condition = false;

		OcspTester ocsp = new OcspTester();
		// The configuration folder is checked first in both modes. If that check fails, neither
		// the revocation-list nor the online check runs.
		if(ocsp.checkCrlFolder(configPath) == false) {
			errorCode = ocsp.getCode();
			setErrorMessage("CertVerifyError(Config-Path) ERROR:"+ocsp.getDescription() + "," +ocsp.getDebugInfo() );
			return false;
		}

		// Only a mode equal to MODE_CRL takes this branch. Any other value, such as 2 or 0, goes
		// on to the online-server setup and the status check below.
		if(mode == CertVerifier.MODE_CRL){
			condition = ocsp.verifyBytes(signed);
			if(condition == false){
				errorCode = ocsp.getCode();
				setErrorMessage("CertVerifyError(CRL) ERROR:"+ocsp.getDescription() + "," +ocsp.getDebugInfo() );
				return false;
				
			}
			return true;
		}else{
			// The host, the server certificate file, the CA certificate file and the timeout are
			// handed to the tester first. A setup failure returns before any signed bytes are
			// inspected.
			condition = ocsp.setOcspServer(host,ocspCert,caCert, timeout);
			if (condition == false){
				errorCode = ocsp.getCode();
				setErrorMessage("CertVerifyError(CONFIG) ERROR:"+ocsp.getDescription() + "," +ocsp.getDebugInfo() );
				return false;
			}
		}
		
		//good 체크
		condition = ocsp.verifySignatureBytes(signed);
		// The error text prefix (Config-Path, CRL, CONFIG or OCSP) shows which of the stages
		// failed.
		if(condition == false){
			errorCode = ocsp.getCode();
			setErrorMessage("CertVerifyError(OCSP) ERROR:"+ocsp.getDescription() + "," +ocsp.getDebugInfo() );
			return false;
		}
		return true;
	}

	/**
	 * Returns true for any input without reading it.
	 */
	public boolean acceptAll(byte[] signed){
		return true;
	}

	/**
	 * Unwraps a ContentInfo holding PKCS#7 SignedData and re-encodes its inner content as DER. It
	 * then sends that as Base64 to a remote verifier, whose return code selects success (0),
	 * verification failure (1) or communication failure (any other value).
	 */
	public boolean verifyOcspResponse(byte[] preresponse){
		errorCode = 0;
		byte[] response = null;

		ContentInfo ocspContentInfo = null;
		try{
			ocspContentInfo = new ContentInfo(new ByteArrayInputStream(preresponse));
		}catch (Exception e) {
			e.printStackTrace();
			errorMessage = "Input message is not ContentInfo type.";
			return false;
		}
		ObjectID contentType = ocspContentInfo.getContent().getContentType();
		// Any content type other than pkcs7SignedData is rejected before re-encoding is tried.
		if (contentType.equals(ObjectID.pkcs7SignedData) == false) {
			errorMessage = "Message is not SignedData : contentType=" + contentType;
			return false;
		}
		Content content = ocspContentInfo.getContent();
		try{
			response = DERCoder.encode(content.getContentObject());
		}catch(PKCSException ppe){
			ppe.printStackTrace();
			errorMessage = "Content in SignedData is not ASN.1 data format.";
			return false;
		}
		
		String server_addr = "";
		int port = 24098;

		SKVerifyc vc = new SKVerifyc();
		SKSignedDataInfo input = new SKSignedDataInfo();
		SKVerifyExtInfo output = new SKVerifyExtInfo();
		int ret = 0;

		input.opcode = 46;
		try{
			// If Base64 encoding throws, the error is only printed and the remote call still
			// proceeds.
			input.signed_data = StringUtility.encodeB64(response).getBytes();
		}catch(java.lang.Exception e){  e.printStackTrace(); System.out.println("signed data Hex encoding error:" + e.toString()); }
		//입력값 : OPcode, 서명된 데이터
		ret = vc.verifySignExt(server_addr, port, input, output);
		// On success the details are only printed to standard output; errorMessage is not changed.
		if (ret == 0) {//검증 성공일 경우의 결과값
			System.out.println("OPcode\t\t: " + input.opcode + "번" + "<br>");
			System.out.println("일련번호 : " + output.Serial + "<br>");
			System.out.println("발급자DN\t: " + output.Issuer + "<br>");
			System.out.println("사용자DN\t: " + output.Subject + "<br>");
			System.out.println("시 작 일 : " + output.From + "<br>");
			System.out.println("만 료 일 : " + output.To + "<br>");
			System.out.println("정    책 : " + output.policy + "<br>");
			System.out.println("분 배 점 : " + output.distributionPoints + "<br>");
			System.out.println("공 개 키(hex) : " + output.publicKey + "<br><br>");
			System.out.println("원    문\t: " + new String(input.plaintext) + "<br>");
			return true;
		}else if (ret == 1){ //검증 실패시 데이터 확인 - input.opcode, output
			System.out.println("OPcode\t\t\t\t: " + input.opcode + "번");
			System.out.println("<<검증 실패>>");
			System.out.println("에러 메세지\t\t: " + input.errmsg);
			System.out.println("리턴 값\t\t\t: " + ret);
			System.out.println("SignedData:["+new String(input.signed_data)+"]");
			errorMessage = "KOSCOM_OCSP: CPCode:"+input.opcode+", ErrorMessage:"+input.errmsg+", return Value:"+ret;
			return false;
		}else{
			System.out.println("통신 실패 : " + ret + "<br>");
			System.out.println("에러 메세지\t\t: " + input.errmsg + "<br>");

			// Covers every return code other than 0 and 1, e.g. a negative code.
			errorMessage = "KOSCOM_OCSP: communication error(ocsp service down...), ret="+ret+", msg:"+input.errmsg;
			return false;
		}
	}
	
}
