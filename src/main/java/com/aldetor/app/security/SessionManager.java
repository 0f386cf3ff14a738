/*
 * Holds one SEED session key and IV pair and uses it to encrypt and decrypt byte arrays, along
 * with Base64 helpers that switch to EUC-KR when text contains Hangul. The pair comes from one of
 * two setup calls. initServerCert makes a random 16-byte key and IV and keeps their RSA-encrypted
 * forms for the getters. initData runs a socket handshake and takes the pair from the registration
 * message. One of these must run before encrypt or decrypt, which otherwise fail on the null key.
 * Callers share one instance through getInstance, so whichever setup ran last decides the pair
 * used by every caller.
 */
package com.aldetor.app.security;

import java.nio.charset.Charset;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.normerio.network.SocketClient;
import com.normerio.network.CertRegistMessage;

public class SessionManager 
{
    /**
     * Stays empty until initServerCert completes, and initData never changes it.
     */
    private String  encSessionKey = "";
    private String  encSessionIv = "";
    
    /**
     * Null until a setup call sets it; encrypt and decrypt read it on every call, so a later setup
     * call changes the key for all callers.
     */
    private byte[]  sessionKey;
    private byte[]  sessionIv;

    /**
     * Created lazily by getInstance.
     */
    protected static SessionManager instance = null;

    /**
     * One cipher object shared by encrypt and decrypt, which call setInfo each time so it always
     * uses the current key and IV.
     */
    private UtilCipher cipher = new UtilCipher();
    
    

    protected SessionManager()
    {
        // Exists only to defeat instantiation.
    }

    /**
     * Provider setup runs only when the instance is first created; later calls return the cached
     * instance.
     */
    public static SessionManager getInstance()
    {
        if (instance != null) {
            return instance;
        }
        HsjpkiProvider.initMobile();
        instance = new SessionManager();
        return instance;
    }
    
    
    /**
     * Any failure from the random source is rethrown as a CryptoException carrying the original
     * exception text.
     */
    public byte[] generateRandom(int randomBytes) throws CryptoException
    {
        try {
            return HSJUtil.getRandom(randomBytes);
        
        } catch (Exception ex) {
            throw new CryptoException(ex.toString()); 
        }
    }

    public String getEncSessionKey() {
        return encSessionKey;
    }

    public String getEncSessionIV() {
        return encSessionIv;
    }

    /**
     * Key and IV are replaced before the certificate is parsed, so a parse or RSA failure leaves
     * the new random pair in place while the encrypted strings keep their earlier values.
     */
    public void initServerCert(String pubCertString) throws CryptoException
    {
        SecretKey aKey = null;
        
        try {
            if (pubCertString.length() == 0) {
                throw new CryptoException(1, "parameter serverCert is empty");
            }
            byte publicCert[] = StringUtility.str2bin(pubCertString);
            
            // 세션키 및 세션IV 값을 생성한다.
            sessionKey = generateRandom(16);
            sessionIv = generateRandom(16);
        
            // 공개키를 추출한다.
            X509Certificate x509Certificate = new X509Certificate(publicCert);
            aKey = x509Certificate.getPublicKey();
        
            // 세션키를 공개키로 암호화한다.
            Cipher2 keyCipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
            keyCipher.init(1, aKey);
            byte[] enc1 = keyCipher.doFinal(sessionKey);
            encSessionKey = StringUtility.bin2str(enc1);
        
            // 세션IV 값을 공개키로 암호화한다.
            Cipher2 ivCipher = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
            ivCipher.init(1, aKey);
            byte[] enc2 = ivCipher.doFinal(sessionIv);
            encSessionIv = StringUtility.bin2str(enc2);
        } catch (CryptoException ex) {
            throw new CryptoException(ex.toString());
        } catch (Exception ex) {
            throw new CryptoException(ex.toString());
        }
    }

