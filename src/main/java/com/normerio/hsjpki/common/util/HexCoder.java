/*
 * Declares hex conversion between byte ranges or strings and an OutputStream, with each method
 * returning an int count; HexCodec implements it.
 */
package com.normerio.hsjpki.common.util;

import java.io.IOException;
import java.io.OutputStream;

public interface HexCoder {
    public int encode(byte[] buf, int off, int len, OutputStream out) throws IOException ;

    public int decode(byte[] buf, int off, int len, OutputStream out) throws IOException ;

    public int decodeString(String str, OutputStream out) throws
    IOException ;
}
