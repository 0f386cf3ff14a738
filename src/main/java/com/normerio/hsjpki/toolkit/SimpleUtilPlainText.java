/*
 * Holds up to thirty byte strings and encodes them as a SEQUENCE (tag 0x30) of OCTET STRINGs (tag
 * 0x04), and parses such an encoding back. The add overloads turn each value into a ByteArray in
 * the next free slot of a fixed array. toASN1Object sizes the content with the same header rule as
 * lengthSize and writes each string behind a header from lengthToByte. fromASN1Object uses
 * readLength and lengthSize to walk the bytes back into slots. The static tests run this class
 * beside UtilPlainText, timing both and comparing their encodings and decodes.
 */
package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

import java.util.Random;

public class SimpleUtilPlainText {


    /**
     * Fixed slot count; every add writes entries[entryCount] without a bound check, so a 31st add
     * without clear throws ArrayIndexOutOfBoundsException, while fromASN1Object stops at this
     * limit with code 6.
     */
    private final int capacity = 30;
    /**
     * Number of filled slots, which is also the index the next add writes; get, count and
     * toASN1Object only look below it.
     */
    private int entryCount;
    private ByteArray entries[];

    public SimpleUtilPlainText() {
        entries = new ByteArray[capacity];
        entryCount = 0;
    }

    /**
     * Each add overload puts a fresh ByteArray in the next slot and advances entryCount even when
     * the value is null, so a null still yields an empty entry and keeps positions aligned.
     */
    public void add(ByteArray value) {
        entries[entryCount] = new ByteArray();

        if (value != null) {
            entries[entryCount].add(value);
        }
        entryCount++;
    }

    public void add(String value) {
        entries[entryCount] = new ByteArray();
        if (value != null) {
            entries[entryCount].add(value);
        }
        entryCount++;
    }

    /**
     * Each char keeps only its low 8 bits through the byte cast, so 'A' (0x41) stays 0x41 but
     * U+AC00 becomes 0x00.
     */
    public void add(char[] value) {
        entries[entryCount] = new ByteArray();
        if (value != null) {
            byte[] buffer = new byte[value.length];

            for (int i = 0; i < value.length; i++) {
                buffer[i] = (byte) value[i];
            }
            entries[entryCount].add(buffer);
        }
        entryCount++;
    }

    public void add(byte[] value) {
        entries[entryCount] = new ByteArray();
        if (value != null) {
            entries[entryCount].add(value);
        }
        entryCount++;
    }

    /**
     * The char 0 is stored as an empty entry rather than a single zero byte; other chars are cut
     * to their low byte.
     */
    public void add(char value) {
        entries[entryCount] = new ByteArray();
        if (value != 0) {
            byte[] buffer = new byte[1];
            buffer[0] = (byte) value;
            entries[entryCount].add(buffer);
        }
        entryCount++;
    }

    /**
     * Stored as decimal text, so 1234 becomes the four characters "1234" and -7 becomes "-7", not
     * a binary integer.
     */
    public void add(long value) {
        String string_value = String.valueOf(value);

        entries[entryCount] = new ByteArray();
        entries[entryCount].add(string_value);

        entryCount++;
    }

    public void add(int value) {
        String string_value = String.valueOf(value);

        entries[entryCount] = new ByteArray();
        entries[entryCount].add(string_value);

        entryCount++;
    }


    /**
     * Indexes that are negative or at or past count yield a new empty ByteArray instead of
     * throwing; in range it returns the stored object itself, so changes to it show up in the
     * list.
     */
    public ByteArray get(int index) {
        ByteArray result = new ByteArray();


        if (index < 0)
            return result;
        if (index >= entryCount)
            return result;

        return entries[index];
    }

    public int count() {
        return entryCount;
    }

    /**
     * Resets the count and drops the references in all thirty slots; a filled instance must be
     * cleared before reuse, since add never wraps.
     */
    public void clear() {
        entryCount = 0;
        for (int i = 0; i < this.capacity; i++) {
            entries[i] = null;
        }
    }

