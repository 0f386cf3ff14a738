package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

/**
 * Seven device-request fields packed into and parsed from an ordered ASN.1 list.
 */
public class ReqDeviceIDInfo extends MessageBase {
	private String serviceName = null;			// 서비스명(필수)
	private String packageName = null;			// 패키지명(필수)
	private String requestDate = null;			// 요청일시(필수)
	private String aaplusUrl = null;			// AA+ URL(필수)
	private byte[] aaplusPublickey = null;		// AA+ 서버공개키(필수)
	private String deviceUniqueInfo = null;	//  단말기 고유번호(필수)
	private String deviceUserInfo = null;		//사용자정보

	
	/**
	 * 서비스명 Set
	 * @param serviceName - 서비스명
	 */
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * 서비스명 Get
	 * @return 서비스명
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * 패키지명 Set
	 * @param packageName - 패키지명
	 */
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/**
	 * 패키지명 Get
	 * @return 패키지명
	 */
	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * 추가 요청일자 Set
	 * @param requestDate - 요청일자
	 */
	public void setRequestDate(String requestDate)
	{
		this.requestDate = requestDate;
	}

	/**
	 * 추가 요청일자 Get
	 * @return 추가 요청일자
	 */
	public String getRequestDate()
	{
		return requestDate;
	}

	/**
	 * 담당기관 AA+ URL Set
	 * @param aaplusUrl - AA+주소
	 */
	public void setAaplusUrl(String aaplusUrl)
	{
		this.aaplusUrl = aaplusUrl;
	}


	/**
	 * 담당기관 AA+ URL Get
	 * @return AA+주소
	 */
	public String getAaplusUrl()
	{
		return aaplusUrl;
	}

	/**
	 * AA+ 공개키 Set
	 * @param aaplusPublickey - Aa+
	 */
	public void setAaplusPublickey(byte[] aaplusPublickey)
	{
		this.aaplusPublickey = aaplusPublickey;
	}

	/**
	 * AA+ 공개키 Get
	 * @return AA+
	 */
	public byte[] getAaplusPublickey()
	{
		return aaplusPublickey;
	}

	/**
	 * 단말기 고유번호(DeviceID) Set
	 * @param deviceUniqueInfo - 식별값
	 */
	public void setDeviceUniqueInfo(String deviceUniqueInfo)
	{
		this.deviceUniqueInfo = deviceUniqueInfo;
	}

	/**
	 * 단말기 고유번호(DeviceID) Get
	 * @return 식별번호
	 */
	public String getDeviceUniqueInfo()
	{
		return deviceUniqueInfo;
	}

	/**
	 * 단말기 사용자 정보 Set
	 * @param deviceUserInfo - 사용자정보
	 */
	public void setDeviceUserInfo(String deviceUserInfo)
	{
		this.deviceUserInfo = deviceUserInfo;
	}

	/**
	 * 단말기 사용자 정보 Get
	 * @return 사용자정보
	 */
	public String getDeviceUserInfo()
	{
		return deviceUserInfo;
	}

	/**
	 * 설정된 정보를 ASN.1 구조로 변경
	 * @return ASN.1 데이터 정보
	 */
	public byte[] toASN1Object()
	{
		UtilPlainText asn1 = new UtilPlainText();

		// Every field must be non-null before calling; a null string throws NullPointerException.
		// Order here must mirror the indexes in fromASN1Object.
		asn1.add(serviceName.getBytes());			// 서비스명
		asn1.add(packageName.getBytes());			// 패키지명
		asn1.add(requestDate.getBytes());			// 추가요청일시
		asn1.add(aaplusUrl.getBytes());				// AA+ URL
		asn1.add(aaplusPublickey);					// 서버공개키
		asn1.add(deviceUniqueInfo.getBytes());		// 단말기 유일값
		asn1.add(deviceUserInfo.getBytes());		// 단말기 사용자 정보

		return asn1.toASN1Object().getBuffer();
	}

	/**
	 * ASN.1 구조를 파싱하여 설정값으로 저장
	 * @param deviveInfo -  파싱 할 데이터
	 * @return 0 - 반환값 처리 참조
	 */
	public int fromASN1Object(byte[] deviveInfo)
	{
		UtilPlainText asn1 = new UtilPlainText();
		int nResult = asn1.fromASN1Object(new ByteArray(deviveInfo));

		if(nResult != 0)
		{
			setErrorDesc(String.format("ReqDeviceIDInfo parsing error. fromASN1Object error=%d", nResult));
			return 1;
		}
		// Exactly seven items are required; fields are left unchanged if parsing or the count
		// check fails (returns 1 or 2).
		if(asn1.count() != 7)
		{
			setErrorDesc(String.format("ReqDeviceIDInfo parsing error. count error(def.7)=%d", asn1.count()));
			return 2;
		}

		serviceName = new String(asn1.getBytes(0));			// 서비스명
		packageName = new String(asn1.getBytes(1));			// 패키지명
		requestDate = new String(asn1.getBytes(2));			// 추가요청일시
		aaplusUrl = new String(asn1.getBytes(3));			// AA+ URL
		aaplusPublickey = asn1.getBytes(4);				// 서버공개키
		deviceUniqueInfo = new String(asn1.getBytes(5));	// 단말기 고유번호
		deviceUserInfo = new String(asn1.getBytes(6));		// 단말기 사용자 정보

		return SUCCESS;
	}
}
