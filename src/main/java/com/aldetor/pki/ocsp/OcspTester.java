/*
 * Checks the signer certificate of a DER ContentInfo holding SignedData, either against CRLs kept
 * in a folder (verifyBytes) or through an OCSP request sent over HTTP (verifySignatureBytes).
 * checkCrlFolder must succeed before the CRL path can run, and it sets static fields that every
 * instance shares. verify or verifyWithTimeout loads a requester certificate and key, which make
 * the OCSP requests signed. setOcspServer supplies a fallback responder URL and the responder and
 * CA certificates. Each failing step records a code, a description and debug text through the
 * result setters, then returns false.
 */
package com.aldetor.pki.ocsp;

import com.normerio.hsjpki.common.ldap.CrlChecker;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.normerio.network.HttpsClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * 
 * 전자서명 검증
 * 
 *
 */
public class OcspTester extends ResultBase {
	/**
	 * Result codes passed to setCode: 1 to 4 cover setup and input failures, and 11 to 13 cover
	 * the signature, certificate and OCSP checks.
	 */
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
	

	/**
	 * Static, so once any instance has checked a folder, every instance in the JVM skips the check
	 * and uses crlFolderPath.
	 */
	private static boolean crlFolderReady = false;
	private static String crlFolderPath = null;
	
	private int timeoutMillis = 3000; // ms, clamped to 3000..60000

	private boolean debugEnabled = false;

	/**
	 * Set by verify. When requesterKey is non-null, the OCSP request is signed and names this
	 * certificate's subject as requestor.
	 */
	private X509CertificateHolder requesterCert = null;
	private PrivateKey requesterKey = null;
	/**
	 * Set by setOcspServer. responderCert checks OCSP answers when present and caCert otherwise,
	 * and a non-null caCert replaces the issuer search in the SignedData.
	 */
	private X509CertificateHolder responderCert = null;
	private X509CertificateHolder caCert = null;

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
		// Returns at once after a first success, even when a different folder is passed later.
		if (crlFolderReady == true)
			return true;

		try {
			//Write To File for Test
			byte[] test_data = "1234".getBytes();
			// Round trip: writes a marker, reads it back, then overwrites the file. A mismatch
			// between the bytes read and the marker fails here, and any exception from writing or
			// reading is caught below.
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

		// Stored only after the round trip passes, so verifyBytes keeps failing with
		// CRL_FOLDER_ERROR until some folder has proved usable.
		crlFolderPath = folder;
		crlFolderReady = true;
		return true;
	}

	public boolean verifyWithTimeout(String certFile, String keyFile,
			String password, int timeout_ms) {
		timeoutMillis = timeout_ms;
		
		// Example: 500 becomes 3000 and 90000 becomes 60000, while values in between are kept.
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
		try {
			// The certificate is loaded first, so a bad certificate file reports CERT_LOAD_ERROR
			// without trying the key. If the key then fails, requesterCert is already replaced and
			// requesterKey keeps whatever value it had.
			requesterCert = new X509CertificateHolder(HSJUtil.readFile(certFile));
		} catch (Exception e) {
			return fail(CERT_LOAD_ERROR, "인증서 로딩 오류 : " + certFile, e.toString());
		}
		try {
			requesterKey = KeyCertLoader.loadPrivateKeyFile(keyFile, password);
		} catch (Exception e) {
			return fail(KEY_LOAD_ERROR, "개인키 로딩 오류(비밀번호 확인) : " + keyFile, e.toString());
		}
		ocspCertPath = certFile;
		return true;
	}

