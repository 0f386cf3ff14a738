package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.common.util.CertHashVerifier;

/**
 * VID 검증 기능을 제공하는 클래스이다.
 */
public final class HSJVerifyVID
{
    /*!
     * VID 검증 객체
     */
    private CertHashVerifier verifier;
    
    /*!
     * 생성자
     */
    public HSJVerifyVID()
    {
        verifier = new CertHashVerifier();
    }
	
    /*!
     * VID를 검증한다.
     * @return boolean 검증 성공 여부
     */
	public boolean VerifyVID(byte[] oidHash, byte[] vidHash, byte[] source)
	{
		// Checks the hashes against source alone.
		return verifier.verifyHash(oidHash, vidHash, source);
	}
	
    /*!
     * 인증서를 이용하여 VID를 검증한다.
     * @return boolean 검증 성공 여부
     */
	public boolean VerifyVIDWithCert(byte[] oidHash, byte[] vidHash, byte[] source) throws Exception
	{
		// Certificate-based variant; unlike VerifyVID it may throw instead of returning false.
		return verifier.verifyWithCertificate(oidHash, vidHash, source);
	}	
}
