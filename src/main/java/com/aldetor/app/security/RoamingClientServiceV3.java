/*
 * Moves a signing certificate and private key, plus an optional second key-management pair,
 * between this client and a roaming server over HTTP or HTTPS. The caller first sets connection
 * data and paths: initToPhoneData with initToPhonePath for download, or initToPCData with
 * initToPCPath for upload. It then calls the matching process method, which clamps retryCount and
 * runs downloadToPhone or uploadToPC. Both flows build messages with MakeRoamingMessage, post them
 * through sendRequest, and report failure as an int code, with text left in the shared errorString
 * field. Downloaded material is split by storeCertificates, and upload material is packed by
 * buildMessage in the same length-prefixed layout.
 */
package com.aldetor.app.security;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.normerio.network.HttpsClient;

/**
 * One instance carries one roaming session: each process call empties errorString, and a download
 * overwrites all four key fields.
 */
public class RoamingClientServiceV3
{
	//<input>
	private String host = null;
	/**
	 * A value of -1 means unset, and both flows reject a negative port with RESULT_INPUT_ERROR.
	 */
	private int port = -1;
	private boolean useHttps = false;
	/**
	 * Both init methods clear this. When it is non-empty, it replaces the password as the identity
	 * in the first message of either flow.
	 */
	private String alternateUserId= null;  
	private String password = null; 
	/**
	 * The four key fields are inputs for upload and outputs for download, where storeCertificates
	 * overwrites them.
	 */
	private byte[] signPrivateKey = null;
	private byte[] signCertificate = null;
	private byte[] kmPrivateKey = null;
	private byte[] kmCertificate = null;
	/**
	 * These paths are appended after host:port in sendRequest.
	 */
	private String phonePath = "";
	private String pcUploadPath1 = "";
	private String pcUploadPath2 = "";
	/**
	 * Holds the cause of the last failure. Each flow empties it at its start, and downloadToPhone
	 * also treats non-empty text after storeCertificates as failure.
	 */
	private String errorString = "";
	/**
	 * Both process methods keep this value between 1 and 30.
	 */
	private int retryCount = 10;
	
	static
	{
		// Runs once when the class loads, so it comes before any key or certificate call made by
		// an instance.
		HsjpkiProvider.initMobile();
	}
	
	public String getErrorString() { return errorString; }
	public void setErrorString(String errorString) { this.errorString = errorString; }
	
	//<output>
	public byte[] getSignCertificate() { return signCertificate; }
	/**
	 * The getters return the field arrays themselves, so writing into a returned array changes
	 * this client's key material.
	 */
	public byte[] getSignPrivateKey() { return signPrivateKey; }
	public byte[] getKMCertificate() { return kmCertificate; }
	public byte[] getKMPrivateKey() { return kmPrivateKey; }
 
	public void setSignCertificate(byte[] a) { this.signCertificate= a; }
	public void setSignPrivateKey(byte[] a) { this.signPrivateKey = a; }
	public void setKMCertificate(byte[] a) { this.kmCertificate = a; }
	public void setKMPrivateKey(byte[] a) { this.kmPrivateKey= a; }

	//<return>
	public static final int RESULT_INPUT_ERROR = 1;
	/**
	 * These are the process-method codes. Besides 0, the flows here return only
	 * RESULT_INPUT_ERROR, RESULT_MESSAGE_ERROR, RESULT_RECEIVE_ERROR, RESULT_PARSE_EXCEPTION and
	 * RESULT_PARSE_ERROR. initToPCData uses its own 0 to 4 numbering, so its 3 means a VID
	 * mismatch, not RESULT_MESSAGE_ERROR.
	 */
	public static final int RESULT_ERROR_2 = 2;
	public static final int RESULT_MESSAGE_ERROR = 3;
	public static final int RESULT_RECEIVE_ERROR = 4;
	public static final int RESULT_PARSE_EXCEPTION = 5;
	public static final int RESULT_ERROR_7 = 7;
	public static final int RESULT_ERROR_8 = 8;
	public static final int RESULT_ERROR_9 = 9;
	public static final int RESULT_ERROR_10 = 10;
	public static final int RESULT_ERROR_11 = 11;
	public static final int RESULT_PARSE_ERROR = 99;
	
