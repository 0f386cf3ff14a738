/*
 * Static helpers that pack short and int arrays into big-endian bytes and back, render bytes,
 * shorts and ints as lowercase hex in spaced or compact forms, and parse hex text into bytes. All
 * hex output indexes HEX_CHARS with a masked 4-bit nibble, and all parsing goes through
 * hexDigitValue.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

/** 다양한 유틸 메소드 모음.
 */
    
class Util
{
    /**
     * Lowercase digits indexed by nibble value 0-15.
     */
    static public final char[] HEX_CHARS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    
    
    /**
     * High byte first: {0x1234} becomes {0x12, 0x34}, and the result is twice the input length.
     */
    static public byte[] shortsToBytes(short[] shorts)
    {
        int m = shorts.length;
        byte[] b = new byte[m * 2];
            short s;

        int p = 0, q = 0;

        for (; p<m; )
        {
            s = shorts[p++];
            b[q++] = (byte)((s >>> 8) & 0xff);
            b[q++] = (byte)(s & 0xff);
        }

        return b;
    }



    static public short[] bytesToShorts(byte[] b)
    {
        int m = b.length;
        // The length is floored, so an odd trailing byte is dropped: 3 bytes yield one short.
        short[] s = new short[m / 2];

        int p = 0, q = 0;

        for (; q<m / 2; )
            s[q++] = (short)(((b[p++] & 0xff) << 8) | (b[p++] & 0xff));

        return s;
    }



    /**
     * Big-endian, four bytes per int: 0x01020304 becomes {1, 2, 3, 4}.
     */
    static public byte[] intsToBytes(int[] ints)
    {
        int m = ints.length;
        byte[] b = new byte[m * 4];
            int i;

        int p = 0, q = 0;

        for (; p<m; )
        {
            i = ints[p++];
            b[q++] = (byte)((i >>> 24) & 0xff);
            b[q++] = (byte)((i >>> 16) & 0xff);
            b[q++] = (byte)((i >>> 8) & 0xff);
            b[q++] = (byte)(i & 0xff);
        }

        return b;
    }



    static public int[] bytesToInts(byte[] b)
    {
        int m = b.length;
        // Only whole groups of four bytes are read; 1 to 3 leftover bytes are ignored.
        int[] i = new int[m / 4];

        int p = 0, q = 0;

        for (; q<m / 4; )
            i[q++] = ((b[p++] & 0xff) << 24) | ((b[p++] & 0xff) << 16) |
                ((b[p++] & 0xff) << 8) | (b[p++] & 0xff);

        return i;
    }



    /**
     * Each byte takes three chars, including a space after the last one: {0x0a, (byte)0xff} gives
     * "0a ff ".
     */
    static public String bytesToHex(byte[] b)
    {
        int m = b.length;
        char[] c = new char[m * 3];

        byte d;

        int p = 0, q = 0;

        for (; p<m; )
        {
            d = b[p++];
            // The mask after >>> is needed because the byte is sign-extended: (byte)0xff >>> 4 is
            // 0x0fffffff, and & 0xf keeps 15.
            c[q++] = HEX_CHARS[(d >>> 4) & 0xf];
            c[q++] = HEX_CHARS[d & 0xf];
            c[q++] = ' ';
        }

        return new String(c);
    }



