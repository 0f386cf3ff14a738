/*
 * Encrypts a keypad-entered string into an enveloped message for a recipient certificate, keeping
 * the output and any error text in instance fields. encData returns 0 on success or a code from 1
 * to 5 naming the failed stage, and sets a matching message. Callers read getEncData or getError
 * afterwards. main installs a license, encrypts with a certificate read from disk, then decodes
 * and verifies a fixed sample message with a private key.
 */
package com.zalvara.client.e2e;

import com.normerio.hsjpki.toolkit.HSJRFC3852;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.servertoolkit.HSJProvider;

public class UtilEncKeypad {
	/**
	 * Holds the last successful output; encData does not clear it on failure, so read it only
	 * after a 0 return.
	 */
	private String strEncData = "";
	private String strErrMsg = "";
	
    public  String getError(){
    	return strErrMsg;
    }
    
    public String getEncData(){
    	return strEncData;
    }
    
    
 	/**
 	 * Checks run in order: certificate decoding, certificate length, then password. A malformed
 	 * certificate therefore returns 1 or 2 even when the password is also empty.
 	 */
 	public int encData(String strPwd, String strSignCert, int encoding, int step, int inputLength) {
		strErrMsg = "";		
		
// 인증서 처리		
		byte[] bCert = null;
			
// 값 처리 (HEX 문자열 또는 BASE64)
		try{
			// A hex-encoded DER structure begins with byte 0x30, which is why the "30" prefix
			// selects hex decoding. A Base64 string that happens to start with "30" would also
			// take this branch.
			if(strSignCert.startsWith("30")){
				
				bCert = HSJUtil.str2bin(strSignCert);
			}else
				bCert = HSJUtil.decodeB64(strSignCert);
		}catch(Exception e){
			strErrMsg = "키패드 입력 정보 암호화 중 오류입니다.(KEYPAD001)";
			return 1;
		}
	
		// Any decoded certificate shorter than 1000 bytes is rejected; for example, a 900-byte
		// certificate returns 2 here.
		if(bCert ==null || bCert.length < 1000){
			strErrMsg = "키패드 입력 정보 암호화 중 오류입니다.(KEYPAD002)";
			return 2;
		}
		
 		// Null or empty input returns 3, and this check is reached only after both certificate
 		// checks pass.
 		if(strPwd==null || strPwd.length() < 1){
			strErrMsg = "키패드 입력 정보 암호화 중 오류입니다.(KEYPAD003)";
			return 3;
		}
  		
//암호화
		HSJRFC3852 rfc3852 = null;
		byte[] bOrMsg = null;
		byte[] bEnc = null;
		
		rfc3852 = new HSJRFC3852(); 
		try {
			// getBytes() without a charset uses the JVM default, so non-ASCII input can encrypt to
			// different bytes on different platforms.
			bOrMsg = strPwd.getBytes(); 
			int nEncAlg = 0;
			bEnc = rfc3852.genEnvelopedData(bCert, bOrMsg, nEncAlg);

		}catch(Exception e){
			// This is the only stage that also prints the exception to standard output before
			// setting code 4.
			System.out.println("NEO_KEY004:ERR:" +e.toString());
			strErrMsg = "키패드 입력 정보 암호화 중 오류입니다.(KEYPAD004)";
			return 4;
		}
		
// 결과 인코딩 (1: BASE64, 그 외: HEX 문자열)
		try{
			if(step == 1)
				strEncData = HSJUtil.encodeB64(bEnc); 
			else
				strEncData = HSJUtil.bin2str(bEnc); 
		}catch(Exception e){
			strErrMsg = "키패드 입력 정보 암호화 중 오류입니다.(KEYPAD005)";
			return 5;
		}
		// Reaching here means strEncData holds the newly encoded result and strErrMsg stays empty.
		return 0;
	}
 
