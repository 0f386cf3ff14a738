/*
 * Holds an 8-byte DES key copied from a caller's array, and offers static checks of DES odd parity
 * and of the four weak keys on any 8 bytes at an offset.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.CryptoParameterException;

/**
 * DES 키를 다루는 클래스
 *
 */
public class DESKeySpec implements KeySpec {
    public static final int KEY_SIZE = 8;

    private final byte[] key = new byte[KEY_SIZE];

    public DESKeySpec(byte [] key) throws CryptoParameterException {
        this(key, 0);
    }

    public DESKeySpec(byte [] key, int offset) throws CryptoParameterException {
        try {
            // Copies exactly 8 bytes; fewer than 8 after offset raise CryptoParameterException,
            // while a null key is not caught here.
            System.arraycopy(key, offset, this.key, 0, KEY_SIZE);
        } catch(ArrayIndexOutOfBoundsException e) {
            throw new CryptoParameterException(e.getMessage());
        }
    }
    public byte[] getKey() {
        // Returns the spec's own array, so writes to it change this key.
        return key;
    }

    /**
     * Masks for the seven high bits; bit 0 is the parity bit and is checked separately.
     */
    private static byte[] PARITY_MASKS =
        {0x02 /* 00000010 */, 0x04 /* 00000100 */, 0x08 /* 00001000 */,
         0x10 /* 00010000 */, 0x20 /* 00100000 */, 0x40 /* 01000000 */,
        (byte)0x80 /* 10000000 */
        };

    public static boolean isParityAdjusted(byte[] key, int offset)
        throws CryptoParameterException {

        try {
            for (int i = 0; i < KEY_SIZE; i++) {
                int count = 0;

                for (int j = 0; j < PARITY_MASKS.length; j++) {
                    if ((key[i + offset] & PARITY_MASKS[j]) == PARITY_MASKS[j]) {
                        count++;
                    }
                }

                // Each byte must hold an odd total of set bits: 0x02 has one data bit and parity
                // 0, so it passes; 0x03 adds parity 1 and fails; 0x01 has no data bits and parity
                // 1, so it passes.
                if ((count & 1) > 0) { // Odd number of bits in data portion
                    if ((key[i + offset] & 1) > 0) // Low bit is 1 => invalid
                        return(false);
                } else {               // Even number of bits in data portion
                    if ((key[i + offset] & 1) == 0)// Low bit is 0 => invalid
                        return(false);
                }
            }
        } catch (Exception e) {
            throw new CryptoParameterException(e.toString());

        }

        return(true);
    }

    public static boolean isWeakKey(byte[] key, int offset)
        throws CryptoParameterException {

        try {
            // Byte pairs are packed into 16 bits with parity bits cleared, so keys differing only
            // in parity compare alike: 1F 1F 1F 1F 0E 0E 0E 0E gives n1 = n2 = 0x1E1E and n3 = n4
            // = 0x0E0E.
            int n1 = ((key[offset] & 0xfe) << 8) | (key[offset+1] & 0xfe);
            int n2 = ((key[offset+2] & 0xfe) << 8) | (key[offset+3] & 0xfe);
            int n3 = ((key[offset+4] & 0xfe) << 8) | (key[offset+5] & 0xfe);
            int n4 = ((key[offset+6] & 0xfe) << 8) | (key[offset+7] & 0xfe);

            // Only the four standard DES weak keys are reported weak.
            if (n1 == n2 && n3 == n4 &&
                ((n1 == 0x0000 && n3 == 0x0000) ||
                 (n1 == 0xFEFE && n3 == 0xFEFE) ||
                 (n1 == 0x1E1E && n3 == 0x0E0E) ||
                 (n1 == 0xE0E0 && n3 == 0xF0F0)))
                return(true);

        } catch (Exception e) {
            throw new CryptoParameterException(e.toString());
        }

        return(false);
    }
}
