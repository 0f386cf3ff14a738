package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.SleepThread;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.process.CryptoConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * 암호화/복호화 및 데이터 유틸리티 기능들의 일부를 제공하는 클래스이다.
 */
public final class HSJUtil
{
	/*!
	 * SHA-1 해쉬 알고리즘 식별자
	 */
	public static final String SHA1 = "SHA1";

	/*! 
	 * SHA-256 해쉬 알고리즘 식별자
	 */
	public static final String SHA256 = "SHA256";

	/**
	 * HAS-160 해쉬 알고리즘 식별자
	 */
	public static final String HAS160 = "HAS160";

    /**
     * MD5 해쉬 알고리즘 식별자
     */
    public static final String MD5  = "MD5";	

	/**
	 *  String을 BASE64 Ascii로 인코딩한다.
     * @param src[in] 입력데이터
     * @return String : BASE64 인코딩된 데이터
     */
	public static String encodeB64 (String src) 
	{
		return encodeB64(src.getBytes());
	}

	/**
	 *  byte[]를 BASE64 Ascii로 인코딩한다.
	 * @param src[in] 입력데이터
	 * @return String : BASE64 인코딩된 데이터, 인코딩 결과가 없으면 빈 문자열
	 */
	public static String encodeB64 (byte[] src) 
	{
        // Encodes twice, once for the null check and once for the result; null input from the
        // codec becomes an empty string.
        return Codecs.encodeBase64 (src) == null? "" : new String (Codecs.encodeBase64 (src));	
	}

