/*
 * Builds the client-side request messages of a device registration and token exchange with the
 * AAPlus server, and checks objects the server returns against its RSA public key. Each make
 * method Base64-decodes its inputs and parses the ApplicationID to get the server URL and public
 * key bytes. It stores both in fields and leaves the encoded message in requestMessage for
 * getRequestMessage. The verify methods rebuild the RSA key from those stored bytes, so a make
 * method must have succeeded first on the same instance. The two token methods also create a
 * 20-byte client nonce, which verifyServer later compares against. Results are int codes: 0 for
 * success, otherwise a code such as 65 for Base64 failure or 66 for a parse failure, usually with
 * a description recorded through setErrorDesc.
 */
package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.common.util.RandomBytes;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;
import com.normerio.hsjpki.crypto.KeyFormatException;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.app.security.StringUtility;
import com.aldetor.app.security.aaplus.service.ServiceCrypto;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Instances carry state between calls, since a key or nonce set by one method is read by a later
 * one. The fields are plain and unsynchronized, so one instance serves one exchange.
 */
public class RequestProcess extends MessageBase {
	// Log prefix
	String logPrefix = "\t\tAAPLUS : RequestProcess ";
	
	// Device Info.
	private String deviceType = "";				// Device Type
	private String deviceVersion = "";			// Device Version
	private String deviceUniqueInfo = "";		// Unique Device Info.
	private String deviceUserInfo = "";			// User Info.

	// Message Byte Arr.
	private byte[] requestMessage = null;
	
	// Nonce
	private byte[] clientNonce = null;
	/**
	 * RSA-encrypted form of clientNonce, set by the same token call; this is what goes into the
	 * request, while clientNonce stays local for verifyServer.
	 */
	private byte[] encClientNonce = null;
	
	// Server PublicKey
	private byte[] serverPublicKey = null;
	/**
	 * Although typed SecretKey, this holds the RSAPublicKey rebuilt from serverPublicKey; each
	 * verify and token call replaces it.
	 */
	private SecretKey serverPublicKeyToPublicKey = null;
	
	// Info from ApplicationID
	private String aaPlusURL = "";
	
	// Info from Token
	private String serviceName = "";
	/**
	 * This and the token fields below are filled only by parseToken, from the AuthTokenInfo of a
	 * parsed token.
	 */
	private String packageName = "";
	private String tokenDeviceType = "";
	private String appHash = "";
	private int appLen = 0;
	private String tokenDeviceUniqueInfo = "";
	private String tokenDeviceUserInfo = "";
	/**
	 * Value taken from the token and kept as a string; verifyServer does not read it and compares
	 * its byte argument with clientNonce instead.
	 */
	private String serverNonce = "";
	private String encClientNonceB64 = "";
	private String notAfter = "";
	
	// Constructor
	public RequestProcess(String deviceType, String deviceVersion, String deviceUniqueInfo, String userInfo) {
		// Device values are stored as given; null is not replaced, so a null device type reaches
		// DeviceRegist and TokenRequest unchanged.
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.deviceUniqueInfo = deviceUniqueInfo;
		this.deviceUserInfo = userInfo;
		// The constructor calls HsjpkiProvider.initMobile() every time a RequestProcess is created.
		HsjpkiProvider.initMobile();
	}
	
	// Get AAPlusURL
	public String getAAPlusURL() {
		return this.aaPlusURL;
	}
	
	// Get ServerPublicKey
	public byte[] getServerPublicKey() {
		// Raw key bytes from the last parsed ApplicationInfo; null before any make call, or after
		// one that failed its key check.
		return this.serverPublicKey;
	}
	/**
	 * Null until a verify or token call has built the key.
	 */
	public SecretKey getServerPublicKeyToPublicKey() {
		return this.serverPublicKeyToPublicKey;
	}
	
	// Get RequestMessage Byte Array
	public byte[] getRequestMessage() {
		return this.requestMessage;
	}
	
	// Get ClientNonce
	public byte[] getClientNonce() {
		return this.clientNonce;
	}
	
	// Get EncryptedClientNonce
	public byte[] getEncClientNonce() {
		return this.encClientNonce;
	}
	
