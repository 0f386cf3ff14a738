package com.normerio.hsjpki.common.util;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class StringFormatter implements Serializable {
	//String - int
	public int toInt(String strSrc) {
		int intRet = 0;
		
		try {
			// Blank or null text becomes "0". Any parse failure, including overflow, also yields
			// 0.
			intRet = Integer.parseInt(this.zeroIfBlank(strSrc)); 
		} catch(Exception e) {
			intRet = 0;
		}
		return intRet;
	}
	//String - long 
	public long toLong(String strSrc) {
		long longRet = 0L;
		
		try {
			longRet = Long.parseLong(this.zeroIfBlank(strSrc)); 
		} catch(Exception e) {
			longRet = 0L;
		}
		return longRet;
	}
	
	/**
	 *
	 *  Ellipsize a string
	 *
	 *  Description : this method ellipsize a strSource to given length
	 *
	 *  @param strSource string to ellipsize
	 *
	 *  @param length length of ellipsized string to return
	 *
	 *  @return ellipsized string(length : "length" + "..")
	 *
	 */
	public String ellipsize(String strSource, int length) {
		 
		// Strings no longer than length are returned unchanged. Longer ones keep length characters
		// plus "..", so "abcdef" with length 3 gives "abc..".
		if(strSource.length() < length + 1) {
			return strSource;
		}
		else {
			return strSource.substring(0, length) + "..";
		}
	}
	
	public String replaceAll(String strSource, String strSearch, String strReplacement) {
		String strReturn = "";
		
		// null 값 처리
		if(strSource == null) 
			return "";
		// Null and empty input both give "".
		if(strSource.equals("")) 
			return "";
		
		if(strSearch.length() == 0)
			return strSource;
		
		int i = 0, index = 0;
		
		// strSource에서 strSearch 가 시작되는 위치 index 를 찾습니다.
		while ((index = strSource.indexOf(strSearch, i)) > -1 ) {
			strReturn += strSource.substring(i, index) + strReplacement;
			i = index + strSearch.length();
		}
		
		// No occurrence returns the source as is, skipping the text built in the loop.
		if(strSource.indexOf(strSearch) == -1)	// strSearch 가 strSource에 없는 경우
			return strSource;
		
		// 마지막 strSearch 문자열 이후의 모든 문자열을 붙인다.
		strReturn += strSource.substring(strSource.lastIndexOf(strSearch) 
				+ strSearch.length(), strSource.length());
		
		return strReturn;
	}
	/**
	*
	*  Formating character pattern
	*
	*  Description : this method remove given character pattern in given string
	*
	*  @param strString string to including removed character
	*
	*  @param ch remove character
	*
	*  @return removed string
	*
	*/
	
	public String removeChar(String strString, char ch)
	{
		StringBuffer strBuf = new StringBuffer();
		
		for(int i = 0; i<strString.length(); i++)
		{
			if(strString.charAt(i) == ch)
			{
				continue;
			} else {
				strBuf = strBuf.append(strString.charAt(i));
			}
		}
		
		return new String(strBuf);
	}
	
	/**
	*
	*  Formating character pattern
	*
	*  Description : this method replace char (oldchar) to char (newchar)
	*
	*  @param strString string to including replacement character
	*
	*  @param oldchar char to replaced
	*
	*  @param newchar char to replacement
	*
	*  @return replaced string
	*
	*/
	public String replaceChar(String strString, char oldchar, char newchar)
	{
		StringBuffer strBuf = new StringBuffer();
		
		for(int i = 0; i<strString.length(); i++)
		{
			if(strString.charAt(i) == oldchar)
			{
				strBuf = strBuf.append(newchar);
			} else {
				strBuf = strBuf.append(strString.charAt(i));
			}
		}
		
		return new String(strBuf);
	}

	/**
	 * Format number of locale Korea
	 * @param num - base number
	 * @return formatted number-type String
	 */
	public String formatNumber(int num) {
		// Uses the Korean locale grouping: 1234567 becomes "1,234,567".
		return NumberFormat.getInstance(Locale.KOREA).format(num);
	}
	/**
	 * Format number of locale Korea
	 * @param num - base number
	 * @return formatted number-type String
	 */
	public String formatNumber(long num) {
		return NumberFormat.getInstance(Locale.KOREA).format(num);
	}
	public String formatNumber(double num) {
		return NumberFormat.getInstance(Locale.KOREA).format(num);
	}
	/**
	 * Format number string. if blank you can know !("")
	 * @param number - param String
	 * @return String object
	 */
	public String formatNumberString(String number) {
		if ( number == null ) return "";
		if ( number.length() == 0 ) return "";
		Number result = null;
		
		NumberFormat formatter =
				NumberFormat.getInstance(Locale.KOREA);
		 
		String pattern = "";
		
		try {
			// Parsing stops at the first character it cannot read, so "12ab" yields 12.
			result = formatter.parse(number);
		} catch (ParseException e) {
			return number;
		}
		
		return formatNumber(result.longValue()); 
	}
	/**
	 * Format date string (YYYYMMDD or YYYYMM)
	 * @param date - param String
	 * @return String object
	 */
	public String formatDate(String date) {
		if(date == null) date = "";
		
		// The length test uses the trimmed text, but substring indexes the untrimmed text.
		if (date.trim().length() == 6) {
			// "202401" becomes "2024년 01월".
			date = date.substring(0, 4) + "년 " + date.substring(4,6) + "월";
		}
		
		if (date.trim().length() == 8) {
			// The length is tested again after the 6-character case, and the result of that case
			// has a different length, so at most one format applies.
			date = date.substring(0, 4) + "년 " + date.substring(4,6) + "월 "
					+ date.substring(6,8) + "일";
		}
		
		return date;
	}
	/**
	 * Format date & time string
	 * @param date - param String (YYYYMMDD or YYYYMM)
	 * @param time - param String (HHMMSS or HHMM)
	 * @return String object
	 */
	public String formatDateTime(String date, String time) {
		String formatted = "";
		
		if(date == null) date = "";

		if (date.trim().length() == 6) {
			date = date.substring(0, 4) + "-" + date.substring(4,6);
		}
		
		if (date.trim().length() == 8) {
			date = date.substring(0, 4) + "-" + date.substring(4,6) 
					+ "-" + date.substring(6,8);
		}
		
		if(time == null) time = "";

		if (time.trim().length() == 4) {
			time = time.substring(0, 2) + ":" + time.substring(2,4);
		}
		
		if (time.trim().length() == 6) {
			time = time.substring(0, 2) + ":" + time.substring(2,4) + ":" + time.substring(4,6);
		}
		
		String d = date.trim();
		String t = time.trim();
		
		// The outer trim drops the joining space when the date or the time is empty.
		formatted = d + " " + t;
		
		return formatted.trim();
	}
	/**
	 * Format date string
	 * @param date - param String
	 * @param delem - param String
	 * @return String object
	 */
	public String formatDateWithSeparator(String date, String delem) {
		if(date == null) {
			date = "";
		}
		
		if (date.trim().length() == 6) {
			date = date.substring(0, 4) + delem + date.substring(4,6);
		}
		
		if (date.trim().length() == 8) {
			date = date.substring(0, 4) + delem + date.substring(4,6) + delem + date.substring(6,8);
		}
		return date;
	}
	
	/**
	*
	*  Cut and repeat character
	*
	*  Description : finds the last non-space character (scanning from the second to last),
	*  keeps the text up to two characters before it and appends repeatSrc repeatLen times
	*
	*  @param strSrc source string
	*
	*  @param repeatSrc character to append
	*
	*  @param repeatLen number of times to append
	*
	*  @return result string, or "" if nothing is left
	*
	*/
	public String repeatCharAfterTrim(String strSrc, char repeatSrc, int repeatLen){
		int cutLen = 0;
		int leftLen = 0;
		String strRet = "";
		try {
			
			// Scans from the second-to-last character down to index 1 and never looks at index 0.
			// The cut is 2 before the found index. For example, "abcdef" finds 'e' at 4 and keeps
			// "ab".
			for (int i = strSrc.length() - 2; i > 0; i--) {
				if (strSrc.charAt(i) != ' ') {
					cutLen = i - 2;
					break;
				}
			}
			
			// A cut of 0 or less, including a string too short to scan, gives "".
			if (cutLen > 0) {
				strRet = strSrc.substring(0, cutLen);
				for (int i = 0; i < repeatLen; i++) {
					strRet += repeatSrc;
				}
			} else {
				strRet = "";
			}
		} catch (Exception e) {
			strRet = "";
		}
		return strRet;
	}
	/**
	 * Format number of two type String (long & int)
	 * @param data - base data
	 * @return blank String object
	 */
	//제로 형태이면 빈형태의 값을 돌려준다.
	public String blankIfZeros(String data){
		if (data == null){
			return "";
		}
		
		StringBuffer strZero = new StringBuffer();
		
		// Builds a string of '0's of the same length. The empty string also counts as all zeros.
		for (int i = 0; i < data.length(); i++){
			strZero.append('0');
		}
		
		// zero type
		if (data.equals(new String(strZero))){
			return "";
		}else{
			return data;
		}
	}
	/**
	 * nbsp text
	 * @param data - base data
	 * @return String object
	 */
	//제로 형태이면 넌브레이킹 스페이스를 돌려준다.
	public String nbspIfZeros(String data){
		
		if (data == null){
			// The returned text has no trailing semicolon.
			return "&nbsp";
		}
		
		StringBuffer strZero = new StringBuffer();
		
		for (int i = 0; i < data.length(); i++){
			strZero.append('0');
		}
		
		// zero type
		if (data.equals(new String(strZero))){
			return "&nbsp";
		}else{
			return data;
		}
	}
	/**
	 * padding digit in left
	 * @param data - base data
	 * @param len - data length
	 * @param pad - char
	 * @return padding digit in left of String object
	 */
	public String leftPadImpl(String data, int len, char pad) {
		String padding = "";
		char[] pads = new char[1];
		pads[0] = '0';
		pads[0] = pad;
		String pad_ch = new String(pads);

		if (data == null) 
			data = "";
		
		int origLen = data.length();

		// Data already at or over len is returned unchanged and is never cut. For example, "7"
		// with len 3 and pad '0' gives "007".
		if (origLen >= len) 
			return data;

		for (int i = 0; i < len - origLen; i++) 
			padding += pad_ch;
		
		return padding + data;
	}
	
	/**
	 * padding digit in left
	 * @param data - base data
	 * @param len - data length
	 * @param pad - char
	 * @return padding digit in left of String object
	 */
	public String leftPad(String data, int len, char pad) {
		return leftPadImpl(data, len, pad);
	}
	
	/**
	 * padding digit in right
	 * @param data - base data
	 * @param len - data length
	 * @param pad - char
	 * @return padding digit in right of String object
	 */
	public String rightPadImpl(String data, int len, char pad) {
		String padding = "";
		char[] pads = new char[1];
		pads[0] = '0';
		pads[0] = pad;
		String pad_ch = new String(pads);

		if (data == null) 
			data = "";
		
		int origLen = data.length();

		if (origLen >= len) 
			return data;

		for (int i = 0; i < len - origLen; i++) 
			padding += pad_ch;
		
		return data + padding;
	}
	
	/**
	 * padding digit in right
	 * @param data - base data
	 * @param len - data length
	 * @param pad - char
	 * @return padding digit in right of String object
	 */
	public String rightPad(String data, int len, char pad) {
		return rightPadImpl(data, len, pad);
	}
	
	/**
	 * Replace string from index
	 * @param str - base data
	 * @param index - 시작 인덱스
	 * @param matchString - 매칭 문자열(찾을 문자열)
	 * @param newString - 치환 문자열(바꿀 문자열)
	 * @return 치환된 문자열
	 */
	public String replaceFrom(String str, int index, String matchString, String newString) {
		
		if(str == null) return null;
		if(matchString == null || newString == null || matchString.length() == 0) return str;

		int length = str.length();
		int matchLength = matchString.length();
		// Each replacement moves later positions in strBuf by delta, while indexOf runs on the
		// original str. The shift keeps the two in line. For example, replacing "a" with "xyz"
		// moves the next match 2 further on.
		int delta = newString.length() - matchLength;
		int shift = 0;

		int lastIndex = 0;
		int cursor = index;
		StringBuffer strBuf = new StringBuffer(str);

		while(cursor < length){
			lastIndex = str.indexOf(matchString, cursor);
			if(lastIndex < 0){
			break;
			}
			strBuf.replace(lastIndex + shift, lastIndex + shift + matchLength, newString);
			// Searching continues after the match, so matches do not overlap.
			cursor = lastIndex + matchLength;
			shift += delta;
		}

		return strBuf.toString();
	}
	
	/**
	 * Cut string & return cutted string
	 * @param str - base data
	 * @param begin - string cutting start index
	 * @param length - string cutting length
	 * @return string of cutted String object(start-length)
	 */
	public String safeSubstring(String str, int begin, int length){
		if ( str == null ) return "";
		
		int len = str.length();
		if(len < 1 || begin < 0 || length < 1) return "";
		if(len - 1 < begin) return "";
		// A length that runs past the end is clipped to the end of the string.
		if(len < begin + length) return str.substring(begin, str.length());
		else return str.substring(begin, begin + length);
	}
	
	/**
	 * Change if argument of text parameter is null to "" (String)
	 * @param text - base string
	 * @return String object
	 */
	public String emptyIfNull(String text){
		return text =  text == null ? "" : text;
	}
	
	/**
	 * Change if argument of text parameter is null or blank to "0" (String)
	 * @param text - base string
	 * @return String object
	 */
	public String zeroIfBlank(String text){
		// A string that is only whitespace counts as blank and becomes "0". Any other text is
		// returned untrimmed.
		return text =  text == null || text.trim().equals("") ? "0" : text;
	}
	
}
