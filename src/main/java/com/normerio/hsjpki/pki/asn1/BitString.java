package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitString extends ASN1 {
    private int		unusedBits;		// 마지막 바이트의 비트패딩의 개수
    private byte[]	data;

    protected BitString() {
        type = ASN1Type.BIT_STRING;
        data = null;
    }

    /**
     * 비트스트링을 위한 생성자이다.
     * 
     * @param bstring 비트스트링 데이터
     * @param padBitLength 마지막 바이트의 패딩 비트의 길이
     */
    public BitString(byte[] bstring, int padBitLength) {
        this();
        data = bstring;
        unusedBits = padBitLength;
    }

    public BitString(byte[] bstring) {
        this();
        data = bstring;
        unusedBits = 0;
    }

    /**
     * 문자열을 비트스트링으로 변환한다.
     * 
     * @param bstring "01"의 패턴만 가지는 스트링이다.
     */
    public BitString(String bstring) {
        this();
        int i;
        int bits = bstring.length();
        // Padding fills the last byte up to 8 bits. For example, 10 bits give (8 - 2) % 8 = 6
        // unused bits in 2 bytes, and 16 bits give 0 unused bits.
        unusedBits = (8 - (bits % 8)) % 8;
        data = new byte[(bits + 7) / 8];

        for (i = 0; i < bits; i++) {
            // Each bit shifts the current byte left and adds 1 for '1'; any other character counts
            // as 0. For example, "101" builds 0b101.
            data[i / 8] = (byte) (data[i / 8] << 1);

            if (bstring.charAt(i) == '1') data[i / 8]++;
        }

        if (unusedBits > 0) {
            // Here i equals the bit count, and i / 8 is the partial last byte, which exists only
            // when unusedBits > 0. The shift moves the bits to the top, so "101" becomes 0xA0.
            data[i / 8] = (byte) (data[i / 8] << unusedBits);
        }
    }

    public BitString(boolean[] bstring) {
        this();
        int i;
        int bits = bstring.length;
        unusedBits = (8 - (bits % 8)) % 8;
        data = new byte[(bits + 7) / 8];

        for (i = 0; i < bits; i++) {
            data[i / 8] = (byte) (data[i / 8] << 1);

            if (bstring[i]) data[i / 8]++;
        }

        if (unusedBits > 0) {
            data[i / 8] = (byte) (data[i / 8] << unusedBits);
        }
    }

    @Override
    public Object getValue() {
        return data;
    }

    @Override
    public void setValue(Object bstring) {
        data = (byte[]) bstring;
    }

    public int getUnusedBits() {
        return unusedBits;
    }

    /**
     * 비트 스트링을 문자열로 변환한다.
     * 
     * @return "01"의 패턴만 가지는 스트링이다.
     */
    public String getBitString() {
        StringBuffer buf = new StringBuffer();
        int i;

        // Every byte except the last yields 8 bits; the last yields 8 - unusedBits bits. At least
        // one data byte is assumed.
        for (i = 0; i < data.length - 1; i++) {
            // 마지막 바이트 이전까지는 모두 8비트를 사용한다.
            for (int mask = 7; mask >= 0; mask--) {
                if ((data[i] & (1 << mask)) != 0) buf.append('1');
            	else							  buf.append('0');
            }
        }

        // 마지막 바이트는 패딩비트를 고려한다.
        for (int mask = 7; mask >= unusedBits; mask--) {
            if ((data[i] & (1 << mask)) != 0) buf.append('1');
            else buf.append('0');
        }

        return buf.toString();
    }

    /**
     * DER 형식으로 쓴다.
     * 
     * @param oStream DATA를 받을 스트림
     * @exception IOException OutputStream 사용 관련 예외
     */
    @Override
    protected void writeContent(OutputStream oStream) throws IOException {
        oStream.write(data);
        oStream.write(unusedBits);
    }

    /**
     * DER 형식의 스트림으로 비트 스트링을 생성한다.
     * 
     * @param iStream 비트스트링이 포함되어 있는 스트림
     * @param length 이 비트스트링의 값의 길이
     *            (첫 바이트는 패딩 비트 수이므로 데이터 길이에서 한 바이트를 뺀다.)
     * @exception java.io.IOException
     */
    @Override
    protected void decodeContent(InputStream iStream, int length) throws IOException {
        if (length < 1) {
            throw new IOException("비트스트링의 길이가 올바르지 않음. 현재 길이 = " + length);
        }

        // The first content byte is the padding count and the rest is data, so a length of 1 gives
        // empty data.
        unusedBits = iStream.read();
        data = new byte[length - 1];
        Codecs.readFully(data, iStream);
    }

    @Override
    public String toString() {
        return super.toString() + data.length + " 바이트(" + unusedBits + " 비트 패딩 포함)";
    }
}
