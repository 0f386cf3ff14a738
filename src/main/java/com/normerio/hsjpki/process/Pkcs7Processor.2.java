/*
 * Builds and reads PKCS#7 messages on top of the hsjpki ASN.1 and PKCS classes: a signed blob, an
 * enveloped blob, and a signed-and-enveloped blob, each optionally Base64-encoded. The two
 * enveloping builders compress the payload with deflate before encryption, and the matching
 * verifiers inflate it after decryption, so the two sides only interoperate with each other.
 * verifyPkcs7 decodes Base64 or hex input, detects the content type and dispatches to one private
 * verifier. That verifier fills the decryptedData and certificates fields, which the getters
 * expose until the next verifyPkcs7 call. Caught failures are recorded with setLastError, and the
 * method then returns null or false.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.conf.ConfigStrings;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.encoding.Base64FormatException;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.EnvelopedData;
import com.normerio.hsjpki.pki.pkcs.IssuerAndSerialNumber;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.normerio.hsjpki.pki.pkcs.RecipientInfo;
import com.normerio.hsjpki.pki.pkcs.SignedAndEnvelopedData;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Utility class for PKCS7 processing.
 */
public class Pkcs7Processor {
	private byte[] decryptedData;
	private Set certificates;
	private String lastError;
	
	/**
	 * The buffer is at least 256 bytes, or the input length if larger. For example, a 10-byte
	 * input still gets a 256-byte buffer. Each deflate call fills at most one buffer, and the loop
	 * runs until finished so that every chunk is appended.
	 */
	private byte[] deflate(byte[] paramByte) throws Exception {
		byte[] result = new byte[Math.max(paramByte.length, 256)];
		Deflater def = new Deflater(Deflater.BEST_COMPRESSION);
		
		def.setInput(paramByte);
		def.finish();
		// drain the deflater completely so output larger than the buffer is not cut off
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (!def.finished()) {
			int i = def.deflate(result);
			out.write(result, 0, i);
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Output is collected in 10240-byte chunks. verifyEnvelopedData and
	 * verifySignedAndEnvelopedData use this to reverse the compression that deflate applied on the
	 * producing side.
	 */
	private byte[] inflate(byte[] paramArrayOfByte) throws Exception {
		byte[] arrayOfByte = new byte[10240];
		Inflater inflater = new Inflater();

		inflater.setInput(paramArrayOfByte);

		// read until the stream ends; stop if the input runs out early
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (!inflater.finished()) {
			int i = inflater.inflate(arrayOfByte);
			// A zero-length result while the inflater needs more input or a dictionary means no
			// further progress is possible. Without this break, truncated input would loop
			// forever.
			if (i == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				break;
			}
			out.write(arrayOfByte, 0, i);
		}

		return out.toByteArray();
	}
	
	/**
	 * Generate PKCS7 Clear-Signature Blob
	 * 
	 * @param prvkey_der Private Key
	 * @param prvkey_pw Private Password
	 * @param pubkey_der Certificate
	 * @param data data
	 * @throws Exception
	 */
	public byte[] signPkcs7(byte[] prvkey_der, String prvkey_pw,byte[] pubkey_der,byte[] data) throws Exception {

		byte[] rv_result = null;

		int signType = 1;

		try {
			SignedData sd1 = new SignedData(data, signType);
			
			X509Certificate[] signCerts = { new X509Certificate(pubkey_der) };
			sd1.setCertificates(signCerts);
			
			// The digest follows the certificate's own signature algorithm name. A name containing
			// "SHA2", such as "SHA256withRSA", selects SHA256. Any other name, such as
			// "SHA1withRSA", keeps type 1 and selects SHA_DEFAULT.
			int NATURE_DIGEST_TYPE = 1;
			String sigAlg = signCerts[0].getSigAlgName();
			if(sigAlg.indexOf("SHA2")>-1)NATURE_DIGEST_TYPE = 2;
			
			IssuerAndSerialNumber issuerSN = new IssuerAndSerialNumber(signCerts[0]);				
			// The private key is decrypted with prvkey_pw through KeyCertLoader, and the result is
			// cast to RSAPrivateKey.
			RSAPrivateKey prvkey = (RSAPrivateKey) KeyCertLoader.loadRsaPrivateKey(prvkey_der, prvkey_pw);
			PrivateKey2 prvkey2 = null;
			
			SignerInfo s = null;
			if(NATURE_DIGEST_TYPE==1){
				 s = new SignerInfo(issuerSN, AlgorithmID.SHA_DEFAULT, prvkey);				
			}else{
				 s = new SignerInfo(issuerSN, AlgorithmID.SHA256, prvkey);				
			}
			sd1.addSignerInfo(s);
			
			// The SignedData encoding is passed through ASN1Info, and its getEncoded result is
			// what the caller receives.
			byte[] b = sd1.toASN1();			
			rv_result = new ASN1Info(b).getEncoded();
						
		} catch (CryptoException3 e) {
			setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (CryptoParameterException e) {
			setLastError(ConfigStrings.getString("INVAILD_KEY"));
			e.printStackTrace();
		} catch (PKCSException e) {
			setLastError(ConfigStrings.getString("INVALID_PKCS7"));
			e.printStackTrace();
		}
		
		return rv_result;
	}
	
	/**
	 * Generate PKCS7 Clear-Signature Base64 String
	 * Using 'signPkcs7' API
	 * 
	 * @param prvkey_der Private Key
	 * @param prvkey_pw Private Password
	 * @param pubkey_der Certificate
	 * @param data data
	 * @throws Exception
	 */
	public String signPkcs7Base64(byte[] prvkey_der, String prvkey_pw,byte[] pubkey_der,byte[] data) throws Exception{
		return HSJUtil.encodeB64(signPkcs7(prvkey_der, prvkey_pw, pubkey_der, data));
	}
	
	/**
	 * Generate Enveloped PKCS7 Blob
	 * 
	 * @param pubkey_der Certificate 
	 * @param data CMS DER Binary
	 * @throws Exception
	 */
	public byte[] encryptPkcs7(byte[] pubkey_der,byte[] data) throws Exception {

		byte[] rv_result = null;

		try {
			// The input is compressed before enveloping. verifyEnvelopedData inflates after
			// decrypting, so both sides depend on this step.
			byte[] data_deflate = deflate(Codecs.readStream(new ByteArrayInputStream(data)));
			EnvelopedData env = new EnvelopedData(data_deflate, AlgorithmID.DESEDE3_CBC);
			// The payload is encrypted with DESEDE3_CBC, and that content key is wrapped with RSA
			// for the certificate holder, who is the only recipient added here.
			RecipientInfo recipientInfo = new RecipientInfo(new X509Certificate(pubkey_der), AlgorithmID.RSA);	      
			env.addRecipient(recipientInfo);
			byte[] b = env.toASN1();			
			rv_result = new ASN1Info(b).getEncoded();
		} catch (CryptoException3 e) {
			setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (CertificateException2 e) {
			setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		}		
		return rv_result;
	}
	
	/**
	 * Generate Enveloped PKCS7 Base64String
	 * Using encryptPkcs7
	 * @param pubkey_der Certificate
	 * @param data CMS DER Binary
	 * @throws Exception
	 */
	public String encryptPkcs7Base64(byte[] pubkey_der,byte[] data) throws Exception{
		return HSJUtil.encodeB64(encryptPkcs7(pubkey_der, data));
	}
	
	/**
	 * Generate Signed And Encrypted PKCS7 Blob
	 * @param prvkey_der Private Key
	 * @param pubkey_der Certificate
	 * @param data CMS DER Binary
	 * 
	 * @throws Exception
	 */
	public byte[] signAndEncryptPkcs7(byte[] prvkey_der, byte[] pubkey_der,byte[] data) throws Exception {

		byte[] rv_result = null;
		try {
			// As in encryptPkcs7, the payload is deflated first, and verifySignedAndEnvelopedData
			// inflates it after decryption.
			byte[] data_deflate = deflate(data);
			SignedAndEnvelopedData sd1 = new SignedAndEnvelopedData(data_deflate, AlgorithmID.DESEDE3_CBC);
			
			// The same certificate identifies the signer and, further down, the recipient.
			X509Certificate[] signCerts = { new X509Certificate(pubkey_der) };
			sd1.setCertificates(signCerts);
			
			int NATURE_DIGEST_TYPE = 1;
			String sigAlg = signCerts[0].getSigAlgName();
			if(sigAlg.indexOf("SHA2")>-1)NATURE_DIGEST_TYPE = 2;
			
			IssuerAndSerialNumber issuerSN = new IssuerAndSerialNumber(signCerts[0]);				
			// The key is built directly from the DER bytes with a null password, unlike signPkcs7,
			// which goes through KeyCertLoader.
			RSAPrivateKey prvkey = new RSAPrivateKey(prvkey_der, null);
			PrivateKey2 prvkey2 = null;
			
			SignerInfo s = null;
			if(NATURE_DIGEST_TYPE==1){
				 s = new SignerInfo(issuerSN, AlgorithmID.SHA_DEFAULT, prvkey);				
			}else{
				 s = new SignerInfo(issuerSN, AlgorithmID.SHA256, prvkey);				
			}
			sd1.addSignerInfo(s);
			
			// The recipient must be added in addition to the signer before toASN1 is called.
			RecipientInfo recipientInfo = new RecipientInfo(new X509Certificate(pubkey_der), AlgorithmID.RSA);	      
			sd1.addRecipientInfo(recipientInfo);
			
			byte[] b = sd1.toASN1();			
			rv_result = new ASN1Info(b).getEncoded();
						
		} catch (CryptoException3 e) {
			setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (CertificateException2 e) {
			setLastError(ConfigStrings.getString(""));
			e.printStackTrace();
		} catch (PKCSException e) {
			setLastError(ConfigStrings.getString(""));
			e.printStackTrace();
		} catch (ASN1Exception e) {			
			e.printStackTrace();
		}
		
		return rv_result;

	}
	
	/**
	 * Base64 form of signAndEncryptPkcs7; the result is passed to HSJUtil.encodeB64 even when that
	 * method returned null.
	 */
	public String signAndEncryptPkcs7Base64(byte[] prvkey_der, byte[] pubkey_der,byte[] data) throws Exception{
		return HSJUtil.encodeB64(signAndEncryptPkcs7(prvkey_der, pubkey_der, data));		
	}
	
	/**
	 * Verify PKCS7 Object
	 * 
	 * @param pkcs7_data
	 * @param prvkey_der
	 * @param prvkey_pw
	 * @throws Exception
	 */
	public boolean verifyPkcs7(String pkcs7_data,byte[] prvkey_der,String prvkey_pw) throws Exception{
		//PKCS7(SIGNED,EnvelopedData Compatible)
		boolean rv_verify = false;
		
		// A new set is created on every call, so getCertificates reflects only the latest
		// verification.
		certificates = new HashSet();
		
		try {
			byte[] buf;
			// Input that HSJUtil.isBase64 accepts is Base64-decoded; anything else is treated as
			// hex. A null pkcs7_data throws NullPointerException at getBytes.
			if (HSJUtil.isBase64(pkcs7_data.getBytes())) {
				buf = Codecs.decodeBase64(pkcs7_data.getBytes());
			} else {
				buf = Codecs.hexToBytes(pkcs7_data);
			}
			EnvelopedData envData = null;
			ContentInfo c = null;
			// The content type is found by trial parsing: EnvelopedData first, then
			// SignedAndEnvelopedData, and finally SignedData with mode 2. If the last attempt also
			// throws, the exception leaves this method, because only Base64FormatException is
			// caught below.
			try {
				c = new ContentInfo(new EnvelopedData(new ByteArrayInputStream(buf)));
			} catch (Exception e) {
				try {
					c = new ContentInfo(new SignedAndEnvelopedData(new ByteArrayInputStream(buf)));
				} catch (Exception e1) {
					c = new ContentInfo(new SignedData(buf, 2));
				}
			}
			
			ObjectID id = c.getContent().getContentType();

			// Each branch re-parses buf in its own verifier. A content type matching none of the
			// three object identifiers returns false without setting an error.
			if (id.equals(ObjectID.pkcs7SignedData)) {
				rv_verify = verifySignedData(buf);
			} else if (id.equals(ObjectID.pkcs7EnvelopedData)) {
				rv_verify = verifyEnvelopedData(buf,prvkey_der,prvkey_pw);
			} else if (id.equals(ObjectID.pkcs7SignedAndEnvelopedData)) {
				rv_verify = verifySignedAndEnvelopedData(buf,prvkey_der,prvkey_pw);
			}
		}catch (Base64FormatException e) {
			setLastError(ConfigStrings.getString("INVALID_BASE64"));
			e.printStackTrace();
		}
		
		return rv_verify;
	}
	
	private boolean verifySignedData(byte[] data){
		boolean rv_verify = false;
		
		try {
			// The parsed content is stored before any signer is checked, so getDecryptedData
			// returns it even when the result is false.
			SignedData sd = new SignedData(new ByteArrayInputStream(data));
			SignerInfo[] si = sd.getSignerInfos();
			boolean allSignaturesValid = true;
			decryptedData = sd.getContent();
					
			// A SignatureVerifyException for one signer marks the whole result false but does not
			// stop the loop. Certificates of the signers that pass are still collected, and a
			// message with no signers yields true.
			for (int i = 0; i < si.length; i++) {
				try {
					X509Certificate cert = sd.getSignerCertificate(i);
					certificates.add(cert);
				} catch (SignatureVerifyException e) {
					setLastError(ConfigStrings.getString("FAIL_CERTIFICATE"));
					allSignaturesValid = false;
					e.printStackTrace();
				}
			}
			
			rv_verify = allSignaturesValid;
		} catch (Exception e) {
			setLastError(ConfigStrings.getString("FAIL_VERIFY_SIGNEDDATA"));
			e.printStackTrace();
		}
		return rv_verify;
	}
	
	private boolean verifyEnvelopedData(byte[] data,byte[] prvkey_der,String prvkey_pw){
		boolean rv_verify = false;
		
		try {		
			// If parsing or unwrapping throws, decryptedData is not assigned here and keeps
			// whatever the previous call left.
			EnvelopedData ed = new EnvelopedData(new ByteArrayInputStream(data));
			RecipientInfo[] rs = ed.getRecipients();
			
			for(int i = 0; i < rs.length; i++)
			{
				System.out.println("   수신자["+i+"]");
				System.out.print(rs[i].getIssuerAndSerial());
			}
			
			//주무자 개인키를 로딩한다.
			UtilKey ukey = new UtilKey();				
			if(ukey.loadKey(prvkey_der, prvkey_pw)){
				// Only the recipient at index 0 is used to unwrap the content key. The decrypted
				// content is then inflated to undo the producer's deflate step.
				ed.unwrapKey(ukey.getPrivateKey(),0);				
				byte[] decryptedContent = ed.getEncryptedContent2();
				decryptedData = inflate(decryptedContent);
				rv_verify = true;
			} else {
				decryptedData = null;
				setLastError(ConfigStrings.getString("INVAILD_KEY"));
			}
		} catch (Exception e) {
			setLastError(ConfigStrings.getString("FAIL_VERIFY_ENVELOPEDDATA"));
			e.printStackTrace();
		}
		return rv_verify;		
	}	

	private boolean verifySignedAndEnvelopedData(byte[] data,byte[] prvkey_der,String prvkey_pw){
		boolean rv_verify = false;
		
		try {
			// Decryption runs before the signer loop; key-loading failure clears decryptedData and
			// forces false, but the loop still collects signer certificates.
			SignedAndEnvelopedData sd = new SignedAndEnvelopedData(new ByteArrayInputStream(data));
			SignerInfo[] si = sd.getSignerInfos();
			boolean allSignaturesValid = true;
			
			//주무자 개인키를 로딩한다.
			UtilKey ukey = new UtilKey();				
			if(ukey.loadKey(prvkey_der, prvkey_pw)){			
				// Recipient index 0 is used, as in verifyEnvelopedData, and the recovered content
				// is inflated into decryptedData.
				sd.decryptWithRecipient(ukey.getPrivateKey(),0);
				decryptedData = inflate(sd.getContent());
			} else {
				decryptedData = null;
				setLastError(ConfigStrings.getString("INVAILD_KEY"));
				allSignaturesValid = false;
			}
						
			for (int i = 0; i < si.length; i++) {
				try {				
					X509Certificate cert = sd.getSignerCertificate(i);				
					certificates.add(cert);				
					System.out.println("송신자 ["+ cert.getSubjectDN() +"]의 서명 검증 OK");
				} catch (SignatureVerifyException e) {			
					System.out.println("서명 검증 오류 발생");
					setLastError(ConfigStrings.getString("FAIL_CERTIFICATE"));
					allSignaturesValid = false;
				}
			}
			
			rv_verify = allSignaturesValid;
		} catch (Exception e) {
			setLastError(ConfigStrings.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
			e.printStackTrace();
		}
		return rv_verify;		
	}

	/**
	 * Holds the content from the most recent verification: null after a key-loading failure, and
	 * possibly a value from an earlier call if a later one threw first.
	 */
	public byte[] getDecryptedData() {
		return decryptedData;
	}

	/**
	 * Null until verifyPkcs7 has run once, then the set of signer certificates gathered by that
	 * call.
	 */
	public Set getCertificates() {
		return certificates;
	}
	
	/**
	 * Holds the message from the most recent failure. setLastError is only called on failure, so a
	 * successful call leaves any earlier message in place.
	 */
	public String getLastError(){
		return lastError;
	}
	
	private void setLastError(String errStr){
		lastError = errStr;
	}
}
