/*
 * Builds and parses ASN.1 plain-text messages for moving a certificate and its private key between
 * this client and a server, for both upload and download. For upload, makeUploadInit stores the
 * hashed user id and the auth id and sends a "GETCERT" marker. parseServerCert then pulls the
 * server certificate from the reply, and makeRequestUpload encrypts the stored ids, certificate
 * info and licence under a random SEED key that is itself encrypted with that certificate.
 * parseResponseUpload checks the server's final result. For download, makeDownloadInit keeps a
 * 20-byte nonce in a field that parseResponaseDownload later needs to derive the decryption key,
 * so both calls must use the same instance in that order.
 */
package com.aldetor.app.security;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.RandomBytes;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.toolkit.HSJUtil;



/**
 * Holds state between the request and response calls of one exchange, so an instance should serve
 * a single upload or download sequence.
 */
public class MakeRoamingMessage
{
	/**
	 * Set by makeDownloadInit and read by parseResponaseDownload; while it is still null, the key
	 * derivation fails and its exception is rewrapped.
	 */
	private byte[] nonce = null ;
	/**
	 * Stays -1 until a download response is parsed; after that it holds the server's result code,
	 * including nonzero error codes.
	 */
	private int result = -1 ;
    /**
     * Filled together with key only after a download response decrypts successfully; otherwise
     * both keep their earlier values, which are null on a fresh instance.
     */
    private byte[] cert = null ;
    private byte[] key  = null ;
    /**
     * Set only when the download result code is nonzero.
     */
    private String errorMsg = null ;
    /**
     * Written by makeUploadInit and read by makeRequestUpload, so the init call must come first on
     * the same instance.
     */
    private String authIdHash = null;
    private String authId = null;


// =============================================================================
//    for upload 
//
// [request]
//    upload request,  => "GETCERT"
//    authid = Base64(SHA1(euserId)) 는 makeRequestUpload 에서 사용된다.
// =============================================================================
     public byte[] makeUploadInit(String euserId, String authId) throws Exception
    {
  
        UtilPlainText pt = null ;
        pt = new UtilPlainText() ;
        try {
            // getBytes() uses the platform default charset, so the hash depends on it. A SHA-1
            // digest is 20 bytes and its Base64 text is 28 characters, so a correct digest passes
            // the length check below.
            this.authIdHash = HSJUtil.encodeB64( new SHA1().digest( euserId.getBytes() ) ) ;
            this.authId = authId;
            
            if( this.authIdHash.length() < 20 ) {
                System.out.println( "ERROR : 서버에 전송할 AuthID 생성 중 Crypto Error:size="+this.authIdHash.length() ) ;
                throw new Exception( "서버에 전송할 AuthID 생성 중 Crypto Error. AUTHID size=" + this.authIdHash.length() ) ;
            }
            // The request carries only the marker; both ids are kept in fields for
            // makeRequestUpload.
            pt.add( "GETCERT" ) ;
            return pt.toASN1Object().getBuffer() ;
        }
        catch (Error e) {
            System.out.println( "ERROR : MakeMessage.makeUploadInit Error  :::"  + e.toString()) ;
            throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        }
        catch (Exception e) {
            System.out.println( "ERROR : MakeMessage.makeUploadInit Exception  :::"  + e.toString()) ;
            throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        }
    }

// =============================================================================
//    for download 
//
//
// [request]
//    authid   :: Base64(SHA1(euserId))
//    nonce    :: 20바이트 난수
// =============================================================================
    public byte[] makeDownloadInit(String euserId) throws Exception
    {
        UtilPlainText pt = null ;
        pt = new UtilPlainText() ;
        byte[] bytTemp = null;
        try {
            // The same default-charset hash as in upload is sent as encoded text, while the nonce
            // is added as raw bytes.
            bytTemp = new SHA1().digest( euserId.getBytes() )  ;
            // 1. 20바이트 난수 생성
            nonce = RandomBytes.randomBytesOfLength( 20 ) ;

            // 2. 생성된 난수를 서버에게 준다.
            pt.add( HSJUtil.encodeB64(bytTemp) ) ;
            pt.add( nonce  ) ;

            return pt.toASN1Object().getBuffer() ;
        }
        catch (Error e) {
            System.out.println( "ERROR : MakeMessage.makeDownloadInit Error  :::"  + e.toString()) ;
            throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        }
        catch (Exception e) {
            System.out.println( "ERROR : MakeMessage.makeDownloadInit Exception  :::"  + e.toString()) ;
            throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        }
    }
        
// =============================================================================
// makeUploadInit 이후에 서버에서 전송된 메시지에서 서버 인증서를 추출한다.
// 1. 서버에서 전송된 파라미터를 파싱한다.
// 2. 항목이 하나이면 그 항목(서버 인증서)을 반환하고, 아니면 오류를 던진다.
// =============================================================================

public byte[]  parseServerCert(byte[] bytParam) throws Exception
{
        
        UtilPlainText pt = null ;
        pt = new UtilPlainText() ;
        
        try {
        
            pt.fromASN1Object( new ByteArray(bytParam) ) ;
            // Reply shapes: one item is the certificate; two items mean item 1 is error text. Any
            // other count, for example 3, is reported as "COUNT=3".
            if ( pt.count() != 1 ) {
                if ( pt.count() == 2 ) {
                    byte[] tmpbTemp = pt.getBytes(1) ;    // 에러메시지 Item
                    String strErr   = new String(tmpbTemp) ;
                    System.out.println( "ERROR : 서버에서 에러메시지가 전송되었습니다 :::" + strErr) ;       
                    // This exception is caught by the handler below and wrapped once more.
                    throw new Exception("서버에서 에러메시지가 전송되었습니다." + strErr) ;
                }
                String strErr   = new String( "COUNT=" + pt.count() )  ;
                System.out.println( "ERROR : 수신 메시지 오류 :::" + strErr) ;
                throw new Exception("수신 메시지 오류:" + strErr) ;
            }
            
            return pt.getBytes(0);
        }
        catch (Error e) {
            System.out.println( "ERROR : MakeMessage.parseServerCert Error  :::"  + e.toString()) ;
            throw new Exception("서버인증서 파싱 중 오류가 발생하였습니다." + e.toString() )  ;
        }        
        catch (Exception e) {
            System.out.println( "ERROR : MakeMessage.parseServerCert Exception  :::"  + e.toString()) ;
            throw new Exception("서버인증서 파싱 중 오류가 발생하였습니다." + e.toString() )  ;
        }        
        
}

// =============================================================================
// 인증서 업로드(내보내기)시 서버쪽 결과값 처리 
// =============================================================================

public void parseResponseUpload(byte[] bytParam) throws Exception
{
        
        UtilPlainText pt = null ;
        pt = new UtilPlainText() ;
        
        try {
        
            pt.fromASN1Object( new ByteArray(bytParam) ) ;
            
            // A count other than two is treated as a server error whose text is taken from item 2.
            if ( pt.count() != 2 ) {
                byte[] tmpb   = pt.getBytes(2) ;    // 에러메시지 Item
                String strErr = new String(tmpb)  ;
                System.out.println( "ERROR : 서버에서 에러메시지가 전송되었습니다 :::" + strErr) ;
                throw new Exception("서버에서 에러메시지가 전송되었습니다." + strErr) ;
            }
            
            byte[] resultb = pt.getBytes(0) ;  // 결과값 ( ASN1 으로 서버에서 보낸다.) offset=0
            byte[] errStr  = pt.getBytes(1) ;  // 에러 메시지
            
            // Success means item 0 is non-empty and starts with 0x30, the DER SEQUENCE tag.
            // Otherwise item 1 is shown as the server's error text.
            if ((resultb == null) || (resultb.length <= 0) || (resultb[0] != 0x30) ) {
                System.out.println( "ERROR : 서버 에러  :::"  + new String( errStr )) ;
                throw new Exception("인증서 내보내기 시 서버에서 에러를 전송했습니다.:"  + new String(errStr)) ;
            }
        }
        catch (Error e) {
            System.out.println( "ERROR : MakeMessage.parseServerCert Error  :::"  + e.toString()) ;
            throw new Exception("인증서 내보내기 최종 결과 파싱 중 오류가 발생하였습니다.1" + e.toString() )  ;
        }        
        catch (Exception e) {
            System.out.println( "ERROR : MakeMessage.parseServerCert Exception  :::"  + e.toString()) ;
            throw new Exception("인증서 내보내기 최종 결과 파싱  오류가 발생하였습니다.2" + e.toString() )  ;
        }
}

// =============================================================================
//  Upload 실행 시, 서버에 request 할 정보를 ASN1 형태로 바이트 생성
// [request] (authid, authId, CertInfo, myLicense) 를 난수 SEED 키로 암호화한 메시지와
//           서버 인증서로 암호화한 SEED 키/IV
// =============================================================================
    public byte[] makeRequestUpload(byte[] bytCertInfo, byte[] bytMyLicence, byte[] serverPKCS8cert) throws Exception
    {

        UtilPlainText pt_message = null  ;
        UtilPlainText pt_encoding = null ;
        
        pt_message  = new UtilPlainText() ;
        pt_encoding = new  UtilPlainText() ;
        
        try {
            
            // Item order in the inner message is hash, auth id, certificate info, licence; both
            // ids come from makeUploadInit.
            pt_message.add( this.authIdHash ) ;
            pt_message.add( this.authId ) ;
            pt_message.add( bytCertInfo ) ;
            pt_message.add( bytMyLicence ) ;
        
            byte[] bytMessage = pt_message.toASN1Object().getBuffer() ;
            
            //----------------------------------------------------------------------
            // 1. 난수 생성 (SEED 키(16 byte) + IV(16 byte) = 32byte
            //----------------------------------------------------------------------
            byte[] bytCombKey = RandomBytes.randomBytesOfLength(32) ;
            
            byte[] bytLeft  = new byte[16]  ;
            byte[] bytRight = new byte[16]  ;
            
            System.arraycopy( bytCombKey, 0,  bytLeft,  0, 16 ) ;
            System.arraycopy( bytCombKey, 16, bytRight, 0, 16 ) ;
            
            UtilCipher Cipher  = new UtilCipher() ;
            Cipher.setInfo("SEED", "CBC", "PKCS5PADDING", bytLeft, bytRight ) ;
        
            byte[] bytECipher = Cipher.encryptByte2Byte( bytMessage ) ;
            
            UtilCert	cert = new UtilCert();
    
            // parseCertData reports failure by returning false rather than throwing, so failure is
            // turned into an exception here.
            if( cert.parseCertData( serverPKCS8cert ) != true ) {
                System.out.println( "ERROR : 서버 인증서 파싱 오류" ) ;
                throw new Exception("서버 인증서 파싱 오류입니다.")  ;  // 서버인증서 파싱 오류
            }
            
            // The reply lists the certificate-encrypted key material first and the SEED ciphertext
            // second.
            pt_encoding.add( cert.encryptWithCert(bytCombKey) ) ;
            pt_encoding.add( bytECipher ) ;
            
            return pt_encoding.toASN1Object().getBuffer() ;
        }
        catch (Error e) {
            System.out.println( "ERROR : MakeMessage.makeRequestUpload Error  :::"  + e.toString()) ;
            throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        }
        catch (Exception e) {
            System.out.println( "ERROR : MakeMessage.makeRequestUpload Exception  :::"  + e.toString()) ;
            throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        }
    }

// =============================================================================
// for download ::  MakeDowndloadInit을 실행하여 받은 Response message를 처리하는 부분
//1. 서버에서 전송된 파라미터를 파싱한다.
//2. 전송된 메시지의 실질적인 암호화된 Message를 복호화하기 위해 KDC를 연산한다.
//3. 연산된 KDC로 결과값을 복호화한다.
//4. 복호화된 결과값에 에러가 없다면, 전송된 데이터를 Class내부의 변수로 설정한다.
// =============================================================================
        
