package com.minevo.security;

import com.aldetor.app.security.aaplus.message.RegistToServerApplicationID;

/**
 * Application ID 서버 등록 클레스
 * 
 * <pre>
 *<p>사용법</p>
 *서버 ip, 포트 세팅<br>
 *setServerInfo(serverIp, port);<br>
 *정보 세팅<br>
 *setApplicationIDValue(strAppVersion, strAppPackageNm, "Android", strAppUrl, strAppDesc);<br>
 *서비스 요청<br>
 *regist();<br>
 *
 */
public class AppRegistrar extends RegistToServerApplicationID
{
	
	/**
	 * 라이선스 파일 위치 지정<br>
	 * 
	 * @param path 라이선스 파일 경로(절대경로)
	 * @return 설정 결과
	 *  
	 */
	@Override
	public int setLicensePath(String path) {
		// Each override only passes through to RegistToServerApplicationID, so return codes and
		// errors come from the parent.
		return super.setLicensePath(path);
	}
	
	
	/**
	 * 서버 연결 정보 세팅
	 * 
	 * @param serverIp 서버아이피
	 * @param port 서버포트
	 *  
	 */
	@Override
	public void setServerInfo(String serverIp, int port) {
		super.setServerInfo(serverIp, port);
	}
	
	
	/**
	 * 초기화 정보
	 * 
	 * @param strAppVersion 설치 어플 버전
	 * @param strAppPackageNm 패키지 명
	 * @param strAppType 설치한 디바이스 기종
	 * @param strAppUrl 서버url
	 * @param strAppDesc 초기화 정보 설명
	 * @return 설정 결과
	 *  
	 */
	@Override
	public int setApplicationIDValue(String strAppVersion, String strAppPackageNm, String strAppType, String strAppUrl, String strAppDesc){
		return super.setApplicationIDValue(strAppVersion, strAppPackageNm, strAppType, strAppUrl, strAppDesc);
	}

	
	/**
	 * 서비스 요청 하기
	 *  
	 */
	@Override
	public int regist() {
		return super.regist();
	}
	
	/**
	 * 에러 정보 보기
	 *  
	 */
	@Override
	public String getErrorDesc(){
		return super.getErrorDesc();
	}
	
	
	/**
	 * Sample run. Server info and application values are set before regist() is called.
	 */
	public static void main(String[] args) {
		String strAppVersion = "1.0";					//버전
		String strAppPackageNm = "com.northwind.mobile.regtest";	//패캐지명
		String strAppType = "Android";
		String strAppUrl = "http://127.0.0.1:9000/";	//서버 url
		String strAppDesc = "test version"; //테스트용
		
		AppRegistrar dh = new AppRegistrar();
		
		// The registration port, 9090, is passed separately from the app URL, which points at port
		// 9000.
		dh.setServerInfo("127.0.0.1", 9090);
		dh.setApplicationIDValue(strAppVersion, strAppPackageNm, strAppType, strAppUrl, strAppDesc);
		// Any nonzero result from regist() is treated as failure, and getErrorDesc() then gives
		// the reason.
		if(dh.regist() != 0){
			System.out.println("regist error:" + dh.getErrorDesc());
		}else{
			System.out.println("OK");
		}
	}
	
}
