/*
 * Provides one shared session cipher built on the hsjpki toolkit: SEED in CBC mode with PKCS5
 * padding for data, and RSA with a certificate's public key to wrap a fresh session key. Callers
 * get the single instance through getInstance, then call generateEx with a PEM-style certificate.
 * That creates a random 16-byte key and 16-byte IV, stores them, and returns them RSA-encrypted
 * and Base64-encoded. The two-argument encipherEx and decipherEx and their string forms read that
 * stored key and IV. The four-argument and simple* methods take key material directly and leave
 * the session state alone, while the Base64 and Hangul helpers keep EUC-KR text intact.
 */
package com.aldetor.app.security;

import java.nio.charset.Charset;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * 보안모듈 클래스
 */
public class SecureSession {
    /**
     * Set only by generateEx and null until then, which makes the session-key encipherEx and
     * decipherEx throw.
     */
    private byte[] sessionKey;

    private byte[] sessionIv;

    /**
     * Base64 of the RSA-encrypted key-and-IV block from the last generateEx call, returned by
     * getKeyIV.
     */
    private String keyIv;

    /**
     * Shared by every caller, so a later generateEx replaces the session key and IV for all of
     * them.
     */
    protected static SecureSession instance = null;

    /**
     * One UtilCipher is reused by every cipher method, and each call runs setInfo first so it
     * never encrypts with the key left by a previous call.
     */
    private UtilCipher cipher = new UtilCipher();

    protected SecureSession() {
    }

    /**
     * Creates the instance on the first call and initializes the mobile provider at that point,
     * before any cipher is built; later calls return the same object.
     */
    public static SecureSession getInstance() {
        if (instance != null) {
            return instance;
        }
        HsjpkiProvider.initMobile();
        instance = new SecureSession();
        return instance;
    }

