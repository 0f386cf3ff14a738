/*
 * Checks a signature against a signer certificate through CertHashVerifier. The three entry points
 * differ only in how the second value becomes bytes: it is passed through, converted from a string
 * by ByteArray.str2bin, or Base64-decoded. Each one returns the verifier's boolean and lets its
 * exceptions propagate.
 */
package com.aldetor.pki.verify2;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * 서명키용 인증서로 서명을 검증하는 함수
 */
public final class SignatureChecker
{
	private CertHashVerifier verifier = new CertHashVerifier();
	
	public SignatureChecker() 
	{
	}

	public boolean verify(byte[] uNAME, byte[] bRealName, byte[] signCert) throws Exception
	{
		if (verifier.verifyWithCertificate(uNAME, bRealName, signCert)) 
			return true;
		else 
			return false;		
	}

	public boolean verifyWithVid(byte[] IDN, String vidValue, byte[] signCert) throws Exception
	{
		ByteArray ba = new ByteArray();
		// This is the same string-to-binary conversion that SignedDataTest.toBinary uses.
		ba.setBuffer(vidValue);
		byte bVID[] = ba.str2bin().getBuffer();
		if (verifier.verifyWithCertificate(IDN, bVID, signCert)) 
			return true;
		else 
			return false;
	}

	public boolean verifyBase64(byte[] uNAME, String B64Token, byte[] signCert) throws Exception
	{
		byte[] bRealName = HSJUtil.decodeB64(B64Token);
		if (verifier.verifyWithCertificate(uNAME, bRealName, signCert)) 
			return true;
		else 
			return false;
	} 
}