    /**
     * An empty entry and an out-of-range index both map to null, so a caller can't tell those
     * cases apart.
     */
    public byte[] getBytes(int index) {
        ByteArray entry = new ByteArray();
        entry = get(index);

        if (entry.getLength() == 0) {
            return null;
        } else {
            return entry.getBuffer();
        }
    }


    /**
     * Produces 30 len 04 len bytes 04 len bytes ...; with "abcde" and twenty 'A's the content is
     * (1+1+5)+(1+1+20)=29 bytes, so the result is 30 1D 04 05 ... 04 14 ..., 31 bytes in all, and
     * with no entries it is just 30 00.
     */
    public ByteArray toASN1Object() {
        // Total length of the encoded OCTET STRING entries
        int bufferLength = 0;

        for (int i = 0; i < entryCount; i++) {
            bufferLength += (1);    //	tag

            // Header size by content length, the same rule as lengthSize: 5 bytes take one header
            // byte, 200 take two (81 C8), 1000 take three (82 03 E8).
            if (entries[i].getLength() <= 127)
                bufferLength += (1);
            else if (entries[i].getLength() > 65535)
                bufferLength += (4);
            else if (entries[i].getLength() > 255)
                bufferLength += (3);
            else
                bufferLength += (2);

            bufferLength += entries[i].getLength();
        }

        ByteArray result = new ByteArray();
        byte[] sequence = new byte[1];
        sequence[0] = 0x30;    //	SEQUENCE tag

        result.add(sequence);                    //	SEQENCE OF STRING
        result.add(lengthToByte(bufferLength));  //	SEQENCE OF STRING

        // With no entries the content array is skipped, leaving only the two-byte header.
        if (bufferLength > 0) {
            // Filled in one pass, each string as tag 0x04, its length header, then its bytes, with
            // iLastPosition as the write offset; the array size must equal the sum from the first
            // loop for the copies to fit.
            byte[] Context = new byte[bufferLength];

            int iLastPosition = 0;
            for (int i = 0; i < entryCount; i++) {
                Context[iLastPosition++] = 0x04;                //	STRING
                byte[] length = lengthToByte(entries[i].getLength());

                System.arraycopy(length, 0, Context, iLastPosition, length.length);
                iLastPosition += length.length;
                System.arraycopy(entries[i].getBuffer(), 0, Context, iLastPosition, entries[i].getLength());
                iLastPosition += entries[i].getLength();
            }
            result.add(Context);        //	SEQENCE OF STRING
        }
        return result;
    }

    /**
     * Short form for 0 to 127 is the value itself; otherwise a leading 0x80|n byte is followed by
     * the n significant bytes big-endian, leading zero bytes dropped. For 300 (0x12C) bytes 3 and
     * 2 are zero and skipped, then 0x01 and 0x2C are kept, giving 82 01 2C.
     */
    public byte[] lengthToByte(int length) {
        if (length >= 0 && length <= 0x7F)
        {
            byte[] result = new byte[1];
            result[0] = (byte) length;
            return result;
        } else
        {
            int iByteLength = 1;
            byte[] baLength = new byte[5];

            byte byValue = 0;

            for (int i = 3; i >= 0; i--) {
                byValue = (byte) (length >>> (i * 8));

                // Index 0 of baLength is reserved for the count byte, so kept bytes start at 1;
                // once one non-zero byte is kept, iByteLength is past 1 and later zero bytes are
                // kept too. A negative length has a non-zero top byte and gets 84 plus four bytes.
                if (byValue != 0 || iByteLength != 1)
                    baLength[iByteLength++] = byValue;
            }

            baLength[0] = (byte) (0x80 | (iByteLength - 1));
            byte[] result = new byte[iByteLength];
            for (int i = 0; i < iByteLength; i++)
                result[i] = baLength[i];
            return result;
        }
    }