    /**
     * Scans characters in order and returns on the first one in the Hangul syllables,
     * compatibility jamo or jamo blocks; an empty string gives false.
     */
    public boolean containsHangul(String sStr) {
        for (int i = 0; i < sStr.length(); i++) {
            Character.UnicodeBlock unicod = Character.UnicodeBlock.of(sStr.charAt(i));

            if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicod) || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicod)
                    || Character.UnicodeBlock.HANGUL_JAMO.equals(unicod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the bytes as EUC-KR before scanning, so a two-byte EUC-KR syllable becomes one char
     * in the Hangul syllables block and is detected.
     */
    public boolean containsHangul(byte[] sStr) {
        String sDecoded = new String(sStr, Charset.forName("euc-kr"));
        for (int i = 0; i < sDecoded.length(); i++) {
            Character.UnicodeBlock unicod = Character.UnicodeBlock.of(sDecoded.charAt(i));

            if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicod) || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicod)
                    || Character.UnicodeBlock.HANGUL_JAMO.equals(unicod)) {
                return true;
            }
        }
        return false;
    }

    public String base64Encode(byte[] source) throws CryptoException {
        return StringUtility.encodeB64(source);
    }

    /**
     * Null is rejected with code 1012, and the bytes come from the platform default charset.
     */
    public String base64Encode(String source) throws CryptoException {
        if (source == null) {
            throw new CryptoException(1012, "input string is null");
        }
        return StringUtility.encodeB64(source.getBytes());
    }

    /**
     * Uses EUC-KR only when Hangul is present and the platform default charset otherwise, so plain
     * ASCII encodes the same either way.
     */
    public String base64EncodeHan(String sStr) throws CryptoException {
        try {
            if (containsHangul(sStr)) {
                return StringUtility.encodeB64(sStr.getBytes("euc-kr"));
            }
            return StringUtility.encodeB64(sStr.getBytes());
        } catch (Exception e) {
            throw new CryptoException(1011, e.toString());
        }
    }

    public byte[] base64Decode(String source) throws CryptoException {
        try {
            return StringUtility.decodeB64(source);
        } catch (Exception e) {
            throw new CryptoException(1011, e.toString());
        }
    }

    /**
     * Both the Base64 text and the decoded result use the platform default charset;
     * base64DecodeHan is the EUC-KR counterpart.
     */
    public String base64Decode(byte[] source) throws CryptoException {
        try {
            byte[] decodedBytes = StringUtility.decodeB64(new String(source));
            String decoded = null;
            decoded = new String(decodedBytes);
            return decoded;
        } catch (Exception e) {
            throw new CryptoException(1011, e.toString());
        }
    }

    public String base64DecodeHan(String sStr) throws CryptoException {
        try {
            String strTmp = null;
            byte[] btTmp = StringUtility.decodeB64(sStr);
            strTmp = new String(btTmp, "euc-kr");
            return strTmp;
        } catch (Exception e) {
            throw new CryptoException(1010, e.toString());
        }
    }

    /**
     * Needs generateEx to have run first; a CryptoException from the checks below is caught and
     * rethrown with code 1004, its text nested in the new message.
     */
    public byte[] encipherEx(int iMode, byte[] byteSource) throws CryptoException {
        try {
            if (sessionKey == null) {
                throw new CryptoException(1004, "session key is null");
            }
            if (sessionIv == null) {
                throw new CryptoException(1004, "session iv is null");
            }
            if (byteSource == null) {
                throw new CryptoException(1004, "input data is null");
            }
            cipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
            return cipher.encryptByte2Byte(byteSource);
        } catch (CryptoException e) {
            throw new CryptoException(1004, "encipherEx CryptoException:" + e.toString());
        } catch (Exception e) {
            throw new CryptoException(1004, "encipherEx Exception:" + e.toString());
        }
    }

    /**
     * Needs the same key and IV generateEx produced for encryption; every failure, including a
     * cipher error, is rethrown with code 1005.
     */
    public byte[] decipherEx(int iMode, byte[] byteSource) throws CryptoException {
        try {
            if (sessionKey == null) {
                throw new CryptoException(1005, "session key is null");
            }
            if (sessionIv == null) {
                throw new CryptoException(1005, "session iv is null");
            }
            if (byteSource == null) {
                throw new CryptoException(1005, "input data is null");
            }
            cipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
            return cipher.decryptByte2Byte(byteSource);
        } catch (CryptoException e) {
            throw new CryptoException(1005, "decipherEx CryptoException:" + e.toString());
        } catch (Exception e) {
            throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
        }
    }

    /**
     * Nulls are checked before the mode, so a null argument reports code 1 even with an
     * unsupported mode. Modes 0, 1, 2 and 10 all run the same SEED/CBC/PKCS5 cipher with the given
     * key and IV, while any other value, such as MODE_7, throws code 1.
     */
    public byte[] encipherEx(int iMode, byte[] byteKeyValue, byte[] byteIVValue, byte[] byteSource) throws CryptoException {
        if (byteKeyValue == null) {
            throw new CryptoException(1, "fail to encryption data: key parameter is null");
        }
        if (byteIVValue == null) {
            throw new CryptoException(1, "fail to encryption data: iv parameter is null");
        }
        if (byteSource == null) {
            throw new CryptoException(1, "fail to encryption data: byteSource parameter is null");
        }
        switch (iMode) {
            case MODE_0:
            case MODE_1:
            case MODE_2:
            case MODE_10:
                try {
                    cipher.setInfo("SEED", "CBC", "PKCS5Padding", byteKeyValue, byteIVValue);
                    return cipher.encryptByte2Byte(byteSource);
                } catch (CryptoException e) {
                    throw new CryptoException(1005, "encipherEx CryptoException:" + e.toString());
                } catch (Exception e) {
                    throw new CryptoException(1005, "encipherEx Exception:" + e.toString());
                }
            default:
                throw new CryptoException(1, "fail to encryption data: not support encryption algorithm");
        }
    }

    /**
     * Follows the same null checks and mode rule as the four-argument encipherEx.
     */
    public byte[] decipherEx(int iMode, byte[] byteKeyValue, byte[] byteIVValue, byte[] byteSource) throws CryptoException {
        if (byteKeyValue == null) {
            throw new CryptoException(1, "fail to decryption data: key parameter is null");
        }
        if (byteIVValue == null) {
            throw new CryptoException(1, "fail to decryption data: iv parameter is null");
        }
        if (byteSource == null) {
            throw new CryptoException(1, "fail to decryption data: byteSource parameter is null");
        }
        switch (iMode) {
            case MODE_0:
            case MODE_1:
            case MODE_2:
            case MODE_10:
                try {
                    cipher.setInfo("SEED", "CBC", "PKCS5Padding", byteKeyValue, byteIVValue);
                    return cipher.decryptByte2Byte(byteSource);
                } catch (CryptoException e) {
                    throw new CryptoException(1005, "decipherEx CryptoException:" + e.toString());
                } catch (Exception e) {
                    throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
                }
            default:
                throw new CryptoException(1, "fail to decryption data: not support encryption algorithm");
        }
    }

    /**
     * Any library failure becomes a CryptoException carrying only its text.
     */
    public byte[] generateRandom(int iSize) throws CryptoException {
        try {
            return HSJUtil.getRandom(iSize);
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Takes the Base64 body between the first and second '|' characters. For "-----BEGIN
     * CERTIFICATE-----|ABC|-----END CERTIFICATE-----" the first '|' is at index 27, the remainder
     * is "ABC|-----END CERTIFICATE-----" with its '|' at index 3, leaving "ABC". With no '|' at
     * all, decoding starts at index 0 and uses the whole string. A null certificate fails on
     * length() and comes back as a CryptoException.
     */
    public String generateEx(int iMode, String sCertificate) throws CryptoException {
        try {
            if (sCertificate.length() == 0) {
                throw new CryptoException(1, "parameter pemCert is empty");
            }
            String sCertStart = "-----BEGIN CERTIFICATE-----|";
            String sCertEnd = "|-----END CERTIFICATE-----";
            String sCertTmp = "";
            int icertStart = sCertificate.indexOf("|");
            if (icertStart < 0) {
                icertStart = -1;
            }
            sCertTmp = sCertificate.substring(icertStart + 1, sCertificate.length());
            int iCert64Len = sCertTmp.indexOf("|");
            if (iCert64Len < 0) {
                iCert64Len = sCertTmp.length();
            }
            sCertTmp = sCertTmp.substring(0, iCert64Len);
            // 인증서 디코딩.
            byte[] byteCert = StringUtility.decodeB64(sCertTmp);

            // The new key and IV are stored before the certificate is parsed, so a later parse or
            // RSA failure still leaves the session cipher switched to them.
            sessionKey = generateRandom(16);
            sessionIv = generateRandom(16);

            // 세션 키와 IV를 이어 붙여 인증서의 공개키로 암호화.
            byte[] keyIv = null;
            // Puts the key in bytes 0–15 and the IV in bytes 16–31, the same split
            // simpleEncipherExString expects of its 32-byte key.
            keyIv = new byte[32];
            System.arraycopy(sessionKey, 0, keyIv, 0, 16);
            System.arraycopy(sessionIv, 0, keyIv, 16, 16);
            X509Certificate x509Cert = null;
            // 인증서 파싱.
            x509Cert = new X509Certificate(byteCert);
            SecretKey secretKey = x509Cert.getPublicKey();
            Cipher2 cipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
            cipher.init(1, secretKey);
            byte[] encData = cipher.doFinal(keyIv);
            // Stored so getKeyIV can return the wrapped key later without generating a new one.
            this.keyIv = StringUtility.encodeB64(encData);
            return this.keyIv;
        } catch (CryptoException e) {
            throw new CryptoException(e.toString());
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    public String getKeyIV() {
        return this.keyIv;
    }

    /**
     * Encodes the text as EUC-KR, so decipherExString is the matching way to read it back.
     */
    public byte[] encipherExString(int iMode, String sStr) throws CryptoException {
        try {
            return encipherEx(iMode, sStr.getBytes("euc-kr"));

        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Decrypts with the session key and IV, then reads the bytes as EUC-KR; any failure is
     * rethrown with only its text.
     */
    public String decipherExString(int iMode, byte[] baEncStr) throws CryptoException {
        try {
            byte[] btTmp = decipherEx(iMode, baEncStr);
            return new String(btTmp, "euc-kr");
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Splits the 32-byte key so that bytes 0–15 are the SEED key and bytes 16–31 the IV; for a key
     * of bytes k0..k31 the key is k0..k15 and the IV k16..k31. Any other length, such as 16, is
     * rejected. The ciphertext is returned as Base64 and the session state is untouched.
     */
    public String simpleEncipherExString(String sStr, byte[] baEncKey) throws CryptoException {
        try {
            if (baEncKey == null) {
                throw new CryptoException("input key is null.");
            }
            if (baEncKey.length != 32) {
                throw new CryptoException("input key length is not 32 bytes.");
            }
            byte[] btKeyValue = new byte[16];
            byte[] btIVValue = new byte[16];
            System.arraycopy(baEncKey, 0, btKeyValue, 0, 16);
            System.arraycopy(baEncKey, 16, btIVValue, 0, 16);

            byte[] btEncStr = encipherEx(MODE_10, btKeyValue, btIVValue, sStr.getBytes("euc-kr"));
            return StringUtility.encodeB64(btEncStr);


        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Reverses simpleEncipherExString with the same 32-byte split, Base64-decoding first and
     * reading the plaintext as EUC-KR.
     */
    public String simpleDecipherExString(String sEncStr, byte[] baEncKey) throws CryptoException {
        try {
            if (baEncKey == null) {
                throw new CryptoException("input key is null.");
            }
            if (baEncKey.length != 32) {
                throw new CryptoException("input key length is not 32 bytes.");
            }
            byte[] btKeyValue = new byte[16];
            byte[] btIVValue = new byte[16];
            System.arraycopy(baEncKey, 0, btKeyValue, 0, 16);
            System.arraycopy(baEncKey, 16, btIVValue, 0, 16);

            byte[] btDataTmp = StringUtility.decodeB64(sEncStr);
            if (btDataTmp == null) {
                throw new CryptoException("base64 decoding error.");
            }

            btDataTmp = decipherEx(MODE_10, btKeyValue, btIVValue, btDataTmp);
            if (btDataTmp == null) {
                throw new CryptoException("decipherEx error.");
            }

            return new String(btDataTmp, "euc-kr");

        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Of these constants, the four-argument cipher methods accept only 0, 1, 2 and 10.
     */
    public static final int MODE_0 = 0;

    public static final int MODE_1 = 1;

    public static final int MODE_2 = 2;

    public static final int MODE_7 = 7;

    public static final int MODE_10 = 10;

    /**
     * Round-trips a mixed Hangul and ASCII string through simpleEncipherExString and
     * simpleDecipherExString with a fixed 32-byte key and prints each result; the finally block
     * prints the collected results even after an error.
     */
    public static void main(String[] args) throws Exception {
        SecureSession securesession = null;
        String sEncData = "";
        String sDecData = "";
        String result = "";
        {
            sEncData = "V96n6Csys1TNANdPU/O7yFEkQCCJYQ7EQMVxf5FGFSQ=";
            try {
                securesession = getInstance();
                byte[] simpleKey = "12345678901234567890123456789012".getBytes();
                sDecData = "\ud55c\uae001234\ud55c\uae001234$%^:abcdef";

                sEncData = securesession.simpleEncipherExString(sDecData, simpleKey);
                result += "encdata[" + sEncData + "] \n";
                System.out.println("simple sEncData : [" + sEncData + "]");

                sDecData = "";
                sDecData = securesession.simpleDecipherExString(sEncData, simpleKey);
                result += "decdata[" + sDecData + "] \n";
                System.out.println("simple sDecData : [" + sDecData + "]");

            } catch (CryptoException e) {
                e.printStackTrace();
                System.out.println("CryptoException:" + e.toString());
                return;
            } finally {
                System.out.println("OK result=[" + result + "]");
            }
        }
    }
}
