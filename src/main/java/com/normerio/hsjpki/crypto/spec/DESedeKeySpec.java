/*
 * Holds a 24-byte triple-DES key copied from a caller's array at an offset.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.CryptoParameterException;

/**
 * 3DES Key를 다루는 클래스
 *
 */
public class DESedeKeySpec implements KeySpec {
    public static final int KEY_SIZE = 24;
    private byte[] key = new byte[KEY_SIZE];

    public DESedeKeySpec(byte [] key) throws CryptoParameterException {
        this(key, 0);
    }

    public DESedeKeySpec(byte [] key, int offset) throws CryptoParameterException {
        try {
            // Fewer than 24 bytes after offset become CryptoParameterException.
            System.arraycopy(key, offset, this.key, 0, KEY_SIZE);
        } catch(ArrayIndexOutOfBoundsException e) {
            throw new CryptoParameterException(e.getMessage());
        }
    }

    public byte[] getKey() {
        // Returns the internal array, not a copy, so writes through it change the key.
        return key;
    }

    public static boolean isParityAdjusted(byte[] key, int offset)
        throws CryptoParameterException {

        // 패리티는 검사하지 않고 항상 true를 돌려준다.
        return(true);
    }

}