    /**
     * Returns 0 on success, 2 for null, 1 for fewer than two bytes, 3 when the first byte is not
     * 0x30, 4 for an unreadable or negative length, 5 for an element tag other than 0x04 and 6
     * past thirty strings. A length running past the end of the buffer also returns 0, keeping the
     * strings read so far.
     */
    public int fromASN1Object(ByteArray value) {
        int result = 0;

        // Clearing first means every return, including the early error codes, leaves only what
        // this call parsed.
        this.clear();

        if (value == null) return 2;
        if (value.getLength() < 2) return 1;        //	최소한 1byte tag 1vyte length 는 있어야 함
        byte[] buffer = value.getBuffer();

        int iPos = 0;
        int tag = buffer[iPos++];

        if (tag != 0x30) return 3;

        int iLength = readLength(buffer, iPos);

        if (iLength < 0) return 4;

        // Skips the header by the size lengthSize gives for the decoded value; for headers written
        // by lengthToByte, such as 81 C8 for 200, that is exactly the bytes read.
        iPos += lengthSize(iLength);

        if (value.getLength() - iPos < iLength) return 0;

        // Reads elements up to the end of the whole buffer, not the end of the declared SEQUENCE
        // length, so every remaining byte must belong to an OCTET STRING.
        while (value.getLength() >= iPos + 1) {
            if (buffer[iPos++] != 0x04) {
                return 5;    //	기호가 틀리면 안됨
            }

            iLength = readLength(buffer, iPos);

            if (iLength < 0) return 4;

            iPos += lengthSize(iLength);

            if (value.getLength() - iPos < iLength) return 0;

            // Checked after the element header is read, so a 31st string stops parsing with code 6
            // while the first thirty stay stored.
            if (entryCount >= capacity) return 6;

            entries[entryCount] = new ByteArray();
            entries[entryCount].setBuffer(buffer, iPos, iLength);

            iPos += iLength;

            entryCount++;
        }

        return result;
    }

    /**
     * Header byte count for a content length: 100 gives 1, 200 gives 2, 1000 gives 3 and 100000
     * gives 4.
     */
    public int lengthSize(int length) {
        if (length <= 127) {
            return 1;
        } else if (length > 65535) {
            return 4;
        } else if (length > 255) {
            return 3;
        }
        return 2;
    }

    /**
     * Decodes a length header at iPos and returns -1 when the position is outside the buffer, the
     * form is indefinite (0x80), more than four length bytes are declared, or the bytes run short.
     * For 82 01 2C the low bits give size 2 and the loop builds 0x01, then 0x12C = 300.
     */
    public int readLength(byte[] buffer, int iPos) {
        if (iPos < 0 || iPos >= buffer.length)
            return -1;

        int iLength = buffer[iPos++] & 0xff;

        if (iLength <= 127)        // 0xxxxxxx
            return iLength;
        else if (iLength == 0x80) {
            System.out.println("무한(indefinite) 길이 포맷이 검출되었습니다.");
            return -1;
        } else {
            int size = iLength & 0x7F;

            if (size > 4) {
                System.out.println("너무 큰 ASN.1 객체입니다. 현재 길이 = " + size);
                return -1;
            }

            if (buffer.length - iPos < size)
                return -1;

            iLength = 0;

            while (--size >= 0) {
                // Big-endian accumulation; four bytes with the top bit set, such as 84 80 00 00
                // 00, produce a negative int, which callers turn into code 4.
                iLength = (iLength << 8) | (buffer[iPos++] & 0xff);
            }
            return iLength;
        }
    }

