/*
 * Static helpers for moving data between binary and text: Base64 by running bytes through
 * Base64OutputStream or Base64InputStream over in-memory streams, plain and colon-separated hex,
 * and PEM text from a certificate's or key's encoded form, plus stream reading and array/Vector
 * conversion. No state is shared between calls. Encoding failures raise the unchecked
 * EncodingException, while the text Base64 decoders and certificateToPem return null instead.
 */
package com.normerio.hsjpki.pki.encoding;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.crypto.cert.CertificateEncodingException;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Vector;

/**
 * DER, PEM 및 인증서 관련 변환 로직을 담당하는 클래스
 */
public class Codecs {
    /**
     * Flushes before reading the buffer so anything the encoder still holds is included; an
     * IOException becomes the unchecked EncodingException.
     */
    public static byte[] encodeBase64(byte[] data, boolean lineBreak) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Base64OutputStream b64Out = new Base64OutputStream(byteArrayOutputStream, lineBreak);
        try {
            b64Out.write(data);
            b64Out.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException ioe) {
            throw new EncodingException(ioe);
        }

    }

    /**
     * Same steps as the two-argument form with line breaks turned off.
     */
    public static byte[] encodeBase64(byte[] data) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Base64OutputStream b64Out = new Base64OutputStream(byteArrayOutputStream, false);
        try {
            b64Out.write(data);
            b64Out.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException ioe) {
            throw new EncodingException(ioe);
        }

    }

    /**
     * Reads decoded output in 1024-byte chunks until read returns -1; the text TWFu yields the
     * three bytes of Man. An IOException is rethrown as Base64FormatException with just its
     * message.
     */
    public static byte[] decodeBase64(byte[] data) throws Base64FormatException {
        Base64InputStream b64In = new Base64InputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = b64In.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            throw new Base64FormatException(e.getMessage());
        }

        return out.toByteArray();
    }

    /**
     * Converts the text with the platform default charset and answers null instead of throwing
     * when the Base64 is malformed.
     */
    public static byte[] decodeBase64Text(String b64Text) {
        try {
            return decodeBase64(b64Text.getBytes());
        } catch (Base64FormatException ex) {
            return null;
        }
    }

    public static int[] decodeBase64ToInts(String b64Text) {
        try {
            byte[] bytes = decodeBase64(b64Text.getBytes());
            // Integer division drops leftover bytes: ten decoded bytes give two ints, ignoring the
            // last two.
            int[] ints = new int[bytes.length / 4];
            ByteArrays.bytesToInts(bytes, 0, ints, 0, ints.length);
            return ints;
        } catch (Base64FormatException e) {
            return null;
        }
    }

    public static String encodeBase64String(byte[] rgb) {
        return encodeBase64Text(rgb, false);
    }

    /**
     * With javaLiteral set, each encoded line becomes a quoted Java string piece.
     */
    public static String encodeBase64Text(byte[] rgb, boolean javaLiteral) {
        byte[] encoded = encodeBase64(rgb);
        if (javaLiteral) {
            return toJavaLiteral(encoded);
        }
        return new String(encoded);
    }


    public static void readFully(byte[] buf, InputStream in) throws IOException {
        int offset = 0;
        int remaining = buf.length;
        // Loops until the buffer is full, throwing EOFException if the stream ends first; an empty
        // buffer still makes one zero-length read.
        do {
            int read = in.read(buf, offset, remaining);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
            remaining -= read;
        } while (remaining > 0);
    }

    public static Vector toVector(Object[] array) {
        return new ArrayVector(array);
    }

    /**
     * Collects everything up to end of stream in 10 KB reads; the stream is left open for the
     * caller.
     */
    public static byte[] readStream(InputStream is) throws IOException {
         int bufSize = 10*1024;
         ByteArrayOutputStream out = new ByteArrayOutputStream(bufSize);
         byte[] buf = new byte[bufSize];
         while (true) {
             int len = is.read(buf);
             if (len == -1) {
                break;
             }
             out.write(buf, 0, len);
         }
         return out.toByteArray();
    }


    /**
     * 바이트열을 새로운 길이로 복사한다. 주어진 길이가 현재 바이트열의 길이보다 큰 경우 주어지 길이로 0으로
     * 채워져 반환된다. 작을 경우 주어진 길이만큼만 반환된다.
     * 
     * @param src 원본 바이트열
     * @param newLength 새 길이
     * @return byte[] 주어진 길이로 아어지 바이트열
     */
    public static byte[] copyOf(byte[] src, int newLength) {
        byte[] dest = new byte[newLength];
        System.arraycopy(src, 0, dest, 0, Math.min(newLength, src.length));
        return dest;
    }

    public static Object[] copyOfArray(Object[] array, int newLength) {
        // Keeps the source's runtime component type, so a String[] input comes back as a String[].
        Object[] dest = (Object[]) Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, 0, dest, 0, Math.min(newLength, array.length));
        return dest;
    }

    public static Object[] toArray(Vector items) {
        Object[] array = new Object[items.size()];
        items.copyInto(array);
        return array;
    }

    // Vector에서 주어진 클래스 형태의 객체 [] 형식으로 변환
    public static Object[] toArray(Vector items, Class type) {
        // copyInto stores into an array of the given type, so an element not assignable to type
        // makes it throw ArrayStoreException.
        Object[] array = (Object[]) Array.newInstance(type, items.size());
        items.copyInto(array);
        return array;
    }

    /**
     * Letters are digits 10 to 35 in either case, and values at or above radix give -1: in radix
     * 16, 'F' is 15 but 'g' is rejected.
     */
    public static int digitValue(char c, int radix) {
        int result = -1;
        if ((c >= '0') && (c <= '9')) {
            result = c - '0';
        } else if ((c >= 'A') && (c <= 'Z')) {
            result = (c - 'A') + 10;
        } else if ((c >= 'a') && (c <= 'z')) {
            result = (c - 'a') + 10;
        }
        if ((result < 0) || (result >= radix)) {
            result = -1;
        }
        return result;
    }

    /**
     * Characters that are not hex digits are skipped, and digits are paired as they arrive, so
     * 0A:ff gives the bytes 0x0A and 0xFF; a final unpaired digit is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = hex.length();
        int left = -1;
        int right = -1;
        for (int i = 0; i < len; i++) {
            if (left == -1) {
                left = digitValue(hex.charAt(i), 16);
            } else {
                right = digitValue(hex.charAt(i), 16);
            }

            if ((left != -1) && (right != -1)) {
                baos.write((byte) ((left << 4) | (right)));
                left = -1;
                right = -1;
            }
        }

        return baos.toByteArray();
    }

    /**
     * BigInteger.toByteArray adds a leading zero byte when a positive value's top bit is set; only
     * that byte is stripped, so 255 gives {0xFF} rather than {0x00, 0xFF}, and zero gives an empty
     * array.
     */
    public static byte[] toUnsignedBytes(BigInteger bi) {
        byte[] buf = bi.toByteArray();
        byte[] temp = new byte[buf.length - 1];
        boolean sigCase = false;
        if (buf[0] == 0) {
            ByteArrays.copy(buf, 1, temp, 0, temp.length);
            sigCase = true;
        }
        if (sigCase) {
            return temp;
        } else {
            return buf;
        }
    }

    public static String certificateToPem(Certificate2 cert) {
        try {
            return toPem(cert.getEncoded(), "CERTIFICATE", false);
        } catch (CertificateEncodingException ex) {
            return null;
        }
    }

    public static String privateKeyToPem(PrivateKey2 privateKey) {
        String algorithm = privateKey.getAlgorithm();
        // The PEM label is built from the key's algorithm name, so an RSA key is wrapped as RSA
        // PRIVATE KEY.
        return toPem(privateKey.getEncoded(), algorithm + " PRIVATE KEY", false);
    }

    /**
     * With encoded true, der is taken as ready Base64 text and written unchanged; otherwise it is
     * encoded with line breaks. A null type falls back to the PRIVACY-ENHANCED MESSAGE label.
     */
    public static String toPem(byte[] der, String type, boolean encoded) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10*1024);
        try {
            String newLine = System.getProperty("line.separator");
            if (type == null) {
                type = "PRIVACY-ENHANCED MESSAGE";
            }
            baos.write(("-----BEGIN " + type + "-----" + newLine).getBytes());
            if (!encoded) {
                baos.write(encodeBase64(der, true));
            } else {
                baos.write(der);
            }
            baos.write((newLine + "-----END " + type + "-----" + newLine).getBytes());
        } catch (IOException ex) {
            // 발생되지 않는다
        }
        return new String(baos.toByteArray());
    }

    public static String byteToHex(byte b) {
        StringBuffer sb = new StringBuffer(2);
        // Masking with 0xF0 before shifting keeps a negative byte from sign-extending; (byte) 0xA5
        // yields the upper-case text A5.
        int left = (b & 0xF0) >> 4;
        int right = b & 0x0F;
        sb.append(new Character((char) (left <= 9 ? '0' + left : 'A' + (left - 10))));
        sb.append(new Character((char) (right <= 9 ? '0' + right : 'A' + (right - 10))));
        return sb.toString();
    }

    public static String toColonHex(byte[] bytes) {
        return toColonHexRange(bytes, 0, bytes.length);
    }

    public static String toColonHexRange(byte[] bytes, int offset, int length) {
        // A range running past the array end is clamped: for a five-byte array, offset 3 and
        // length 4 print only the last two bytes.
        if ((bytes.length < offset + length)) {
            length = bytes.length - offset;
        }
        StringBuffer sb = new StringBuffer(2 * length);
        boolean first = true;
        for (int i = 0; i < length; i++) {
            if (first) {
                first = false;
            } else {
                sb.append(":");
            }
            sb.append(byteToHex(bytes[offset + i]));
        }
        return sb.toString();
    }

    public static String intToColonHex(int n) {
        // Bytes are taken most significant first, so 0x01020304 becomes 01:02:03:04.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (n >> 24);
        bytes[1] = (byte) (n >> 16);
        bytes[2] = (byte) (n >> 8);
        bytes[3] = (byte) (n);
        return toColonHex(bytes);
    }

    public static String longToColonHex(long n) {
        // High 32 bits are printed before low 32 bits, giving eight colon-separated byte pairs.
        return intToColonHex((int) (n >> 32)) + ":" + intToColonHex((int) n);
    }

    public static X509Certificate[] toX509Certificates(Certificate2[] certs)
            throws CertificateException2 {
        // A null array gives null; entries already of X509Certificate are reused as they are, and
        // any other certificate is rebuilt from its encoded bytes.
        if (certs == null) {
            return null;
        }
        X509Certificate[] xcerts = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            if (certs[i] instanceof X509Certificate) {
                xcerts[i] = (X509Certificate) certs[i];
            } else {
                xcerts[i] = new X509Certificate(certs[i].getEncoded());
            }
        }
        return xcerts;
    }

    private static String toJavaLiteral(byte[] data) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(baos);

            String line;
            String previous = null;
            // Holding each line back one step lets all but the last end with a plus and the last
            // with a semicolon.
            while ((line = br.readLine()) != null) {
                if (previous != null) {
                    pw.println("\"" + previous + "\" +");
                }
                previous = line;
            }
            pw.println("\"" + previous + "\";");
            pw.flush();
            return new String(baos.toByteArray());
        } catch (IOException ex) {
            return null;
        }
    }
}