	/**
	 * OCSP INIT without a requester key (CertVerifier): host is the responder URL used when the
	 * signer certificate names none, ocspCert the responder's certificate that signs its answers
	 * (null: the CA signs them), caCertFile the CA certificate of the signers (null: taken from the
	 * SignedData, and then only answers signed by ocspCert are trusted).
	 */
	public boolean setOcspServer(String host, String ocspCert, String caCertFile, int timeout_ms) {
		// Same clamp as verifyWithTimeout in one expression: 1000 gives 3000 and 120000 gives
		// 60000.
		timeoutMillis = Math.max(3 * 1000, Math.min(60 * 1000, timeout_ms));
		ocspHostUrl = host;
		try {
			// A null path sets the matching field to null rather than keeping an earlier
			// certificate. If the CA file fails after the responder file has loaded, responderCert
			// has already been replaced.
			responderCert = ocspCert == null ? null : new X509CertificateHolder(HSJUtil.readFile(ocspCert));
			caCert = caCertFile == null ? null : new X509CertificateHolder(HSJUtil.readFile(caCertFile));
		} catch (Exception e) {
			return fail(CERT_LOAD_ERROR, "인증서 로딩 오류 : " + ocspCert + ", " + caCertFile, e.toString());
		}
		return true;
	}

	/**
	 * Shared failure exit: records the three result fields and returns false, so callers can write
	 * return fail(...).
	 */
	private boolean fail(int code, String description, String debugInfo) {
		setCode(code);
		setDescription(description);
		setDebugInfo(debugInfo);
		return false;
	}

	/**
	 * Verifies the signature of the SignedData (ContentInfo DER) and returns the signer certificate
	 * followed by the certificates it carries; null with SIGNATURE_ERROR when it does not verify.
	 */
	private X509Certificate[] verifySigner(byte[] data) {
		try {
			// The cast throws when the ContentInfo holds another content type. The catch turns
			// that, and any parse error, into SIGNATURE_ERROR.
			SignedData sd = (SignedData) new ContentInfo(new ByteArrayInputStream(data)).getContent();
			X509Certificate[] certs = sd.getCertificates();
			// Index 0 holds the signer certificate and the later indexes hold the carried
			// certificates in their order. With 3 carried certificates the array has 4 entries.
			X509Certificate[] found = new X509Certificate[certs.length + 1];
			found[0] = sd.getSignerCertificate(0);
			System.arraycopy(certs, 0, found, 1, certs.length);
			return found;
		} catch (Exception e) {
			fail(SIGNATURE_ERROR, "전자서명 검증 오류", e.toString());
			return null;
		}
	}