	public static void main(String  args[]){
		System.out.println("hi");
		String strDirConf = "/Volumes/WORK/PROJECT/Sample/Shop@201307/SERVER/KeyPadDec/WebContent/WEB-INF/zalvara_keydec_conf";
		String strLicensePath = "/Users/devuser/Downloads/HSJPKI_TestSystem_0.0.0.0.lic"; 
		String strPubCertPath = strDirConf + "/signCert.der";
		String strPriKeyPath = strDirConf + "/signPri.key";
		String strSignPw = "a1111111";
		
		String plain = "12345678901234567890ABCDEFGZ";

		String s_encSob = "MIIB0QYJKoZIhvcNAQcDoIIBwjCCAb4CAQAxggF6MIIBdgIBADBeMFcxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRUwEwYDVQQLDAxBY2NyZWRpdGVkQ0ExHzAdBgNVBAMMFnllc3NpZ25DQS1UZXN0IENsYXNzIDECAz3McTANBgkqhkiG9w0BAQEFAASCAQBNOnq1ZY9l6RBWFnYv40zA7oIXISB6bj55Y+MJJBWPtH2cK7d8xeCFeFwBZ7m6WD8jvlgvcfJvxFE9SbbkN34XPD0hbEs75gtkWxY4M1O4QNJLR0ZpU8n1/QPaPD/PeO2BgaUVT/TNXRVk/07ZZAhDJVjsJzL4EGtgbd911PMO8MjDT+OMBONMOHkpaHHJ/DSN9cu0etcvPc+3g078HrhkGEa6MYGLdXRJZb1cO8LKeK6xDbiaaWvFcYb14InUjyz8izQ/H6UulkkvaV9zJmHJJ9nqPUq0a9eh/WqHpB9PITGDamaoOsS0F4A07Nqq/ZVClQQYdoBMyfRxzleRgmK3MDsGCSqGSIb3DQEHATAcBggqgxqMmkQBBAQQ8IeYtSuYTF6RkkenTFhLiIAQfPQhhIlZdkKfZ6KxUlSHsg=="; 
		
		String signdData = "MIIB0QYJKoZIhvcNAQcDoIIBwjCCAb4CAQAxggF6MIIBdgIBADBeMFcxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRUwEwYDVQQLDAxBY2NyZWRpdGVkQ0ExHzAdBgNVBAMMFnllc3NpZ25DQS1UZXN0IENsYXNzIDECAz3McTANBgkqhkiG9w0BAQEFAASCAQApO6wc1wPGeTCsZk2eUwED8zVyh/HRwIWBmEuIex86nuLo6K4XRUDmXupx3/3VPjORCn57o2mDuXgi9cedzaW6EYBBylyqdeO4Vxusd7YG7EjJLXqN7DW0dSzjI8MjH0w8d9uveQCECeErFei1WkPUGgiQLMzcXVgMaBfhEkJPjl7t2qCFQMRr3JYaXnTav28sJIb9Fxn/VBMQHLmJgFmx4CGuIzOEjmlGkl3DjS9SDuaulsbLbHezKj2aQIPeHZ4ESBDXOtMJ0hHKqvKHTF1BtvYz5MgMkXN+tDjSc0/tm53w5ND2QAUY2HTuAwKjU4TIMQ4x/ALRCBuvFQUA6QvhMDsGCSqGSIb3DQEHATAcBggqgxqMmkQBBAQQmEoOIckQbjmIXRuGtvDSf4AQllJp9e2YGYievvX4eCP0Zg==";
try{
// step 1 - license  install
		HSJProvider.installProvider(strLicensePath);
		
//step 2 - 인증서 , 개인키 읽기
		byte[] signCert = HSJUtil.readFile(strPubCertPath);
		byte[] signPri  = HSJUtil.readFile(strPriKeyPath);
			
			
// 인증서 문자열
		String str_signCert = HSJUtil.bin2str(signCert);
//step 3 - 암호화 처리. 
			UtilEncKeypad k = new UtilEncKeypad();
			// step is 1 here, so a successful call yields Base64 text.
			if (k.encData(plain, str_signCert, 1, 1, 1) != 0) {
				System.out.println("ERROR:" + k.getError());
			} else {
				String enc = k.getEncData();
				System.out.println("ENC(" + enc.length() + ")=[" + enc + "]");
			
	//step 4 - 개인키 , 복호화 DER BASE64 조건 처리
	byte[] byteCMS = null;
	
// DER encoding
			if(signdData.startsWith("30")){
				byteCMS = HSJUtil.str2bin(signdData);
			}else
				byteCMS = HSJUtil.decodeB64(signdData);
						
			HSJRFC3852 rf = new HSJRFC3852();
			// The private key and its password are passed to verify, and the decrypted content is
			// then read from this same instance.
			rf.verify(byteCMS, signPri, strSignPw);
	                           
			byte[] bContent  = rf.getContent();
			// Decodes with the platform default charset, which mirrors getBytes() in encData.
			String strContent = new String( bContent);
			System.out.println("strContent=["+strContent+"]" );
		}
	}catch(Exception e){  
		e.printStackTrace();
	  }
	}
}
