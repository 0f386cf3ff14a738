package com.minevo.security;

import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * 파일처리 유틸 클래스<br>
 * 
 * <pre>
 *<p>사용법</p>
 *파일읽어 바이너리로 리턴<br>
 *readFile("picture.jpg");<br>
 *바이너리를 파일로 저장<br>
 *writeFile("picture.jpg", bin);<br>
 *
 *<p>설명</p>
 *파일입출력시 hsjutil의 함수를 사용하면 된다.
 */
public class FileUtil {
	/**
	 * 바이너리 파일 읽기
	 * 
	 * @param aFileName 파일이름(절대경로포함)
	 * @return 파일정보 바이너리
	 *  
	 */
	public static byte[] readFile(String aFileName) throws java.lang.Exception{
		// Exceptions from HSJUtil reach the caller unchanged. The path is passed through as given.
		return HSJUtil.readFile(aFileName);
	}	
	/**
	 * 바이너리 파일 쓰기
	 * 
	 * @param aFileName 파일이름(절대경로포함)
	 * @param abin 저장할 바이너리
	 * @return 저장 성공 여부
	 *  
	 */
	public static boolean writeFile(String aFileName, byte abin[]) throws java.lang.Exception{
		// The third argument, false, is passed unchanged to HSJUtil.writeFile.
		return HSJUtil.writeFile(abin, aFileName, false);
	}
}
