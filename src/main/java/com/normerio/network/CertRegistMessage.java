/*
 * Builds and parses the client side of a certificate registration exchange as ASN.1 plain-text
 * lists. makeCertRequest produces the first request. makeRegistMessage takes the server reply,
 * checks a MAC over the server certificate and encrypts a four-item list under that certificate.
 * parseRegistResponse reads the final reply. The result code, error text and two random values
 * from the latest calls stay in fields for the getters.
 */
package com.normerio.network;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.Mac;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.toolkit.HSJUtil;

public class CertRegistMessage {
	private byte[] plainTextBuffer = null;
	/**
	 * Holds -1 until a server reply has been parsed. It is set before the success check, so it
	 * also holds a nonzero server code after a failed call.
	 */
	private int result = -1;
	private byte[] encryptedCert = null;
	
	private String errorStr = null;
	
	// 등록 메시지에 포함되는 Random
	private byte[] rand_clnt = null;
	private byte[] rand_srvr = null;	

	public byte[] getRandomOne() {
		return rand_clnt;
	}

	public byte[] getRandomTwo() {
		return rand_srvr;
	}
	/**
	 * Builds a two-item list, "A" followed by the message type "REQ CERT", and returns its ASN.1
	 * encoding.
	 */
	public byte[] makeCertRequest() throws Exception {
		UtilPlainText utilText = null;
		byte[] serverCertReq = null;

		utilText = new UtilPlainText();

		try{
			utilText.add("A");
			utilText.add("REQ CERT");		// 메시지 타입
			serverCertReq = utilText.toASN1Object().getBuffer();

		}catch(Error e) {
			System.out.println("ERROR : MakeSMMessage. makeCertReq Error  :::" + e.toString());
			throw new Error("PlainText 작성중 오류가 발생하였습니다." + e.toString());
		}catch(Exception e) {
			System.out.println("ERROR : MakeSMMessage. makeCertReq Exception  :::" + e.toString());
			throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString());
		}
		return serverCertReq;
	}

	/**
	 * Compares contents rather than references. The same reference, including two nulls, is equal
	 * and a single null is not; otherwise lengths and then bytes decide. For example, {1,2} and
	 * {1,3} differ at index 1.
	 */
	private boolean bytesEqual(byte[] arr1, byte[] arr2){
		if(arr1==arr2) return true;
		if(arr1==null) return false;
		if(arr2==null) return false;
		if(arr1.length!=arr2.length) return false;
		for(int i=0; i<arr1.length; i++){
			if(arr1[i]!=arr2[i]) return false;
		}
		return true;
	}
	
	/**
	 * 서버 인증서 응답의 MAC을 검증하고, 서버 인증서로 암호화한 등록 메시지를 만든다.
	 */
	public byte[] makeRegistMessage(byte[] serverResponse, String userName) throws Exception {
		UtilPlainText utilText = null;
		byte[] clientRegistMsg = null;
		UtilCert utilCert = null;
		
		utilText = new UtilPlainText();
		utilCert = new UtilCert();
		try{
			utilText.fromASN1Object(new ByteArray(serverResponse));
			// The outer reply must hold exactly two items, a result code and a byte payload. When
			// the code is nonzero, the payload is taken as error text.
			if(utilText.count() != 2) {
				System.out.println("ERROR : parseCertAndRegistKey error. count != 2:" + utilText.count());
				throw new Exception("parseCertAndRegistKey error. count != 2:" + utilText.count());
			}
			result = utilText.getInt(0);
			byte[] resBytes = utilText.getBytes(1);
			if (result != 0) {
				errorStr = new String(resBytes);
				System.out.println("ERROR : Server sended error:" + errorStr);
				throw new Exception("Server sended error:" + errorStr);
			}
			// The payload is itself an encoded list, parsed into the same object after clearing
			// it.
			utilText.clear();
			utilText.fromASN1Object(new ByteArray(resBytes));
			// The inner list must hold three items: key bytes, server certificate and its MAC.
			if(utilText.count() != 3) {
				String str = "parseCertAndRegistKey error. ServerCertResponse count != 3:" + utilText.count();
				System.out.println("ERROR : " + str);
				throw new Exception(str);
			}
			byte[] encrKey = utilText.getBytes(0);
			byte[] serverCert = utilText.getBytes(1);
			byte[] the_mac = utilText.getBytes(2);			
			
			// MAC 검증
			Mac mac = null;
			// The MAC is recomputed over the certificate bytes with a key built from a fixed
			// string. It must match byte for byte before the certificate is used.
			mac = Mac.getInstance("HmacSHA", "hsjpki");
			mac.init(new PBEKey("MAC_KEY_PLACEHOLDER"));
			byte[] randMsg = mac.doFinal(serverCert);
			if(!bytesEqual(randMsg,the_mac)){
				System.out.println("Server Certificate verify error(MAC)");
				throw new Exception("Server Certificate verify error(MAC)");
			}
			
			// Two fresh 16-byte values go into the message and are kept for getRandomOne and
			// getRandomTwo.
			rand_clnt = HSJUtil.getRandom(16);			
			HSJUtil.getRandom(100);
			rand_srvr = HSJUtil.getRandom(16);

			utilText.clear();
			// Item order is fixed as key bytes, user name, client random, then the second random.
			utilText.add(encrKey);
			utilText.add(userName);
			utilText.add(rand_clnt);		// 클라이언트가 생성한 Random
			utilText.add(rand_srvr);

			byte[] registPlainText = utilText.toASN1Object().getBuffer();
			// The list is encrypted with the certificate that just passed the MAC check, so that
			// certificate must parse for a message to be produced.
			utilCert.parseCertData(serverCert);
			clientRegistMsg = utilCert.encryptWithCert(registPlainText);

		}catch(Error e) {
			System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Error  :::" + e.toString());
			throw new Error("Parsing 중 오류가 발생하였습니다." + e.toString());
		} catch(Exception e) {
			System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Exception  :::" + e.toString());
			throw new Exception("Parsing 중 오류가 발생하였습니다." + e.toString());
		} finally {
			serverResponse = null;
			utilText = null;
			utilText = null;
			utilCert = null;
		}	

		return clientRegistMsg;
	}
	
	/**
	 * # 등록 응답을 파싱하여 결과 데이터를 반환한다.
	 */
	public byte[] parseRegistResponse(byte[] serverResponse) throws Exception {
		UtilPlainText utilText = null;
		byte[] tempKey = null;
		
		utilText = new UtilPlainText();
		try{
			utilText.fromASN1Object(new ByteArray(serverResponse));
			// Uses the same two-item layout as the earlier reply; on result 0 the payload bytes
			// are returned unchanged.
			if(utilText.count() != 2) {
				System.out.println("ERROR : parseRegistKey error. count != 2:" + utilText.count());
				throw new Exception("parseRegistKey error. count != 2:" + utilText.count());
			}
			result = utilText.getInt(0);
			byte[] resBytes = utilText.getBytes(1);
			if( result != 0 ) {
				errorStr = new String(resBytes);
				System.out.println("ERROR : Server sended error:" + errorStr);
				throw new Exception("Server sended error:" + errorStr);
			}
			tempKey = resBytes;

		}catch(Error e) {
			System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Error  :::" + e.toString());
			throw new Error("Parsing 중 오류가 발생하였습니다." + e.toString());
		} catch(Exception e) {
			System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Exception  :::" + e.toString());
			throw new Exception("Parsing 중 오류가 발생하였습니다." + e.toString());
		} finally {
			utilText = null;		
		}	

		return tempKey;
	}
	
	public int getResultCode() {
		return this.result;
	}
	
	public byte[]  getSecondaryBuffer() {
		return this.encryptedCert;
	}
	
	public String getErrorMessage() {
		return this.errorStr;
	}
}
