/*
 * Parses and checks PKCS#7 SignedData messages sent by a client, and checks a signer certificate
 * against a CA chain and CRL files on the server. One of the static setVerifyInfoInit methods must
 * run first: it installs the provider, normalises the CRL directory into the shared static caPath,
 * and sets caInitialized for every instance in the JVM. An instance then calls verifyOnly with
 * Base64 text or raw bytes; on success getContent and getSignerCert return what that call
 * extracted. The signer bytes can be passed to verifyCertByCRL, which relies on the static state
 * from initialisation. Each failure returns false and leaves a numeric code and text on the
 * instance, read through getErrorCode and getErrorDesc.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.common.ldap.CrlChecker;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.pkcs.Content;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.CertVerifierWithCA;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 설명 :
 * 서버 측에서 전자서명 검증과 인증서 폐지기능 검증을 수행하기 위한 사용법을 제공합니다.
 * 
 * 서버에서 전자서명검증을 하려면, 클라이언트의 signedData 메시지는 Base64 또는 바이트형태로 전송하여야 합니다.
 * (서버에서 받을 수 있는 전자서명값은 Base64로 인코딩된 PKCS#7 형태의 signature값 입니다.)
 * 
 */

public class VerifySignedData {
	
	// verifyOnly(...) 검증 결과 변수
	boolean initialized = false;
	/**
	 * DER encoding of the signer certificate, written by verifyOnly only after the single-signer
	 * check passes; null until then.
	 */
	byte[] signerCert=null;
	/**
	 * Content bytes taken from the SignedData by verifyOnly; assigned before the signer count is
	 * checked.
	 */
	byte[] content=null;
	
	// 에러 정보를 저장하기 위한 변수
	private String errorDesc = "";
	/**
	 * Stays 0 until a failure path assigns a code; no success path writes it, so read it only
	 * after a false result.
	 */
	private int errorCode = 0;
	
	
	/**
	 * Static flag shared by all instances; once true, every init method returns true at once
	 * without changing caPath or reloading CA certificates.
	 */
	private static boolean caInitialized = false;
	/**
	 * CRL directory with a trailing separator, set by the init methods and handed to each
	 * CrlChecker in verifyCertByCRL; an empty value makes verifyCertByCRL fail with
	 * ERROR_CRL_PATH.
	 */
	private static String caPath = "";
	private static X509Certificate caCert = null;
	private static X509Certificate caCerts[] = null;
	
	
	
	/**
	 * Codes in the 1000 range come from verifyOnly's message parsing steps.
	 */
	private static int ERROR_BASE64       				= 1000;
	private static int ERROR_CONTENT_INFO 				= 1001;
	private static int ERROR_NOT_SIGNED_DATA			= 1002;
	private static int ERROR_NOT_ASN1                   = 1003;
	private static int ERROR_SIGNER_COUNT               = 1004;
	private static int ERROR_SIGNATURE                  = 1005;
	private static int ERROR_VERIFY_EXCEPTION           = 1009;
	
	/**
	 * Codes in the 2000 range come from verifyCertByCRL, either set directly or mapped from the
	 * CRL checker's own codes.
	 */
	private static int ERROR_CERT_INVALID               = 2000;
	private static int ERROR_CRL_PATH                   = 2001;
	private static int ERROR_CRL_REVOKED                = 2002;
	private static int ERROR_CRL_EXPIRED                = 2003;
	private static int ERROR_CERT_UNKNOWN               = 2004;
	private static int ERROR_RESERVED                   = 2005;
	private static int ERROR_CRL_FORMAT                 = 2006;
	private static int ERROR_UNKNOWN                    = 2009;
	
