/*
 * Static helpers that wrap the crypto library for Base64 encoding and decoding, binary-to-text
 * conversion, random digit strings and hashing. Each method works on its own arguments and shares
 * no state. init only sets up the provider and is not called by any method here.
 */
package com.aldetor.app.security;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.security.SecureRandom;
import java.util.Random;

public class  StringUtility {

    public static void init() {
       HsjpkiProvider.initMobile(); 
    }

    // -----------------------------------------------------------
    // base64 encoding 및 decoding
    // -----------------------------------------------------------

    // 바이트를 Base64로 인코딩
    public static String encodeB64(byte[] buffer) {
        byte buf[] = Codecs.encodeBase64(buffer);
        // A null result from the codec becomes an empty string, so callers never receive null.
        return buf == null ? "" : new String(buf);
    }

    // Base64를 바이트로 디코딩. 에러시 null 리턴
    public static byte[] decodeB64(String str) throws Exception { 
        byte buf[] = null;
        // The conversion to bytes happens outside the try, so a null str throws to the caller,
        // while invalid Base64 is caught and returns null.
        byte by[] = str.getBytes();
        try {
            if ( !HSJUtil.isBase64( by ) ) {
                throw new Exception();
            }
            buf = Codecs.decodeBase64( by );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf;
    }
    
    // -----------------------------------------------------------
    // String to Binary
    // 메모리의 바이너리를 String으로 변환. 출력되는 스트링을 그대로 사용한다.
    // -----------------------------------------------------------
    // 바이너리를 String으로 변환
    public static String bin2str(byte[] buffer) {
        return new ByteArray(buffer).bin2str().toString();
    }

    public static byte[] str2bin(String data) {
        return new ByteArray(data).str2bin().getBuffer();
    }

    /**
     * Builds a string of decimal digits one random int at a time. For example, 25 gives 5 and -37
     * gives 7, until the string reaches len characters.
     */
    public static String genRandom(int len) {
        StringBuffer stRand = new StringBuffer();
        Random rand = new SecureRandom();
        while ( true ) {
            int r = rand.nextInt();
            // Zero is skipped, so the digit 0 is added only when a nonzero value is a multiple of
            // 10.
            if ( r == 0 ) {
                continue;
            }
            if (r < 0) {
                // The remainder is taken before negation so Integer.MIN_VALUE also yields a
                // single non-negative digit.
                r = -(r % 10);
            }
            r %= 10;
            stRand.append(r);
            // The loop stops only when the length equals len exactly.
            if (stRand.toString().length() == len) {
                break;
            }
        }
        return stRand.toString();
    }

    // 알고리즘 값(type) -> 1:MD5, 2:SHA1, 3:SHA256
    // 알고리즘 값(type)의 값이 1,2,3 아닌경우 exception
    public static String hashBin2Str(int type, byte[] buffer) throws Exception{
        byte backArray[] = null;
        String hashString = null;
        if( type == 1 ){
            backArray = HSJUtil.getHash("MD5", buffer);
        }else if( type == 2 ){
            backArray = HSJUtil.getHash("SHA1", buffer);
        }else if( type == 3 ){
            backArray = HSJUtil.getHash("SHA256", buffer);
        }else{
            throw new Exception(); 
        }
        // The digest is returned in the same text form that bin2str produces for any other byte
        // array.
        hashString = bin2str(backArray);
        return hashString;
    }

}
