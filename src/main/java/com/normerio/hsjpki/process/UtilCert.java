/*
 * Wraps one X.509 certificate for loading, inspection and use. The loaders (parseCertData,
 * loadPemFromFile, loadDerFromFile, loadByteFormByte) each call reset and then fill certBytes and
 * certificate; the getters, cipher and verify methods read that certificate afterwards. isValid
 * drives validation. It checks key usage and the validity period, and with level 1 or more it
 * loads the CA and root CA certificates from configured paths into caCert and rootCaCert, verifies
 * the signature chain and runs the CRL check, which needs both issuers loaded first. Failures
 * mostly come back as false, null or 1, with a message left in errorInfo for getErrorInfo.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.conf.ConfigAccessor;
import com.normerio.hsjpki.common.conf.ConfigStrings;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.common.util.StringFormatter;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.collection.CRLEntries;
import com.normerio.hsjpki.crypto.provider.rsa.RSACipher;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DistributionPoint;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.encoding.Base64FormatException;
import com.normerio.hsjpki.pki.encoding.Base64InputStream;
import com.normerio.hsjpki.pki.encoding.Base64OutputStream;
import com.normerio.hsjpki.pki.x509.SimpleChainVerifier;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;

/*
 * 인증서 관련 각종 도구 처리
 */

public class UtilCert {

	// 범용 유틸클래스
	private StringFormatter pemParser = new StringFormatter();
	private ConfigAccessor config = new ConfigAccessor();

	// 인증서 관련 변수
	private X509Certificate certificate; // 사용자 인증서
	/**
	 * Raw input bytes of the last load, either DER or Base64 text; reset clears it before each
	 * load.
	 */
	private byte[] certBytes;
	/**
	 * Message from the latest failure, set by the loaders and most checks; nothing clears it on
	 * success, so it can be stale after a later successful call.
	 */
	private String errorInfo;

	// Lv값이 1=CA, 2=ROOTCA 임
	private UtilCert caCert; // CA 인증서
	/**
	 * Issuer certificates filled by loadIssuerCert, caCert for level 1 and rootCaCert for level 2;
	 * checkCrl reads both, so they stay null until isValid has loaded them.
	 */
	private UtilCert rootCaCert; 

	/**
	 * Line break stripped from PEM input by pemToDer and inserted before the end marker by
	 * derToPem.
	 */
	private static String lineSeparator = "\r\n";
	/**
	 * The marker fields are static but assigned only in the constructor, so they are null until
	 * the first UtilCert is created; every instance writes the same values.
	 */
	private static String beginMarker;
	private static String beginMarkerBlock;
	private static String endMarker;

	// 인증서 레벨
	private static final int CA_LEVEL = 1; 
	/**
	 * Levels passed to loadIssuerCert and checkCrl to pick the CA or root CA certificate and its
	 * configuration keys.
	 */
	private static final int ROOT_CA_LEVEL = 2; 

	// 인증서 CRL 확인 단계
	public static final int CKECK_STEP_CERT = 0; // 인증서 유효성 체크 단계
	public static final int CKECK_STEP_CRL = 1; // 인증서 유효성 및 CRL 체크 단계
	public static final int CKECK_STEP_OCSP_NOT_CRL = 2; // 인증서 유효성 및 CRL 미체크, OCSP 체크 단계
	public static final int CKECK_STEP_OCSP = 3; // OCSP 체크 단계

	/* 생성자 */
	public UtilCert() {
		// Sets the shared PEM markers that startsWithPemHeader, pemToDer and derToPem depend on.
		beginMarker = "-----BEGIN CERTIFICATE-----";
		beginMarkerBlock = "\n" + beginMarker + "\n";
		endMarker = "-----END CERTIFICATE-----";

		crlPath = "./test.crl";
	}

	private void reset() {

		certBytes = null;
		// Every load starts from a fresh X509Certificate, so a new parse never reads into the
		// previous certificate's object.
		certificate = new X509Certificate();
	}

