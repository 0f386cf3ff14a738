/*
 * Holds raw secret key bytes with an algorithm name, and compares equal to any SecretKey2 with the
 * same name and bytes.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.SecretKey2;

/**
 * 암호화 키를 다루는 클래스
 *
 */
public class SecretKeySpec implements KeySpec, SecretKey2 {

    private final byte[] key;
    private final String algorithm;

    public SecretKeySpec(byte[] key, String algorithm) {
        // Both constructors copy the bytes, but getEncoded returns the stored array itself.
        this.key = (byte[])key.clone();
        this.algorithm = algorithm;
    }

    public SecretKeySpec(byte[] key, int offset, int len, String algorithm) {
        this.key = new byte[len];
        System.arraycopy(key, offset, this.key, 0, len);
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return(algorithm);
    }

    public String getFormat() {
        return("RAW");
    }

    public byte[] getEncoded() {
        return(this.key);
    }

    @Override
    public int hashCode() {

        int retval = 0;

        for (int i = 0; i < key.length; i++) {
            // Weighted sum of signed bytes, where byte 0 always has weight zero: for {5, -1, 2} it
            // is 0*5 + 1*(-1) + 2*2 = 3, then XORed with the algorithm's hash.
            retval += key[i] * i;
        }

        return(retval ^ algorithm.hashCode());
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof SecretKey2)) return(false);
        // Algorithm names must match exactly, case included.
        if (!(((SecretKey2) obj).getAlgorithm()).equals(algorithm))
            return(false);

        return(arrayEquals(((SecretKey2) obj).getEncoded(), key));
    }

    private static boolean arrayEquals(byte[] a, byte[] b) {
        // Different lengths differ at once; otherwise bytes are compared in order.
        if (a.length != b.length) return(false);

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return(false);
        }
        return(true);
    }
}
