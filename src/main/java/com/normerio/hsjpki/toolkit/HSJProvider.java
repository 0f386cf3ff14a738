package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.common.util.HsjpkiProvider;

import java.net.URL;

/**
 * HSJPKI 공급자를 설치하는 기능을 제공하는 클래스이다.
 * 한 프로세스 내에서는 최초 1회만 설치 처리되고, 이후 호출은 무시된다.
 */

public final class HSJProvider {
    /**
     * Unsynchronized static flag: the once-per-process guarantee holds only if the first install
     * is not raced by concurrent callers.
     */
    private static boolean installed = false;

	/**
	 * 전달받은 키 파일 경로로 HSJPKI 공급자를 설치한다. 이미 설치된 경우 아무 작업도 하지 않는다.
	 * 
	 * @param argosFilePath[in] 키 데이터가 저장된 파일의 경로
	 */
    public static void installProvider(String argosFilePath) {
        if (installed == false) {
            // The flag is set only after this returns, so an exception here leaves installation to
            // be retried on the next call.
            HsjpkiProvider.loadLicense(argosFilePath);
            installed = true;
        }
    }

	/**
	 * 코드베이스 호스트를 출력한 후, 전달받은 키 데이터로 HSJPKI 공급자를 설치한다. 이미 설치된 경우 설치는 생략된다.
	 * 
	 * @param crl_url[in] 코드베이스 URL
	 * @param argosFilePath[in] 키 데이터
	 */
    public static void installProviderMem(URL crl_url, String argosFilePath) {
        // The host is printed on every call, even when the provider is already installed, and a
        // null URL throws before the guard.
        System.out.println("getCodeBase()=[" + crl_url.getHost() + "]");
        if (installed == false) {
            // This variant verifies the key data rather than loading it from a file; both variants
            // share the same installed flag.
            HsjpkiProvider.verifyLicense(argosFilePath);
            installed = true;
        }
    }

}