    /**
     * Runs 100000 rounds of clear, three adds and encoding for this class, then the same for
     * UtilPlainText, and prints both final encodings as bin2str text, OK or NO for their equality,
     * and each run's elapsed seconds.
     */
    public static void test1() {
        SimpleUtilPlainText pt_s = new SimpleUtilPlainText();
        UtilPlainText pt_o = new UtilPlainText();
        ByteArray ba1 = null;
        ByteArray ba2 = null;

        /** simple */
        long t1_0 = System.currentTimeMillis();
        for (int i = 0; i < 100000; i++) {
            pt_s.clear();
            pt_s.add("abcde");
            pt_s.add("AAAAAAAAAAAAAAAAAAAA");
            // The third string is over 255 characters, so its header takes the three-byte 82 form
            // and the outer length is multi-byte too.
            pt_s.add(
                    "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678qwerqwerqwerqwerqwerqwerqwerqwerqwerqwerqwerasdfasdfadfasdfadfasdfasdfasdfasdfasfadfZ"
                    );

            pt_s.toASN1Object();
        }
        long t1_1 = System.currentTimeMillis();

        /** org */
        long t2_0 = System.currentTimeMillis();

        for (int i = 0; i < 100000; i++) {
            pt_o.clear();
            pt_o.add("abcde");
            pt_o.add("AAAAAAAAAAAAAAAAAAAA");
            pt_o.add(
                    "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678qwerqwerqwerqwerqwerqwerqwerqwerqwerqwerqwerasdfasdfadfasdfadfasdfasdfasdfasdfasfadfZ");
            pt_o.toASN1Object();
        }
        long t2_1 = System.currentTimeMillis();

        ba1 = pt_s.toASN1Object();
        ba2 = pt_o.toASN1Object();

        System.out.println("DATA=[" + ba1.bin2str() + "]");
        System.out.println("DATA=[" + ba2.bin2str() + "]");

        if (ba1.bin2str().equals(ba2.bin2str()))
            System.out.println("OK");
        else
            System.out.println("NO");

        // Milliseconds to seconds, printed with three decimals.
        double simple = (t1_1 - t1_0 - 0) / 1000.d;
        double org = (t2_1 - t2_0 - 0) / 1000.d;

        System.out.println("SIMPLE=" + String.format("%4.3f", simple));
        System.out.println("ORG   =" + String.format("%4.3f", org));
    }

    /**
     * Builds the same three-string encoding once, decodes it 100000 times with each class, then
     * re-encodes both, compares them and prints each string this class decoded.
     */
    public static void test2() {
        SimpleUtilPlainText pt_s = new SimpleUtilPlainText();
        UtilPlainText pt_o = new UtilPlainText();
        ByteArray ba1 = null;
        ByteArray ba2 = null;

        /** simple */
        long t1_0, t1_1;
        {
            t1_0 = System.currentTimeMillis();
            pt_s.clear();
            pt_s.add("abcde");
            pt_s.add("AAAAAAAAAAAAAAAAAAAA");
            pt_s.add(
                    "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678qwerqwerqwerqwerqwerqwerqwerqwerqwerqwerqwerasdfasdfadfasdfadfasdfasdfasdfasdfasfadfZ"
                    );

            ByteArray ba3 = pt_s.toASN1Object();
            for (int i = 0; i < 100000; i++) {
                // Each call clears and refills the same instance, so after the loop it holds the
                // three strings from one decode.
                pt_s.fromASN1Object(ba3);
            }
            t1_1 = System.currentTimeMillis();
        }
        /** org */
        long t2_0, t2_1;
        {
            t2_0 = System.currentTimeMillis();
            pt_o.clear();
            pt_o.add("abcde");
            pt_o.add("AAAAAAAAAAAAAAAAAAAA");
            pt_o.add(
                    "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678qwerqwerqwerqwerqwerqwerqwerqwerqwerqwerqwerasdfasdfadfasdfadfasdfasdfasdfasdfasfadfZ");

            ByteArray ba3 = pt_o.toASN1Object();
            for (int i = 0; i < 100000; i++) {
                pt_o.fromASN1Object(ba3);
            }
            t2_1 = System.currentTimeMillis();
        }
        ba1 = pt_s.toASN1Object();
        ba2 = pt_o.toASN1Object();

        System.out.println("DATA=[" + ba1.bin2str() + "]");
        System.out.println("DATA=[" + ba2.bin2str() + "]");

        if (ba1.bin2str().equals(ba2.bin2str()))
            System.out.println("OK");
        else
            System.out.println("NO");

        double simple = (t1_1 - t1_0 - 0) / 1000.d;
        double org = (t2_1 - t2_0 - 0) / 1000.d;

        System.out.println("SIMPLE=" + String.format("%4.3f", simple));
        System.out.println("ORG   =" + String.format("%4.3f", org));

        for (int i = 0; i < pt_s.count(); i++) {
            // Turns the bytes into text with the platform default charset; getBytes gives null
            // only for empty entries, which this data does not have.
            System.out.println("[" + i + "]=[" + new String(pt_s.getBytes(i)) + "]");
        }

        double simple2 = (t1_1 - t1_0 - 0) / 1000.d;
        System.out.println("SIMPLE=" + String.format("%4.3f", simple2));
    }

