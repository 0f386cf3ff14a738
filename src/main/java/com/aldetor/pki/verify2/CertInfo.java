package com.aldetor.pki.verify2;

import com.normerio.hsjpki.process.UtilCert;

/**
 * 서명인증서 정보(DN, CN, 시작시간, 끝난시간, 알고리즘 명 등등)를 처리하기 위한 함수 <br>
 * parse() 함수로 차례로 파싱하고, get류 함수로 정보를 가져온다.
 */
public final class CertInfo 
{
	private UtilCert certUtil = new UtilCert();
	
	/**
	 * Set only by a successful parse. Until then, getters return "", an empty array or false
	 * without touching certUtil.
	 */
	private boolean parsed = false;
	
	public CertInfo() 
	{
	}
	
	/**
	 * 인증서 파싱 
	 */
	public boolean parse(byte[] certByte) throws Exception
	{
		// A false result leaves parsed as it was, so after an earlier success the getters stay
		// enabled.
		if(certUtil.parseCertData(certByte))
		{
			parsed = true;
			return true;
		}
		else
			return false;
				
	}
	
	/**
	 * DN
	 */
	public String getSubjectDN()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getSubjectDN().getName();
	}
	
	/**
	 * 시리얼 넘버 
	 */
	public byte[] getSerialNumber()
	{
		if(!parsed)
		{
			// Returns a zero-length array, not null, when nothing has been parsed.
			return new String("").getBytes();
		}
		
		return certUtil.getSerialNumberByte();
	}

	/**
	 * 발급자 DN
	 */
	public String getIssuerDN()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getIssuerDN().getName();
	}
	
	/**
	 * SubjectCN 가져오기 
	 */
	public String getSubjectCN()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getSubjectCN();		
	}
	
	/**
	 * IssuerCN가져오기 
	 */
	public String getIssuerCN()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getIssuerCN();		
	}
	
	/**
	 * 정책 OID 가져오기 
	 */
	public String getPolicyOID()
	{
		if(!parsed)
		{
			return new String("");
		}		
		
		// Only the first policy OID, index 0, is returned.
		return certUtil.getPolicyOID(0);
	}
	
	/**
	 * 서명알고리즘 명
	 */
	public String getSignAlgorithm()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getSignAlgorithm();
	}
	
	/**
	 * 서명용 인증서인가? 
	 */
	public boolean isSignCert() throws Exception
	{
		if(!parsed)
		{
			return false;
		}
		
		return certUtil.isSignCert();		
	}
	
	/**
	 * 끝나는 날짜(날짜만)
	 */
	public String getNotAfterDate()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getNotAfterJustDate();
	}
	
	/**
	 * 시작 날짜(날짜만)
	 */
	public String getNotBeforeDate()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getNotBeforeJustDate();
	}
	
	/**
	 * 끝나는 시간
	 */
	public String getNotAfter()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getNotAfter();
	}
	
	/**
	 * 시작 시간
	 */
	public String getNotBefore()
	{
		if(!parsed)
		{
			return new String("");
		}
		
		return certUtil.getNotBefore();
	}
}
