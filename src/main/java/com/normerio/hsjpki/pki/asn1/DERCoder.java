/*
 * Converts ASN1 objects to and from DER bytes. Encoding writes each element back to front into a
 * DEREncodeOutputStream: content first, then the length measured from the buffer's growth, then
 * the tag. The buffer's final reversal restores normal order, and constructed content comes back
 * here through writeDer. Decoding parses identifier and length in readElement and lets the created
 * object's decodeContent read the content, which for constructed values calls readElement again
 * for each child.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DERCoder {
    private final static int BUFFER_SIZE = 8192;

    /**
     * Two zero octets, the end-of-contents marker of indefinite-length encodings.
     */
    private final static byte[] EOC_BYTES = new byte[2];

    private static boolean debug = false;


    public static void encode(ASN1 asn, OutputStream out) throws IOException {
        encodeValue(asn, out, false);
        out.flush();
    }

    /** Same as encode(ASN1, OutputStream). */
    public static void encodeTo(ASN1 asn, OutputStream out) throws IOException {
        encode(asn, out);
    }

    /** Same as encodeToBytes(ASN1). */
    public static byte[] encode(ASN1 asn) {
        return encodeToBytes(asn);
    }

    protected static void encodeValue(ASN1 asn,
        OutputStream out,
        boolean omitTag) throws IOException {
        // Indefinite values are streamed straight to out as identifier, the single length octet
        // 0x80, content and end marker. Definite values go through a reversing buffer because
        // their length is known only after the content is encoded.
        if (asn.isIndefinite()) {
            if (!omitTag) {
                writeTag(asn, out);
                out.write((int) ((0xff)&0x80));
            }
            asn.encode(out, true);
            if (!omitTag)
                out.write(EOC_BYTES);
        }
        else {
            DEREncodeOutputStream baos = new DEREncodeOutputStream(BUFFER_SIZE);
            encodeTlv(asn, baos, omitTag);
            out.write(baos.toByteArray());
        }
    }

    public static byte[] encodeToBytes(ASN1 asn) {
        DEREncodeOutputStream baos = new DEREncodeOutputStream(BUFFER_SIZE);

        // Locking asn keeps its synchronized mutators, such as Constructed's add and remove, from
        // running while it is being encoded.
        synchronized (asn) {
            try {
                writeDer(asn, baos);
            }
            catch (IOException wontHappen) {}
        }

        return baos.toByteArray();
    }

    public static ASN1 decode(byte[] bytes) throws ASN1Exception {
        int[] bytesRead = new int[1];
        try {
            return readElement(new DERDecodeInputStream(
                new ByteArrayInputStream(bytes)), bytesRead);
        }
        catch (IOException io) {
            throw new ASN1Exception("ASN.1 데이터 구조 읽기 오류: "
                    + io.getMessage());
        }
    }

    public static ASN1 decode(InputStream is)
            throws ASN1Exception, IOException {
        int bytesRead[] = new int[1];
        return readElement(new DERDecodeInputStream(is), bytesRead);
    }

    /** Same as decode(InputStream). */
    public static ASN1 decodeContents(InputStream is) throws ASN1Exception, IOException {
        return decode(is);
    }


    static void writeDer(ASN1 asn, OutputStream out) throws IOException {
        encodeTlv(asn, out, false);
    }

    // Written back to front: content first, then length, then tag;
    // DEREncodeOutputStream reverses the bytes into DER order.
    static void encodeTlv(ASN1 asn, OutputStream out, boolean omitTag)
            throws IOException {
        // Written first so that after the reversal the marker follows the content.
        writeIndefiniteMarker(asn, out);

        // The length is the buffer's growth during encode, which includes any nested tags and
        // lengths.
        int preContentLen =
                ((DEREncodeOutputStream) out).size();
        asn.encode(out, false);

        if (!omitTag)
        {
            writeLength(asn,
                (((DEREncodeOutputStream) out).size() - preContentLen),
                out);

            writeTag(asn, out);
        }
    }

    static void writeTag(ASN1 asn, OutputStream out) throws IOException {
        int tagNo2 = asn.getType().getTagNumber();
        int tagByte = (tagNo2 > 0x1e) ? 0x1f : tagNo2;


        if (asn.isConstructed())
            tagByte |= 0x20;

        tagByte |= asn.getType().getTagClass();

        if (tagNo2 > 0x1e)
        {
            int shift2 = 0;
            int tagNo = tagNo2;
            // Emits 7-bit groups lowest first, and only the first lacks the continuation bit; the
            // reversal puts the highest group first. For tag 200 the buffer gets 0x48, 0x81, then
            // the identifier, which comes out as identifier, 0x81, 0x48.
            while (tagNo != 0) {
                out.write((int) (((tagNo & 0x7f) | shift2) & 0xff));
                shift2 = 0x80;
                tagNo = (tagNo >>> 7);
            }
        }

        out.write((int) ((tagByte) & 0xff));
    }

    static void writeIndefiniteMarker(ASN1 asn, OutputStream out)
            throws IOException {
        if (asn.isIndefinite())
            out.write(EOC_BYTES);
    }

    static void writeLength(ASN1 asn, int length, OutputStream out)
            throws IOException {
        if ((asn != null) && asn.isIndefinite()) {
            out.write((int) (0x80 & 0xff));
            return;
        }

        if ((length >= 0) && (length <= 127)) {
            out.write((int) (length & 0xff));
            return;
        }

        // The long form drops only leading zero bytes. For 300 (0x012C) k ends at 3 and the block
        // 0x82, 0x01, 0x2C is written whole, so the reversing stream keeps its order.
        int k = 1;
        byte[] nextOctet = new byte[5];
        int len = length;
        for (int i = 3; i >= 0; --i) {
            byte b = (byte) (len >>> (8 * i));
            if ((b != 0) || (k != 1))
                nextOctet[k++] = b;
        }
        nextOctet[0] = (byte) (0x80 | (k - 1));
        out.write(nextOctet, 0, k);
    }


    static int readLength(InputStream in) throws IOException, ASN1Exception {
        int len = (in.read() & 0xff);

        if (len <= 127)
            return len;

        if (len == 0x80) {
            if (debug)
                System.out.println("무한(indefinite) 길이 포맷이 검출되었습니다.");
            return -1;
        }

        // The low seven bits give the number of length octets. More than four cannot fit an int,
        // and four with the top bit set give a negative value; both are rejected.
        len = (len & 0x7f);
        if (len > 4) {
            throw new ASN1Exception(
                "너무 큰 ASN.1 객체입니다. 현재 길이 = " + len);
        }
        int ret = 0;
        while (--len >= 0) {
            ret = (ret << 8) | (in.read() & 0xff);
        }
        if (ret < 0) {
            throw new ASN1Exception(
                "잘못된 ASN.1 길이입니다. 현재 길이 = " + ret);
        }
        return ret;
    }

    static ASN1 readElement(InputStream in, int[] bytes)
            throws IOException, ASN1Exception {
        ASN1 asn = null;

        boolean constructed = false;

        try {
            int pos = ((DERDecodeInputStream) in).getPosition();

            // Bits 0xc0 give the class and bit 0x20 the constructed flag.
            int id = (in.read() & 0xff);

            int tagClass = 0;
            if ((id & 0x20) > 0)
                constructed = true;

            switch (id & 0xc0) {
            case 0x40:
                tagClass = 0x40;
                break;

            case 0x80:
                tagClass = 0x80;
                break;

            case 0xc0:
                tagClass = 0xc0;
                break;

            default:
                tagClass = 0;
                break;
            }

            int number;

            if ((id & 0x1f) == 0x1f) {

                int tnTmp = 0;
                int octet;
                do {
                    tnTmp <<= 7; 
                    octet = in.read();
                    tnTmp |= (octet & 0x7f);
                }
                while (octet >= 0 && (octet & 0x80) != 0); // stop at end of stream too
                number = tnTmp;
            }
            else {
                number = id & 0x1f;
            }

            int len = readLength(in);

            if (debug && len < 0)
                System.out.println("무한 길이 - 태그: " + number);

            try {
                asn =
                        ASN1Type.createAsn1(new ASN1Type(number,
                            "복호화된 값",
                            tagClass));
            }
            catch (InstantiationException e) {
                // When createAsn1 throws InstantiationException, application (0x40) and private
                // (0xc0) tags become a placeholder of type 0. For other classes asn stays null,
                // and the next line's failure is caught below.
                if (tagClass == 0xc0
                        || tagClass == 0x40) {
                    asn =
                            ASN1Type.createAsn1(new ASN1Type(0, "알 수 없는 태그", 0));
                }
            }

            asn.constructed = constructed;

            asn.decodeContent(in,
                len);

            // The size covers identifier, length and content, which Constructed.decodeContent sums
            // against the parent length.
            bytes[0] = ((DERDecodeInputStream) in).getPosition() - pos;

            return asn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new ASN1Exception("ASN.1 생성 오류 발생!!");
    }
}
