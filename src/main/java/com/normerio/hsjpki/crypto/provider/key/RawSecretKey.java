package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.spec.SecretKeySpec;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.io.Serializable;

/**
 * Raw implementation of SecretKey stores the key as a raw
 * byte array. Each key-using algorithm will interpret the key for
 * use as necessary.
 *
 */

public class RawSecretKey
    implements SecretKey2, Serializable
{
    /**
     * Every constructor copies the key material and getEncoded returns a clone, so callers never
     * share this array.
     */
    private byte[] keyBytes;
    private String algorithm;



    /**
     * Construct a RawSecretKey given the encoded key
     * material.
     */
    public RawSecretKey(byte[] keyMaterial, String algorithm)
    {
        keyBytes = new byte[keyMaterial.length];

        System.arraycopy(keyMaterial, 0,
            keyBytes, 0,
            keyMaterial.length);

        this.algorithm = algorithm;
    }



    /**
     * Construct a RawSecretKey from a given SecretKeySpec.
     */
    public RawSecretKey(SecretKeySpec secretKeySpec)
    {
        byte[] encoded = secretKeySpec.getEncoded();

        keyBytes = new byte[encoded.length];

        System.arraycopy(encoded, 0,
            keyBytes, 0,
            encoded.length);

        algorithm = secretKeySpec.getAlgorithm();
    }



    /**
     * Construct a Raw key given the algorithm, and a range of key bytes
     */
    public RawSecretKey(byte[] keyMaterial, int offset, int len, String algorithm)
    {
        // Copies only len bytes from offset; System.arraycopy throws if the range exceeds the
        // source. RawTripleDES uses this to cut a key into 8-byte parts.
        keyBytes = new byte[len];

        System.arraycopy(keyMaterial, offset,
            keyBytes, 0,
            len);

        this.algorithm = algorithm;
    }



    /**
     * Returns the encoded form of the key.
     *
     * @return Encoded key material in raw format. This array is
     *         a clone of the encoded key bytes.
     */
    public byte[] getEncoded()
    {
        return (byte[])keyBytes.clone();
    }



    /**
     * Returns the algorithm name. The algorithm name will have been
     * supplied at construction.
     *
     * @return Algorithm name.
     */
    public String getAlgorithm()
    {
        return algorithm;
    }



    /**
     * Returns the format used to encode the key.
     *
     * @return "RAW", since this implementation always supports
     *         "RAW" format.
     */
    public String getFormat()
    {
        return "RAW";
    }



    /**
     * Destroys the key, including the underlying array of key bytes
     * (destructively zeroizing the array).
     *
     */
    public void destroy()
    {
        // After destroy, getEncoded returns zeros of the same length, getAlgorithm returns null,
        // and getFormat still returns "RAW".
        if (keyBytes != null)
            ByteArrays.zeroize(keyBytes);

        algorithm = null;
    }

}
