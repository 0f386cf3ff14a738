/*
 * Reinterprets strings between the Korean KSC5601 charset and ISO-8859-1 by encoding in one
 * charset and decoding those bytes in another. Null input gives null, and an unsupported charset
 * gives an empty string.
 */
package com.normerio.hsjpki.common.util;

public class EncodingUtil {
	public static String kscToLatin1(String userdata) {
	    String result = "";
	    
         if(userdata == null) return null;
	    try {
		    result = new String(userdata.getBytes("KSC5601"), "8859_1");
	    } catch(java.io.UnsupportedEncodingException uee) {}
    
	    return result;
	}
    
	public String latin1ToKsc(String userdata) {
	    String result = "";
	    
         if(userdata == null) return null;
	    try {
		    result = new String(userdata.getBytes("8859_1"), "KSC5601");
	    } catch(java.io.UnsupportedEncodingException uee) {}
    
	    return result;
	}
    
	public String defaultToKsc(String userdata) {
	    String result = "";
         
         if(userdata == null) return null;	
	    try {
		    // getBytes() with no argument uses the platform default charset.
		    result = new String(userdata.getBytes(), "KSC5601");
	    } catch(java.io.UnsupportedEncodingException uee) {}
    
	    return result;
	}
}