	/**
	 * Roaming to Phone 경우 데이터를 세팅한다.
	 * @param host 서버 IP/도메인
	 * @param port
	 * @param useHttps https 사용 여부
	 * @param password 로밍 비밀번호
	 */
	public void initToPhoneData(String host, int port, boolean useHttps, String password)
	{
		this.host = host;
		this.port = port;
		this.useHttps = useHttps;
		// Clearing this makes downloadToPhone send the password as the identity.
		this.alternateUserId= null; 
		this.password = password;   
	}
	
	/**
	 * Roaming to Phone 경우 URL Path를 세팅한다.
	 * @param path1 Roaming to Phone URL Path
	 */
	public void initToPhonePath(String path1)
	{
		this.phonePath = path1;
	}
	
	/**
	 * Roaming to PC 경우 데이터를 세팅한다. 이때 n_vid, sign_cert, sign_key는 일치해야 한다.
	 * @param host 서버 IP/도메인
	 * @param port
	 * @param useHttps https 사용 여부
	 * @param n_vid 이전 인증서의 VID
	 * @param password 로밍 비밀번호
	 * @param sign_cert 서명키용 인증서 binary
	 * @param sign_key 서명키용 개인키 binary
	 * @param kmkey_cert 암호키용 인증서 binary
	 * @param kmkey_key 암호키용 개인키 binary
	 * @param key_pw 인증서/개인키 비밀번호
	 * @return
	 * 	0:정상 1:key_pw 에러 2:R값없음 3:n_vid에러 4:키 비밀번호가 다름
	 */
	public int initToPCData(String host, int port, boolean useHttps, 
			String n_vid,
			String password, 
			byte[] sign_cert, byte[] sign_key,
			byte[] kmkey_cert, byte[] kmkey_key,
			String key_pw)
	{
		// All fields are assigned before any check, so they stay set even when a nonzero code is
		// returned.
		this.host = host;
		this.port = port;
		this.useHttps = useHttps;
		this.alternateUserId= null; 
		this.password = password;   
		this.signCertificate = sign_cert;
		this.signPrivateKey = sign_key;
		this.kmCertificate = kmkey_cert;
		this.kmPrivateKey = kmkey_key;

		//서명키용 개인키 비밀번호 확인
		byte[] pri = null;
		try
		{
			// A wrong key_pw surfaces here as an exception and maps to 1. A null result maps to 2.
			pri = KeyCertLoader.getRawPrivateKey(this.signPrivateKey, key_pw);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 1;
		}
		
		if(pri == null)
			return 2;
		
		//VID체크 (이전 VID와 현재 VID(sign_cert)가 일치하는지 확인)
		CertHashVerifier ssl = new CertHashVerifier();
		try
		{
			// The n_vid bytes are checked with the recovered key against the signing certificate.
			// A false result or any exception, including one from a null n_vid, gives 3.
			if(ssl.verifyWithCertificate(n_vid.getBytes(), pri, this.signCertificate) == false)
				return 3;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 3;
		}
		
		//암호키용 개인키 비밀번호 확인
		if(kmPrivateKey!= null)
		{
			// The key-management key is checked only when present, and with the same key_pw, so a
			// pair with a different password fails with 4.
			try
			{
				KeyCertLoader.loadRsaPrivateKey(this.kmPrivateKey, key_pw);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return 4;
			}
		}

		return 0;
	}
	
	/**
	 * Roaming to PC 경우 URL 주소를 세팅한다.
	 * @param path1 Roaming to PC URL Path 1
	 * @param path2 Roaming to PC URL Path 2
	 */
	public void initToPCPath(String path1, String path2)
	{
		this.pcUploadPath1 = path1;
		this.pcUploadPath2 = path2;
	}
	
	/**
	 * Roaming to Phone 처리를 실행한다. 입력값은 1~30 범위로 맞춘다.
	 * @return 0:성공, 그 외 오류 코드
	 */
	public int processRoamingToPhone(int _sec)
	{		
		// Worked values: _sec 0 becomes 1, 45 becomes 30, and 5 stays 5.
		if(_sec < 1)
			this.retryCount = 1;
		else if(_sec > 30)
			this.retryCount = 30;
		else 
			this.retryCount = _sec;
		
		// 0:성공 그 외:실패
		int iRet = 0;

		// downloadToPhone returns 0 only on full success, so its code passes through unchanged.
		iRet = downloadToPhone();
		if(iRet != 0)
			return iRet;
		
		return iRet;
	}
	
