/*
 * Drives a CMS signed-data check and reports on the signer. A caller runs reset, then configure,
 * then verifySignedData, and only then reads the content, signer certificate, response data and
 * error fields. The overridden methods all forward to one private SignedDataVerifier, so they
 * share that object's state rather than the state this subclass inherits. main chains the check
 * with CertInfo and SignatureChecker and prints the results as an HTML table.
 */
package com.aldetor.pki.verify2;

import com.normerio.hsjpki.common.util.ByteArray;
import com.aldetor.pki.verify.SignedDataVerifier;

public class SignedDataTest extends SignedDataVerifier
{
	/**
	 * Every overridden call goes to this instance, so results come from the delegate's state and
	 * not from this object's inherited fields.
	 */
	private SignedDataVerifier delegate = new SignedDataVerifier();
	
	public static int CODE_1001 = 1001;
	public static int CODE_1002 = 1002;
	public static int CODE_1003 = 1003;
	
	public static int CODE_2001 = 2001;
	public static int CODE_2002 = 2002;
	public static int CODE_2003 = 2003;
	
	public static int CODE_2004 = 2004;
	public static int CODE_2005 = 2005;
	public static int CODE_CRL_LDAP_FAIL = 2006;
	
	public static int CODE_3001 = 3001;
	public static int CODE_3002 = 3002;
	public static int CODE_3003 = 3003;
	public static int CODE_CA_CERT_PARSE = 3004;
	
	public static int CODE_4001 = 4001;
	public static int CODE_4002 = 4002;
	public static int CODE_4003 = 4003;
	public static int CODE_4004 = 4004;
	
	public static int CODE_4005 = 4005;
	public static int CODE_4006 = 4006;
	public static int CODE_4007 = 4007;
	public static int CODE_4008 = 4008;
	public static int CODE_4009 = 4009;
		
	public static int CODE_5001 = 5001;
	public static int CODE_5002 = 5002;
	
	public static int CODE_9999 = 9999;

	/**
	 * Clears the delegate's state before the next check, so results from an earlier
	 * verifySignedData are not read again.
	 */
	@Override
	public void reset()
	{
		delegate.reset();
	}

	@Override
	public String getErrorMessage()
	{
		return delegate.getErrorMessage();
	}

	@Override
	public int getErrorCode()
	{
		return delegate.getErrorCode();
	}

	@Override
	public byte[] getSignedContent()
	{
		return delegate.getSignedContent();
	}


	@Override
	public byte[] getSignerCertBytes()
	{
		return delegate.getSignerCertBytes();
	}
	
	@Override
	public byte[] getResponseData()
	{
		return delegate.getResponseData();
	}
	
//////////파일 함수///////////////////////////// 	
	public static byte[] readFile(String fullPathFileName)	throws Exception
	{
		// The static file helpers call SignedDataVerifier directly and use no instance state.
		return SignedDataVerifier.readFile(fullPathFileName);
	}
	
	public static boolean fileExists(String fullPathFileName)
	{
		return SignedDataVerifier.fileExists(fullPathFileName);
	}
	
	public static boolean writeFile(byte[] inSrcByte, String inDestFullPathFileName, boolean isAppend) throws Exception
	{
		return SignedDataVerifier.writeFile(inSrcByte, inDestFullPathFileName, isAppend);
	}
/////////////////////////////////////////////////////	
	
	@Override
	public void configure(boolean useCrlCheck, String caCertDirPath, String crlDirPath)
	{
		// Sets the CA certificate and CRL directories and turns CRL checking on or off; this must
		// run before verifySignedData.
		delegate.configure(useCrlCheck, caCertDirPath, crlDirPath);
	}

	@Override
	public boolean verifySignedData(byte[] inSignedCMSData)
	{
		return delegate.verifySignedData(inSignedCMSData);
	}	
	
	/**
	 * Converts the input string to bytes with ByteArray.str2bin; main uses it to turn the signed
	 * data string into CMS bytes.
	 */
	public byte[] toBinary (String inHex)
	{
		return new ByteArray(inHex).str2bin().getBuffer();
	}
	
