package com.aldetor.pki.ocsp;

import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * 
 * 전자서명 검증
 * 
 *
 */
public class OcspTester extends ResultBase {
	public int CRL_FOLDER_ERROR = 1;
	public int CERT_LOAD_ERROR = 2;
	public int KEY_LOAD_ERROR = 3;
	public int FILE_READ_ERROR = 4;
	
	public int OCSP_ERROR = 11;
	public int CERT_VERIFY_ERROR = 12;
	public int SIGNATURE_ERROR = 13;

	private static boolean verboseLogging = false;
	private static String defaultDataPath = null;
	
	private static String ocspHostUrl = null;
	private static String ocspCertPath = null;
	

	private static boolean crlFolderReady = false;
	private static String crlFolderPath = null;
	
	private int timeoutMillis = 3000; // ms, clamped to 3000..60000

	private boolean debugEnabled = false;

	public OcspTester() {

	}

	public void setDebugEnabled(boolean isDebugEbabled) {
		debugEnabled = isDebugEbabled;
	}

	/**
	 * CRL FOLDER
	 * 
	 * @param folder
	 */
	public boolean checkCrlFolder(String folder) {
		if (crlFolderReady == true)
			return true;

		try {
			//Write To File for Test
			byte[] test_data = "1234".getBytes();
			HSJUtil.writeFile(test_data, folder + "/crl_folder_write_test.txt", false);
			
			//Read To File for Test
			byte[] read_data = HSJUtil.readFile(folder
					+ "/crl_folder_write_test.txt");
			
			//Write  Original To File for Test
			byte[] orig_test_data = "abcd".getBytes();
			HSJUtil.writeFile(orig_test_data, folder
					+ "/crl_folder_write_test.txt", false);;
			
			//Compare Writed And Original Data
			if( !"1234".equals(new String(read_data) ))
			{
				setDescription( "CRL FOLDER 설정 오류 또는 쓰기 권한 오류입니다.");
				setCode(CRL_FOLDER_ERROR);
				setDebugInfo(getDescription());
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			setDescription("CRL FOLDER 설정 오류 또는 쓰기 권한 오류입니다.(exception)");
			setCode(CRL_FOLDER_ERROR);
			setDebugInfo(e.toString());
			return false;
		} ;

		crlFolderPath = folder;
		crlFolderReady = true;
		return true;
	}

	public boolean verifyWithTimeout(String certFile, String keyFile,
			String password, int timeout_ms) {
		timeoutMillis = timeout_ms;
		
		if( timeoutMillis  < (3 * 1000) ) timeoutMillis = 3 * 1000;
		if( timeoutMillis  >(60 * 1000)  ) timeoutMillis = 60 * 1000;

		return verify( certFile, keyFile, password );
	}

	/**
	 * 
	 * @param certFile
	 * @param keyFile
	 * @param password
	 */
	public boolean verify(String certFile, String keyFile, String password) {
		return false;
	}

	public boolean verifyFile(String file) {
		byte[] data = null;

		try {
			data = HSJUtil.readFile(file);
			return verifyBytes(data);
		} catch (Exception e) {
			e.printStackTrace();
			
			setDescription("파일 읽기 오류 : " + file);
			setCode(FILE_READ_ERROR);
			setDebugInfo(e.toString());
			return false;
			
		}finally{
			data = null;	
		}
	}

	/**
	 * 
	 * @param data
	 */
	public boolean verifyBytes(byte[] data) {
		return false;
	}
	
	
	/**
	 * 
	 * 서명 검증
	 */
	public boolean verifyFileSignature(String file) {
		byte[] data = null;

		try {
			data = HSJUtil.readFile(file);
			return verifySignatureBytes(data);
		} catch (Exception e) {
			e.printStackTrace();
			
			setDescription("파일 읽기 오류 : " + file);
			setCode(FILE_READ_ERROR);
			setDebugInfo(e.toString());	
			
			return false;
		}finally{
			data = null;	
		}
	}
	
	/**
	 * 
	 * 서명 검증
	 */
	public boolean verifySignatureBytes(byte[] signedData)
	{
		
		return false;
		
	}

	public static void main(String[] args) {
		String OCSP_PATH 			= "./data/ocsp_cert/e_c.der";
		String OCSP_KEY_PATH 		= "./data/ocsp_cert/e_k.key";
		String OCSP_KEY_PASSWORD 	= "KEY_PASSWORD_PLACEHOLDER";
		
		String CRL_PATH 			= "./data/crl";   
		
		String CERT_PATH_TEST 		= "./data/ocsp_test_cert/sample_user.der";   
		
		
		OcspTester tester = new OcspTester();
		
		int loopCount = 2;
		
		String IDX = "IDX";
		for(int i = 0; i < loopCount; i++)
		{
			
			System.out.println( String.format("%s:%02d",IDX, (i+1) ) );
		
		
			
			/*
			 * CRL FOLDER 
			 */
			if( tester.checkCrlFolder( CRL_PATH) == false){
				System.out.println(
						"CODE:" + tester.getCode() + "\n" + 
						"DESC:[" + tester.getDescription() + "]" + "\n"+
						"DEBUG:[" + tester.getDebugInfo() + "]\n"
				);
				
				return;
			}
			
			
			/*
			 * OCSP INIT
			 */
			if( tester.verifyWithTimeout(OCSP_PATH, OCSP_KEY_PATH, OCSP_KEY_PASSWORD, 3000) == false )
			{
				System.out.println(
						"CODE:" + tester.getCode() + "\n" + 
						"DESC:[" + tester.getDescription() + "]" + "\n"+
						"DEBUG:[" + tester.getDebugInfo() + "]\n"
				);
				
				return;
			}
			
			/*
			 * CERT 1
			 */
			if( tester.verifyFileSignature(CERT_PATH_TEST ) == false )
			{
				
				System.out.println(
						"CODE:" + tester.getCode() + "\n" + 
						"DESC:[" + tester.getDescription() + "]" + "\n"+
						"DEBUG:[" + tester.getDebugInfo() + "]\n"
				);
				
				return;
			}

			
		}
		System.out.println( "OK" );

		return;
	}

}