    /**
     * The steps must run in this order: connect, request the server key, send the registration
     * message built from that reply and keyString, load the session pair, then decrypt the
     * server's answer. The decrypted answer must equal keyString. Every failure, including the
     * mismatch checks, reaches the caller as code 1 with the original message inside its text.
     */
    public void initData(String serverIp, int serverPort, String keyString) throws CryptoException 
    {
        CertRegistMessage    registHandler = new CertRegistMessage();
        SocketClient    socketClient = new SocketClient();

        byte []responseServer = null;
        byte []requestClient = null;
        
        try {
            // 소켓을 접속한다. 
            socketClient.connect(serverIp, serverPort);
            
            // 서버로 부터 인증서KEY를 요청한다. 
            byte []reqByte = registHandler.makeCertRequest();
            responseServer = socketClient.sendRequest(reqByte);
            
            // 키등록하여 암호화하여 서버로 전달한다. 
            requestClient = registHandler.makeRegistMessage(responseServer,keyString);
            responseServer = socketClient.sendRequest(requestClient);
            
            // 암호화키와 초기화 벡터값을 설정한다. 
            sessionKey = registHandler.getRandomOne(); 
            sessionIv = registHandler.getRandomTwo();

            // 서버 응답을 세션키로 복호화한다. 
            byte []decrypted = this.decrypt(registHandler.parseRegistResponse(responseServer));
            
            // 복호화가 성공하였으면 등록하려는 정보와 서버에서 복호화하여 전송한 정보가 동일한지 검사한다. 
            if (decrypted != null) {
                // Bytes are turned into text with the platform default charset before being
                // compared with keyString.
                if (!(new String(decrypted)).equals(keyString)) {
                    throw new CryptoException(2, "\uc218\uc2e0\ub41c \ud0a4\uac00 \uc1a1\uc2e0\ub41c \uc815\ubcf4\uc640 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                }
                
            } else {
                  throw new CryptoException(2, "\uc218\uc2e0\ub41c \ud0a4 \uc815\ubcf4 \ubcf5\ud638\ud654 \uc2e4\ud328");
            }

        } catch (Exception ex) {
            // This also catches the code-2 exceptions thrown above, so callers only ever see code
            // 1 from this method.
            throw new CryptoException(1, ex.toString()); 
            
        } finally {
            registHandler = null; 
            // A failed close is ignored, so it cannot hide the result or the exception already in
            // flight.
            try {
                socketClient.close();
            } catch (Exception e) {
            }
            socketClient = null;
            responseServer = null;
            requestClient = null;
        }
    }
    
    /**
     * Returns true at the first character in the Hangul syllables, compatibility jamo or jamo
     * blocks; for example "ab가" returns true at index 2, and an empty string returns false.
     */
    public boolean containsHangul(String s)
    {
        Character.UnicodeBlock unicode = null;
        for(int i=0; i<s.length(); i++)
        {
           unicode = Character.UnicodeBlock.of(s.charAt(i));
           if(Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicode) 
                      || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicode)
                      || Character.UnicodeBlock.HANGUL_JAMO.equals(unicode))
                      return true; 
        }
        return false;
    }

