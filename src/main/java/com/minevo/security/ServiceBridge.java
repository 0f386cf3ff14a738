package com.minevo.security;

import com.normerio.hsjpki.process.KeyExpiryTask;

/**
 * 인증서 만료 체크 서비스 클래스
 * 
 *<p>사용법</p>
 *
 *서비스를 시작한다.<br>
 *ServiceBridge service = new ServiceBridge();<br>
 *service.startService(0, 8, 9);<br>
 */
public class ServiceBridge extends KeyExpiryTask 
{
	/**
	 * 인증서 유효기간 검사서비스 시작<br>
	 */
	@Override
	public void startService(int hour, int week, int dayMode) {
		// Only passes through. The meaning of hour, week and dayMode belongs to KeyExpiryTask.
		super.startService(hour, week, dayMode);	
	}
}
