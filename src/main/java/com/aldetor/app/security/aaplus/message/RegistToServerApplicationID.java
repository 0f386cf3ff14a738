package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.network.SocketHttpClient;
import com.aldetor.servertoolkit.HSJProvider;

/**
 * Registers an application ID with the verification server over plain HTTP; fields must be set
 * before regist.
 */
public class RegistToServerApplicationID {
	private String errorDesc = "";
	private String serverHost = "";
	private int serverPort = 0;
	private String serviceName = "";
	private String packageName = "";
	private String deviceType = "";
	private String aaplusUrl = "";
	private String description = "";

	/**
	 * 사용할 라이센스 등록
	 * @param licensePath - 라이센스 경로
	 * @return 0 반환값 처리 참조
	 */
	public int setLicensePath(String licensePath) {
		errorDesc = "";
		// Always returns 0; a failure inside installProvider is not reported through this value.
		HSJProvider.installProvider(licensePath);
		return 0;
	}

	/**
	 * 검증서버 주소 및 포트 정보 설정
	 * @param serverHost - 서버주소
	 * @param serverPort - 포트정보
	 */
	public void setServerInfo(String serverHost, int serverPort)
	{
		this.serverHost = serverHost;
		this.serverPort = serverPort;
	}

	/**
	 * 요청할 APPID 정보 설정
	 * @param serviceName 	- 서비스명 (1~255)
	 * @param packageName 	- 패키지명 (1~255)
	 * @param deviceType 	- 단말기 타입 (1~255)
	 * @param aaplusUrl 	- AAPLUS 주소 (1~255)
	 * @param description 	- 설명 (1~255)
	 * @return  0 - 반환값 처리 참조
	 */
	public int setApplicationIDValue(String serviceName, String packageName, String deviceType, String aaplusUrl, String description)
	{
		errorDesc = "";

		// Each value must be 1..255 characters; the first failing field sets errorDesc and returns
		// 1 without storing anything.
		if (serviceName == null || serviceName.length() < 1 || serviceName.length() > 255) {
			errorDesc = "serviceName error";
			return 1;
		}
		if (packageName == null || packageName.length() < 1	|| packageName.length() > 255) {
			errorDesc = "packageName error";
			return 1;
		}
		if (deviceType == null || deviceType.length() < 1 || deviceType.length() > 255) {
			errorDesc = "deviceType error";
			return 1;
		}
		if (aaplusUrl == null || aaplusUrl.length() < 1	|| aaplusUrl.length() > 255) {
			errorDesc = "aaplus_url error";
			return 1;
		}
		if (description == null || description.length() < 1	|| description.length() > 255) {
			errorDesc = "desc error";
			return 1;
		}
		// Prefix and suffix are checked case-insensitively, but the URL is stored with its
		// original case.
		String str = aaplusUrl.toLowerCase();
		if (!str.startsWith("http://")) {
			errorDesc = "aaplus_url data error(must start with [http://])";
			return 1;
		}
		if (!str.endsWith("/")) {
			errorDesc = "aaplus_url data error(must end with [/])";
			return 1;
		}

		this.serviceName = serviceName;
		this.packageName = packageName;
		this.deviceType = deviceType;
		this.aaplusUrl = aaplusUrl;
		this.description = description;

		return 0;
	}

	/**
	 * 검증서버에 APPID 요청
	 * @return 0 반환값 처리 참조
	 */
	public int regist() {
		// Sends whatever fields are stored; without a successful setApplicationIDValue they are
		// all empty strings.
		errorDesc = "";

		// 요청 메시지 작성
		UtilPlainText pt = new UtilPlainText();
		// Field order must match what the server reads: service, package, device type, URL,
		// description.
		pt.add(serviceName);
		pt.add(packageName);
		pt.add(deviceType);
		pt.add(aaplusUrl);
		pt.add(description);
		byte[] msg = pt.toASN1Object().getBuffer();

		// HTTP 헤더 작성
		String header = buildHttpHeader(msg.length);

		SocketHttpClient client = new SocketHttpClient();
		byte[] response = null;

		// 서버에 연결하고 요청메시지 전송
		try {
			client.connect(serverHost, serverPort);
			response = client.sendRequest(header, msg);
			// Any status other than 200 returns 1, regardless of the body.
			if (client.statusCode!=200) {
				errorDesc = "위변조 검증서버 응답 오류입니다.";
				return 1;
			}
			String strResult = new String(response);

			//응답 메시지 처리
			if (strResult.startsWith("OK")) {
				return 0;
			}
			errorDesc = strResult;
			return 2;
		} catch (Exception e) {
			// Connection or transfer exceptions return 3.
			errorDesc = "처리 중 오류가 발생했습니다.\n\n오류 상세 내용:\n"+e.toString();
			return 3;
		}
	}

	/**
	 * 발생 오류 정보 반환
	 * @return 오류정보
	 */
	public String getErrorDesc() {
			return errorDesc;
	}

	/**
	 * /server/regist_appid 요청을 위한 http 요청 헤더 작성
	 * @return 요청 헤더
	 */
	private String buildHttpHeader(int contentLength) {
		StringBuffer buff = new StringBuffer();
		buff.append("POST /server/regist_appid HTTP/1.0\r\n");
		buff.append("Content-Type: application/octet-stream\r\n");
		// The blank line after Content-Length ends the header; the body follows directly. For a
		// 120-byte message this gives "Content-Length: 120".
		buff.append("Content-Length: %d\r\n\r\n");
		return String.format(buff.toString(), contentLength);
	}

}