    /**
     * Random bytes of the given size, or null below 1. nextInt() % 256 lies in -255..255 and the
     * byte cast keeps its low 8 bits, so -1 becomes 0xFF.
     */
    public byte[] getRandom(int length) {
        if (length < 1) return null;

        byte[] result = new byte[length];
        Random r = new Random();

        r.setSeed(System.nanoTime());
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (r.nextInt() % 256);
        }
        return result;
    }

    /**
     * For each string size from 1 to 4999, adds twenty random arrays of that size to both classes,
     * compares the two encodings, then decodes each class's output with the other class and checks
     * the return code and count. It stops at the first mismatch with a NO line and prints OK only
     * after all sizes pass.
     */
    public static void test3() {
        SimpleUtilPlainText pt_s = new SimpleUtilPlainText();
        UtilPlainText pt_o = new UtilPlainText();
        SimpleUtilPlainText pt_s2 = new SimpleUtilPlainText();
        UtilPlainText pt_o2 = new UtilPlainText();
        int i = 0, j = 0, k = 0;

        ByteArray ba1 = null;
        ByteArray ba2 = null;

        // Sizes up to 4999 cover one-, two- and three-byte string headers, and twenty strings of
        // 4999 bytes give 20 × (1+3+4999) = 100060 content bytes, so the 83 outer form is reached
        // as well.
        for (i = 1; i < 5000; i++) {
            pt_s.clear();
            pt_o.clear();

            for (j = 0; j < 20; j++) {
                // The same random array goes to both lists, so equal inputs should give equal
                // encodings.
                byte[] random = pt_s.getRandom(i);
                pt_s.add(random);
                pt_o.add(random);
            }

            ba1 = pt_s.toASN1Object();
            ba2 = pt_o.toASN1Object();
            if (ba1.bin2str().equals(ba2.bin2str())) {
                if (i % 500 == 0)
                    System.out.println("OK i=" + i + ",j=" + j);
            } else {
                System.out.println("NO i=" + i + ",j=" + j);
                return;
            }

            pt_s2 = new SimpleUtilPlainText();
            pt_o2 = new UtilPlainText();

            // Cross-decoding: this class reads UtilPlainText's bytes and the other way round, so
            // the formats must agree in both directions.
            if (pt_s2.fromASN1Object(ba2) != 0) {
                System.out.println("NO(pt_s.fromASN1Object(ba2)) i=" + i + ",j=" + j);
                return;
            }

            if (pt_o2.fromASN1Object(ba1) != 0) {
                System.out.println("NO(pt_o.fromASN1Object(ba1)) i=" + i + ",j=" + j);
                return;
            }

            if (pt_s2.count() != pt_o2.count()) {
                System.out.println("NO(count) s=" + pt_s2.count() + ",o=" + pt_o2.count());
                return;
            }

            // For each k the entries are fetched and the two full encodings are checked again,
            // with OK printed every thousandth size.
            for (k = 0; k < pt_s2.count(); k++) {
                pt_s2.get(k);
                pt_o2.get(k);

                if (ba1.bin2str().equals(ba2.bin2str())) {
                    if (i % 1000 == 0)
                        System.out.println("OK i=" + i + ",j=" + j + ",k=" + k);
                } else {
                    System.out.println("NO i=" + i + ",j=" + j + ",k=" + k);
                    return;
                }
            }
        }

        System.out.println("DATA=[" + ba1.bin2str() + "]");
        System.out.println("DATA=[" + ba2.bin2str() + "]");

        System.out.println("OK");
        return;
    }

    /**
     * Runs only the cross-check; test1 and test2 have to be called separately.
     */
    public static void main(String[] args) {
        test3();
    }
}
