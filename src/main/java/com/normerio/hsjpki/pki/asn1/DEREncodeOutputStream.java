/*
 * Lets DER encoders write each element back to front. Block writes are stored reversed and
 * toByteArray reverses everything once more, so blocks come out in the reverse of their write
 * order with each block's own bytes in original order. Single-byte writes are appended unchanged,
 * so consecutive single bytes also come out reversed.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Byte buffer for back-to-front DER encoding: every written block is stored
 * reversed and the whole buffer is reversed again on toByteArray().
 */
public class DEREncodeOutputStream extends ByteArrayOutputStream {
    public DEREncodeOutputStream(int size) {
        super(size);
    }

    @Override
    public void write(int byte2) {
        super.write(byte2);
    }

    @Override
    public void write(byte[] bytes) {
        // Clones so the caller's array is not reversed in place.
        byte[] bytesTmp = (byte[]) bytes.clone();
        super.write(reverse(bytesTmp), 0, bytesTmp.length);
    }

    @Override
    public void write(byte[] bytes, int off, int length) {
        byte[] bytesTmp = new byte[length];
        copyBytes(bytes, off, bytesTmp, 0, length);
        super.write(reverse(bytesTmp), 0, length);
    }

    @Override
    public synchronized byte[] toByteArray() {
        return reverse(super.toByteArray());
    }

    /**
     * Swaps bytes from both ends toward the middle, in place.
     */
    private byte[] reverse(byte[] bytes) {
        byte tmpByte;
        int bytesLen = bytes.length - 1;
        for (int i = 0; i < bytesLen; i++) {
            tmpByte = bytes[i];
            bytes[i] = bytes[bytesLen];
            bytes[bytesLen--] = tmpByte;
        }
        return bytes;
    }

    private void copyBytes(byte[] fromBytes,
        int dstindex,
        byte[] toBytes,
        int index,
        int length) {
        for (int i = 0; i < length; i++) {
            toBytes[index + i] = fromBytes[dstindex + i];
        }
    }

}