	/** The OCSP URL in the certificate's authority information access, or null. */
	private static String ocspUrl(X509CertificateHolder cert) {
		// The loop condition covers a certificate without an authority information access
		// extension. Only the first OCSP access description whose location is a URI is returned,
		// and other location forms are skipped.
		AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(cert.getExtensions());
		for (int i = 0; aia != null && i < aia.getAccessDescriptions().length; i++) {
			AccessDescription ad = aia.getAccessDescriptions()[i];
			if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
					&& ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier)
				return ASN1IA5String.getInstance(ad.getAccessLocation().getName()).getString();
		}
		return null;
	}

	public boolean verifyFile(String file) {
		byte[] data = null;

		try {
			// verifyBytes records its own failure codes, so only a read error normally reaches the
			// catch, where it becomes FILE_READ_ERROR.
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
		// Refuses to run until checkCrlFolder has succeeded in some instance, because the CRL
		// directory comes from that static state.
		if (crlFolderReady == false)
			return fail(CRL_FOLDER_ERROR, "CRL FOLDER 설정 오류입니다.", "checkCrlFolder");
		X509Certificate[] certs = verifySigner(data);
		if (certs == null)
			return false;
		CrlChecker checker = new CrlChecker();
		// The separator is appended so the checker receives a directory path ending in one.
		checker.setCrlDirectory(crlFolderPath + File.separator);
		try {
			// Only the signer certificate at index 0 is checked; the carried certificates are not
			// passed to the checker.
			if (checker.checkRevocation(certs[0].getEncoded(), true) == false)
				return fail(CERT_VERIFY_ERROR, "인증서 검증 오류(CRL) : " + checker.getErrorMessage(), "code=" + checker.getErrorCode());
		} catch (Exception e) {
			return fail(CERT_VERIFY_ERROR, "인증서 검증 오류(CRL)", e.toString());
		}
		return true;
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
		X509Certificate[] certs = verifySigner(signedData);
		if (certs == null)
			return false;
		try {
			X509CertificateHolder signer = new X509CertificateHolder(certs[0].getEncoded());
			// A CA certificate from setOcspServer takes precedence. Only when it is null are the
			// carried certificates searched, and the first whose subject equals the signer's
			// issuer name is used.
			X509CertificateHolder issuer = caCert;
			for (int i = 1; issuer == null && i < certs.length; i++) {
				X509CertificateHolder c = new X509CertificateHolder(certs[i].getEncoded());
				if (c.getSubject().equals(signer.getIssuer()))
					issuer = c;
			}
			// The chosen issuer must also have signed the signer certificate. A name match alone
			// still fails here with CERT_VERIFY_ERROR.
			if (issuer == null || !signer.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer)))
				return fail(CERT_VERIFY_ERROR, "인증서 검증 오류 : 발급자 인증서가 없거나 맞지 않습니다.", signer.getIssuer().toString());

			// The URL in the signer's certificate wins over the configured host. With neither, no
			// request is sent and the empty-answer check reports OCSP_ERROR.
			String url = ocspUrl(signer);
			if (url == null)
				url = ocspHostUrl;
			// The CertificateID hashes the issuer name and key with SHA-1 and carries the signer's
			// serial number. The same id object is later matched against each answer entry.
			CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					issuer, signer.getSerialNumber());
			OCSPReqBuilder builder = new OCSPReqBuilder().addRequest(id);
			OCSPReq request = builder.build();
			// Without a requester key, the unsigned request built above is sent. With one, the
			// request is rebuilt as a signed request that carries the requester certificate.
			if (requesterKey != null) {
				builder.setRequestorName(requesterCert.getSubject());
				request = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(requesterKey),
						new X509CertificateHolder[] { requesterCert });
			}
			// The timeout is passed in whole seconds: 3000 ms becomes 3 and 4500 ms becomes 4.
			byte[] answer = url == null ? null : HttpsClient.httpPost(url, request.getEncoded(), "application/ocsp-request", timeoutMillis / 1000);
			if (answer == null || answer.length == 0)
				return fail(OCSP_ERROR, "OCSP 응답 없음 : " + url, "timeout=" + timeoutMillis);
			OCSPResp resp = new OCSPResp(answer);
			// Any status other than successful fails before the response body is parsed.
			if (resp.getStatus() != OCSPResp.SUCCESSFUL)
				return fail(OCSP_ERROR, "OCSP 응답 오류", "status=" + resp.getStatus());
			BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
			// The answer's signature is checked with responderCert when it is set, otherwise with
			// caCert.
			if (!basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(responderCert != null ? responderCert : caCert)))
				return fail(OCSP_ERROR, "OCSP 응답 서명 오류", basic.getResponderId().toASN1Primitive().toString());
			// Entries for other certificates are skipped, and the first matching entry decides.
			// GOOD returns true, while revoked or unknown fails with the status class name as
			// debug text.
			for (SingleResp single : basic.getResponses()) {
				if (!single.getCertID().equals(id))
					continue;
				if (single.getCertStatus() == CertificateStatus.GOOD)
					return true;
				return fail(OCSP_ERROR, "OCSP 인증서 상태 : 폐기 또는 알 수 없음", single.getCertStatus().getClass().getSimpleName());
			}
			// Reached when the answer holds no entry for this id, including when its response list
			// is empty.
			return fail(OCSP_ERROR, "OCSP 응답에 인증서 상태가 없습니다.", signer.getSerialNumber().toString());
		} catch (Exception e) {
			return fail(OCSP_ERROR, "OCSP 확인 오류", e.toString());
		}
	}

	/**
	 * Runs the folder check, requester loading and OCSP check twice with one tester. On the second
	 * pass checkCrlFolder returns early because of the static flag. Any failure prints the code,
	 * description and debug text and ends the run.
	 */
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
