/*
 * Builds an encrypted request for a server and checks its encrypted reply, using a per-instance
 * random client nonce and a 32-byte session key. The constructor prepares the provider, then init
 * must run before makeRequestData and parseResponseData, because both read the clientNonce,
 * sessionKey and serverPublicKey that init stores. makeRequestData wraps the session key with the
 * server's RSA key and encrypts the nonce and device data with the session key. parseResponseData
 * decrypts the reply with that same session key, checks that it echoes the nonce, and exposes the
 * result code and data through the getters. Failures return MessageBase error codes and append to
 * the shared error description.
 */
package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.common.util.RandomBytes;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;
import com.normerio.hsjpki.process.UtilPlainText;
import com.aldetor.app.security.aaplus.service.ServiceCrypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class MakeMessage extends MessageBase{
	String logPrefix = "\t\tAAPLUS:MakeMessage : ";
	private byte[] clientNonce = null;          // 클라이언트 난수
	private byte[] sessionKey = null;           // 대칭키(암호화)
	private SecretKey serverPublicKey = null;           // 서버의 PublicKey
	private String cipherAlgorithm = "SEED-CBC-128";    // 암호화 알고리즘명
	private byte[] requestData = null;          // 요청할 수신데이터 Buffer
	/**
	 * Stays -1 until parseResponseData sets it, either from the outer parser's nonzero code or
	 * from the decrypted result field.
	 */
	private int resCode = -1;                   // 결과코드
	private byte[] resData = null;              // 결과메시지 Buffer
	
	
	/**
	 * 생성자
	 */
	public MakeMessage() { 
		// Runs on every construction, so it happens before any key, RSA or ASN.1 work in this
		// class.
		HsjpkiProvider.initMobile();
	}
	
	/**
	 * 초기화
	 * 클라이언트 난수, 키, 서버의 PublicKey를 생성
	 * @param pbKey - 공개키 정보
	 * @return 0 반환값 처리 참조
	 */
	public int init(byte[] pbKey) {
		// Local Variable 정의
		KeyFactory keyFactory = null;
		int nResult = 0;
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 클라이언트 난수 생성
		//------------------------------------------------------------------------------------------------------------------------//
		clientNonce = RandomBytes.randomBytesOfLength(20);
		// The reply's first item must match these 20 bytes exactly in parseResponseData.
		if (clientNonce == null || clientNonce.length != 20) {
			setErrorDesc("Error in init : Gen Nonce Error");
			return ERR_NONCE;
		}
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 대칭키 생성 - 256Bit
		//------------------------------------------------------------------------------------------------------------------------//
		byte[] firstKey = RandomBytes.randomBytesOfLength(16);
		if (firstKey == null || firstKey.length != 16) {
			setErrorDesc("Error in init : Gen Key Error");
			return ERR_GEN_KEY;
		}
		byte[] secondKey = RandomBytes.randomBytesOfLength(16);
		if (secondKey == null || secondKey.length != 16)
		{
			setErrorDesc("Error in init : Gen IV Error");
			return ERR_GEN_IV;
		}

		// firstKey fills bytes 0 to 15 and secondKey fills bytes 16 to 31; the same 32 bytes
		// encrypt the request and later decrypt the response, so calling init again makes replies
		// to earlier requests unreadable.
		sessionKey = new byte[32];
		System.arraycopy(firstKey, 0, sessionKey, 0, 16); 
		System.arraycopy(secondKey, 0, sessionKey, 16, 16);
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 서버의 PublicKey 생성
		//------------------------------------------------------------------------------------------------------------------------//
		keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return ERR_INIT_RSA;
		}
		try{
			// Any exception while building the key from pbKey returns ERR_INIT_RSA, but
			// clientNonce and sessionKey have already been replaced by then.
			serverPublicKey = new RSAPublicKey(pbKey);
		}catch(Exception e){
			e.printStackTrace();
			return ERR_INIT_RSA;
		}
		return nResult;
	}
	
	/**
	 * 요청 수신데이터 버퍼 반환
	 * @return 요청메시지
	 */
   public byte[] getRequestData() {
		return requestData;
	}
	
	/**
	 * 결과 메시지 버퍼 반환
	 * @return 결과메시지
	 */
	public byte[] getResData(){
		return this.resData;
	}
	
	/**
	 * 결과코드 반환
	 * @return 결과코드
	 */
	public int getResCode(){
		return this.resCode;
	}
	
	/**
	 * 서버에 보낼 요청메시지 작성
	 * @param deviceData - 디바이스정보 버퍼
	 * @return 0 반환값 처리 참조
	 */
	public int makeRequestData(byte[] deviceData) {
		// Local Variable 정의
		byte[] encodeRequest = null;
		byte[] encodeSession = null;
		byte[] encodeData = null;
		UtilPlainText plainText = null;			// 평문구조
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 요청메시지 생성 전 초기화
		//------------------------------------------------------------------------------------------------------------------------//
		requestData = null;
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 평문구조 객체 생성
		//------------------------------------------------------------------------------------------------------------------------//
		plainText = new UtilPlainText();
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 메시지 생성
		//------------------------------------------------------------------------------------------------------------------------//
		try {
			plainText.add(clientNonce);				// 난수
			plainText.add(deviceData);				// 디바이스정보
			// The inner plaintext is nonce first, then device data; the server's reply is expected
			// to echo the nonce as its first item.
			encodeRequest = plainText.toASN1Object().getBuffer();
		} catch (Exception e) {
			setErrorDesc("Error in makeRequestData : " + e.toString());
			return ERR_ENCODE_REQUEST;
		}
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 대칭키 암호화 - 서버의 공개키
		//------------------------------------------------------------------------------------------------------------------------//
		try {
			// Only the session key is sent under RSA; the request body itself is encrypted
			// symmetrically below.
			encodeSession = ServiceCrypto.encryptByPublicKey(serverPublicKey, sessionKey);
		} catch (Exception e) {
			setErrorDesc("Error in makeRequestData : " + e.toString());
			return ERR_ENCRYPT_KEY;
		}
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 메시지 암호화 - 대칭키
		//------------------------------------------------------------------------------------------------------------------------//		
		try {
			// The whole 32-byte sessionKey goes to the cipher call, with the same 0 argument that
			// the decrypt call in parseResponseData uses.
			encodeData = ServiceCrypto.encryptWithSeedKey(sessionKey, 0, encodeRequest);
		} catch (Exception e) {
			setErrorDesc(String.format("Error in makeRequestData : %s" , e.toString()));
			return ERR_ENCRYPT_DATA;
		}	
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 요청메시지 생성
		//------------------------------------------------------------------------------------------------------------------------//
		try {
			// The same UtilPlainText object is reused, so without this clear the outer message
			// would still begin with the nonce and device data.
			plainText.clear();
			plainText.add(cipherAlgorithm);		// 알고리즘명
			plainText.add(encodeSession);		// 암호화된 세션키
			plainText.add(encodeData);			// 암호화된 메시지
			// requestData is assigned only here, so after any failed step getRequestData returns
			// null.
			requestData= plainText.toASN1Object().getBuffer();
		} catch (Exception e) {
			setErrorDesc(String.format("Error in MakeRequestData : %s" , e.toString()));
			return ERR_BUILD_REQUEST;
		}
		return SUCCESS;
	}
	
	/**
	 * 응답메시지 파싱
	 * @param responseData - 응답메시지 버퍼
	 * @return 0 반환값 처리 참조
	 */
	public int parseResponseData(byte[] responseData) {
		// Local Variable 정의
		byte[] decodeResponse = null;
		UtilPlainText plainText = null;			// 평문구조
		int nResult = 0;
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 결과 메지시 버퍼 초기화
		//------------------------------------------------------------------------------------------------------------------------//
		resData = null;
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 평문구조 객체 생성
		//------------------------------------------------------------------------------------------------------------------------//
		plainText = new UtilPlainText();
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 응답메시지 파싱
		//------------------------------------------------------------------------------------------------------------------------//
		ByteArray responseText = new ByteArray(responseData);
		try {
			// A nonzero return from the parser is handled below as a result rather than as an
			// exception.
			nResult = plainText.fromASN1Object(responseText);
		} catch (Exception e) {
			setErrorDesc(String.format("Error in parseResponseData : %s", e.toString()));
			return ERR_PARSE_RESPONSE;
		}
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 응답메시지 파싱 결과 처리
		//------------------------------------------------------------------------------------------------------------------------//
		if (nResult != 0) {
			// An outer message that the parser rejects with a code is not an error here: the code
			// becomes resCode, the raw response bytes become resData, and SUCCESS is returned, so
			// callers must check getResCode as well as the return value.
			resCode = nResult;
			resData = responseText.getBuffer();
			return SUCCESS;
		}
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 응답메시지 항목 수 확인
		//------------------------------------------------------------------------------------------------------------------------//
		if (plainText.count() != 1) {
			setErrorDesc(String.format("Error in parseResponseData : %s"	, String.format("count(%d)", plainText.count())));
			return ERR_PARSE_RESPONSE;
		}

		// 응답메시지 암호화된 버퍼(요청정보)
		ByteArray encodeBuffer = plainText.get(0);

		//------------------------------------------------------------------------------------------------------------------------//
		// 응답메시지 복호화 - 대칭키
		//------------------------------------------------------------------------------------------------------------------------//	
		try {
			// Decryption uses the session key from the most recent init, so the reply must answer
			// a request from this same instance.
			decodeResponse = ServiceCrypto.decryptWithKeySeedKey(sessionKey, 0, encodeBuffer.getBuffer());
		} catch (Exception e) {
			setErrorDesc(String.format("Error in parseResponseData : %s" , e.toString()));
			return ERR_DECRYPT;
		}
		
		//------------------------------------------------------------------------------------------------------------------------//
		// 응답메시지 결과 확인
		//------------------------------------------------------------------------------------------------------------------------//
		ByteArray resBuffer = new ByteArray(decodeResponse);
		try {
			// Clearing drops the outer item so that get(0) below refers to the inner message.
			plainText.clear();
			nResult = plainText.fromASN1Object(resBuffer);
		} catch (Exception e) {
			setErrorDesc(String.format("Error in parseResponseData : %s" , "Parse Response Message"));
			return ERR_PARSE_INNER;
		}

		if(nResult != 0){
			setErrorDesc(String.format("Error in parseResponseData : %s" , "Parse Response Message"));
			return ERR_PARSE_INNER;
		}
		
		// The inner message holds the nonce, the result code, and an optional third data item.
		if (plainText.count() != 3 && plainText.count() != 2) {
			setErrorDesc(String.format("Error in parseResponseData : %s"	, String.format("count(%d)", plainText.count())));
			return ERR_PARSE_INNER;
		}

		ByteArray cntBuffer = plainText.get(0);
		ByteArray resCntBuffer = plainText.get(1);
		ByteArray reqBuffer = new ByteArray("".getBytes());
		
		// With two items resData gets the bytes of the default reqBuffer set above; with three it
		// gets the third item.
		if(plainText.count() == 3)
			reqBuffer = plainText.get(2);
		
		// 클라이언트 난수
		if (!Arrays.equals(cntBuffer.getBuffer(), clientNonce) ) {
			setErrorDesc(String.format("Error in parseResponseData : %s" , String.format("Not Equal ClientNonce")));
			return ERR_NONCE_MISMATCH;
		}
		
		// 결과코드
		resCode = Integer.parseInt(resCntBuffer.toString());
		
		// 요청 수신데이터
		resData = reqBuffer.getBuffer();
		
		return SUCCESS;
	}
	
}