	/**
	 * Reads a CMS file, verifies it with CRL checking on, prints OK or the error message, then
	 * writes the delegate's response data to a second file. Exceptions are only printed.
	 */
	public static void runFileTest(String args[]) throws Exception
	{
		boolean isCRCheck = true;
		String caCertDirPath = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/CACERTS/";
		String crlDirPath = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/CRL/";
		String sourceFile = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/distcert_new.ber";
		String responseFile = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/distcert_new2.ber";
		
		try
		{
			SignedDataTest sd = new SignedDataTest();

			byte[] signedCMSData = readFile(sourceFile);
	
			// 배포결과값 검증시
			sd.reset();
			sd.configure(isCRCheck, caCertDirPath, crlDirPath);

			if (!sd.verifySignedData(signedCMSData)) 
				System.out.println("FAIL : " + sd.getErrorMessage());
			else
				System.out.println("Verify OK");

			// The response data is written whatever the verification result was.
			byte[] resData = sd.getResponseData();
			
			writeFile(resData, responseFile,false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	public static void main(String[] args) throws Exception
	{
		String strSignedData = "";
		String strRVal = "";
		
		// When either input is empty, main prints a message and returns before any verification or
		// output.
		if (strSignedData==null || strSignedData.length()<1) {
			System.out.println("signedData is empty");
			return;			
		}
		
		if (strRVal==null || strRVal.length()<1) {
			System.out.println("VID rvalue is empty");
			return;
		}
		
		String caCertDirPath = "";			//caCert해당하는  폴더명 , 폴더명의 개별 경로는 SignedDataVerifier를 참조
		String crlDirPath = "";					//crl폴더 패스 , 폴더명의 개별 경로는 SignedDataVerifier를 참조
		String IDN = "";
		
		boolean isCRCheck = false;			//true이면 CRL체크
		boolean bVerifySignedData = false;
		boolean bVerifyVID = false;
		
		String strContent = "";
		String strSignerDN = "";
		String strSignerCN = "";
		String strIssuerDN = "";
		String strIssuerCN = "";
		String strBefore = "";
		String strAfter = "";
		String strBeforeDate = "";
		String strAfterDate = "";
		String strPolicyOID = "";
		
		StringBuffer sbErr = new StringBuffer();
		
		try {
			SignedDataTest sd = new SignedDataTest();

			// The call order mirrors runFileTest: convert the input, reset, configure without CRL
			// checking, then verify.
			byte[] signedCMSData = sd.toBinary(strSignedData);
			
			// 서명결과 검증시
			sd.reset();
			sd.configure(isCRCheck, caCertDirPath, crlDirPath);

			bVerifySignedData = sd.verifySignedData(signedCMSData);
			
			// A failed check adds a message to sbErr but does not stop the run, so the signer
			// certificate and content are still read below.
			if(!bVerifySignedData)
				sbErr.append("VERIFY signedData error : " + sd.getErrorMessage()).append("<br>");
			
			
			byte signerCertBytes[] = sd.getSignerCertBytes();
			byte[] strContentDatatmp = sd.getSignedContent();
			// The content bytes are decoded with the default charset; if getSignedContent returns
			// null, the String constructor throws and the catch below records it.
			strContent = new String(strContentDatatmp);
			
			CertInfo certInfo = new CertInfo();
			// If parsing fails, the signer fields keep their empty defaults and only a parse error
			// is added.
			boolean bParseCert = certInfo.parse(signerCertBytes); 
			 
			if(bParseCert)			//인증서 파싱
			{
				strSignerDN = certInfo.getSubjectDN();
				strSignerCN = certInfo.getSubjectCN();
				strIssuerDN = certInfo.getIssuerDN();
				strIssuerCN = certInfo.getIssuerCN();
				strBefore = certInfo.getNotBefore();
				strAfter = certInfo.getNotAfter();
				strBeforeDate = certInfo.getNotBeforeDate();
				strAfterDate = certInfo.getNotAfterDate();				
				strPolicyOID = certInfo.getPolicyOID();
			}
			else
				sbErr.append("Certificate parsing error.").append("<br>");		//인증서 파싱오류
			
			SignatureChecker sc = new SignatureChecker();
			
			// IDN is turned into bytes with the default charset, and strRVal goes through
			// ByteArray conversion inside verifyWithVid before the check against the signer
			// certificate.
			boolean bVerifyVID2 = sc.verifyWithVid(IDN.getBytes(), strRVal, signerCertBytes);

			bVerifyVID = bVerifyVID2;
			if(!bVerifyVID)
			{
				sbErr.append("VERIFY VID error.");
				sbErr.append("IDN=").append(IDN).append(",");
				sbErr.append("RVALUE=").append(strRVal).append("<br>");		//rvalue검증 실패
			}
			
		} catch (Exception e) {
			// An exception anywhere in the block leaves later flags and fields at their initial
			// false or empty values.
			sbErr.append("Exception error:<br>").append(e.toString()).append("<br>");
		}
		
		// Each row pairs a variable name with its value as it stood after the try block.
		StringBuffer sbReturn = new StringBuffer();

		// 결과를 HTML로 return
		sbReturn.append("<HTML>");
		sbReturn.append("<table width=\"100%\" height=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("bVerifySignedData").append("</td><td align=\"left\">").append(bVerifySignedData).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("bVerifyVID").append("</td><td align=\"left\">").append(bVerifyVID).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strContent").append("</td><td align=\"left\">").append(strContent).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strSignerDN").append("</td><td align=\"left\">").append(strSignerDN).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strSignerCN").append("</td><td align=\"left\">").append(strSignerCN).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strIssuerDN").append("</td><td align=\"left\">").append(strIssuerDN).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strIssuerCN").append("</td><td align=\"left\">").append(strIssuerCN).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strBefore").append("</td><td align=\"left\">").append(strBefore).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strAfter").append("</td><td align=\"left\">").append(strAfter).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strBeforeDate").append("</td><td align=\"left\">").append(strBeforeDate).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strAfterDate").append("</td><td align=\"left\">").append(strAfterDate).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("<tr>\r\n").append("<td align=\"left\">").append("strPolicyOID").append("</td><td align=\"left\">").append(strPolicyOID).append("</td>\r\n").append("</tr>\r\n");
		sbReturn.append("</table>\r\n");
		sbReturn.append("</HTML>").append("\r\n");
		
		// The table goes to standard output.
		System.out.println(sbReturn.toString());
	}
}