        public int parseResponaseDownload(byte[] bytParam, byte[] nonce1) throws Exception         
        {

            UtilPlainText pt = null ;
            byte[] resultb = null;
            pt = new UtilPlainText() ;

            try
            {
                pt.fromASN1Object( new ByteArray(bytParam) ) ;

                // The result is stored in the field before it is checked, so getResult reflects
                // server errors too.
                result = pt.getInt(0) ;   // 결과값 ( ASN1 으로 서버에서 보낸다.) offset=0
                resultb = pt.getBytes(1) ; // 에러 메시지 또는 암호화된 인증서/개인키
            }
            catch (Error e) {
                System.out.println( "ERROR : MakeMessage.parseResponaseDownload Error  :::"  + e.toString()) ;
                throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
        
            }
            catch (Exception e) {
                System.out.println( "ERROR : MakeMessage.parseResponaseDownload Exception  :::"  + e.toString()) ;
                throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
            }        

            // On a nonzero result, item 1 is read as error text in the default charset, and the
            // method returns before any decryption, leaving cert and key untouched.
            if( result != 0 ) {
                errorMsg = new String(resultb)  ;
                return result ; // 에러시에 처리
            }

            UtilCipher cipher = null ;
            byte[] bytKEY;      // SEED KEY
            byte[] byIV;        // SEED IV
            byte[] byKeyCert = null;   // 복호화된 인증서와 개인키

            try {
                // 1. 전달받은 난수를 통하여 암복호화에 사용될 KDC를 연산한다.

               SHA1 sha1 = new SHA1();

                // nonce1 앞 8byte + nonce(20byte)를 SHA1()한 값의 
                // 앞부분 16byte == SEED_Key로 생성.
                byte[] byPassC = new byte[28];

                // Key input is nonce1[0..8) followed by nonce[0..20), 28 bytes in all. nonce1 must
                // hold at least 8 bytes or arraycopy throws, and any bytes past 8 are ignored.
                System.arraycopy(nonce1, 0, byPassC, 0, 8);
                System.arraycopy(nonce, 0, byPassC, 8, 20);
                // The key is the first 16 of the 20 digest bytes.
                byte[] digestBuf = sha1.digest(byPassC);
                bytKEY = new byte[16]; 
                System.arraycopy(digestBuf, 0, bytKEY, 0, 16);

                // nonce(20byte) + nonce1 앞 8byte를 SHA1()한 값의 
                // 앞부분 16byte == SEED_IV로 생성.
                System.arraycopy(nonce, 0, byPassC, 0, 20);
                // The same buffer is reused with the halves swapped; both copies rewrite all 28
                // bytes, so nothing from the key input remains. The IV is the first 16 bytes of
                // SHA1(nonce || nonce1[0..8)).
                System.arraycopy(nonce1, 0, byPassC, 20, 8);
                byte[] digestIvBuf = sha1.digest(byPassC);
                byIV = new byte[16]; 
                System.arraycopy(digestIvBuf, 0, byIV, 0, 16);

                // 2. 연산된 KDC로 전달된 결과값을 복호화 한다.                    
                cipher = new UtilCipher();
                // Uses the same cipher, mode and padding as upload, so both sides must derive
                // identical key and IV bytes.
                cipher.setInfo("SEED", "CBC", "PKCS5PADDING", bytKEY, byIV ) ;
     
                byKeyCert = cipher.decryptByte2Byte( resultb ) ;
            }
            catch (Error e) {
                System.out.println( "ERROR : MakeMessage.parseResponaseDownload Error  :::"  + e.toString()) ;
                throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
            }
            catch (Exception e) {
                System.out.println( "ERROR : MakeMessage.parseResponaseDownload Exception  :::"  + e.toString()) ;
                throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
            }        

            // A null result is only logged here; the parse below then fails and reports through
            // its own handlers.
            if( byKeyCert == null ) {
                System.out.println( "decrypt error. byKeyCert = null" ) ;
            } else {
                System.out.println( "byKeyCert length=" + byKeyCert.length ) ;
            }

            try {
                // 1. 서버에서 전달된 메시지를 Parsing 한다. ( 전달된 메시지에는 인증서와 개인키가 들어있다.)
                pt.clear() ;
                pt.fromASN1Object( new ByteArray(byKeyCert) ) ;
                System.out.println( "KeyCert count=" + pt.count() ) ;         
                cert   = pt.getBytes(0) ;   // 다운로드 인증서
                key    = pt.getBytes(1) ;   // 다운로드 개인키
            }
            catch (Error e) {
                System.out.println( "ERROR : MakeMessage.parseResponaseDownload Error  :::"  + e.toString()) ;
                throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
    
            }
            catch (Exception e) {
                System.out.println( "ERROR : MakeMessage.parseResponaseDownload Exception  :::"  + e.toString()) ;
                throw new Exception("PlainText 작성중 오류가 발생하였습니다." + e.toString() )  ;
            }        


            // Reaching this point means result is 0.
            return result ;
        }

//  ---- getter methods ------------------
    public byte[] getCert()  { return this.cert ; } 
    /**
     * Returns null unless a download response has been decrypted and parsed.
     */
    public byte[] getKey()   { return this.key ;  }
    public int    getResult(){ return this.result ;}
    /**
     * Returns null unless a download response carried a nonzero result.
     */
    public String getErrorMsg(){ return this.errorMsg ;}
        
}