    /**
     * Reads the bytes as EUC-KR and checks them for a Hangul character.
     */
    public boolean containsHangul(byte[] s)
    {
        Character.UnicodeBlock unicode = null;
        // Bytes are decoded as EUC-KR before the same block test, so bytes in another encoding may
        // not be detected.
        String decoded = new String(s, Charset.forName("euc-kr"));
        for(int i=0; i<decoded.length(); i++)
        {
           unicode = Character.UnicodeBlock.of(decoded.charAt(i));
           if(Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicode) 
                      || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicode)
                      || Character.UnicodeBlock.HANGUL_JAMO.equals(unicode))
                      return true; 
        }
        return false;
    }
    
    /**
     * base64Encode
     */
    public String base64Encode(byte[] src) throws CryptoException 
    {
        // A null from the codec becomes an empty string inside encodeB64, so this method does not
        // throw for that case.
        String retString = StringUtility.encodeB64(src);
        return retString;
    }
    public String base64Encode(String src) throws CryptoException 
    {
        String retString = null;
        if (src == null) {
            // Non-null input is encoded from its platform-default-charset bytes.
            throw new CryptoException(1012, "input string is null");
        }
        retString = StringUtility.encodeB64(src.getBytes());
        
        return retString;
    }
    public String base64EncodeHan(String src) throws CryptoException 
    {
        String retString = null;
        
        try {
            // EUC-KR bytes are used only when Hangul is present; other text uses the platform
            // default charset, and any failure, including null input, becomes code 1011.
            if (this.containsHangul(src)) {
                retString = StringUtility.encodeB64(src.getBytes("euc-kr"));
            } else {
                retString = StringUtility.encodeB64(src.getBytes());
            }
        } catch (Exception ex) {
            throw new CryptoException(1011, ex.toString());
        }
        
        return retString;
    }
    
    /**
     * base64Decode
     */
    public byte[] base64Decode(String src) throws CryptoException 
    {
        byte[]  retData = null;
        try {
            // Invalid Base64 makes decodeB64 return null without throwing, so this returns null;
            // only a null src leads to code 1011.
            retData = StringUtility.decodeB64(src);
        } catch (Exception ex) {
            throw new CryptoException(1011, ex.toString());
        }

        return retData;
    }
    
    public String base64Decode(byte[] src) throws CryptoException 
    {
        String  retData = null;
        try {
            // A null from decodeB64 makes the String constructor throw, which surfaces as code
            // 1011.
            byte[]  retByte = StringUtility.decodeB64(new String(src));
            retData = new String(retByte);
            retByte = null;
        } catch (Exception ex) {
            throw new CryptoException(1011, ex.toString());
        }

        return retData;
    }

    public String base64DecodeHan(String src) throws CryptoException 
    {
        String  retData = null;

        try {
            byte[]  retByte = null;
            retByte = StringUtility.decodeB64(src);
            // Decoded bytes are read as EUC-KR; invalid Base64 yields null here, and the resulting
            // exception becomes code 1010.
            retData = new String(retByte, "euc-kr");
            retByte = null;
        } catch (Exception ex) {
            throw new CryptoException(1010, ex.toString());
        }

        return retData;
    }
    
    /**
     * encrypt
     */
    public byte[] encrypt(byte[] src) throws CryptoException 
    {
        byte[]  retData = null;
        
        try {
            if (sessionKey == null) {
                throw new CryptoException(1004, "session key is null");
            }
            if (sessionIv == null) {
                throw new CryptoException(1004, "session iv is null");
            }
            if (src == null) {
                throw new CryptoException(1004, "input data is null");
            }
            
            cipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
            retData = cipher.encryptByte2Byte(src);

        } catch (CryptoException ex) {
            throw new CryptoException(1004, "encipherEx CryptoException:" + ex.toString());
        } catch (Exception ex) {
            throw new CryptoException(1004, "encipherEx Exception:" + ex.toString());
        }
        return retData;
    }
        
    /**
     * decrypt
     */
    public byte[] decrypt(byte[] src) throws CryptoException {

        byte[]   retData = null;
        
        try {
            // -------------------------------------
            // 세션 키 값이 오류 체크
            // -------------------------------------
            if (sessionKey == null) {
                // Same checks as encrypt but with code 1005, so callers can tell which direction
                // failed.
                throw new CryptoException(1005, "session key is null");
            }
            if (sessionIv == null) {
                throw new CryptoException(1005, "session iv is null");
            }
            if (src == null) {
                throw new CryptoException(1005, "input data is null");
            }
            // Reconfigured on each call because encrypt uses the same cipher object.
            cipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
            retData = cipher.decryptByte2Byte(src);
        } catch (CryptoException ex) {
            throw new CryptoException(1005, "decipherEx CryptoException:" + ex.toString());
        } catch (Exception ex) {
            throw new CryptoException(1005, "decipherEx Exception:" + ex.toString());
        } 
        return retData;
    }
    
    public static void main(String[] args) throws Exception 
    {
        try {
            SessionManager manager = getInstance();
            manager.initData(System.getProperty("session.host", "127.0.0.1"), Integer.getInteger("session.port", 9020), "11223344");
            System.out.println("aaa=" + StringUtility.bin2str(manager.encrypt("aaa".getBytes())));
            
            System.out.println("OK");
            
        } catch (Exception e) {
            e.printStackTrace();    
            System.out.println("Exception:" + e.toString());
        }
    }
}