	/* 인증서 파일 전체를 바이트 배열로 읽음 */
	private byte[] readFileBytes(String certFilePath) throws Exception {

		// read file
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		// Reads in 3000-byte chunks, appending each to ba until read returns -1 at end of file.
		byte[] buf = new byte[3000];
		InputStream in = null;
		try {
			in = new FileInputStream(certFilePath);

			while (true) {
				int size = in.read(buf);
				if (size == -1)
					break;
				ba.write(buf, 0, size);
			}
			return ba.toByteArray();
		} catch (Exception e) {
			setErrorInfo(e.getMessage());

			return buf;
		} finally {
			{
				// Closing in finally runs on both the normal and the error return; an exception
				// from in.close() would propagate out of the method.
				if (in != null)
					in.close();
				if (ba != null)
					ba.close();
			}
		}
	}

	/* Byty[] 형식의 인증서 파싱 */
	public boolean parseCertData(byte[] clientCert) throws Exception {
		reset();
		try {
			// reset has already run, so a null argument leaves certificate as an empty object and
			// certBytes null, and the method returns false.
			this.certBytes = clientCert;
			if (this.certBytes == null)
				return false;

			ByteArrayInputStream bis = new ByteArrayInputStream(this.certBytes);
			// Parse failures of any kind are caught below, stored as the CERT_FAIL_LOAD message
			// and reported as false.
			certificate.readFrom(bis);
			return true;

		} catch (Exception ex) {
			setErrorInfo(ConfigStrings.getString("CERT_FAIL_LOAD"));
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the whole file and hands its bytes straight to readFrom with no Base64 decoding step,
	 * unlike loadDerFromFile; content that passes the PEM header test is refused with false.
	 */
	public boolean loadPemFromFile(String certFilePath) throws Exception {
		reset();
		try {
			certBytes = readFileBytes(certFilePath);

			if (certBytes == null)
				return false;
			if (startsWithPemHeader(certBytes))
				return false;

			ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
			certificate.readFrom(bis);

			return true;

		} catch (Exception ex) {
			setErrorInfo(ConfigStrings.getString("CERT_FAIL_LOAD"));
			ex.printStackTrace();
			return false;
		}
	}

	public boolean loadDerFromFile(String certFilePath) throws Exception {
		InputStream is = null;
		reset();
		try {
			certBytes = readFileBytes(certFilePath);

			if (certBytes == null)
				return false;

			// 0x30(SEQUENCE)으로 시작하면 DER, 아니면 Base64로 디코딩
			if (certBytes[0] == 48)
				is = new ByteArrayInputStream(certBytes);
			else
				is = new Base64InputStream(new ByteArrayInputStream(certBytes));

			// Either stream feeds readFrom; an empty file makes certBytes[0] throw, which the
			// catch turns into false.
			certificate.readFrom(is);

			return true;

		} catch (Exception ex) {
			setErrorInfo(ConfigStrings.getString("CERT_FAIL_LOAD"));
			ex.printStackTrace();
			return false;
		}
	}

	/* Byty[] 형식의 DER 파싱 */
	public boolean loadByteFormByte(byte[] cert) throws Exception {
		reset();
		this.certBytes = cert;

		InputStream is = null;
		// This first-byte test sits outside the try, so a null or empty array throws from the
		// method instead of returning false.
		if (certBytes[0] == 48)
			is = new ByteArrayInputStream(certBytes);
		else
			is = new Base64InputStream(new ByteArrayInputStream(certBytes));

		try {
			// Errors are ranked: a CertificateException2 means invalid content, a
			// NullPointerException gets its own message, anything else a generic one; all of them
			// return false.
			certificate.readFrom(is);
			return true;
		} catch (CertificateException2 e) {
			setErrorInfo(ConfigStrings.getString("INVALID_CERT"));
			e.printStackTrace();
		} catch (NullPointerException e) {
			setErrorInfo("loadByteFormByte error(Cert. parsing error : NullpointerException)");
			e.printStackTrace();
		} catch (Exception e) {
			setErrorInfo("loadByteFormByte error");
			e.printStackTrace();
		}

		return false;
	}

	private boolean startsWithPemHeader(byte[] certBytes) {
		if (certBytes != null) {
			// Needs beginMarker set by a constructor and at least beginMarker.length() bytes of
			// input, otherwise System.arraycopy throws.
			byte[] headerByte = new byte[beginMarker.length()];
			System.arraycopy(certBytes, 0, headerByte, 0, headerByte.length);
			return HSJUtil.encodeB64(certBytes).equals(HSJUtil.encodeB64(headerByte));
		}
		return false;
	}

	// PEM 형태의 Base64 문자열을 Der Binary 형태로 바꿈
	public byte[] pemToDer(String pem) throws Base64FormatException, Exception {
		// Null or empty input returns null. Only the CRLF sequence is removed, so "-----BEGIN
		// CERTIFICATE-----\r\nMIIB...\r\n-----END CERTIFICATE-----" collapses to one line; other
		// whitespace stays in the text handed to the decoder.
		if (!pemParser.emptyIfNull(pem).equals("")) {
			pem = pemParser.replaceAll(pem.trim(), lineSeparator, "");

			// The start index skips the 27-character begin marker, and the third argument is the
			// total minus both marker lengths (27 + 25), the size of the body between them.
			return HSJUtil.decodeB64(
					pemParser.safeSubstring(pem, beginMarker.length(), pem.length() - (beginMarker.length() + endMarker.length())).toString());
		}

		return null;
	}

	// 인증서 원본을 Base64 형태로 출력
	public String derToPem(byte[] der) throws Base64FormatException, IOException, Exception {
		if (der == null)
			return null;

		String pem = "";
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		Base64OutputStream bos = new Base64OutputStream(bao, true);
		bos.write(der);
		// flush pushes any buffered Base64 output into bao before its contents are read into pem.
		bos.flush();
		pem = bao.toString();
		bao.close();
		bos.close();

		// Result is a newline, the begin marker, a newline, the Base64 text, CRLF and the end
		// marker, with no line break after the end marker.
		pem = beginMarkerBlock + pem + lineSeparator + endMarker;

		return pem;
	}

	/* 서명 용도 인증서인지 확인 */

	public boolean isSignCert() throws Exception {
		if (certificate == null) {
			throw new Exception(ConfigStrings.getString("CERT_FAIL_LOAD"));
		}

		// 키 사용 용도 중 0번 비트(전자서명)만 확인
		boolean sign[] = null;
		sign = certificate.getKeyUsage();
		// A null key-usage array counts as not for signing; index 0 of the array is the
		// digitalSignature bit.
		if (sign != null && ((boolean[]) sign)[0])
			return true;
		return false;
	}

	/**************************************************************************** 
	 * 입력받은 인증서의 정당성을 검증한다. 
	 * @param level 
	 * 1 이상이면 CA, 루트 CA 인증서를 검증하고 CRL 검증을 수행한다.
	 * *************************************************************************/ 

	public int isValid(int level) {

		// Returns 0 when every step passes and 1 otherwise; later steps still run after a failed
		// key-usage check, but an exception from any step ends the checks at the catch.
		boolean success = true;

		try {
			// step 1: 서명용 인증서 여부와 유효기간 체크
			if (!isSignCert()) {
				setErrorInfo(ConfigStrings.getString("USER_CERT_FAIL_VALIDITY"));
				success = false;
			}
			// checkValidity reports an expired or not-yet-valid certificate by throwing, which
			// reaches the catch and yields 1.
			certificate.checkValidity();

			// step 2: 사용자 ca root ca 인증서 체크, CA 인증서로 사용자 인증서, 루트 CA 인증서로 CA 인증서 서명 검증
			if (level >= CA_LEVEL) {
				// Order matters: the CA must be loaded before its key verifies this certificate,
				// the root before its key verifies the CA, and both before checkCrl, which reads
				// caCert and rootCaCert. A failed verify throws into the catch.
				if (!loadIssuerCert(CA_LEVEL))
					success = false;
				else
					certificate.verify(caCert.getPublicKey());
				if (!loadIssuerCert(ROOT_CA_LEVEL))
					success = false;
				else
					caCert.getX509Certificate().verify(rootCaCert.getPublicKey());
				if (!checkCrl(CA_LEVEL))
					success = false;
				System.out.println("유효한 CA 입니다.   ");
			}

		} catch (Exception e) {
			setErrorInfo(ConfigStrings.getString("FAIL_CHECK_VALID_CERT"));
			e.printStackTrace();
			success = false;
		}

		return success ? 0 : 1;
	}

	private boolean loadIssuerCert(int level) throws Exception {
		String caUrl;
		String rootDn;
		String caCertName;
		// For each level, the configuration keys are chosen and the URL, the root DN (empty for
		// level 1) and the certificate name are concatenated into one file path.
		if (level == CA_LEVEL) {
			caUrl = ConfigAccessor.getString("CA_URL");
			rootDn = "";
			caCertName = ConfigAccessor.getString("CA_CERT");
			// The field is replaced with an empty instance first, so after a failed load it holds
			// that empty object rather than null or an earlier issuer.
			this.caCert = new UtilCert();
		} else {
			caUrl = ConfigAccessor.getString("ROOT_CA_URL");
			rootDn = ConfigAccessor.getString("ROOT_CA_DN");
			caCertName = ConfigAccessor.getString("ROOT_CA_CERT");
			this.rootCaCert = new UtilCert();
		}
		

		UtilCert cert = new UtilCert();
		if (cert.loadPemFromFile(caUrl + rootDn + caCertName)) {
			// 서명용 인증서 여부 체크
			if (!cert.isSignCert()) {
				// Failures are recorded on this instance's errorInfo, not on the loaded issuer
				// object.
				setErrorInfo(ConfigStrings.getString("CA_CERT_FAIL_VALIDITY"));
				return false;
			}
			System.out.println("CA 인증서 유효기간 체크 성공  ");
			// 인증서 서명 검증 (루트 CA 인증서는 자기 서명, CA 인증서는 isValid 에서 루트 CA 공개키로 검증)
			if (level == ROOT_CA_LEVEL && !cert.verifySignature()) {
				setErrorInfo(ConfigStrings.getString("CA_CERT_FAIL_VERIFY"));
				return false;
			}
			System.out.println("CA 인증서 전자 서명 검증 성공  ");

			if (level == CA_LEVEL)
				this.caCert = cert;
			else
				this.rootCaCert = cert;

			return true;
		} else {
			setErrorInfo(ConfigStrings.getString("CERT_FAIL_LOAD"));
			return false;
		}

	}

	private boolean checkCrl(int level) throws Exception {

		// check CRL-------------------------------------------
		CrlValidator crlValidator = null;
		UtilCert verifyCa = new UtilCert();
		// Level 1 checks against the CA certificate's distribution point; any other level uses the
		// root's.
		if (level == CA_LEVEL)
			verifyCa = this.caCert;
		else
			verifyCa = this.rootCaCert;

		if (verifyCa == null) {
			throw new Exception("CA 인증서가 로드되지 않았습니다. ");
		}

		// The issuer's raw CRL distribution point extension, turned into a String, is what loadCrl
		// receives; it is null when the extension is absent.
		String inCrl = verifyCa.getCrlDP();

		if (level == CA_LEVEL)
			this.caCert.getPublicKey();
		else
			this.rootCaCert.getPublicKey();

		// Checks run in order and stop at the first failure: load, validity period, signature
		// against the root CA key, then whether this certificate is listed. Any exception also
		// becomes false, with its text in errorInfo.
		try {
			crlValidator = new CrlValidator();
			if (!crlValidator.loadCrl(inCrl)) {// crl load
				setErrorInfo(ConfigStrings.getString("CRL_FAIL_LOAD"));
				return false;
			}

			// CRL 검증 - check CRL validity
			if (!crlValidator.isWithinValidity()) {// crl 기간 검사
				setErrorInfo(ConfigStrings.getString("CRL_FAIL_VALIDITY"));
				return false;
			}
			
			System.out.println(this.getX509Certificate().toString(false));

			// The CRL signature is checked with the root CA's key whatever level was passed, so
			// rootCaCert must be loaded.
			if (!crlValidator.verifyCrlSignature(rootCaCert.getPublicKey())) {// 서명 검사
				setErrorInfo(ConfigStrings.getString("CRL_FAIL_VERIFY"));
				return false;
			}

			// 폐지인지 유효성 검사
			if (crlValidator.isRevoked(this.getX509Certificate())) {// 폐지된 경우
				setErrorInfo(ConfigStrings.getString("CRL_REVOCEKED"));
				return false;
			} else
				return true;

		} catch (Exception e) {
			setErrorInfo("Exception 발생\n " + e);
			return false;
		}
		// check CRL end -------------------------------------------
	}

	private boolean verifySignature() {
		try {
			// verifySelf signals a failed check by throwing; the catch turns that into false.
			certificate.verifySelf();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 인증서에 있는 공개키를 이용해서 암호화하기
	public byte[] encryptWithCert(byte[] plainText) throws Exception {

		try {
			RSACipher rsa = new RSACipher();

			// The cipher uses this certificate's public key; only the three listed exceptions
			// become null, and other exceptions propagate to the caller.
			rsa.engineInit(Cipher.ENCRYPT_MODE, this.getPublicKey(), SecureRandom.getInstance("SHA1PRNG"));
			return rsa.engineDoFinal(plainText, 0, plainText.length);

		} catch (NoSuchAlgorithmException e) {
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (CryptoParameterException e) {
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
		} catch (BadDataException e) {
			setErrorInfo(ConfigStrings.getString("BAD_PADDING"));
			e.printStackTrace();
		}

		return null;
	}

	// b64로 내보내는 함수
	public String encryptWithCertB64(byte[] plainText) throws Exception {
		return HSJUtil.encodeB64(encryptWithCert(plainText));
	}

	// 인증서에 있는 공개키를 이용해서 복호화 하기
	public byte[] decrypt(byte[] rawBytes3) {
		try {

			RSACipher rsa = new RSACipher();

			// Uses the same public key as encryptWithCert, now in decrypt mode; the three listed
			// failures return null.
			rsa.engineInit(Cipher.DECRYPT_MODE, this.getPublicKey(), SecureRandom.getInstance("SHA1PRNG"));

			byte[] encryptedBytes = rsa.engineDoFinal(rawBytes3, 0, rawBytes3.length);

			return encryptedBytes;
		} catch (NoSuchAlgorithmException e) {
			setErrorInfo(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (CryptoParameterException e) {
			setErrorInfo(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
		} catch (BadDataException e) {
			setErrorInfo(ConfigStrings.getString("BAD_PADDING"));
			e.printStackTrace();
		}

		return null;

	}

	// b64로 내보내는 함수
	public String decryptB64(String base64) throws Exception {
		// The decrypted bytes become text in the platform default charset; a null from decrypt
		// makes the String constructor throw.
		return new String(decrypt(HSJUtil.decodeB64(base64)));
	}

	/*
	 * 서명검증 algType - 서명생성에 사용한 알고리즘 (SHA-256/RSA , SHA-1/RSA) data - 평문입력 signature - 서명값
	 * 결과 return true 성공 false 실패
	 */

	public boolean verifyWithCert(String algType, byte[] data, byte[] signature) {
		try {
			// The exception thrown here is caught by the last catch below, so errorInfo ends up
			// holding the FAIL_VERIFY text instead of CERT_NOT_FOUND.
			if (this.getPublicKey() == null) {
				setErrorInfo(ConfigStrings.getString("CERT_NOT_FOUND"));
				throw new Exception(ConfigStrings.getString("CERT_NOT_FOUND"));
			}

			// get Signature instance
			Signature2 sig = Signature2.getInstance(algType, CryptoConstants.defaultProvider);

			// initVerify, update and verify must run in this order; verify returns false for a
			// mismatched signature, while exceptions are sorted into the messages below.
			sig.initVerify(this.getPublicKey());
			sig.update(data);
			return sig.verify(signature);

		} catch (CryptoException3 e) {
			// These catches assign errorInfo directly instead of through setErrorInfo, with the
			// same effect.
			errorInfo = ConfigStrings.getString("NOSUCH_ALGORITHM");
			e.printStackTrace();
		} catch (CryptoParameterException e) {
			errorInfo = ConfigStrings.getString("INVAILD_KEY");
			e.printStackTrace();
		} catch (SignatureVerifyException e) {
			errorInfo = ConfigStrings.getString("VERIFY_FAIL_UPDATE");
			e.printStackTrace();
		} catch (Exception e) {
			errorInfo = ConfigStrings.getString("FAIL_VERIFY");
			e.printStackTrace();
		}

		return false;
	}

	// b64로 입력받는 검증 함수
	public boolean verifyWithCertB64(String algType, byte[] plainText, String signatureB64) throws Exception {
		// Only the signature is Base64; the data is passed through as raw bytes.
		return verifyWithCert(algType, plainText, HSJUtil.decodeB64(signatureB64));
	}

	/*****
	 * sign - B64 서명값, data - 평문입력, sCert - 검증에 사용할 X509 인증서
	 */

	public boolean verifyWithCertB64(String sign, byte[] data, byte[] sCert) throws Exception {

		boolean verified = false;

		try {
			X509Certificate[] cert = new X509Certificate[1];
			// The certificate is built from sCert, independent of this instance's certificate.
			cert[0] = new X509Certificate(sCert);
			// sign alg 종류 구분
			int alg = 1; // SHA1
			// The digest is chosen from the certificate's own signature algorithm name, not from
			// the signature being checked. A name containing SHA2, such as one starting SHA256,
			// selects SHA-256/RSA; any other name selects SHA-1/RSA.
			if (cert[0].getSigAlgName().indexOf("SHA2") > -1) {
				alg = 2;
			}

			// get public key from certificate
			SecretKey pubKey = cert[0].getPublicKey();

			byte[] signature = HSJUtil.decodeB64(sign);

			Signature2 sig = null;
			if (alg == 1)
				sig = Signature2.getInstance("SHA-1/RSA", CryptoConstants.defaultProvider);
			else
				sig = Signature2.getInstance("SHA-256/RSA", CryptoConstants.defaultProvider);

			sig.initVerify(pubKey);
			sig.update(data);

			verified = sig.verify(signature);

		} catch (Exception e) {
			// Any failure, including bad Base64 or an unparsable certificate, leaves verified
			// false.
			e.printStackTrace();
		}

		return verified;
	}

	// 인증서 체인 검증
	public int isCertChain(CRLEntries entries) throws Exception {
		X509Certificate[] certs = null;

		try {

			// Entries are cast one by one in their stored order, which is the order
			// SimpleChainVerifier receives; an entry that is not an X509Certificate throws
			// ClassCastException, which is not caught here.
			Object CertsArray[] = entries.getEntries();
			certs = new X509Certificate[entries.size()];
			for (int i = 0; i < CertsArray.length; i++) {
				certs[i] = (X509Certificate) CertsArray[i];
			}

			SimpleChainVerifier scv = new SimpleChainVerifier();
			// Returns 0 for a verified chain and 1 for a rejected chain or a
			// CertificateException2.
			if (scv.verify(certs))
				return 0;
			else
				return 1;

		} catch (CertificateException2 e) {
			setErrorInfo(ConfigStrings.getString("FAIL_CERTIFICATE"));
			e.printStackTrace();
		}

		return 1;
	}

	// 에러 정보 가져오는 함수
	public String getErrorInfo() {
		return errorInfo;
	}

	private void setErrorInfo(String text) {
		errorInfo = text;
	}

	// =========================================
	// 인증서 내부 정보 쉽게 꺼내기 위해
	// =========================================

	public int getVersion() {
		return certificate.getVersion();
	}

	public int getSerialNumber() {
		return certificate.getSerialNumber().intValue();
	}

	public byte[] getSerialNumberByte() {
		return certificate.getSerialNumber().toByteArray();
	}

	public static String getSerialNumberByte(X509Certificate certificate) {
		ByteArray a = new ByteArray(certificate.getSerialNumber().toByteArray());
		return a.bin2str().toString();
	}

	public SecretKey getPublicKey() {
		return certificate.getPublicKey();
	}

	public Named getIssuerDN() {
		return certificate.getIssuerDN();
	}

	/*
	 * 발급자 CN
	 */

	public String getIssuerCN() {
		String issuer = certificate.getIssuerDN().getName();
		// Takes the first comma-separated RDN and returns its value when it splits into exactly a
		// name and a value: "CN=Test CA,O=Org" gives "Test CA". Whatever attribute comes first is
		// used. A value containing '=' or a DN with no '=' returns the whole DN string.
		String[] dn = issuer.split(",");
		String[] cn = null;

		if (dn.length > 0) {
			cn = dn[0].split("=");
			if (cn.length == 2)
				return cn[1];
		}

		return issuer;
	}

	/**
	 * Same parsing as the instance getIssuerCN, applied to the certificate passed in.
	 */
	public static String getIssuerCN(X509Certificate certificate) {
		String issuer = certificate.getIssuerDN().getName();
		String[] dn = issuer.split(",");
		String[] cn = null;

		if (dn.length > 0) {
			cn = dn[0].split("=");
			if (cn.length == 2)
				return cn[1];
		}

		return issuer;
	}

	public Named getSubjectDN() {
		return certificate.getSubjectDN();
	}

	public String getSubjectCN() {
		String subject = certificate.getSubjectDN().getName();
		// Same first-RDN parsing as getIssuerCN, on the subject DN.
		String[] dn = subject.split(",");
		String[] cn = null;

		if (dn.length > 0) {
			cn = dn[0].split("=");
			if (cn.length == 2)
				return cn[1];
		}

		return subject;
	}

	public static String getSubjectCN(X509Certificate certificate) {
		// Same first-RDN parsing as getIssuerCN, on the subject DN of the certificate passed in.
		String subject = certificate.getSubjectDN().getName();
		String[] dn = subject.split(",");
		String[] cn = null;

		if (dn.length > 0) {
			cn = dn[0].split("=");
			if (cn.length == 2)
				return cn[1];
		}

		return subject;
	}

	public boolean[] getKeyUsage() {
		return certificate.getKeyUsage();
	}

	/*
	 * 유효기간 시작 시점
	 */

	public String getNotBefore() {
		return certificate.getNotBefore().toString();
	}

	public String getNotBeforeJustDate() {
		Date date = certificate.getNotBefore();
		// The yyyy-MM-dd pattern keeps only year, month and day and drops the time of day.
		return DateUtil.formatDate(date, "yyyy-MM-dd");
	}

	public Date getNotBeforeDate() {
		return certificate.getNotBefore();
	}

	/*
	 * 유효기간 끝나는 시점
	 */

	public String getNotAfter() {
		return certificate.getNotAfter().toString();
	}

	public String getNotAfterJustDate() {
		Date date = certificate.getNotAfter();
		return DateUtil.formatDate(date, "yyyy-MM-dd");
	}

	public Date getNotAfterDate() {
		return certificate.getNotAfter();
	}

	/*
	 * 인증서 유효기간 남은 일수
	 */

	public int getExpiryDate() {
		Date notAfter = getNotAfterDate();
		Date currDate = new Date();
		// diff is milliseconds until notAfter. Dividing by 86,400,000 truncates toward zero, and
		// adding 1 counts a partial day as a whole one: 36 hours left is 129,600,000 ms, giving 1
		// + 1 = 2. An exact zero difference returns 0.
		long diff = notAfter.getTime() - currDate.getTime();
		if (diff == 0)
			return 0;
		else
			return (int) (diff / (1000 * 60 * 60 * 24)) + 1;
	}

	/*
	 * 정책 OID
	 */

	public String getPolicyOID(int variant) {
		byte[] policyExtn = certificate.getExtensionValue(ObjectID.certificatePolicies.getOid());

		if (policyExtn == null || policyExtn.length < 1)
			return "";

		try {
			// The extension value decodes as a SEQUENCE of policy entries; component 0 is the
			// first entry, and its component 0 is the policy identifier. Any missing level returns
			// an empty string.
			SEQUENCE extnSeq = (SEQUENCE) DERCoder.decode(policyExtn);

			if (extnSeq == null)
				return "";

			ASN1 seq = extnSeq.getComponent(0);

			if (seq == null)
				return "";

			ASN1 component = seq.getComponent(0);

			if (component == null)
				return "";

			byte[] bytes = DERCoder.encode(component);

			// Fewer than 3 bytes means there is no OID content after the tag and length.
			if (bytes == null || bytes.length < 3)
				return "";

			// 태그와 길이 2바이트를 건너뛴 OID 내용
			byte[] tmp = new byte[bytes.length - 2];

			// Dropping exactly two bytes assumes a short-form DER length, which holds when the OID
			// content is under 128 bytes.
			for (int i = 2; i < bytes.length; i++)
				tmp[i - 2] = bytes[i];

			ByteArrayInputStream buff = new ByteArrayInputStream(tmp);

			// decodeArcs reads tmp.length bytes of OID content and returns its text form.
			return ObjectID.decodeArcs(buff, tmp.length);

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getNameFromOID(String oid) {
		String output = ObjectID.getLongName(oid);
		// An empty long name means the OID is unknown, so the input OID itself is returned; both
		// paths print the lookup to standard output.
		if (output.length() < 1) {
			System.out.println("getNameFromOID input=" + oid + "," + "output=NOT FOUND==>" + output);
			return oid;
		}
		System.out.println("getNameFromOID input=" + oid + "," + "output=" + output);
		return output;
	}

	/*
	 * 서명 알고리즘
	 */

	public String getSignAlgorithm() {
		return certificate.getSigAlgName();
	}

	// 인증서 자체의 CRL 배포 지점 정보 가져오기
	private String crlPath;
	public String getCrlDP() {
		byte[] crlDPEx = certificate.getExtensionValue(ObjectID.crlDistributionPoints.getOid());

		if (crlDPEx == null)
			return null;

		// Returns the raw DER extension bytes as a String in the platform charset, not a decoded
		// location; checkCrl hands this string to CrlValidator.loadCrl.
		return new String(crlDPEx);
	}

	public static String getCrlDP(X509Certificate certificate) throws ASN1Exception {
		byte[] crlDPEx = certificate.getExtensionValue(ObjectID.crlDistributionPoints.getOid());

		if (crlDPEx == null) {
			return null;
		}
		int regSize = crlDPEx.length;
		new String(crlDPEx);

		// Only the first distribution point is read, and its name text loses its first five
		// characters; a name shorter than five characters makes substring throw, and a value that
		// is not a SEQUENCE fails the cast.
		SEQUENCE extnSeq = (SEQUENCE) DERCoder.decode(crlDPEx);

		ASN1 component = extnSeq.getComponent(0);

		DistributionPoint dps = new DistributionPoint(component);
		String str = dps.getDistributionPointName().toString();
		// 앞 5글자 접두어를 제외한 배포 지점 이름
		return str.substring(5, str.length());
	}

	public X509Certificate getX509Certificate() {

		// Returns the live parsed object: null on a new instance before any load, and after a
		// failed load the object that reset created.
		return this.certificate;
	}
}