	/**
	 * Roaming to PC 처리를 실행한다. 입력값은 1~30 범위로 맞춘다.
	 * @return 0:성공, 그 외 오류 코드
	 */
	public int processRoamingToPC(int _sec)
	{		
		// Uses the same clamping as processRoamingToPhone before running uploadToPC.
		if(_sec < 1)
			this.retryCount = 1;
		else if(_sec > 30)
			this.retryCount = 30;
		else 
			this.retryCount = _sec;
		
		// 0:성공 그 외:실패
		int iRet = 0;

		iRet = uploadToPC();
		if(iRet != 0)
			return iRet;
		
		return iRet;
	}
	
	// 서버로 요청을 보내고 "OK:{...}" 응답의 데이터를 돌려준다. 오류 시 null
	private byte[] sendRequest(String link, byte[] msg)
	{
		String addr = null;
		
		if(useHttps == true)
		{
			addr = "https://"+host+":"+port+link;
		}
		else
		{
			addr = "http://"+host+":"+port+link;
		}
		
		String reqStr = null;
		
		try
		{
			// The body is form-style text: "param=" followed by the string form of msg from
			// HSJUtil.bin2str.
			reqStr = "param="+ HSJUtil.bin2str(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			reqStr = "param="+"EXCEPTION";
		}
	
		System.out.println("ROAMING addr:["+ addr +"]");
		byte[] result = null;
		
		// HttpsClient.httpPost returns null when it cannot even open the connection; that is read as an
		// empty body, so the caller gets RESULT_RECEIVE_ERROR instead of an escaping NullPointerException.
		byte[] responseBody = HttpsClient.httpPost(addr, reqStr.getBytes(), null, 5 );
		if(responseBody == null) responseBody = new byte[0];
		// The bytes are decoded with the platform default charset.
		String sResult = new String(responseBody);
		
		// When both markers appear, the ER branch wins because it is tested first.
		int tIdxStart = sResult.indexOf("OK:{");
		int tIdxEnd = sResult.indexOf("ER:{");
		
		//결과코드 처리
	    if(tIdxStart < 0 && tIdxEnd < 0)
	    {
	    	// Line breaks are stripped so the raw reply fits after the fixed prefix in
	    	// errorString.
	    	String msg2 = sResult.replaceAll("((\r\n|\r|\n))","" );
	    	this.errorString = "수신 데이터 오류입니다.\r\n" + msg2 ;
	      return null;
	    }
	    
	    if(tIdxEnd > -1)
	    {
	    	// The text runs from after the marker to the first "}". When no brace follows, or the
	    	// brace is the first character, the whole remainder is used. For example, "ER:{E12}"
	    	// puts "(E12)" into the message.
	    	String temp = sResult.substring(tIdxEnd+4);//에러코드 다음의 정보만 가져옴
	    	tIdxEnd = temp.indexOf("}");
	    	
	    	if(tIdxEnd < 1)
	    		tIdxEnd = temp.length();
	    	
	    	temp = temp.substring(0,tIdxEnd);
	    	this.errorString = "서버가 보낸 에러메시지입니다.("+temp+")";
	    	
	    	return null;
	    }
	    else
	    {
	    	// Example: a body "OK:{0A1B}" yields "0A1B", which HSJUtil.str2bin turns into the
	    	// returned bytes. If that call throws, result stays null and the caller returns
	    	// RESULT_RECEIVE_ERROR without new errorString text.
	    	String temp = sResult.substring(tIdxStart+4);//결과코드 다음의 정보만 가져옴
	    	tIdxEnd = temp.indexOf("}");
	    	
	    	if(tIdxEnd < 1)
	    		tIdxEnd = temp.length();
	    	
	    	temp = temp.substring(0,tIdxEnd);
	    	try
	    	{
	    		if(temp == null) temp = "";
	    		result = HSJUtil.str2bin(temp);
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	
	      return result;
	    }
	}
	
	/**
	 * Roaming To Phone 처리
	 * @return 0:성공, 그 외 오류 코드
	 */
	private int downloadToPhone()
	{
		int iRet = 0;
		//수신데이터
		byte[] resp = null;
		
		//초기화
		this.errorString = "";
		
		// initToPhoneData must run first, because a fresh instance has a null host and port -1.
		if(host == null || port < 0 || password == null)
		{
			this.errorString = "Input value setting error.";
			return RESULT_INPUT_ERROR;
		}
		
		byte[] bytPwd = null;
		byte[] bytIDN = null;
		
		MakeRoamingMessage msg = new MakeRoamingMessage();
		byte[] makedMsg = null;
		
		try
		{
			if(alternateUserId == null || alternateUserId.length() < 1)
			{
				makedMsg = msg.makeDownloadInit(password);	
			}
			else
			{
				makedMsg = msg.makeDownloadInit(alternateUserId);	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			System.out.println("makeDownloadInit exception:" + e.toString());
			this.errorString = "makeDownloadInit exception";
			
			return RESULT_MESSAGE_ERROR;
		}
		
		if(makedMsg == null)
		{
			//로밍 실패
			this.errorString = "DownloadInt message is null";
			return RESULT_MESSAGE_ERROR;
		}
		
		resp = sendRequest(phonePath, makedMsg);
		if(resp == null)
		{
			//수신 실패
			return RESULT_RECEIVE_ERROR;
		}

		try
		{
			// The password bytes are also passed to the parser. A nonzero status is reported as
			// RESULT_PARSE_ERROR together with the parser's own message.
			iRet = msg.parseResponaseDownload(resp, password.getBytes() );

			if(iRet != 0 )
			{
				this.errorString = "Recv data parsing error("+ iRet + "):" + msg.getErrorMsg();
				return RESULT_PARSE_ERROR;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			System.out.println("parseResponaseDownload exception:" + e.toString());
			this.errorString = "Recv data parsing exception:" + msg.getErrorMsg();
			
			return RESULT_PARSE_EXCEPTION;
		}
		
		// storeCertificates reports problems only through errorString, which was emptied at the
		// top of this method, so any text now means the split failed.
		this.storeCertificates(msg.getCert(), msg.getKey());
		if(this.errorString.length() > 0)
			return RESULT_PARSE_ERROR;
		
		return iRet;
	}

	// 4자리 길이 + 데이터 형식으로 이어진 서명용/암호용 인증서와 개인키를 분리해 저장한다.
	private void storeCertificates(byte[] cert, byte[] key)
	{
		// All four fields are cleared first, so a failed split never leaves material from an
		// earlier session.
		this.signCertificate = null;
		this.signPrivateKey = null;
		this.kmCertificate = null;
		this.kmPrivateKey = null;
		
		int iv = 0;
		int off = 0;
		
		//CERT
		byte[] lenCertBytes = new byte[4];
		
		try
		{
			off =0;
			
			// Data shorter than the 4-byte header returns at once and leaves the fields null.
			if(cert.length < off+4) return; //invalid
			
			System.arraycopy(cert, 0, lenCertBytes, 0, 4);
			
			// The header is four ASCII digits, so "1500" means 1500 bytes follow. A non-digit
			// header throws NumberFormatException and a length past the end throws from arraycopy;
			// the catch below handles both.
			String sLen = new String(lenCertBytes);
			iv=Integer.parseInt(sLen);
			off+=4;
			
			this.signCertificate = new byte[iv];
			
			System.arraycopy(cert, off, this.signCertificate, 0, iv);//sign
			off += iv;
			// A second record is read only when more than 100 bytes remain after the first.
			// Example: 4+1500+4+1200 = 2708 bytes gives off 1504, and 1604 < 2708, so the
			// key-management certificate is read.
			if(off+100 < cert.length)
			{
				System.arraycopy(cert, off, lenCertBytes, 0, 4);
				
				sLen = new String(lenCertBytes);
				iv=Integer.parseInt(sLen);
				off+=4;
				
				this.kmCertificate = new byte[iv];
				
				System.arraycopy(cert, off, this.kmCertificate, 0, iv);//km
			}
		}
		catch(Exception ee)
		{
			// Catching here still lets the KEY section run, and errorString carries the failure
			// back to downloadToPhone.
			ee.printStackTrace();
			System.out.println("getKeyCertV3:CERT error");
			this.errorString = "Recv certificate data error";
		}
		
		//KEY
		try
		{
			// The key buffer uses the same layout and the same 100-byte rule as the certificate
			// buffer.
			off = 0;
			
			if(key.length < off+4) return; //invalid
			
			System.arraycopy(key, 0, lenCertBytes, 0, 4);
			
			String sLen = new String(lenCertBytes);
			iv=Integer.parseInt(sLen);
			off+=4;
			
			this.signPrivateKey =new byte[iv];
			
			System.arraycopy(key, off, this.signPrivateKey, 0, iv);//sign
			off += iv;
			if(off+100 < key.length)
			{
				System.arraycopy(key, off, lenCertBytes, 0, 4);
				
				sLen = new String(lenCertBytes);
				iv=Integer.parseInt(sLen);
				off+=4;
				
				this.kmPrivateKey = new byte[iv];
				
				System.arraycopy(key, off, this.kmPrivateKey, 0, iv);//km
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			System.out.println("getKeyCertV3:KEY error");
			this.errorString = "Recv private key data error";
		}
	}
	
	// 각 데이터 앞에 4자리 길이를 붙여 이어 붙인다.
	private byte[] buildMessage(byte[] h1, byte[] h2)
	{
		ByteArray barr = new ByteArray();
		int i = 0;

		// Each length is left-padded with zeros to four digits, so 987 becomes "0987". A length of
		// 12345 gives iAt -1, so no zeros are added and the prefix is the five characters "12345".
		String s = h1.length+"";
		int iAt = 4-s.length();
		String sZero = "";
		for(i=0; i < iAt; i++)
			sZero += "0";
		sZero += s;
		
		barr.add(sZero);
		barr.add(h1);
		
		// With h2 null, only one record is written, which storeCertificates reads back as a single
		// pair.
		if(h2 != null)
		{
			s = h2.length+"";
			iAt = 4-s.length();
			sZero = "";
			for(i=0; i < iAt; i++)
				sZero += "0";
			sZero += s;
			
			barr.add(sZero);
			barr.add(h2);
		}
		
		// The h1 parameter is reused to hold the packed buffer; the caller's array variable is not
		// reassigned.
		h1 = barr.getBuffer();
		
		return h1;
	}
	
	/**
	 * Roaming to PC 처리
	 * @return 0:성공, 그 외 오류 코드
	 */
	private int uploadToPC()
	{
		//수신데이터
		byte[] resp = null;
		
		int iRet = 0;
		
		int i = 0;
		
		//초기화
		this.errorString = "";
		
		if(host == null || port < 0 || password == null)
		{
			this.errorString = "Input value setting error.";
			return RESULT_INPUT_ERROR;
		}
		
		//체크1 인증서가 비정상적으로 짧을 경우
		if(this.signCertificate.length < 1000) 
		{
			this.errorString = "Certificate data length is "+signCertificate.length;
			return RESULT_INPUT_ERROR;
		}
		
		//체크2 개인키가 비정상적으로 짧을 경우
		if(signPrivateKey.length < 500) 
		{
			this.errorString = "PrivateKey data length is "+signPrivateKey.length;
			return RESULT_INPUT_ERROR;
		}
		
		byte[] bytPwd = null;
		byte[] bytIDN = null;
		MakeRoamingMessage msg = new MakeRoamingMessage();
		byte[] makedMsg = null;
		
		try
		{
			// Both init methods clear alternateUserId, and in that case the password is passed as
			// both arguments.
			if(alternateUserId == null || alternateUserId.length() < 1)
				makedMsg = msg.makeUploadInit(password, this.password);
			else
				makedMsg = msg.makeUploadInit(alternateUserId, this.password);
		}
		catch(Exception e)
		{
			e.printStackTrace();

			System.out.println("makeUploadInit exception:" + e.toString());
			this.errorString = "makeUploadInit exception:"+e.toString();
			
			return RESULT_MESSAGE_ERROR;
		}
		
		if(makedMsg == null)
		{
			//로밍 실패
			this.errorString = "UploadInit message is null";
			return RESULT_MESSAGE_ERROR;
		}
		
		// In step one, the reply to the init message carries the data that parseServerCert
		// returns, which becomes bytNonce for step two.
		resp = sendRequest(this.pcUploadPath1, makedMsg);
		if(resp == null)
		{
			//수신 실패
			return RESULT_RECEIVE_ERROR;
		}
		
		byte[] bytNonce= null;
		
		try
		{
			bytNonce = msg.parseServerCert(resp);
			if(bytNonce == null)
			{
				this.errorString = "Server Certificate data is null.";
				return RESULT_PARSE_EXCEPTION;
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();

			System.out.println("parseServerCert exception3:" + e1.toString());
			this.errorString = "parseServerCert exception:"+e1.toString();
			
			return RESULT_PARSE_EXCEPTION;
		}
		
		//인증서, 개인키 데이터 조립
		byte[] enCert = null;
		byte[] enKey = null;
		
		try
		{
			// Both pairs are packed in the layout that storeCertificates reads. A null
			// kmCertificate or kmPrivateKey gives a single record.
			enCert = buildMessage(this.signCertificate, this.kmCertificate);
			enKey = buildMessage(this.signPrivateKey, this.kmPrivateKey);
			makedMsg = msg.makeRequestUpload(enCert, enKey, bytNonce);
		}
		catch(Exception e)
		{
			e.printStackTrace();

			System.out.println("makeRequestUpload exception:" + e.toString());
			this.errorString = "makeRequestUpload exception4:"+e.toString();
			
			return RESULT_MESSAGE_ERROR;
		}
		
		if(makedMsg == null)
		{
			//로밍 실패
			this.errorString = "RequestUpload message is null";
			return RESULT_MESSAGE_ERROR;
		}
		// Step two posts the packed material and nonce to the second path.
		resp = sendRequest(this.pcUploadPath2, makedMsg);
		if(resp == null)
		{
			//수신 실패
			return RESULT_RECEIVE_ERROR;
		}
		
		try
		{
			// In this step, failure is detected only through an exception from
			// parseResponseUpload.
			msg.parseResponseUpload(resp );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("ERROR:"+e.toString());
			this.errorString = "ERROR:"+e.toString();
			return RESULT_PARSE_EXCEPTION;
		}
		
		return 0;
	}
	
	private void runDownloadTest()
	{
		String ip = System.getProperty("roaming.host", "127.0.0.1");
		int port = Integer.getInteger("roaming.port", 8080);
		boolean useHttps = false;
		String roamPWD = "12341234";
		String path2Phone = "/MPKIPlus3.0/roamingsvc/download.jsp";
		
		byte[] sign_cert = null;
		byte[] sign_key = null;
		
		System.out.println("START");
		
		RoamingClientServiceV3 client = new RoamingClientServiceV3();
		
		client.initToPhoneData(ip, port, useHttps, roamPWD);
		client.initToPhonePath(path2Phone);
		
		int iTryCount = 0;
		int iSuccess = -1;
		// Polls every 5 seconds and stops on success or after 201 attempts, because the count is
		// compared after the increment and the attempt.
		while(true)
		{
			//5초
			try{Thread.sleep(5000);  }catch(InterruptedException e){e.printStackTrace(); }
			iTryCount++;
			iSuccess = client.processRoamingToPhone(5);
			
			if(iSuccess == 0)
			{
				//로밍성공
				break;
			}
			System.out.println("try:"+iTryCount+":"+client.getErrorString());
			if(iTryCount > 200)
				break;	 
		}
		
		if(iSuccess == 0)
		{
			//로밍성공
			sign_cert = client.getSignCertificate();
			sign_key = client.getSignPrivateKey();
			
			byte[] pc_sign_cert = client.getKMCertificate();
			byte[] pc_sign_key = client.getKMPrivateKey();

			try
			{
				System.out.println("btSignCert:"+sign_cert.length);
				System.out.println("btSignKey:"+sign_key.length);
				
				HSJUtil.writeFile(sign_cert, "/Volumes/BK/temp/signCert.der", false);
				HSJUtil.writeFile(sign_key, "/Volumes/BK/temp/signPri.key", false);
				
				HSJUtil.writeFile(HSJUtil.bin2str(sign_cert).getBytes(), "/Volumes/BK/temp/signCert.txt", false);
				HSJUtil.writeFile(HSJUtil.bin2str(sign_key).getBytes(), "/Volumes/BK/temp/signPri.txt", false);
				
				// The key-management files are written only when a second certificate was
				// received.
				if(pc_sign_cert != null)
				{
					System.out.println("btKMCert:"+pc_sign_cert.length);
					System.out.println("btKMKey:"+pc_sign_key.length);
					
					HSJUtil.writeFile(pc_sign_cert, "/Volumes/BK/temp/kmCert.der", false);
					HSJUtil.writeFile(pc_sign_key, "/Volumes/BK/temp/kmPri.key", false);
					
					HSJUtil.writeFile(HSJUtil.bin2str(pc_sign_cert).getBytes(), "/Volumes/BK/temp/kmCert.txt", false);
					HSJUtil.writeFile(HSJUtil.bin2str(pc_sign_key).getBytes(), "/Volumes/BK/temp/kmPri.txt", false);
				}
			}
			catch(Exception e){e.printStackTrace(); }
		}
	}
	
	/**
	 * Runs a manual upload of the four files that runDownloadTest writes, through initToPCData and
	 * processRoamingToPC.
	 */
	private void runUploadTest()
	{
		String ip = System.getProperty("roaming.host", "127.0.0.1");
		int port = Integer.getInteger("roaming.port", 8080);
		boolean useHttps = false;
		String sign_pwd = "12341234";
		String vid = "1018637600";
		
		String roamPWD = "12341234";
		String path2PC1 = "/MPKIPlus3.0/roamingsvc/uploadstep1.jsp";
		String path2PC2 = "/MPKIPlus3.0/roamingsvc/uploadstep2.jsp";
		
		byte[] sign_cert = null;
		byte[] sign_key = null;
		byte[] kmkey_cert = null;
		byte[] kmkey_key = null;
		
		System.out.println("START");

		try
		{
			sign_cert = HSJUtil.readFile("/Volumes/BK/temp/signCert.der");
			sign_key = HSJUtil.readFile("/Volumes/BK/temp/signPri.key");
			kmkey_cert = HSJUtil.readFile("/Volumes/BK/temp/kmCert.der");
			kmkey_key = HSJUtil.readFile("/Volumes/BK/temp/kmPri.key");
		}
		catch(Exception e)
		{
			// A read failure is only printed, which leaves that array null for the checks in
			// initToPCData.
			e.printStackTrace();
		}
		
		RoamingClientServiceV3 client = new RoamingClientServiceV3();
		
		client.initToPhoneData(ip, port, useHttps, roamPWD);
		// initToPCData overwrites the connection fields set just above and returns the 0 to 4
		// codes mapped below.
		int iChk = client.initToPCData(ip, port, useHttps,
			vid,
			roamPWD,
			sign_cert, sign_key,
			kmkey_cert, kmkey_key,
			sign_pwd);
		
		if(iChk == 1)
		{
			System.out.println("SignCert. PASSWORD ERROR");
			return;
		}
		else if (iChk == 2)
		{
			System.out.println("SignCert. NO R_VALUE");
			return;
		}
		else if (iChk == 3)
		{
			System.out.println("SignCert. VID ERROR");
			return;
		}
		else if (iChk == 4)
		{
			System.out.println("KMCert. PASSWORD ERROR");
			return;
		}
		
		client.initToPCPath(path2PC1, path2PC2);
		
		int iSuccess = client.processRoamingToPC(5);
		if(iSuccess != 0)
		{
			System.out.println("ToPhone Error:"+client.getErrorString());
		}
		else
		{
			System.out.println("PUT OK");
		}
	}

	public static void main(String[] args)
	{
		// main runs only the download test.
		RoamingClientServiceV3 t1 = new RoamingClientServiceV3();
		
		t1.runDownloadTest();
	
	}
}
