package com.normerio.hsjpki.common.util;

public class StringUtil {
	/**
	 * Change if argument of text parameter is null to "" (String))
	 * @param text - base string
	 * @return String object
	 */
	public static String nullToEmpty(String text) {
		// Returns the same instance when it is not null.
		return (text == null) ? "" : text; 
	}
}