	/**
	 * 라이센스를 초기 셋팅합니다. 
	 * 가장 먼저 호출해 주셔야 하는 메서드입니다.
	 * @param licPath
	 * @param crlPath
	 * @return
	 */
	public static boolean setVerifyInfoInit(String licPath, String crlPath, String crlHost, String[] rootcaB64Certs)
	{
		// Only the first successful initialisation in the JVM takes effect, because the flag is
		// static.
		if ( caInitialized ) {
			return true;
		}
		// The licence path goes to the provider before any parsing or checking; verifyOnly is not
		// guarded by caInitialized, so callers must keep this order themselves.
		HSJProvider.installProvider(licPath);
		// crlPath must not be null, since endsWith is called on it. A trailing separator is added
		// only when missing: on a system whose separator is "/", "/data/crl" becomes "/data/crl/"
		// and "/data/crl/" is kept as is.
		if ( crlPath.endsWith(File.separator) )
		{
			caPath = crlPath;
		}
		else
		{
			caPath = crlPath + File.separator;
			
		}
		
		
		// Set only after caPath is assigned, so verifyCertByCRL sees both together.
		caInitialized = true;
		
		return true;
	}
	
	
	/**
	 * 
	 * 최상위 CA인증서만 신뢰하는 instance 를 생성합니다.
	 *
	 * param licPath
	 * param crlPath
	 * param rootcaB64Certs
	 * return
	 * apiName : setVerifyInfoInitB64CACerts
	 */
	public static boolean setVerifyInfoInitB64CACerts(String licPath, String crlPath, String[] rootcaB64Certs)
	{
		// As in setVerifyInfoInit, an earlier success makes this call return true without loading
		// the given certificates.
		if ( caInitialized ) {
			return true;
		}
		HSJProvider.installProvider(licPath);
		if ( crlPath.endsWith(File.separator) )
		{
			caPath = crlPath;
		}
		else
		{
			caPath = crlPath + File.separator;
			
		}
		
		// verifyCertByCRL later checks the static CertVerifierWithCA.hasCACerts() before any chain
		// verification.
		CertVerifierWithCA cv = new CertVerifierWithCA();
		try {
			// On a load exception the method returns false and caInitialized stays false, so a
			// later call runs the whole setup again; caPath and the provider have already been set
			// by then.
			cv.loadCACertsB64(rootcaB64Certs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		caInitialized = true;
		
		return true;
	}
	
	/**
	 * Same flow as setVerifyInfoInitB64CACerts, except that the array is passed to
	 * loadCACertsFromPaths.
	 */
	public static boolean setVerifyInfoInitPathCACerts(String licPath, String crlPath, String[] rootcaB64Certs)
	{
		if ( caInitialized ) {
			return true;
		}
		HSJProvider.installProvider(licPath);
		if ( crlPath.endsWith(File.separator) )
		{
			caPath = crlPath;
		}
		else
		{
			caPath = crlPath + File.separator;
			
		}
		
		CertVerifierWithCA cv = new CertVerifierWithCA();
		try {
			cv.loadCACertsFromPaths(rootcaB64Certs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		caInitialized = true;
		
		return true;
	}
	
	
	
	/**
	 * 
	 * 처리 진행상의 에러코드를 확인합니다.
	 *
	 * return
	 * apiName : getErrorCode
	 */
	public int getErrorCode()
	{
		// Holds the most recent failure code from verifyOnly or verifyCertByCRL on this instance,
		// or 0 if none has failed.
		return this.errorCode;
	}
	
	/**
	 * 
	 * 처리 진행상의 에러설명정보를 확인합니다.
	 *
	 * return
	 * apiName : getErrorDesc
	 */
	public String getErrorDesc()
	{
		return this.errorDesc;
	}
	/**
	 * 
	 * (처리 진행상의 에러설명정보를 변경합니다)
	 *
	 * param str
	 * apiName : setErrorDesc
	 */
	private void setErrorDesc(String str)
	{
		this.errorDesc = str;
	}
	/**
	 * 
	 * 처리가 완료된 클라이언트의 전자서명값의 원문내용을 추출합니다.
	 *
	 * return
	 * apiName : getContent
	 */
	public byte[] getContent()
	{
		// Returns the array reference held by the instance.
		return content;
	}
	
	/**
	 * 
	 * 처리가 완료된 클라이언트로부터 전자서명시 함께 포함된 전자서명자의 인증서를 추출합니다.
	 *
	 * return
	 * apiName : getSignerCert
	 */
	public byte[] getSignerCert()
	{
		// Null unless verifyOnly reached the signer loop on this instance.
		return this.signerCert;
	}
	
	/**
	 * 
	 * 클라이언트로부터 받은 전자서명메시지를 검증합니다. (입력이 Base64형태)
	 *
	 * param signedData(Base64)
	 * return
	 * apiName : verifyOnly
	 */
	public boolean verifyOnly(String signedDataB64)
	{
		byte signedData[] = null;
		
		try {
			// A decode exception is reported as ERROR_BASE64 and the byte overload is never
			// reached.
			signedData = HSJUtil.decodeB64(signedDataB64);
		} catch (Exception e) {
			e.printStackTrace();
			errorDesc = "Input message is not Base64 type.";
			errorCode = ERROR_BASE64;		
			
			return false;						
		}	

		// Both overloads write the same instance fields, so the byte form's result and error state
		// come back unchanged.
		return verifyOnly(signedData);
	
	}
	
	/**
	 * 
	 * 클라이언트로부터 받은 전자서명메시지 바이너리를 검증합니다.
	 *
	 * param signedData
	 * return
	 * apiName : verifyOnly
	 */
	public boolean verifyOnly(byte[] signedData)
	{
		ContentInfo contentInfo = null;
		try {
			// A null array makes the ByteArrayInputStream constructor throw, and this catch
			// reports it as ERROR_CONTENT_INFO like any other parse failure.
			contentInfo = new ContentInfo(new ByteArrayInputStream(signedData));
		} catch (Exception e) {
			e.printStackTrace();
			errorDesc = "Input message is not ContentInfo type.";
			errorCode = ERROR_CONTENT_INFO;		
			
			return false;
		}
		
		// The outer ContentInfo must carry the PKCS#7 signedData type; any other OID is rejected,
		// and its value is placed in the error text.
		ObjectID contentType = contentInfo.getContent().getContentType();

		// ContentType이 SignedData가 아닌경우
		if(!contentType.equals(ObjectID.pkcs7SignedData)) 
		{
			errorDesc = "Message is not SignedData : contentType=" + contentType;
			errorCode = ERROR_NOT_SIGNED_DATA;					
			return false;
		}

		Content c = contentInfo.getContent();
		byte[] der = null;
		try {
			// The inner content object is encoded back to DER so that SignedData can parse it from
			// a byte stream.
			der = DERCoder.encode(c.getContentObject());
						
		} catch (PKCSException e) {
			e.printStackTrace();
			errorDesc = "Content in SignedData is not ASN.1 data format.";
			errorCode = ERROR_NOT_ASN1;		
			
			return false;									
		}
						
		try {
			SignedData sd = null;
			// From here on, any exception not caught by an inner handler falls to the outer catch
			// as ERROR_VERIFY_EXCEPTION.
			sd = new SignedData(new ByteArrayInputStream(der));
			
			
			// 시그너 인증서 추출 및 검증
			int i = 0;
			SignerInfo si[] = sd.getSignerInfos();
			// Stored before the signer count is checked, so getContent can return data even when
			// this call ends with ERROR_SIGNER_COUNT.
			this.content = sd.getContent();
			
			// Exactly one SignerInfo is accepted; zero or two and more fail, with the count in the
			// message, for example "signerCount:2".
			if ( si.length != 1 )
			{
				setErrorDesc("Verify error : Signer is not one. signerCount:" + si.length);
				errorCode = ERROR_SIGNER_COUNT;
				
				return false;
			}
			
			// After the check above, this loop runs once, with i equal to 0.
			for( i=0; i<si.length; i++)
			{
				try
				{
					// A SignatureVerifyException raised while fetching the signer certificate is
					// reported as ERROR_SIGNATURE, with the index in the message.
					this.signerCert = sd.getSignerCertificate(i).getEncoded();
				}
				catch(SignatureVerifyException sve)
				{
					setErrorDesc("Verify error : SignatureException. certification position:" + i);
					errorCode = ERROR_SIGNATURE;
					
					return false;					
				}
			}	
		} catch (Exception e) {
			// The exception's toString goes into the error text so the cause can be seen by the
			// caller.
			setErrorDesc("verifySignedData Exception:" + e.toString());
			e.printStackTrace();
			errorCode = ERROR_VERIFY_EXCEPTION;
			return false;
		}
		
		return true;
	}

	/**
	 * 
	 * 클라이언트로부터 받은 전자서명값이 대칭키로 인증서를 암호화하여 전달받은 값이 아닌
	 * 평문인 인증서가 전달되었을 경우, CRL체인검증 및 폐기목록을 확인하는 기능입니다.
	 *
	 *(setVerifyInfoInit(...) 메서드를 우선 호출해 주시기 바랍니다.)
	 * param certByte
	 * return
	 * apiName : verifyCertByCRL
	 */

	public boolean verifyCertByCRL(byte[] certByte, boolean hasChain)
	{
		
		// Arrays shorter than 500 bytes are rejected before any parsing: a 499-byte array fails
		// with ERROR_CERT_INVALID, while a 500-byte array goes on.
		if ( certByte == null || certByte.length < 500 )
		{
			setErrorDesc("Certificate data is null or too small.");
			errorCode = ERROR_CERT_INVALID;
			return false;
		}
		
		// CA 체인검증을 수행합니다.
		if ( caInitialized == false || caPath == null || caPath.length() < 1)
		{
			// Reached when no init method has succeeded or caPath is empty; the CRL checker needs
			// the directory, so the method stops here.
			setErrorDesc("CRL Path error. (first execute setVerifyInfoInit(...)");
			errorCode = ERROR_CRL_PATH;
			return false;
		}
		
	
		// With hasChain false, the CA chain step is skipped and only the CRL checker runs, which
		// also receives hasChain.
		if ( hasChain )
		{
			if ( CertVerifierWithCA.hasCACerts() == true )
			{
				CertVerifierWithCA cv = new CertVerifierWithCA();
				try {
					cv.verify(certByte);
					// Verification details are printed to standard output; only an exception from
					// verify makes this step fail.
					System.out.println("Verify Info=" + cv.getVerifyInfo());
				} catch (Exception e) {
					setErrorDesc("Certificate verification error. (VERIFY BY CA CERTS) :" + e.toString());
					// Chain verification failures reuse ERROR_CRL_PATH, so the code alone does not
					// separate them from a missing CRL path; the message text does.
					errorCode = ERROR_CRL_PATH;
					return false;
				}			
			}
			else
			{
				System.out.println( ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"  );
				System.out.println( " NOT SET CA CERTS >>>>>>>>>>>>>>>>>>>>>>" );
				System.out.println( ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"  );
				// Asking for a chain check with no CA certificates loaded is a failure, not a
				// silent skip.
				setErrorDesc("Certificate verification error. (CA CERTS NOT SET)");
				errorCode = ERROR_CRL_PATH;
				return false;
			}
			
		}
		
		// A new checker is built on each call and given the shared caPath, so instances keep no
		// CRL state between calls.
		CrlChecker crlChecker = new CrlChecker();
		crlChecker.setCaPath(caPath);
		
		if ( crlChecker.check(certByte, hasChain) )
		{
			return true;
		}
		else
		{
			// The checker's message is copied as it is; only its numeric code is translated below.
			setErrorDesc(crlChecker.getErrorMessage());
			
			// CRL 검사기의 에러코드를 이 클래스의 에러코드로 변환합니다.
			switch ( crlChecker.getErrorCode() )
			{				
			// Translation table: 1004 becomes 2000, 6001 becomes 2006, 4009 becomes 2004, and 9999
			// or any other code becomes 2009 (ERROR_UNKNOWN).
			case 1004:
				errorCode = ERROR_CERT_INVALID;
				break;
			case 6001:
				errorCode = ERROR_CRL_FORMAT;
				break;
			case 9999:
				errorCode = ERROR_UNKNOWN;
				break;
			case 4009:
				errorCode = ERROR_CERT_UNKNOWN;
				break;
			default:
				errorCode = ERROR_UNKNOWN;
			}
			
			return false;
		}
		
	}
	
	
	/**
	 * Runs the verifyOnly path by hand: installs the provider, checks a sample Base64 message and
	 * prints the result and content.
	 */
	public static void main(String args[])
	{
		// 라이센스 설치
		HSJProvider.installProvider("/Users/devuser/Downloads/HSJPKI_TestSystem_0.0.0.0.lic");
		
		String altSignedDataB64 = "MIIRPgYJKoZIhvcNAQcCoIIRLzCCESsCAQAxDzANBglghkgBZQMEAgEFADAiBgkqhkiG9w0BBwGgFQQTMTIzNDEyMzQxMjM0MTI0MTIzNKCCDzyhgg84MIIFpTCCBI2gAwIBAgIEGLT5ZjANBgkqhkiG9w0BAQsFADBSMQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEVMBMGA1UECwwMQWNjcmVkaXRlZENBMRowGAYDVQQDDBF5ZXNzaWduQ0EgQ2xhc3MgMTAeFw0xNTAyMjAxNTAwMDBaFw0xNjAyMjMxNDU5NTlaMHsxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRQwEgYDVQQLDAtwZXJzb25hbDRJQjEMMAoGA1UECwwDSE5CMTYwNAYDVQQDDC3si6zsnqztm4goSkFFIEhPT04gUykwMDgxMDQxMjAxMDAyMTAxODEwMDA0MDcwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCK4ijl3ezv+kWs2ZAEVevjCKWo/3/kjbouepqb2GM4QxjQxeK4efLnLF19X0MAOP6X6jeonIbuQcBxIhpfzu3cls5hBqcvp5/O4Xm6V0oP1622HM50k/Fxre/aGkCaWuZs+eqYRCX02PsZLbwKtieszxFOueFZVBv59y/Ss4xFr7aPrd2D8DmJCxsHwcAbfL0wtIKIXxD94XfUqc8b/gVrcdJaCnw/zDXkJl/hCXJO8wD7PnC4w19AZZoLkstQiU6VDIx14AKFybUVUn+2bilQZuhTbxEt7tnW7M6OO8LD8C13J55u/Uum9oDeCy72lCKmkJMd26NMp7QzyaR1oW5dAgMBAAGjggJYMIICVDCBjwYDVR0jBIGHMIGEgBRSBDKfj50hcrr6M5ioYX4nMySNX6FopGYwZDELMAkGA1UEBhMCS1IxDTALBgNVBAoMBEtJU0ExLjAsBgNVBAsMJUtvcmVhIENlcnRpZmljYXRpb24gQXV0aG9yaXR5IENlbnRyYWwxFjAUBgNVBAMMDUtJU0EgUm9vdENBIDSCAhADMB0GA1UdDgQWBBQsWMUhXMaLj4Uz0+LwD2DiKt1cKjAOBgNVHQ8BAf8EBAMCBsAweQYDVR0gAQH/BG8wbTBrBgkqgxqMmkUBAQQwXjAuBggrBgEFBQcCAjAiHiDHdAAgx3jJncEcspQAIKz1x3jHeMmdwRwAIMeFssiy5DAsBggrBgEFBQcCARYgaHR0cDovL3d3dy55ZXNzaWduLm9yLmtyL2Nwcy5odG0waAYDVR0RBGEwX6BdBgkqgxqMmkQKAQGgUDBODAnsi6zsnqztm4gwQTA/BgoqgxqMmkQKAQEBMDEwCwYJYIZIAWUDBAIBoCIEIF5bSBbw/Qo3k/BB3u/mFRLVMld00cuzwKnR/O70swO7MHIGA1UdHwRrMGkwZ6BloGOGYWxkYXA6Ly9kcy55ZXNzaWduLm9yLmtyOjM4OS9vdT1kcDRwNTE0NDYsb3U9QWNjcmVkaXRlZENBLG89eWVzc2lnbixjPWtyP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3QwOAYIKwYBBQUHAQEELDAqMCgGCCsGAQUFBzABhhxodHRwOi8vb2NzcC55ZXNzaWduLm9yZzo0NjEyMA0GCSqGSIb3DQEBCwUAA4IBAQA82Z4VnErTNKZjCKTvB+CYMQ+62d+DhltV9y1tS3QdHIzrGmg3milSKM/qRF8rfFhwGR5DsAi1C2zfqnA1jyAGaaTjYvtzhGpwC/PmUh7J5u/fk1Af83w0MrsmigH/sahDu4nEG6WSoMjY1HAMF1XJ+9iCsUdAg9shcu5+fslERb2yvI1rkwIbw3VOeLCGlhGe1Jt7mqPxb28tdlWnrsYpJK6F+74GojALKIHU3j8FAbDmaqfJsO7nZU19VsRn1G/4ykVM/Xh1zE/lPKZuJ2SWMYD201pMovE6ax19/vSeM10E6UKVPCilfsyqQ78ggC8xxNzPCkU6IbIF6B847jtpMIIJizCCA3UwggJdoAMCAQICAQEwDQYJKoZIhvcNAQELBQAwZDELMAkGA1UEBhMCS1IxDTALBgNVBAoMBEtJU0ExLjAsBgNVBAsMJUtvcmVhIENlcnRpZmljYXRpb24gQXV0aG9yaXR5IENlbnRyYWwxFjAUBgNVBAMMDUtJU0EgUm9vdENBIDQwHhcNMTAwNzEyMDkyNjIxWhcNMzAwNzEyMDkyNjIxWjBkMQswCQYDVQQGEwJLUjENMAsGA1UECgwES0lTQTEuMCwGA1UECwwlS29yZWEgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgQ2VudHJhbDEWMBQGA1UEAwwNS0lTQSBSb290Q0EgNDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMXqTmJomKcRXbukgklYDAqwILMC20UmIP/tLWofwoyBzJ9iWudOn6bMn4cjf6V+J3xBV4ULFbU2hjQJAfv3H6zzmrqbnoeKW8GXOymKOJmlLSu7Q49xeorsWmu48AFltvxSmNI0HwZFVfVfo3z1QyaJBBRjZ+t82Ii3CEAWqD3EP5ifDykfoBgYYFBcSFikL4vuXK6Ipc3LviIJv57/d7qnQVAq6AaN7bU6PiH1B7o9d5zjvFWwARkQOdyT1eFd4g0ARt1j4ElY2pPwEH+zD/Bex8hq+Nv6BSPC2/jvVuDFhjGpsmJIncRgXa3G+tanI0EJwzVq2xbDq5isCWL9vDMCAwEAAaMyMDAwHQYDVR0OBBYEFMjQjsdJrh8gQrJLfxPJd1gMoc3BMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADggEBAJvxrgzKT2/POhZPJ01B1WhvIFqvCcDdrDjUvOCK0Dp9CqjNc2Bl7l4b/B9hyngWoSykQUCn16n6PVknbXUy8NwMKNRBlUA5zGKWjTByN37pRCfGQlsDws7uAbBufN4mJxvueDmrY6+QFFNL2RjDQbDFZGX9GhYPTwidD0ioP4hUG+PKaydCMuZOyl5ZSIrEDbmZcq3gE3bTVNGo2FvVh1xWAv8Gq48ne20s/SplLjI0N8QOS1t3ZAtUC2vkR4IOZTZTDTK/rKt/nBWPC53MTG8vY6i+1sd+343am0OZMIx3J0hxXvQB7uhknf+NuXtgKRxVw2J4evptGxpDTa4PPxkwggYOMIIE9qADAgECAgIQAzANBgkqhkiG9w0BAQsFADBkMQswCQYDVQQGEwJLUjENMAsGA1UECgwES0lTQTEuMCwGA1UECwwlS29yZWEgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgQ2VudHJhbDEWMBQGA1UEAwwNS0lTQSBSb290Q0EgNDAeFw0xMDA5MDYwODM2MjdaFw0yMDA5MDYwODM2MjdaMFIxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRUwEwYDVQQLDAxBY2NyZWRpdGVkQ0ExGjAYBgNVBAMMEXllc3NpZ25DQSBDbGFzcyAxMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwhHKUxSdpY5N0He5WuVHn77jMlf7pdSp6wLgbSKNT1THfxPdS97HOUeNd68Wt1Npy6OMU/5M+0avZX9R6EqUl9vWjOtRnmhSqzF/QLT6IDRmdUFPYkbVi+G4BXbSn6txbEyPK89HlWhXuSDpBPcOJb86TpXZKky7rcNncOXWHk40QIe06Yxp17tPw8fjLbBL4a7lxUpXJFis/OBTzGZul+GhXnYxH6EIjC5KCP+/QM0XrBIkHxZdCJJf9Jr1hPl8eG3zOCpri4uolTHL0DOJ3g4UrEVaIsos/WTkYAaM4MhaJ+E2YF8J1Gz7qiFwXQP8jm2wL68P0kYYzlz//veB2QIDAQABo4IC2jCCAtYwgY4GA1UdIwSBhjCBg4AUyNCOx0muHyBCskt/E8l3WAyhzcGhaKRmMGQxCzAJBgNVBAYTAktSMQ0wCwYDVQQKDARLSVNBMS4wLAYDVQQLDCVLb3JlYSBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eSBDZW50cmFsMRYwFAYDVQQDDA1LSVNBIFJvb3RDQSA0ggEBMB0GA1UdDgQWBBRSBDKfj50hcrr6M5ioYX4nMySNXzAOBgNVHQ8BAf8EBAMCAQYwggExBgNVHSABAf8EggElMIIBITCCAR0GBFUdIAAwggETMDAGCCsGAQUFBwIBFiRodHRwOi8vd3d3LnJvb3RjYS5vci5rci9yY2EvY3BzLmh0bWwwgd4GCCsGAQUFBwICMIHRHoHOx3QAIMd4yZ3BHLKUACCs9cd4x3jJncEcx4WyyLLkACgAVABoAGkAcwAgAGMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAgAGEAYwBjAHIAZQBkAGkAdABlAGQAIAB1AG4AZABlAHIAIABFAGwAZQBjAHQAcgBvAG4AaQBjACAAUwBpAGcAbgBhAHQAdQByAGUAIABBAGMAdAAgAG8AZgAgAHQAaABlACAAUgBlAHAAdQBiAGwAaQBjACAAbwBmACAASwBvAHIAZQBhACkwKwYDVR0RBCQwIqAgBgkqgxqMmkQKAQGgEzARDA/quIjsnLXqsrDsoJzsm5AwEgYDVR0TAQH/BAgwBgEB/wIBADAPBgNVHSQBAf8EBTADgAEAMIGMBgNVHR8EgYQwgYEwf6B9oHuGeWxkYXA6Ly9kcy55ZXNzaWduLm9yLmtyOjM4OS9DTj1LSVNBLVJvb3RDQS00LE9VPUtvcmVhLUNlcnRpZmljYXRpb24tQXV0aG9yaXR5LUNlbnRyYWwsTz1LSVNBLEM9S1I/YXV0aG9yaXR5UmV2b2NhdGlvbkxpc3QwDQYJKoZIhvcNAQELBQADggEBAF0aVlkhX9yIU963ocuYF+AjdZ0c/2Bd+mVOxX0eoAg9IY05KMmt9IhYU/6aOTSFWW3V8wXcP7mWh6SqyySntTpuZs+3lAKld1fpN2HI/uFxQYKVdLSNxBHU2WLUGDG0o0vee/c/BbTTl0DJBVXHeqa09dHxr38XM4+hjgZ/o/JaL3JC6B8FCS+RMw1r6vdtQtOPeOTUhormunbcQpuEKstRMnoEh2M5pL81jUMMK1TdJUBSVmGL1fSWHdwZyGUlPkbns6ILX+uM1lzChAE8t+Wyonxm1YGY31UNc3AAe0uXvOconbzo6NP7kAe6J+Yhi0CcMk+zg7LcXh1D/imOCboxggGvMIIBqwIBADCBgzB7MQswCQYDVQQGEwJrcjEQMA4GA1UEChMHeWVzc2lnbjEUMBIGA1UECxMLcGVyc29uYWw0SUIxDDAKBgNVBAsTA0hOQjE2MDQGA1UEAwwt7Ius7J6s7ZuIKEpBRSBIT09OIFMpMDA4MTA0MTIwMTAwMjEwMTgxMDAwNDA3AgQYtPlmMA0GCWCGSAFlAwQCAQUAMA0GCSqGSIb3DQEBCwUABIIBACJqBpKFGibm6rbvBWj0ZBOAMwMnukfwmIVEXeUFVByiiIMM9i5UiswEHwdwMAFA+ToB1vh19RplvJ+it7vO+yMzQ5LToneDjTiWJLdlEtOSNV1OpsX6X1e3T9mN8KrdMzzkuQVpEPSPF0XF1ASw7Tr40GdEjPERCz+ntxA7EHKPPIUVk4HdLYquyZ35AqMVrCuAm3BMRiH3waEYKHcIAlJRIz7k+egoccsLgCHfCRcy3cZR/ZBBpsa57cNhoADIYpiXi0TeyenacVwTUo27JeWHLHLznVf2jp5h8AYQXYRGi6j9lwqgEJf2c4ESGNUsoJfy9065rvaCc2j2064eHFY=";
		// A Base64 PKCS#7 message, which is the input form the Base64 overload of verifyOnly
		// expects.
		String signedDataB64 = "MIIIEQYJKoZIhvcNAQcCoIIIAjCCB/4CAQExDzANBglghkgBZQMEAgEFADBHBgkqhkiG9w0BBwGgOgQ4MTIzNEFCQ0QgeHp5IOyghOyekOyEnOuqhSDrjIDsg4HsnoXri4jri6QuenrjhYvjhYvjhLjjhYagggWpMIIFpTCCBI2gAwIBAgIEGLT5ZjANBgkqhkiG9w0BAQsFADBSMQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEVMBMGA1UECwwMQWNjcmVkaXRlZENBMRowGAYDVQQDDBF5ZXNzaWduQ0EgQ2xhc3MgMTAeFw0xNTAyMjAxNTAwMDBaFw0xNjAyMjMxNDU5NTlaMHsxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRQwEgYDVQQLDAtwZXJzb25hbDRJQjEMMAoGA1UECwwDSE5CMTYwNAYDVQQDDC3si6zsnqztm4goSkFFIEhPT04gUykwMDgxMDQxMjAxMDAyMTAxODEwMDA0MDcwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCK4ijl3ezv+kWs2ZAEVevjCKWo/3/kjbouepqb2GM4QxjQxeK4efLnLF19X0MAOP6X6jeonIbuQcBxIhpfzu3cls5hBqcvp5/O4Xm6V0oP1622HM50k/Fxre/aGkCaWuZs+eqYRCX02PsZLbwKtieszxFOueFZVBv59y/Ss4xFr7aPrd2D8DmJCxsHwcAbfL0wtIKIXxD94XfUqc8b/gVrcdJaCnw/zDXkJl/hCXJO8wD7PnC4w19AZZoLkstQiU6VDIx14AKFybUVUn+2bilQZuhTbxEt7tnW7M6OO8LD8C13J55u/Uum9oDeCy72lCKmkJMd26NMp7QzyaR1oW5dAgMBAAGjggJYMIICVDCBjwYDVR0jBIGHMIGEgBRSBDKfj50hcrr6M5ioYX4nMySNX6FopGYwZDELMAkGA1UEBhMCS1IxDTALBgNVBAoMBEtJU0ExLjAsBgNVBAsMJUtvcmVhIENlcnRpZmljYXRpb24gQXV0aG9yaXR5IENlbnRyYWwxFjAUBgNVBAMMDUtJU0EgUm9vdENBIDSCAhADMB0GA1UdDgQWBBQsWMUhXMaLj4Uz0+LwD2DiKt1cKjAOBgNVHQ8BAf8EBAMCBsAweQYDVR0gAQH/BG8wbTBrBgkqgxqMmkUBAQQwXjAuBggrBgEFBQcCAjAiHiDHdAAgx3jJncEcspQAIKz1x3jHeMmdwRwAIMeFssiy5DAsBggrBgEFBQcCARYgaHR0cDovL3d3dy55ZXNzaWduLm9yLmtyL2Nwcy5odG0waAYDVR0RBGEwX6BdBgkqgxqMmkQKAQGgUDBODAnsi6zsnqztm4gwQTA/BgoqgxqMmkQKAQEBMDEwCwYJYIZIAWUDBAIBoCIEIF5bSBbw/Qo3k/BB3u/mFRLVMld00cuzwKnR/O70swO7MHIGA1UdHwRrMGkwZ6BloGOGYWxkYXA6Ly9kcy55ZXNzaWduLm9yLmtyOjM4OS9vdT1kcDRwNTE0NDYsb3U9QWNjcmVkaXRlZENBLG89eWVzc2lnbixjPWtyP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3QwOAYIKwYBBQUHAQEELDAqMCgGCCsGAQUFBzABhhxodHRwOi8vb2NzcC55ZXNzaWduLm9yZzo0NjEyMA0GCSqGSIb3DQEBCwUAA4IBAQA82Z4VnErTNKZjCKTvB+CYMQ+62d+DhltV9y1tS3QdHIzrGmg3milSKM/qRF8rfFhwGR5DsAi1C2zfqnA1jyAGaaTjYvtzhGpwC/PmUh7J5u/fk1Af83w0MrsmigH/sahDu4nEG6WSoMjY1HAMF1XJ+9iCsUdAg9shcu5+fslERb2yvI1rkwIbw3VOeLCGlhGe1Jt7mqPxb28tdlWnrsYpJK6F+74GojALKIHU3j8FAbDmaqfJsO7nZU19VsRn1G/4ykVM/Xh1zE/lPKZuJ2SWMYD201pMovE6ax19/vSeM10E6UKVPCilfsyqQ78ggC8xxNzPCkU6IbIF6B847jtpMYIB8DCCAewCAQEwWjBSMQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEVMBMGA1UECwwMQWNjcmVkaXRlZENBMRowGAYDVQQDDBF5ZXNzaWduQ0EgQ2xhc3MgMQIEGLT5ZjANBglghkgBZQMEAgEFAKBpMBgGCSqGSIb3DQEJAzELBgkqhkiG9w0BBwEwHAYJKoZIhvcNAQkFMQ8XDTE1MDkxOTA2NDcwNFowLwYJKoZIhvcNAQkEMSIEIFiPAV6ziOmjNfQb2gfLoiVWyT0UTGxHaQNKDKbidJOOMA0GCSqGSIb3DQEBCwUABIIBAEQgapiq7QKN3MVV2EOXac4+jVhEidVh+lXDSIBTAqk8PexdxKKMR1rPNgEaBRMeYrhMGdf8cqSxAxttdGOk1nM8cVAQ7MIHOcW6oal2YhugsFxucsg2U6srvokRbNZ2dDZxSKip+cwJOwtq05JEhsfQK9KaN9Uns1cR3nFINjr3ZaR8gLcKT6dNgsuW3kjQaoQMh/934sgqdRN9dyabVZG627/+ajSQ/FZpycliaV+eEtnbomcuJ3uQ8YXPVd+HcsODu0XIOQsKSLhIqNWakJPDEvfOJZEMMoP5oZ3Co8MPxSg+pGmXUFhOgHLpX54nwQFrclp6qZsuDNXJj9C7Iec=";
		
		// The demo calls no init method; verifyOnly does not need one, whereas verifyCertByCRL
		// would fail with ERROR_CRL_PATH.
		VerifySignedData vs = new VerifySignedData();
		boolean r = vs.verifyOnly(signedDataB64);
		System.out.println("result=" + r);
		if ( r )
		{
			try {
				// getContent is read only after a true result; the bytes are decoded as UTF-8 for
				// printing, and the checked exception cannot occur because UTF-8 is always
				// supported.
				System.out.println("content=" + new String(vs.getContent(), "UTF-8") );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
