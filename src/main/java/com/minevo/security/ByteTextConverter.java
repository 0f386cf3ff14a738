package com.minevo.security;

import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * 바이너리를 텍스트로, 텍스트를 바이너리로 변경하는 클래스<br>
 *  
 * <pre>
 *<p>사용법</p>
 *바이너리를 텍스트로 변경<br>
 *binToText(yourbinary);<br>
 *
 *텍스트를 바이너리로 변경<br>
 *textToBin("특수 텍스트");
 */
public class ByteTextConverter {
/**
 * 바이너리 정보를 텍스트형식으로 변환한다.
 * 
 * @param abin
 *            바이너리 정보
 * 
 * @return 텍스트 형식으로 변환된 문자열
 * 
 * @throws java.lang.Exception
 */
public static String binToText(byte abin[]) throws java.lang.Exception
{
	// The instance methods bytesToText and textToBytes make the same HSJUtil calls as these static
	// ones.
	String text = HSJUtil.bin2str(abin);
	return text;
}


/**
 * 텍스트를 바이너리로 변환한다.
 * 
 * @param atext
 *            텍스트문자열
 * 
 * @return 바이너리 정보
 * 
 * @throws java.lang.Exception
 */
public static byte[] textToBin(String atext) throws java.lang.Exception
{
	// Counterpart of the bin2str call in binToText. Library exceptions propagate unchanged.
	byte abin[] = HSJUtil.str2bin(atext);
	return abin;
}

/**
 * binToText와 동일
 */
public String bytesToText(byte abin[]) throws java.lang.Exception
{
	String text = HSJUtil.bin2str(abin);
	return text;
}

/**
 * textToBin과 동일
 */
public byte[] textToBytes(String atext) throws java.lang.Exception
{
	byte abin[] = HSJUtil.str2bin(atext);
	return abin;
}
}
