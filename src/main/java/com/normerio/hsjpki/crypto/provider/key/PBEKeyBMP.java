package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.spec.PBEKeySpec;
import com.normerio.hsjpki.crypto.SecretKey2;


/** password를 BMP String 포맷 형태인 16비트 배열로 구성하는 PBE 키 클래스.
 */
    
public class PBEKeyBMP implements SecretKey2
{

    private char[]      password;

    /**
     * The array is kept by reference, not copied.
     */
    public PBEKeyBMP(char[] pass)
    {
        password = pass;
    }


    public PBEKeyBMP(String pass)
    {
        password = pass.toCharArray();
    }


    public PBEKeyBMP(PBEKeySpec keySpec)
    {
        password = keySpec.getPassword();
    }


    public final byte[] getEncoded()
    {
        return toBmpBytes(password);
    }



    public final static byte[] toBmpBytes(char[] chars)
    {
        // Big-endian, two bytes per char, plus a zero char at the end: "ab" gives 00 61 00 62 00
        // 00. An empty array gives {0, 0}.
        byte[] bytes = new byte[(chars.length + 1) * 2]; //마지막 0x0000을 위해서 +1

        for (int i = 0; i < chars.length; i++)
        {
           bytes[i * 2]       = (byte)(chars[i] >>> 8);
           bytes[(i * 2) + 1] = (byte)chars[i];
        }
        // 마지막 비트 0 들은 이미 자바프로그램에서 배열을 초기화 할 때 자동적으로 0x00으로 초기화 시켜준다.

        return bytes;
    }



    public char[] getPassword()
    {
        return password;
    }


    public String getAlgorithm()
    {
        return "PBE";
    }


    public String getFormat()
    {
        return "RAW_BMP";
    }

}