	/**
	 *  BASE64 Ascii를 byte[]로 디코딩한다.
	 * 
	 * @param src[in] 입력데이터
	 * @return 디코딩된 바이너리 데이터, BASE64가 아니거나 실패한 경우 null
	 */
	public static byte[] decodeB64 (String src) throws Exception 
	{
		byte[] samp = src.getBytes();
		byte[] result = null;

		try {
			// Non-Base64 input is thrown and caught locally, so callers get null plus a printed
			// stack trace, never an exception.
			if (isBase64(samp)) result = Codecs.decodeBase64 (samp);
			else  throw new Exception();			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;	
	}

	/*!
	 * BASE64 문자로만 구성되어 있는지 검사한다.
	 */
	public static boolean isBase64(byte binary[]) 
    {
		// Checks characters only, not length or padding position, and an empty array passes as
		// Base64.
		for (int i = 0; i < binary.length; i++) 
		{
			char ch = (char) binary[i];
			if 
			(
				!(
				( ch >= 'A' && ch <= 'Z') ||
				( ch >= 'a' && ch <= 'z') ||
				( ch >= '0' && ch <= '9') ||
				( ch == '+') || ( ch == '/') ||
				( ch == '=')
				)
			) 
			return false;
		}
		return true;
    }

	/**
	 * 파일을 8192바이트 단위로 읽어 해쉬값을 계산한다.
	 * @param filePath[in] 파일 경로
	 * @param dataEncode 해쉬 알고리즘 식별자
	 * @return byte[] 해쉬값
	 */
	public static byte[] getBigFileHash (String filePath, String dataEncode) throws Exception
	{
	    MessageDigestSpi md = null;
	    byte [] chunk = new byte [8192];

	    int total = 0;
	    int count = 0;

		StringBuffer temp = new StringBuffer();
		// temp collects progress markers that are attached to the error message if hashing fails.
		temp.append("P01").append("S").append(",");

		try {
			md = MessageDigestSpi.getInstance(dataEncode, CryptoConstants.defaultProvider);
			
			if (md == null)
			{
				// Falls back to the named "hsjpki" provider when the default provider gives no
				// digest.
				md = MessageDigestSpi.getInstance(dataEncode, "hsjpki");
				if (md == null)
				{
					temp.append("md").append("null").append(",");
				}
			}
			
			File fp = new File(filePath) ;
			temp.append("fp").append(fp.toString()).append(",");

			java.io.FileInputStream fis = new java.io.FileInputStream(fp);
			temp.append("fis").append(fis.toString()).append(",");

			while (true)
			{
			    count = fis.read(chunk);
			    // 마지막 read 결과도 합계에 더해진다
			    total += count;
			    // read returns -1 at end of file, so total ends one lower than the byte count;
			    // e.g. a 10-byte file gives total 9.
			    if (count < 1) break;
			    md.update(chunk,0,count);
			}
			fis.close();
			temp.append("total").append(total+"").append(",");
			return md.digest();
		}catch (CryptoException3 e) {
			throw new CryptoException3("\ud574\ub2f9\uc54c\uace0\ub9ac\uc998\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");				
		}catch (CryptoException2 e2) {
			throw new RuntimeException("hsjpki \uc81c\uacf5\uc790\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
		}catch (Exception e) {
			String error = new String(e.toString());

			String administratorError =new String(temp.toString() + error);
			md = null;

			// The message always says SHA256 whatever algorithm was requested; the actual cause is
			// in administratorError.
			throw new RuntimeException(filePath + "," + "SHA256" + ",ER=>" + administratorError);
		}
		finally {
			md = null;
		}
	}

	/**
	 * 파일 전체를 읽어 byte[]로 리턴한다.
	 * @param filePath[in] 파일 경로
	 * @return byte[] 파일 데이터, 실패한 경우 null
	 */
	public static byte[] readFile(String filePath) throws Exception  
	{
		byte[] result;
		FileInputStream fis;

		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			// The buffer is sized from file.length, and a single read may fill less than that; any
			// failure yields null.
			result = new byte[(int)file.length()];
			fis.read(result);				
			fis.close();
		}catch (Exception e2) {
			result = null;	
		}
		
		return result;
	}

	/*!
	 * 텍스트 파일을 줄 단위로 읽어 줄바꿈 없이 이어붙인 데이터를 리턴한다.
	 * @param filename[in] 파일 경로
	 */
	public static byte[] readFile2(String filename) throws Exception
	{
        BufferedReader sr=null;
        String line = null;
        StringBuffer sb = new StringBuffer();
        
        try {
            sr = new BufferedReader(new FileReader(filename));
            while((line=sr.readLine()) != null)
            {
                // readLine strips line terminators, so lines are joined with no separator; "a\nb"
                // becomes "ab".
                sb.append(line);
            }
            byte[] output = sb.toString().getBytes();
            sr.close();
            return output;
        }catch(FileNotFoundException fnfe){
            throw new FileNotFoundException("\uc9c0\uc815\ud55c \ud30c\uc77c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");

        }catch(IOException ioe) {
            throw new IOException("\ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc785\ucd9c\ub825 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.");
        }
	}

	/**
	 * 파일을 저장한다. 파일이 없으면 상위 디렉터리를 생성한다.
	 * @param saveData[in] 저장할 데이터
	 * @param filename[in] 파일 경로
	 * @param isLast[in] true면 기존 파일 뒤에 이어서 쓴다.
	 * @return boolean : 데이터를 정상적으로 저장을 완료한 경우 true, 입출력 오류가 발생한 경우 false
	 */
	public static boolean writeFile(byte[] saveData, String filename, boolean isLast) throws Exception
    {
		boolean ret = false;
		try {
			if(File.separator.equals("\\")) {
				filename = filename.replace("/", "\\");
			}
			// Without a separator the dir is empty, and mkdirs is then called on an empty path.
			String dir = filename.substring(0, Math.max(filename.lastIndexOf(File.separator), 0));
			File file = null;
			if(!IsFileExist(filename)) new File(dir).mkdirs();

			// isLast true appends to an existing file; false truncates it.
			FileOutputStream out = new FileOutputStream(filename, isLast);
			out.write(saveData);
			out.flush();
			out.close();
			ret = true;
		}catch(IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}	
		return ret;
    }

	/**
	 * 파일 존재여부를 판단한다.
	 * @param path[in] 파일 경로
	 * @return boolean : 존재할 경우 true, 존재하지 않을 경우 false
	 */
	public static boolean IsFileExist(String path)
	{
		File f =new File(path);
		return f.exists();
	}

	/**
	 * SHA1, SHA256, HAS160 등에 의해 해쉬값을 생성한다.
	 * @param identifier [in] 해쉬 알고리즘 식별자
	 * @param src [in] 해쉬할 원문<br> 
	 * @return byte[] 해쉬값
	 */
	public static byte[] getHash(String identifier, byte[] src ) throws Exception 
	{
	    MessageDigestSpi md = null;

	    try {
	        md = MessageDigestSpi.getInstance(identifier, CryptoConstants.defaultProvider);
	    }catch (CryptoException3 e) {
			throw new CryptoException3("\ud574\ub2f9\uc54c\uace0\ub9ac\uc998\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");	
	    }catch (CryptoException2 e2) {
			throw new RuntimeException("hsjpki \uc81c\uacf5\uc790\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
		}

	    // Fails with a NullPointerException if getInstance returns null, since there is no
	    // fallback here.
	    byte[]  output  = md.digest(src);
	    return output;
	}

	/**
	 * SHA1, SHA256, HAS160 등에 의해 해쉬값을 생성한 후, Base64 인코딩처리한다.
	 * @param identifier[in] 해쉬 알고리즘 식별자
	 * @param src[in] 해쉬할 원문<br>
	 * @return String 해쉬값의 BASE64 Ascii
	 */
	public static String getHashB64 (String identifier, byte[] src ) throws Exception
	{
		return encodeB64(getHash(identifier, src));
	}

	/*!
	 * 현재 시각에 기반한 키 문자열을 생성한다.
	 * @return String yyyyMMddhhmmssS 형식의 시각 문자열
	 */
	public static String getUniqueKey()
	{
		// Format has a 12-hour hh field with no AM/PM and variable-width milliseconds, so keys are
		// not guaranteed unique or sortable.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		String dtFormat = "yyyyMMddhhmmssS";
		SimpleDateFormat form = new SimpleDateFormat(dtFormat);
		
		return form.format(c.getTime());
	}
	
	/**
	 * 난수 데이터를 바이트 배열로 획득한다.
	 * @param length[in] 난수 데이터의 길이
	 * @return byte[] 난수값
	 */
	public static byte[] getRandom(int length) throws Exception 
	{
		byte[] output = new byte[length];

		try {
			Random rnd = new SecureRandom();
			rnd.nextBytes(output);
		}catch (Exception e) {
			// If SecureRandom fails the exception is passed on to the caller.
			throw e;
		}

		return output;
	}

	/*!
	 * 주어진 값으로 스레드를 실행하고, 스레드가 끝날 때까지 Thread.yield 호출 횟수를 센다.
	 * @param msSleep 스레드에 전달할 값
	 * @return int yield 호출 횟수
	 */
	protected static int runAndCountYields (int msSleep)
	{
		int count = 0;
		SleepThread st;	
		
		st = new SleepThread(msSleep);
		st.start();
		// Busy-waits while the thread is alive; the count depends on scheduling, not only on
		// msSleep.
		while (st.isAlive())
		{
			count++;
			Thread.yield();
		}
		return count;
	}

	/**
	 * 난수값을 Base64 ascii로 획득한다.
     * @param length[in] 난수 데이터의 길이
     * @return String Base64 ascii 난수값
     */
	public static String getRandomB64(int length) throws Exception
	{
		return encodeB64(getRandom(length));
	}
	
	/**
	 * byte[] 타입의 데이터를 문자열로 표시한다.
	 * @param src 변환할 대상 데이터
	 * @return String 변환된 문자열
	 */
	public static String bin2str(byte[] src) throws Exception
	{
		return new ByteArray(src).bin2str().toString();	
	}

	/**
	 * 문자열을 byte[]로 변환한다.
	 * @param src 변환할 대상 데이터
	 * @return byte[]  변환된 binary 데이터
	 */	
	public static byte[] str2bin(String src) throws Exception
	{
		return new ByteArray(src).str2bin().getBuffer();
	}
}
