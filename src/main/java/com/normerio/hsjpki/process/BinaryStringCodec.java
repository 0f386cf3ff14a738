/*
 * Static and instance wrappers that convert between byte arrays and strings by delegating to
 * HSJUtil.bin2str and str2bin, passing their exceptions through unchanged.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.toolkit.HSJUtil;

public class BinaryStringCodec {
	public static String binToStr(byte[] bin) throws Exception{
		return HSJUtil.bin2str(bin);
	}
	
	public static byte[] strToBin(String str) throws Exception{
		return HSJUtil.str2bin(str);
	}
	
	public String binToStrInstance(byte[] bin) throws Exception{
		return HSJUtil.bin2str(bin);
	}
	
	public byte[] strToBinInstance(String str) throws Exception{
		return HSJUtil.str2bin(str);
	}
}