	// [1] Make DeviceIDMsg
	public int makeDeviceIDMsg(String applicationIDB64) 
	{
		// Stays 0; every failure returns its own code directly: 65 for bad Base64 input, 66 for
		// any parse problem or missing key.
		int retVal = 0;
		
		byte[] applicationIDByte = null;
		
		try {
			applicationIDByte = HSJUtil.decodeB64(applicationIDB64);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "HSJUtil.decodeB64 : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","makeDeviceIDMsg" ,"Base64 Decoding Error"));
			return 65;
		}
		
		// ApplicationID 추출 및 ApplicationInfo 추출
		ByteArray byteArr = new ByteArray(applicationIDByte);
		ApplicationID applicationID = new ApplicationID();
		
		// A nonzero return marks a parse failure; the raw bytes are logged in text form to help
		// diagnose the input.
		if(applicationID.fromASN1Object(byteArr) != 0) {
			System.out.println(logPrefix + "applicationID.fromASN1Object : " + byteArr.bin2str().toString());
			setErrorDesc(String.format("Error in %s : %s","makeDeviceIDMsg" ,"ApplicationID Parsing Error"));
			return 66;
		}

		// ApplicationInfo 추출
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo = applicationID.getApplicationInfo();
		if(applicationInfo == null) {
			System.out.println(logPrefix + "applicationID.getApplicationInfo is null");
			setErrorDesc(String.format("Error in %s : %s","makeDeviceIDMsg" ,"ApplicationInfo Parsing Error"));
			return 66;
		}
		
		// The URL is written before the key check, so a call that then fails with 66 still leaves
		// the new URL in place.
		this.aaPlusURL = applicationInfo.getAaplusUrl();
		// Get ServerPublicKey
		this.serverPublicKey = applicationInfo.getAaplusPublickey();
		if(serverPublicKey == null) {
			System.out.println(logPrefix + "applicationInfo.getAaplusPublickey is null");
			setErrorDesc(String.format("Error in %s : %s","makeDeviceIDMsg" ,"Get AAPlusPublicKey Error"));
			return 66;
		}
		
		// Set Request DeviceInfo
		ReqDeviceIDInfo reqDeviceIDInfo = new ReqDeviceIDInfo();
		reqDeviceIDInfo.setServiceName(applicationInfo.getServiceName());		// Service Name 설정
		reqDeviceIDInfo.setPackageName(applicationInfo.getPackageName());		// Package Name 설정
		reqDeviceIDInfo.setRequestDate(getCurrentTime());						// 현재 시간 설정
		reqDeviceIDInfo.setAaplusUrl(applicationInfo.getAaplusUrl());			// AAPlus URL 정보 저장
		reqDeviceIDInfo.setAaplusPublickey(applicationInfo.getAaplusPublickey());	// AAPlus PublicKey 정보 저장
		reqDeviceIDInfo.setDeviceUniqueInfo(deviceUniqueInfo);					// UniqueInfo 정보 저장
		reqDeviceIDInfo.setDeviceUserInfo(deviceUserInfo);						// UserInfo 정보 저장
		
		// Set DeviceRegist
		DeviceRegist deviceRegist = new DeviceRegist();
		deviceRegist.setDeviceType(deviceType);									// Device Type 지정
		deviceRegist.setDeviceVersion(deviceVersion);
		// The package name goes both here and into the nested ReqDeviceIDInfo, taken from the same
		// ApplicationInfo.
		deviceRegist.setPackageName(applicationInfo.getPackageName());			// PackageName 지정
		deviceRegist.setReqDeviceIDInfo(reqDeviceIDInfo);						// ReqDeviceIDInfo 지정
		
		// Set RequestMessage
		this.requestMessage = deviceRegist.toASN1Object();
		
		return retVal;
	}
	
	// [2] DeviceID 검증
	public int verifyDeviceID(byte[] deviceIDByte) 
	{
		// Requires serverPublicKey from a prior make call on this instance; if the RSAPublicKey
		// constructor throws on a null or malformed key, the result is 51.
		int retVal = 0;
		
		DeviceID deviceID = new DeviceID();
		
		try {
			// The KeyFactory result is discarded; the call only checks that the JCA has an RSA
			// provider before the hsjpki key is built.
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(logPrefix + "KeyFactory.getInstance : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// Get ServerPublicKey
		try {
			this.serverPublicKeyToPublicKey = new RSAPublicKey(this.serverPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "RSAPublicKey : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// SET DeviceID
		deviceID.fromASN1Object(deviceIDByte);
		
		// Verification uses the stored server key, so a DeviceID that does not verify under that
		// key gives 63.
		if(!deviceID.verify(this.serverPublicKeyToPublicKey)) {
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"DeviceID Verify Error"));
			return 63;
		}
		
		return retVal;
	}
	
	// [2] Make TokenMsg
	public int makeTokenMsg(String applicationIDB64, String deviceIDB64) 
	{
		// Steps run in this order: decode, parse ApplicationID, load key, create nonce, encrypt
		// it, parse DeviceID, assemble. The nonce and its ciphertext are stored before the
		// DeviceID parse, so a 66 from that parse still leaves fresh nonce fields behind.
		int retVal = 0;
		
		byte[] encClientNonceByteArr = null;
		
		// ApplicationID Parsing 및 TokenRequest 구성
		
		// Decoding
		byte[] deviceIDByteArr = null;
		byte[] applicationIDByte = null;
		// Both strings share one try, so a bad value in either gives 65 without saying which one
		// failed.
		try {
			applicationIDByte = HSJUtil.decodeB64(applicationIDB64);
			deviceIDByteArr = HSJUtil.decodeB64(deviceIDB64);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "HSJUtil.decodeB64 : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"BASE64 Decode Error"));
			return 65;
		}
		
		// ApplicationID 추출 및 ApplicationInfo 추출
		ByteArray byteArr = new ByteArray(applicationIDByte);
		ApplicationID applicationID = new ApplicationID();
		
		if(applicationID.fromASN1Object(byteArr) != 0) {
			System.out.println(logPrefix + "applicationID.fromASN1Object : " + byteArr.bin2str().toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"ApplicationID Parsing Error"));
			return 66;
		}
		
		// ApplicationInfo 추출
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo = applicationID.getApplicationInfo();
		if(applicationInfo == null) {
			System.out.println(logPrefix + "applicationID.getApplicationInfo is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"ApplicationInfo Parsing Error"));
			return 66;
		}
		
		this.aaPlusURL = applicationInfo.getAaplusUrl();
		// Get ServerPublicKey
		this.serverPublicKey = applicationInfo.getAaplusPublickey();
		if(this.serverPublicKey == null) {
			System.out.println(logPrefix + "applicationInfo.getAaplusPublickey is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Get AAPlusPublicKey Error"));
			return 66;
		}
		
		// Request TokenMessage를 위한 Nonce 생성
		this.clientNonce = RandomBytes.randomBytesOfLength(20);
		
		// Exactly 20 bytes are required; for example, a 19-byte result returns 52.
		if(this.clientNonce == null || this.clientNonce.length != 20) {
			System.out.println(logPrefix + "ClientNonce is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Gen ClientNonce Error"));
			return 52;
		}

		// Check RSA KeyFactory
		try {
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(logPrefix + "KeyFactory.getInstance : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// Get ServerPublicKey
		try {
			// Rebuilt on every call, because this call may have loaded a different key from the
			// new ApplicationID.
			this.serverPublicKeyToPublicKey = new RSAPublicKey(this.serverPublicKey);
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "RSAPublicKey : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// Encrypt ClientNonce
		try {
			// The plain nonce is encrypted with the server's RSA public key; both catch branches
			// map to 67, as does a null result below.
			encClientNonceByteArr = ServiceCrypto.encryptByPublicKey(this.serverPublicKeyToPublicKey, this.clientNonce);
		} catch(KeyFormatException ce) {
			ce.printStackTrace();
			System.out.println(logPrefix + "ServiceCrypto.encryptByPublicKey : " + ce.toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Encrypt ClientNonce Error"));
			return 67;
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "ServiceCrypto.encryptByPublicKey : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Encrypt ClientNonce Error"));
			return 67;
		}
		this.encClientNonce = encClientNonceByteArr;		// Generated Encrypted ClientNonce 저장
		
		if(this.encClientNonce == null) {
			System.out.println(logPrefix + "EncClientNonce is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Encrypt ClientNonce Error"));
			return 67;
		}

		// DeviceID 추출
		DeviceID deviceID = new DeviceID();
		
		// The DeviceID is parsed only so it can be embedded as an object; its verification is done
		// by verifyDeviceID, not here.
		if(deviceID.fromASN1Object(deviceIDByteArr) != 0) {
			System.out.println(logPrefix + "deviceID.fromASN1Object : " + new ByteArray(deviceIDByteArr).bin2str().toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"DeviceID Parsing Error"));
			return 66;
		}
		
		// FINALLY ----- TokenRequest 구성
		TokenRequest tokenRequest = new TokenRequest();
		tokenRequest.setDeviceType(deviceType);									// Device Type 지정
		tokenRequest.setEncClientNonce(this.encClientNonce);					// Encrypted ClientNonce 저장
		tokenRequest.setApplicationID(applicationID);
		tokenRequest.setDeviceID(deviceID);
		
		// Set RequestMessage
		this.requestMessage = tokenRequest.toASN1Object();
		
		return retVal;
	}
	
	
	// SHA-1 digest, Base64-encoded
	private String sha1Base64(byte[] abData) throws NoSuchAlgorithmException 
	{
		  // SHA1 is a JCA alias for SHA-1. The 20-byte digest Base64-encodes to 28 characters,
		  // with one '=' pad because 20 mod 3 is 2.
		  MessageDigest md = MessageDigest.getInstance("SHA1");
		  md.update(abData);
		  byte[] abDigest = md.digest();
		  String sB64Digest = HSJUtil.encodeB64( abDigest );
		  return sB64Digest;
	}
	
	// [2] Make TokenMsg (hashed ApplicationID / DeviceID)
	public int makeTokenMsgByHash(String applicationIDB64, String deviceIDB64) 
	{
		// Same steps and codes as makeTokenMsg, but the request carries Base64 SHA-1 hashes of the
		// decoded ApplicationID and DeviceID in place of the objects.
		int retVal = 0;
		
		byte[] encClientNonceByteArr = null;
		
		// ApplicationID Parsing 및 TokenRequest 구성
		
		// Decoding
		byte[] deviceIDByteArr = null;
		byte[] applicationIDByte = null;
		String sApplicationIDHash =null;
		String sDeviceIDHash =null;
		
		// Digest failures land in this catch too, so a missing SHA1 algorithm also reports 65 with
		// the Base64 message.
		try {
			applicationIDByte = HSJUtil.decodeB64(applicationIDB64);
			deviceIDByteArr = HSJUtil.decodeB64(deviceIDB64);
			
			// Hashes cover the decoded bytes, not the Base64 text, and are taken before any
			// parsing.
			sApplicationIDHash = sha1Base64(applicationIDByte);
			sDeviceIDHash = sha1Base64( deviceIDByteArr);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "HSJUtil.decodeB64 : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"BASE64 Decode Error"));
			return 65;
		}
		
		// ApplicationID 추출 및 ApplicationInfo 추출
		ByteArray byteArr = new ByteArray(applicationIDByte);
		ApplicationID applicationID = new ApplicationID();
		
		if(applicationID.fromASN1Object(byteArr) != 0) {
			System.out.println(logPrefix + "applicationID.fromASN1Object : " + byteArr.bin2str().toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"ApplicationID Parsing Error"));
			return 66;
		}
		
		// ApplicationInfo 추출
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo = applicationID.getApplicationInfo();
		if(applicationInfo == null) {
			System.out.println(logPrefix + "applicationID.getApplicationInfo is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"ApplicationInfo Parsing Error"));
			return 66;
		}
		
		this.aaPlusURL = applicationInfo.getAaplusUrl();
		// Get ServerPublicKey
		this.serverPublicKey = applicationInfo.getAaplusPublickey();
		if(this.serverPublicKey == null) {
			System.out.println(logPrefix + "applicationInfo.getAaplusPublickey is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Get AAPlusPublicKey Error"));
			return 66;
		}
		
		// Request TokenMessage를 위한 Nonce 생성
		this.clientNonce = RandomBytes.randomBytesOfLength(20);

		// This logs the nonce before the null check. If randomBytesOfLength ever returned null, the ByteArray
		// constructor would see that null before the check below could run.
		System.out.println(logPrefix + "ClientNonce : " + new ByteArray(this.clientNonce).bin2str().toString());
		
		if(this.clientNonce == null || this.clientNonce.length != 20) {
			System.out.println(logPrefix + "ClientNonce is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Gen ClientNonce Error"));
			return 52;
		}

		// Check RSA KeyFactory
		try {
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(logPrefix + "KeyFactory.getInstance : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// Get ServerPublicKey
		try {
			this.serverPublicKeyToPublicKey = new RSAPublicKey(this.serverPublicKey);
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "RSAPublicKey : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyDeviceID" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// Encrypt ClientNonce
		try {
			encClientNonceByteArr = ServiceCrypto.encryptByPublicKey(this.serverPublicKeyToPublicKey, this.clientNonce);
		} catch(KeyFormatException ce) {
			ce.printStackTrace();
			System.out.println(logPrefix + "ServiceCrypto.encryptByPublicKey : " + ce.toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Encrypt ClientNonce Error"));
			return 67;
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "ServiceCrypto.encryptByPublicKey : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Encrypt ClientNonce Error"));
			return 67;
		}
		this.encClientNonce = encClientNonceByteArr;		// Generated Encrypted ClientNonce 저장
		
		if(this.encClientNonce == null) {
			System.out.println(logPrefix + "EncClientNonce is null");
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"Encrypt ClientNonce Error"));
			return 67;
		}

		// DeviceID 추출
		DeviceID deviceID = new DeviceID();
		
		// The DeviceID is still parsed, so malformed input fails with 66 even though only its hash
		// is sent.
		if(deviceID.fromASN1Object(deviceIDByteArr) != 0) {
			System.out.println(logPrefix + "deviceID.fromASN1Object : " + new ByteArray(deviceIDByteArr).bin2str().toString());
			setErrorDesc(String.format("Error in %s : %s","makeTokenMsg" ,"DeviceID Parsing Error"));
			return 66;
		}
		
		// FINALLY ----- TokenRequest 구성
		TokenRequest tokenRequest = new TokenRequest();
		tokenRequest.setDeviceType(deviceType);									// Device Type 지정
		tokenRequest.setEncClientNonce(this.encClientNonce);					// Encrypted ClientNonce 저장
		// Hash form: toASN1ObjectHash writes these two strings in place of the encoded objects.
		tokenRequest.setApplicationIDHashB64(sApplicationIDHash);
		tokenRequest.setDeviceIDHashB64(sDeviceIDHash);
		
		// Set RequestMessage
		this.requestMessage = tokenRequest.toASN1ObjectHash();
		
		return retVal;
	}
	
	// [4] Verify Token
	public int verifyToken(byte[] tokenByte) 
	{
		// Uses the same key setup as verifyDeviceID and relies on serverPublicKey from a prior
		// make call; returns 68 when the AuthToken does not verify under that key.
		int retVal = 0;
		
		AuthToken authToken = new AuthToken();
		
		try {
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(logPrefix + "KeyFactory.getInstance : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyToken" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// Get ServerPublicKey
		try {
			this.serverPublicKeyToPublicKey = new RSAPublicKey(this.serverPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "RSAPublicKey : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","verifyToken" ,"Set AAPlusPublicKey Error"));
			return 51;
		}
		
		// SET AuthToken
		authToken.fromASN1Object(tokenByte);
		
		if(!authToken.verify(this.serverPublicKeyToPublicKey)) {
			setErrorDesc(String.format("Error in %s : %s","verifyToken" ,"AuthToken Verify Error"));
			return 68;
		}

		return retVal;
	}
	
	// [3] Make VerifyMsg
	public int makeVerifyMsg(String applicationIDB64, String authTokenB64) 
	{
		// Unlike the other make methods, this one parses the token before the ApplicationID, so
		// the token fields are filled even if the ApplicationID later fails. The request body is
		// the Base64 token text itself, as platform-default-charset bytes, not the decoded token.
		int retVal = 0;
		byte[] authTokenByte = null;
		byte[] applicationIDByte = null;
		
		// The full ApplicationID Base64 is logged, but only the length of the token.
		System.out.println(logPrefix + "makeVerifyMsg ApplicationIDB64 : " + applicationIDB64);
		System.out.println(logPrefix + "makeVerifyMsg AuthTokenB64 length : " + (authTokenB64 == null ? 0 : authTokenB64.length()));
		
		try {
			applicationIDByte = HSJUtil.decodeB64(applicationIDB64);
			authTokenByte = HSJUtil.decodeB64(authTokenB64);
			System.out.println(logPrefix + "Token length : " + (authTokenByte == null ? 0 : authTokenByte.length));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(logPrefix + "HSJUtil.decodeB64 : " + e.toString());
			setErrorDesc(String.format("Error in %s : %s","makeVerifyMsg" ,"BASE64 Decode Error"));
			return 65;
		}
		
		// Any nonzero code from parseToken is reported as 66; exceptions thrown while parsing are
		// not caught here and reach the caller.
		if((retVal = parseToken(authTokenByte)) != 0) {
			System.out.println(logPrefix + "parseToken failed, token length : " + (authTokenByte == null ? 0 : authTokenByte.length));
			setErrorDesc(String.format("Error in %s : %s","makeVerifyMsg" ,"Token Parsing Error"));
			return 66;
		}
		
		// ApplicationID 추출 및 ApplicationInfo 추출
		ByteArray byteArr = new ByteArray(applicationIDByte);
		ApplicationID applicationID = new ApplicationID();
		
		if(applicationID.fromASN1Object(byteArr) != 0) {
			System.out.println(logPrefix + "applicationID.fromASN1Object : " + byteArr.bin2str().toString());
			setErrorDesc(String.format("Error in %s : %s","makeVerifyMsg" ,"ApplicationID Parsing Error"));
			return 66;
		}
		
		// ApplicationInfo 추출
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo = applicationID.getApplicationInfo();
		if(applicationInfo == null) {
			System.out.println(logPrefix + "applicationID.getApplicationInfo is null");
			setErrorDesc(String.format("Error in %s : %s","makeVerifyMsg" ,"ApplicationInfo Parsing Error"));
			return 66;
		}
		
		this.aaPlusURL = applicationInfo.getAaplusUrl();
		// Get ServerPublicKey
		this.serverPublicKey = applicationInfo.getAaplusPublickey();
		if(this.serverPublicKey == null) {
			System.out.println(logPrefix + "applicationInfo.getAaplusPublickey is null");
			setErrorDesc(String.format("Error in %s : %s","makeVerifyMsg" ,"Get AAPlusPublicKey Error"));
			return 66;
		}
		
		// Set VerifyMessage
		this.requestMessage = authTokenB64.getBytes();
		
		return retVal;
	}
	
	/**
	 * Formats the JVM's default-zone local time as 14 digits, from the four-digit year down to
	 * seconds, on a 24-hour clock. A new formatter per call means no SimpleDateFormat instance is
	 * shared between threads.
	 */
	public String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		return sdf.format(cal.getTime());
	}
	
	// [3] Parse Token
	public int parseToken(byte[] tokenByte)
	{
		// Returns 0 whenever it returns normally. APPLen must be decimal text: "1024" gives appLen
		// 1024, while anything else makes Integer.parseInt throw NumberFormatException out of this
		// method.
		int retVal = 0;
		
		AuthToken authToken = new AuthToken();
		AuthTokenInfo authTokenInfo = new AuthTokenInfo();
		
		authToken.fromASN1Object(tokenByte);
		
		// AuthToken Info 추출
		authTokenInfo = authToken.getAuthTokenInfo();
		// Fields are overwritten in order, so an exception partway through leaves the earlier
		// fields from this token and the later ones from the previous token.
		this.serviceName = authTokenInfo.getServiceName();
		this.packageName = authTokenInfo.getPackageName();
		this.tokenDeviceType = authTokenInfo.getDeviceType();
		this.appHash = authTokenInfo.getAPPHash();
		this.appLen = Integer.parseInt(authTokenInfo.getAPPLen());
		this.tokenDeviceUniqueInfo = authTokenInfo.getDeviceUniqueInfo();
		this.tokenDeviceUserInfo = authTokenInfo.getDeviceUserInfo();
		this.serverNonce = authTokenInfo.getServerNonce();
		// The encrypted client nonce is re-encoded to Base64 text for storage.
		this.encClientNonceB64 = HSJUtil.encodeB64(authTokenInfo.getEncClientNonce());
		this.notAfter = authTokenInfo.getNotAfter();
		
		return retVal;
	}
	
	// Verify Server
	public int verifyServer(byte[] serverNonce)
	{
		// Passes only when the argument matches, byte for byte, the clientNonce kept by the last
		// token call. A null on either side gives 69, and MessageDigest.isEqual returns false for
		// differing lengths, so 20 bytes against 19 also gives 69. Unlike other failures, no error
		// description is recorded here.
		int retVal = 0;
		
		if(this.clientNonce == null || serverNonce == null || !MessageDigest.isEqual(this.clientNonce, serverNonce)) {
			return 69;
		}
		
		return retVal;
	}
	
}
