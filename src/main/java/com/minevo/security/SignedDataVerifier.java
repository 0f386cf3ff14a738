/*
 * Unpacks a PKCS#7 ContentInfo into its SignedData and keeps the signed content and the encoded
 * certificate of its single signer for the getters. verify has to run first. Fields keep the
 * values from the latest call that reached them, and errorMessage holds the reason for the latest
 * failure.
 */
package com.minevo.security;

import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.pkcs.Content;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;

import java.io.ByteArrayInputStream;

/**
 * SignedData 파싱 클래스(서명 원문과 서명자 인증서를 추출한다.)<br>
 * 
 * <pre>
 *<p>사용법</p>
 *성공 여부 판단<br>
 *if(sdv.verify(sign_data) == false){<br>
 *<br>
 *원문 추출<br>
 *sdv.getSignedContent();
 */
public class SignedDataVerifier {
	boolean verified = false;
	byte[] signerCert = null;
	byte[] signedContent = null;

	private String errorMessage = "";

	public String getErrorMessage(){
		return this.errorMessage;
	}

	private void setErrorMessage(String message){
		this.errorMessage = message;
	}

	/**
	 * 서명된 원문을 리턴
	 * 
	 * @return 서명된 원문 
	 */
	public byte[] getSignedContent(){
		return signedContent;
	}
	
	/**
	 * 서명자 인증서 정보를 리턴
	 * 
	 * @return 인증서 정보
	 */
	public byte[] getSignerCert(){
		return signerCert;
	}

	/**
	 * SignedData 파싱
	 * 
	 * @param signed 서명된 데이터
	 * @return 성공여부
	 */
	public boolean verify(byte[] signed){
		byte[] contentBytes = null;
		ContentInfo cInfo = null;

		try{
			cInfo = new ContentInfo(new ByteArrayInputStream(signed));
		}catch (Exception e) {
			e.printStackTrace();
			errorMessage = "Input message is not ContentInfo type.";
			return false;
		}
		ObjectID contentType = cInfo.getContent().getContentType();
		if (contentType.equals(ObjectID.pkcs7SignedData) == false) {
			errorMessage = "Message is not SignedData : contentType=" + contentType;
			return false;
		}
		Content content = cInfo.getContent();
		try{
			// The inner content object is re-encoded to DER so that SignedData can parse it from a
			// byte stream.
			contentBytes = DERCoder.encode(content.getContentObject());
		}catch(PKCSException ppe){
			ppe.printStackTrace();
			errorMessage = "Content in SignedData is not ASN.1 data format.";
			return false;
		}

		SignedData signedData=null;
		try{
			signedData = new SignedData(new ByteArrayInputStream(contentBytes));
			SignerInfo si[] = signedData.getSignerInfos();
			// The content is stored before the signer count is checked. After a count failure,
			// getSignedContent still returns this message's content.
			signedContent = signedData.getContent();

			// Exactly one signer is accepted; zero or two signers both fail. For example, a count
			// of 2 yields "Signer is not one. signerCount:2".
			if (si.length != 1){
				this.setErrorMessage("Verify error : Signer is not one. signerCount:" + si.length);
				return false;
			}
			int i = 0;
			// The count is exactly one here, so the loop runs once and stores the certificate at
			// index 0.
			for (i = 0; i < si.length; i++) {
				try{
					signerCert = signedData.getSignerCertificate(i).getEncoded(); // 서명자 인증서
				}catch(SignatureVerifyException sve){
					this.setErrorMessage("Verify error : SignatureException. certification position:" + i);
					return false;
				}
			}
		}catch(Exception e){
			// Any other parsing failure lands here, and its exception text goes into the error
			// message.
			this.setErrorMessage("verifySignedData Exception:" + e.toString());
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
