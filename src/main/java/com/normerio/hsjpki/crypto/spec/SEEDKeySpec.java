/*
 * Holds a private 16-byte SEED key copied from a caller's array.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.CryptoParameterException;

/**
 * SEED 키를 다루는 클래스
 *
 */
public class SEEDKeySpec implements KeySpec {
    /**
     * SEED Algorithm의 키 사이즈
     */
    public static final int KEY_SIZE = 16;
    private byte[] key;

    public SEEDKeySpec(byte [] key) throws CryptoParameterException {
        this(key, 0);
    }

    public SEEDKeySpec(byte [] key, int offset) throws CryptoParameterException {
        // At least 16 bytes must remain after offset: with a 20-byte array, offset 4 leaves 16 and
        // passes, offset 5 leaves 15 and is rejected.
        if (key.length - offset < KEY_SIZE)
            throw new CryptoParameterException("부적당한 크기입니다.");

        this.key = new byte[KEY_SIZE];
        System.arraycopy(key, offset, this.key, 0, KEY_SIZE);
    }

    public byte[] getKey() {
        // Returns a copy, so the stored key cannot be changed.
        return((byte[]) key.clone());
    }

    public static boolean isWeakKey(byte[] key, int offset)
        throws CryptoParameterException {

        throw new RuntimeException("메소드가 아직 구현되지 않았습니다.");
    }
}
