/*
 * Converts between byte arrays and hex strings through HSJUtil; the capitalised instance methods
 * make the same calls as the static ones.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * HEX 문자열 변환 클래스.
 *
 */
public class Hex {
    public static String encode(byte[] bin) throws Exception
    {
        return HSJUtil.bin2str(bin);
    }

    public static byte[] decode(String hex) throws Exception
    {
        return HSJUtil.str2bin(hex);
    }

    public String Encode(byte[] bin) throws Exception
    {
        return HSJUtil.bin2str(bin);
    }

    public byte[] Decode(String hex) throws Exception
    {
        return HSJUtil.str2bin(hex);
    }
}