    /**
     * Four digits plus a space per short, so 5 chars each.
     */
    static public String shortsToSpacedHex(short[] s)
    {
        int m = s.length;
        char[] c = new char[m * 5];

        short w;

        int p = 0, q = 0;

        for (; p<m; )
        {
            w = s[p++];
            c[q++] = HEX_CHARS[(w >>> 12) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 8) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 4) & 0xf];
            c[q++] = HEX_CHARS[w & 0xf];
            c[q++] = ' ';
        }

        return new String(c);
    }



    /**
     * Each int is written as two space-separated 16-bit groups: 0x12345678 gives "1234 5678 ".
     */
    static public String intsToSpacedHex(int[] ints)
    {
        int m = ints.length;
        char[] c = new char[m * 10];

        int w;

        int p = 0, q = 0;

        for (; p<m; )
        {
            w = ints[p++];
            c[q++] = HEX_CHARS[(w >>> 28) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 24) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 20) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 16) & 0xf];
            c[q++] = ' ';
            c[q++] = HEX_CHARS[(w >>> 12) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 8) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 4) & 0xf];
            c[q++] = HEX_CHARS[w & 0xf];
            c[q++] = ' ';
        }

        return new String(c);
    }



    /** hex 하나만을 변환한다. */
    static public String byteToHex(byte b)
    {
        char[] c = new char[2];
        c[0] = HEX_CHARS[(b >>> 4) & 0xf];
        c[1] = HEX_CHARS[b & 0xf];
        return new String(c);
    }



    /**
     * Like bytesToHex but with no separators: {0x0a, (byte)0xff} gives "0aff".
     */
    static public String bytesToCompactHex(byte[] b)
    {
        int m = b.length;
        char[] c = new char[m * 2];

        byte d;

        int p = 0, q = 0;

        for (; p<m; )
        {
            d = b[p++];
            c[q++] = HEX_CHARS[(d >>> 4) & 0xf];
            c[q++] = HEX_CHARS[d & 0xf];
        }

        return new String(c);
    }



    static public String shortsToHex(short[] s)
    {
        int m = s.length;
        char[] c = new char[m * 4];

        short w;

        int p = 0, q = 0;

        for (; p<m; )
        {
            w = s[p++];
            c[q++] = HEX_CHARS[(w >>> 12) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 8) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 4) & 0xf];
            c[q++] = HEX_CHARS[w & 0xf];
        }

        return new String(c);
    }



    /**
     * Always eight digits with leading zeros: 255 gives "000000ff".
     */
    static public String intToHex(int w)
    {
        char[] c = new char[8];

        int q = 0;

        c[q++] = HEX_CHARS[(w >>> 28) & 0xf];
        c[q++] = HEX_CHARS[(w >>> 24) & 0xf];
        c[q++] = HEX_CHARS[(w >>> 20) & 0xf];
        c[q++] = HEX_CHARS[(w >>> 16) & 0xf];
        c[q++] = HEX_CHARS[(w >>> 12) & 0xf];
        c[q++] = HEX_CHARS[(w >>> 8) & 0xf];
        c[q++] = HEX_CHARS[(w >>> 4) & 0xf];
        c[q++] = HEX_CHARS[w & 0xf];

        return new String(c);
    }



    static public String intsToHex(int[] ints)
    {
        int m = ints.length;
        char[] c = new char[m * 8];

        int w;

        int p = 0, q = 0;

        for (; p<m; )
        {
            w = ints[p++];
            c[q++] = HEX_CHARS[(w >>> 28) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 24) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 20) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 16) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 12) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 8) & 0xf];
            c[q++] = HEX_CHARS[(w >>> 4) & 0xf];
            c[q++] = HEX_CHARS[w & 0xf];
        }

        return new String(c);
    }



    /**
     * Parses two digits per byte; in an odd-length string the first digit is taken alone as the
     * first byte, so "abc" gives {0x0a, 0xbc}. Characters that are not hex become 0 through
     * hexDigitValue instead of raising an error, so isHex can be used to check the input first.
     */
    static public byte[] hexToBytes(String hex)
    {
        int n = hex.length();
        byte[] out = new byte[(n + 1) / 2];

        int p = 0, q = 0;

        if (n % 2 == 1)
            out[q++] = (byte)hexDigitValue(hex.charAt(p++));

        while (p < n)
            out[q++] = (byte)((hexDigitValue(hex.charAt(p++)) << 4) |
                (hexDigitValue(hex.charAt(p++))));

        return out;
    }



    /** hex 문자열이 실제로 hex인지 검사해준다. */
    public static boolean isHex(String hex)
    {
        // Accepts both letter cases; an empty string returns true because the loop never runs.
        for (int i=0, m=hex.length(); i<m; )
        {
            char ch = hex.charAt(i++);

            if ((ch >= '0' && ch <= '9') ||
                (ch >= 'A' && ch <= 'F') ||
                (ch >= 'a' && ch <= 'f'))
                ;
            else
                return false;
        }

        return true;
    }



    /** hex 글자의 값을 반환한다. */
    public static int hexDigitValue(char ch)
    {
        // Any other character returns 0, the same value as '0', so callers cannot detect bad input
        // from the result.
        if      (ch >= '0' && ch <= '9') return (ch - '0');
        else if (ch >= 'A' && ch <= 'F') return (ch - 'A' + 10);
        else if (ch >= 'a' && ch <= 'f') return (ch - 'a' + 10);
        else                             return 0;
    }
}
