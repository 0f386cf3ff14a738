/*
 * Client-side end-to-end encryption of strings: one shared object holds a client id and a
 * symmetric session key and IV. It encrypts with SEED/CBC through UtilCipher by default, or with
 * AES after switchToAltMode. setupConnection generates the id and, unless init has put the object
 * offline with a fixed key, creates random key material, RSA-encrypts it with a certificate's
 * public key and posts it to a server, which must echo the id back. encryptStringOnce registers
 * again once keyValidMinutes have passed, then returns "CID:<id>#DATA:<ciphertext>", while the
 * decrypt methods take hex input. Call switchToAltMode before setupConnection, because the
 * generated key layout depends on mode.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.provider.cipher.AES;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.normerio.network.HttpsClient;
import com.normerio.network.SocketHttpClient;
import com.aldetor.app.security.StringUtility;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class E2EClientCrypto 
{
	private final String logPrefix = "E2EClientCrypto ";
	/**
	 * Prepended to the random part of every client id generated in setupConnection.
	 */
	private final String cidPrefix = "an12";
	/**
	 * Set to true only by init; when true, no key is generated or registered, the server check is
	 * skipped and the key always counts as valid.
	 */
	private boolean offline = false;

	//SEED/CBC/PKCS5 setting
	private int defaultMode = 1;
	/**
	 * When mode equals this value, encryptBytes and decryptBytes use AES and setupConnection
	 * generates a 32-byte key plus a 16-byte IV; any other value selects SEED with a 16-byte key
	 * and IV.
	 */
	private int altMode = 2;
	private int mode = defaultMode;

	/**
	 * One AES object is reused and re-initialised with the session key and IV on every encrypt or
	 * decrypt call.
	 */
	AES aesCipher = new AES( );

	/**
	 * Taken from the certificate in setupConnection and used only to RSA-encrypt the session key
	 * material.
	 */
	private SecretKey publicKey = null;
	
	/**
	 * Count of random bytes, not characters, that follow the id prefix.
	 */
	private final int cidLength = 13;
	private String cid = null;
	private byte[] sessionKey;
	private byte[] sessionIv;
	/**
	 * bin2str form of the RSA-encrypted key material, sent as the KEY field of every registration
	 * request.
	 */
	private String encryptedSymmKey = null;	
	
	/**
	 * Shared instance, created lazily by getInstance; main builds its own object with new instead.
	 */
	protected static E2EClientCrypto instance = null;
	/**
	 * Charset used by encryptString, decryptString and hexStringToBytes; setupConnection sets it
	 * to UTF-8 or EUC-KR.
	 */
	private String charset = "UTF-8";
	/**
	 * Minute count since the epoch of the last registration or successful key use; 0 means none
	 * yet, which isKeyValid treats as expired.
	 */
	private long lastRegistMinute = 0;
	private boolean debug = false;
	
	private UtilCipher utilCipher = new UtilCipher();	
	/**
	 * Keys are the decimal strings "0", "1", ... so that the registration methods can replay the
	 * parameters in the order they were added.
	 */
	private Map extraParams = null;
	private int extraParamCount = 0;
	
	private String path = "";
	private String host = "";
	private String serverIp = "" ;
	private int serverPort = 80;
	/**
	 * Minutes a registration stays valid before encryptStringOnce registers again; compared in
	 * isKeyValid.
	 */
	private int keyValidMinutes = 20;
	private int timeoutSeconds = 8;
	private boolean useSsl = false;

	/**
	 * The provider is initialised before any cipher or certificate object of this class is used.
	 */
	protected E2EClientCrypto( )
	{
		HsjpkiProvider.initMobile( );		
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static E2EClientCrypto getInstance( )
	{
		if( instance != null )
		{
			return instance;
		} 

		instance = new E2EClientCrypto( );
		return instance;
	}

	/**
	 * Switches the session cipher from SEED to AES.
	 */
	public void switchToAltMode()
	{
		// Affects later encryption and decryption and the key layout of the next setupConnection,
		// so it should be called before that.
		mode = altMode;
	}

	/**
	 * Checks whether the string contains Hangul characters.
	 */
	private boolean containsHangul(String strEncData){
	    // Scans each character and returns true at the first one in the Hangul syllables,
	    // compatibility jamo or jamo block; an empty string gives false.
	    for(int i = 0 ; i < strEncData.length() ; i++){
	        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(strEncData.charAt(i));
	        if( Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
	                || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock)
	                || Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)){
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Checks whether the bytes, read as EUC-KR, hold a Hangul character.
	 */
	private boolean containsHangul(byte[] byteEncData){
	    // The bytes are decoded as EUC-KR first, so the same byte array can give a different
	    // result than decoding with the charset field.
	    String decoded = new String(byteEncData, Charset.forName("euc-kr"));
	    for(int i = 0 ; i < decoded.length() ; i++){
	        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of( decoded.charAt(i) );
	        if( Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
	                || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock)
	                || Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)){
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * bin2hex
	 * @param bin
	 * @return
	 * @throws Exception
	 */
	private String bytesToHexString(byte[] bin) throws Exception
	{
		if (bin == null) throw new Exception("input byte[] is null");
		
		// Conversion is done by ByteArray.bin2str, and its buffer is turned into a String with the
		// platform default charset.
		ByteArray barr = new ByteArray(bin).bin2str();
		return new String(barr.getBuffer());
	}

	/**
	 * hex2bin
	 * @param hex
	 * @return
	 * @throws Exception
	 */
	private byte[] hexStringToBytes(String hex) throws Exception
	{
		byte[] binData = null;
		if (hex == null) throw new Exception("input string is null");
		
		// The hex text is turned into bytes with the current charset field before
		// ByteArray.str2bin decodes it, so it depends on setupConnection having set that field.
		binData = hex.getBytes(charset);		
		return new ByteArray(binData ).str2bin().getBuffer();
	}

	/**
	 * encipher
	 * @param input
	 * @return
	 */
	private byte[] encryptBytes(byte[] input) throws Exception
	{
		// Any failure, including the null checks below, is rethrown as a new Exception whose
		// message is "encipher Exception:" followed by the original's toString.
		try{
			//check key,iv
			if(sessionKey == null ) { throw new Exception("session key is null"); }
			if(sessionIv == null ) { throw new Exception("session iv is null"); }
			if(input == null) { throw new Exception("input data is null"); }
			
			byte[] obtainedData = null;
			
			// The cipher is chosen on every call from the current mode, so changing mode after
			// setupConnection changes which algorithm receives the existing key.
			if(mode == altMode)
			{
				aesCipher.init(sessionKey, sessionIv);
				obtainedData = aesCipher.encrypt(input);
			}
			else
			{
				// UtilCipher is reconfigured with the same key and IV on every call, so each
				// message starts a new CBC chain from the session IV.
				utilCipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
				obtainedData = utilCipher.encryptByte2Byte(input);
			}
			
			//debug
			if ( this.debug )
			{
				System.out.println("ENCIPHER::CID(STR):["+ this.cid+"]");
				System.out.println("ENCIPHER::IN(STR):["+ new String(input) +"]");
				System.out.println("ENCIPHER::OUT:["+ StringUtility.bin2str(obtainedData)+"]");				
			}
			
			return obtainedData;

		}catch(Exception z){	throw new Exception("encipher Exception:"+ z.toString()); }
	}

	/**
	 * decipher
	 * @param data
	 * @return
	 */
	private byte[] decryptBytes(byte[] data) throws Exception
	{
		// Mirrors encryptBytes: same checks, same choice of cipher by mode, and failures rethrown
		// with the prefix "decipher Exception:".
		try {			
			//check key,iv
			if(sessionKey == null ) { throw new Exception("session key is null"); }
			if(sessionIv == null ) { throw new Exception("session iv is null"); }
			if(data == null) { throw new Exception("input data is null"); }
			
			byte[] obtainedData = null;
			
			if(mode == altMode)
			{
				aesCipher.init(sessionKey, sessionIv);
				obtainedData = aesCipher.decrypt( data );
			}
			else
			{			
				utilCipher.setInfo("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
				obtainedData = utilCipher.decryptByte2Byte(data);
			}
			
			//debug
			if ( this.debug )
			{
				System.out.println("DECIPHER::CID(STR):["+ this.cid+"]");
				System.out.println("DECIPHER::IN:["+StringUtility.bin2str(data)+"]");
				System.out.println("DECIPHER::IN(STR):["+ new String(obtainedData) +"]");

			}		
			return obtainedData;
		} catch(Exception z){	throw new Exception("decipher Exception:"+ z.toString());}

	}
	
	/**
	 * Make Random
	 * 
	 * @param length
	 * @return
	 */
	private byte[] generateRandomBytes(int length )
	{
		try {  			
			// Uses HSJUtil's random source first and falls back to SecureRandom when it returns
			// null or throws, so the result always has the requested length.
			byte[] res  = HSJUtil.getRandom( length);  
			if( res == null )
			{
				res = new byte[length];	
				new SecureRandom().nextBytes(res);
			}
			return res;
		}
		catch(Exception e)
		{ 
			byte[] res = new byte[length];
			new SecureRandom().nextBytes(res);
			return res;
		}
	}
	
	/**
	 * 1. server regist
	 * @return
	 */
	private int registerKey()
	{
		// Returns 0 offline without sending; otherwise 1 for a null response, 9 when the body is
		// not the client id, 0 when it is.
		if ( this.offline ) return 0;
		
		StringBuffer temp = new StringBuffer();
		// Without a generated id, a fixed id is used, so the request and the echo check below
		// still have a value.
		if(this.cid==null) this.cid = "an1201234567890123456789";
		temp.append("CID:").append(this.cid).append("#"); 
		temp.append("KEY:").append(this.encryptedSymmKey);
		String sendingData = "";		
		// The body is "KEY_REGIST=" plus bin2str of "CID:<id>#KEY:<encrypted key>"; if bin2str
		// throws, the trace is printed and an empty body is sent.
		try{ sendingData = "KEY_REGIST="+ HSJUtil.bin2str(temp.toString().getBytes()); }catch(Exception regI){ regI.printStackTrace(); }

		// Extra pairs follow with "&" on both sides; for "a=1" and "b=2" the tail is "&a=1&b=2&".
		if(this.extraParamCount>0 && extraParams != null)
		{
			StringBuffer temp1 = new StringBuffer();
			temp1.append("&");
			for(int u=0;u<extraParamCount;u++)
			{
				String key = Integer.toString(u);
				temp1.append(extraParams.get(key)).append("&");
			}

			sendingData = sendingData + temp1.toString();
		}

		String urlString;
		
		 if(useSsl){
			      urlString = "https://"+this.serverIp+":"+this.serverPort+this.path ;  
			}
			else{
			      urlString = "http://"+this.serverIp+":"+this.serverPort+this.path ;  
			}
		String returnCode = null;
	                
               // Posts the form-encoded body to a URL built from the scheme, serverIp, serverPort
               // and path; the result is checked for null just below.
               byte[] result = HttpsClient.httpPost( urlString, sendingData.getBytes(), "application/x-www-form-urlencoded", 8);
		if( this.debug )
		{
			                 
                       if(useSsl){
		                System.out.println("E2E_INIT::RegistKey==>IP(SSL):"+ this.serverIp+",PORT:"+this.serverPort+path+",HEADER:["+  "application/x-www-form-urlencoded" +"]");
		 	      }
			      else{
		                 System.out.println("E2E_INIT::RegistKey==>IP(HTTP):"+ this.serverIp+",PORT:"+this.serverPort+path+",HEADER:["+  "application/x-www-form-urlencoded" +"]");
			      }	
			System.out.println("E2E_INIT::RegistKey==>DATA:["+ sendingData +"]");
		}
		
		if( result == null ) { System.out.println( logPrefix+"keyRegist error:HTTP Response error:recived null" ); return 1;  }
							
		//server response parsing
		String res  = new String(result);
		// Line breaks, angle brackets and all whitespace are removed, so a reply like "<id>\r\n"
		// reduces to the bare id.
		res = res.replaceAll("(\r\n|<|>|\r|\n|\\p{Space})", "");
		// Registration succeeds only when the cleaned reply equals the client id, ignoring case.
		if( this.cid.equalsIgnoreCase(res) )
		{
			returnCode = "0";
		}
		else	{ 
			System.out.println( logPrefix+"keyRegist received unkown data=["+ res + "]" );
			returnCode = "9";
		} 
		if( returnCode.equals("0") ) return 0;
		else return 9;
		
	}
	
	/**
	 * 1. server regist over a raw socket request
	 * @return
	 */
	private int registerKeyRaw()
	{
	
		// Builds the same payload as registerKey but sends it as a hand-built HTTP/1.0 request
		// with host in the Host header; it returns 1 on a null reply or non-200 status, 2 on any
		// exception, 9 on an unexpected body and 0 on the echoed id, and it does not check
		// offline.
		StringBuffer temp = new StringBuffer();
		temp.append("CID:").append(this.cid).append("#");             
		temp.append("KEY:").append(this.encryptedSymmKey);
		
		String sendingData = "";
		
		try{ sendingData = "KEY_REGIST="+ HSJUtil.bin2str(temp.toString().getBytes()); }catch(Exception regI){ regI.printStackTrace(); }

		if(this.extraParamCount>0 && extraParams != null)
		{
			StringBuffer temp1 = new StringBuffer();
			temp1.append("&");

			for(int u=0;u<extraParamCount;u++)
			{
				String key = Integer.toString(u);
				temp1.append(extraParams.get(key)).append("&");
			}

			sendingData = sendingData + temp1.toString();
		}
		StringBuffer temp2 = new StringBuffer();
		temp2.append("POST ").append(this.path).append(" HTTP/1.0\r\n")
	        .append("Host: ").append(this.host).append("\r\n")
	        .append("Content-Type: application/x-www-form-urlencoded\r\n")
	        .append("Content-Length: ").append(sendingData.length()).append("\r\n\r\n");	           
		String header = temp2.toString();
		
		if( this.debug )
		{
			System.out.println("E2E_INIT::RegistKey==>IP:"+ this.serverIp+",PORT:"+this.serverPort+",HEADER:["+ header+"]");
			System.out.println("E2E_INIT::RegistKey==>DATA:["+ sendingData +"]");
		}

		String returnCode =null;
		SocketHttpClient httpClient = new SocketHttpClient();
	    byte[] result = "".getBytes();
        try
        {
            // SocketHttpClient takes milliseconds, so the 8-second default becomes 8000.
            httpClient.setTimeout( this.timeoutSeconds * 1000);
            httpClient.setEndpoint( this.serverIp, this.serverPort);
            result  = httpClient.sendRequest( header, sendingData.getBytes() );
                       
            if( result == null ) { System.out.println( logPrefix+"keyRegist error:HTTP Response error:recived null" ); return 1;  }
                            
            //server response parsing
            String res  = new String(result);
             
            res = res.replaceAll("(\r\n|<|>|\r|\n|\\p{Space})", "");
            int status = httpClient.statusCode;
            if(status != 200){ System.out.println( logPrefix+"keyRegist error:HTTP Response error:"+status ); return 1;  }
                if( this.cid.equalsIgnoreCase(res) )
                {
                    returnCode = "0";
                }
                else    { 
                    System.out.println( logPrefix+"keyRegist received unkown data=["+ res + "]" );
                    returnCode = "9";
                } 
        }
        catch( Exception liva9)
        {
            System.out.println( logPrefix+"startKeyRegist:"+ this.serverIp+":"+this.serverPort+"::HTTP EXCEPTION ; "+ liva9.toString() );
            return 2;
        }
		if( returnCode.equals("0") ) return 0;
		else return 9;
		
	}
	
	/**
	 * Adds a "name=value" pair that is appended to the key registration request.
	 * @param paramPair
	 */
	public void addExtraParam(String paramPair)
	{
		// The map is created on the first add; each pair is stored under its position, so two adds
		// produce keys "0" and "1".
		if(extraParamCount == 0 ) extraParams = new HashMap( );
		String indexString = Integer.toString(this.extraParamCount);
		extraParams.put(indexString, paramPair );
		extraParamCount++;
	}
	
	/**
	 * @return true when a server address and path are set
	 */
	public boolean isConfigured()
	{
		// Both path and serverIp must be non-empty; a null value for either would throw rather
		// than return false.
		if( this.path.length()> 0 && this.serverIp.length() > 0 ) return true;
		else return false;
	}
	
	/**
	 * 0. INIT with a fixed session key and IV given as hex strings; no key is registered with the server.
	 * @throws Exception
	 */
	public void init(  String cert, boolean useUtf8, String serverIp, int serverPort, String path, String host, int keyValidMinutes, boolean useSsl, String key, String iv ) throws Exception
	{
		// Set first so that the setupConnection call at the end skips key generation and
		// registration and keeps the key and IV decoded here.
		this.offline = true;
		
		try{
			// Decoding errors and null results are both rethrown with the given key and IV in the
			// message.
			this.sessionKey = HSJUtil.str2bin(key);
			this.sessionIv = HSJUtil.str2bin(iv);
			}catch(Exception e) 
			{
				e.printStackTrace();
				String copy1 = "E2E_INIT::init error(str2bin). KEY=["+ key +"] IV=["+iv+"]";
				System.out.println( copy1 );
				throw new Exception( copy1 );
			}
		
			if(sessionKey == null || sessionIv == null)
			{
				String copy1 = "E2E_INIT::init error(null). KEY=["+key+"] IV=["+iv+"]";
				System.out.println( copy1 );
				throw new Exception( copy1 ); 
			}
					
				// The decoded key must be 16 or 32 bytes and the IV exactly 16 bytes; any other
				// size stops init before the connection settings are stored.
				if( this.sessionKey.length != 16 && this.sessionKey.length != 32   )
				{
					String copy1 = "E2E_INIT::init error(KEY length). KEY=["+key+"] IV=["+iv+"]";
					System.out.println( copy1 );
					throw new Exception( copy1 ); 
				}
				
				if( this.sessionIv.length != 16 )
				{
					String copy1 = "E2E_INIT::init error(IV length). KEY=["+key+"] IV=["+iv+"]";
					System.out.println( copy1 );
					throw new Exception( copy1 ); 
				}
		
		this.setupConnection(cert, useUtf8, serverIp, serverPort, path, host, keyValidMinutes, useSsl );
	}

	/**
	 * Stores the server settings and creates the client id; unless offline, also creates a session key,
	 * encrypts it with the certificate's public key and registers it with the server.
	 * @param cert certificate as hex string
	 * @throws Exception
	 */
	public void setupConnection( String cert, boolean useUtf8, String serverIp, int serverPort, String path, String host, int keyValidMinutes, boolean useSsl ) throws Exception
	{	
		// The settings are stored before any check, so they stay changed even when the certificate
		// check or registration below fails.
		this.serverIp = serverIp;
		this.serverPort = serverPort;		
		this.path = path;
		this.host = host;
		this.keyValidMinutes = keyValidMinutes;

		this.useSsl = useSsl;
		this.timeoutSeconds = 8;
		
		try{
			if ( this.debug )System.out.println("E2E_INIT::START");
			
			// Cleared so that every call produces a fresh random id, which the server then sees as
			// a new client.
			this.cid = null;
			
			// 1. CID generate
			if(this.cid== null)
			{
				byte[] randomValue  = this.generateRandomBytes( this.cidLength );
				this.cid  = this.cidPrefix + this.bytesToHexString( randomValue);
			}
			if ( this.debug ) System.out.println("E2E_INIT::CID(STR):["+ this.cid+"]");
			
			// input certificate check
			if(cert.length() == 0 ){ if ( this.debug ) System.out.println("E2E_INIT::ERROR:input certificate is empty"); throw new Exception("input certificate is empty");}
			else
			{
				byte[] derCert = this.hexStringToBytes(cert);
				// A certificate that decodes to fewer than 1000 bytes is rejected before the
				// charset or key are touched.
				if(derCert.length <1000)
				{ 
					if ( this.debug ) System.out.println("E2E_INIT::ERROR:Cetificate is abnormal. Decoding size is "+derCert.length+" bytes."); 
					throw new Exception( "Cetificate is abnormal. Decoding size is "+derCert.length+" bytes.");
				}
				
				// The chosen charset later applies to encryptString, decryptString and
				// hexStringToBytes.
				if(useUtf8) this.charset = "UTF-8";
				else this.charset = "EUC-KR";

				byte[] sessionEncKey  =null;

				if(!this.offline)
				{
					if(mode == altMode)
					{
						// AES layout: 32 random key bytes and 16 random IV bytes are joined into
						// 48 bytes, key at 0 to 31 and IV at 32 to 47, and all 48 are
						// RSA-encrypted.
						this.sessionKey = this.generateRandomBytes(32);
						this.sessionIv = this.generateRandomBytes(16);		
							
						sessionEncKey  = new byte[48];
						System.arraycopy( sessionKey, 0, sessionEncKey, 0, 32);
						System.arraycopy( sessionIv, 0, sessionEncKey, 32, 16);
					}
					else
					{

						// SEED layout: 32 random bytes are drawn, bytes 0 to 15 become the key and
						// 16 to 31 the IV, and the whole 32 bytes are RSA-encrypted.
						this.sessionKey  = new byte[16];
						this.sessionIv = new byte[16];
						sessionEncKey  = this.generateRandomBytes( 32 );		
						System.arraycopy( sessionEncKey, 0, this.sessionKey, 0, 16);
						System.arraycopy( sessionEncKey, 16, this.sessionIv, 0, 16);
					}					
			
					// 4. extract the certificate's public key
					this.publicKey = new X509Certificate(derCert ).getPublicKey();
					
					// RSA-encrypt key and IV
					Cipher2 rsa = Cipher2.getInstance("RSA/2/PKCS1Padding","hsjpki" );
					rsa.init( 1, publicKey );
			
					// The encrypted key is kept as a bin2str string so registerKey can put it into
					// the request body.
					this.encryptedSymmKey = HSJUtil.bin2str(rsa.doFinal( sessionEncKey ) );
					if ( this.debug ) System.out.println("E2E_INIT::ENC SYMMKEY "+ this.encryptedSymmKey );
							
					// register server by HTTP
					if(this.registerKey() == 0 ) this.updateRegistTime();
					else throw new Exception( "E2E_ERROR_001:Key regist error." );
				}
			}
		}
		catch(Exception issc)
		{
			// Every failure in setup is rethrown as a new Exception carrying only the original's
			// toString text.
			throw new Exception( issc.toString());
		}
	}
	
	private void updateRegistTime( )
	{
		if ( this.offline ) return;
		// Whole minutes since the epoch; with keyValidMinutes 20, a key recorded at minute 1000 is
		// still valid at 1020 and expired at 1021.
		long min = System.currentTimeMillis( ) / 1000 / 60;		
		this.lastRegistMinute = min;
	}
	
	/**
	 * Asks the server whether the id is known and registers again only if it is not; offline it
	 * returns 0 at once.
	 */
	public int ensureKeyRegistered( ) throws Exception
	{
		
		if ( this.offline ) return 0;
		
		/*
		return 0: already registered
		return 1: registered just now
		return 2: no path information
		return 3: regist error(retry needed)
		return 4: server answered with unknown data
		 */
		if(!this.keyExistsOnServer())
		{
			// Without a path no request is attempted and the caller gets 2.
			if(this.path == null || this.path.length()<1) return 2;
			int rst = this.registerKey();
			// registerKey result 0 becomes 1 and refreshes the clock, 1 becomes 3, 9 becomes 4,
			// and any other code is returned unchanged.
			switch(rst )
			{
				case 0:
				{
					this.updateRegistTime();
					return 1;
				}
				case 1:
				{
					return 3;
				}
				case 9:
				{
					return 4;
				}
				default:
				{
					return rst;
				}
			}		
				
		}
		// The server still knows the key, so only the local validity clock is refreshed.
		this.updateRegistTime();
		return 0;
		
	}
	
	/**
	 * Checks whether the server still holds the key for this client id.
	 * @return
	 */
	private boolean keyExistsOnServer()
	{
		// The id check comes before the offline check, so even offline an empty id gives false.
		if( this.cid==null || this.cid.length()<1 )
		{ System.out.println( logPrefix+"keyExistInServer error:NO CID" );return false; }
		if ( this.offline ) return true;
		
		String sendingData = "";		
		// The body is "KEY_CHECK=" followed by the raw client id.
		try{ sendingData = "KEY_CHECK="+ this.cid; }catch(Exception regI){ regI.printStackTrace(); }

		String urlString;
		

		if(useSsl){
		       urlString = "https://"+this.serverIp+":"+this.serverPort+this.path ;
		}
		else{
		       urlString = "http://"+this.serverIp+":"+this.serverPort+this.path ; 
		}

               byte[] result = HttpsClient.httpPost( urlString, sendingData.getBytes(), "application/x-www-form-urlencoded", 8);
		if( this.debug )
		{                                         
                       if(useSsl){
		                System.out.println("E2E_INIT::KEY_CHECK==>IP(SSL):"+ this.serverIp+",PORT:"+this.serverPort+",HEADER:["+  "application/x-www-form-urlencoded" +"]");
		 	      }
			      else{
		                 System.out.println("E2E_INIT::KEY_CHECK==>IP(HTTP):"+ this.serverIp+",PORT:"+this.serverPort+",HEADER:["+  "application/x-www-form-urlencoded" +"]");
			      }	
			System.out.println("E2E_INIT::KEY_CHECK==>DATA:["+ sendingData +"]");                   
		}
		
		if( result == null ) { System.out.println( logPrefix+"KEY_CHECK error:HTTP Response error:recived null" ); return false;  }
							
		//server response parsing
		String res  = new String(result).replaceAll("(\r\n|<|>|\r|\n|\\p{Space})", "");
		// Any reply containing "OK" after cleaning counts as the key being present; anything else
		// is logged and gives false.
		if( res.indexOf("OK")>-1 ) return true;
		else System.out.println( logPrefix+"KEY_CHECK received. ["+ res +"]" );
		return false;
	}
	

	/**
	 * @return true while the registered key has not timed out
	 */
	private boolean isKeyValid( )
	{
		if ( this.offline ) return true;
		
		// No recorded registration means the key counts as expired.
		if ( this.lastRegistMinute==0) return false;
		long min = System.currentTimeMillis( ) / 1000 / 60;
		
		// Valid while the minutes since the last record are at most keyValidMinutes; the equal
		// case still counts as valid.
		if( min-this.lastRegistMinute>this.keyValidMinutes) return false;
		else return true;
	}
	
	/**
	 * 
	 * string encryption.para init에서 설정한 charset(UTF/EUC)을 그대로 사용한다.
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public String encryptString( String str ) throws Exception
	{
		// Uses the charset chosen in setupConnection, which is UTF-8 until then.
		return this.encryptStringWithRetry(str, this.charset );
	}
	
	/**
	 * 
	 * string encryption with retry, charset 
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public String encryptStringWithRetry( String str, String enc ) throws Exception
	{
		
		String strReturn = "";
		
		// At most three attempts; the loop exits early with break on the first success.
		int retryCount = 3;
		int i =0;
		
		for( i = 0 ; i < retryCount ; i ++ )
		{
			try
			{
				strReturn = this.encryptStringOnce( str, enc );
				break;
			}
			catch(Exception e)
			{
				String errInfo = e.toString(); 
				e.printStackTrace();
				strReturn = errInfo;
				// A null input (E2E_ERROR_003) would fail the same way every time, so it is
				// rethrown at once without retrying.
				if( errInfo.indexOf("E2E_ERROR_003")>-1 ) { throw new Exception( e);}
				System.out.println( logPrefix+"stringEncData error(idx="+i+")");
				System.out.println( logPrefix+"stringEncData error==>"+ errInfo);
			}			
		}
		// After a success i is below 3; after three failures i equals 3 and the last error text
		// becomes the exception message.
		if( i < retryCount ) return strReturn;
		else throw new Exception( strReturn );
	}	
	

	/**
	 * Encrypts once, registering the key again if it has timed out.
	 * 
	 * @param str
	 * @param enc
	 * @return
	 * @throws Exception
	 */	
	public String encryptStringOnce( String str, String enc ) throws Exception
	{
		// Thrown before any registration so the retry loop can recognise it by its code.
		if ( str == null ) throw new Exception( "E2E_ERROR_003:Input is NULL.");
		//1.check validity of key
		if( !this.isKeyValid( ) )
		{
			
			// An expired key is registered again; the error code tells a missing path (001) apart
			// from a failed renewal (002).
			if(this.registerKey() == 0 ) this.updateRegistTime();
			else 
			{
				if(this.path == null || this.path.length()<1) 
					throw new Exception( "E2E_ERROR_001:Key regist error.(no information)" );
				else throw new Exception( "E2E_ERROR_002:Key regist error.(for key timeout)" );
			}
		}
		else
		{
			// Each successful check moves the clock forward, so the key expires only after
			// keyValidMinutes without use.
			this.updateRegistTime();
		}
		byte[] result = null;
		byte[] ba = null;
		
		StringBuffer st = new StringBuffer();
	    try {
	    	// The text is encoded in the given charset, encrypted with the session cipher and then
	    	// turned into text with bin2str.
	    	String hangulB64 = HSJUtil.bin2str( this.encryptBytes( str.getBytes( enc)  ));
	        
	        if(cid==null)cid = "an1201234567890123456789";
	        st.append("CID:").append(this.cid).append("#");
	        st.append("DATA:").append(hangulB64);
	    }
		 catch(Exception smex)
		 { 
			 // Any encryption or formatting failure is reported as E2E_ERROR_004 with the
			 // original's text.
			 throw new Exception( "E2E_ERROR_004:Encryption Error:"+ smex.toString()); 
		 } 
		 finally
		 { 
			 ba = null; 
			 result = null; 			 
		 }
	    return st.toString();
	}	


	/**
	 * string decryption
	 * @param dec
	 * @return
	 * @throws Exception
	 */	
	public String decryptString( String dec ) throws Exception
	{
		// Uses the charset from setupConnection, the same default as encryptString.
		return this.decryptStringWithCharset( dec , this.charset );
	}	
	
	/**
	 * string decryption
	 * @param dec
	 * @return
	 * @throws Exception
	 */	
	public String decryptStringWithCharset( String dec, String enc ) throws Exception
	{
		if ( dec == null ) throw new Exception( "E2E_ERROR_003:Input is NULL.");
		
		byte[] ori = null; 
		
		try{

			// The input is hex text, decoded, decrypted with the session cipher and read back with
			// the given charset.
			byte[] a =  this.hexStringToBytes(dec) ;
			if(a == null) throw new Exception( "E2E_ERROR_005:Decryption Error:Hex String decoding error(null)");
			byte[] copy = this.decryptBytes( a  );
			ori = copy;
			String received =  (new String ( copy, enc ));
			return received;			
		}
		catch(Exception dmex)
		{
			// Every failure, including the E2E_ERROR_005 thrown above, is wrapped again as
			// E2E_ERROR_006.
			throw new Exception( "E2E_ERROR_006:Decryption Error:"+ dmex.toString() );
		}
		finally
		{
			ori = null;
		}
	}	

	public String simpleEncrypt( String str, String key, String iv, String enc ) throws Exception
	{
		try 
		{
			// Key and IV must each be 16 characters, and their default-charset bytes are used
			// directly as the SEED key and IV, independent of the session key.
			if(key.length() !=16) throw new Exception( "key length is not 16." );
			if(iv.length() !=16) throw new Exception( "iv length is not 16." );
			if( str.length() < 1) throw new Exception( "input data length is 0." );
			
			UtilCipher uc = new UtilCipher( );
			
			uc.setInfo("SEED", "CBC", "PKCS5Padding", key.getBytes(),  iv.getBytes() );
			byte[] enc_data = uc.encryptByte2Byte(str.getBytes(enc));
			
			if ( this.debug )
			{
				System.out.println("ENCIPHER::IN(STR):["+ str +"]");
				System.out.println("ENCIPHER::OUT:["+ StringUtility.bin2str(enc_data)+"]");				
			}
					
			// Returns the ciphertext as hex through bytesToHexString, the form simpleDecrypt
			// expects.
			return this.bytesToHexString(enc_data);
			
		} catch(Exception smex) {
			 throw new Exception( "simpleEncrypt Exception:"+ smex.toString()); 
		} 
	}	
	
	/**
	 * string decryption with the given key and iv
	 * @param dec
	 * @return
	 * @throws Exception
	 */	
	public String simpleDecrypt( String dec, String key, String iv, String enc) throws Exception
	{
		try {
			//check input parameter for hex
			if(key.length() !=16) throw new Exception( "key length is not 16." );
			if(iv.length() !=16) throw new Exception( "iv length is not 16." );
			if( dec.length() < 1) throw new Exception( "input data length is 0." );
			// Hex input must have an even length, and the decoded data a multiple of 16 bytes, the
			// SEED block size; a 64-character input gives 32 bytes and passes.
			if( dec.length() % 2 != 0 ) throw new Exception( "input data is not hex string(mod 2 is not 0)." );
			
			byte[] a1 =  this.hexStringToBytes(dec) ;
			if(a1 == null) throw new Exception( "input data is not hex string(converting data is null)." );
			if( a1.length % 16 != 0 ) throw new Exception( "input data is not enc data(mod 16 is not 0)." );
			
			
			UtilCipher uc1 = new UtilCipher( );
			uc1.setInfo("SEED", "CBC", "PKCS5Padding", key.getBytes(),  iv.getBytes() );
			byte[] dec_data_1 = uc1.decryptByte2Byte(a1);                                   	
			
			String received1 =  (new String ( dec_data_1, enc ));
			
			if ( this.debug )
			{
				System.out.println("DECIPHER::IN(STR):["+ dec +"]");
				System.out.println("DECIPHER::OUT:["+ received1+"]");
			}	
			
			return received1;
		}
		catch(Exception dmex)
		{
			throw new Exception( "decipher Exception:"+dmex.toString() );
		}
	}	
	
	public void setDebug( boolean b )
	{
		this.debug = b;
	}
	
	/**
	 * Posts "enc_param=<text>" to a fixed path with a 6-second timeout and returns the cleaned
	 * body on status 200, or null on a null reply, another status or an exception.
	 */
	private String sendServerTest( String text ) 
	{
		String sendingData = "";		
		try{ sendingData = "enc_param="+text; }catch(Exception regI){ regI.printStackTrace(); }

				StringBuffer temp2 = new StringBuffer();
				temp2.append("POST /JavaScriptE2E1.0/module_e2e_process.jsp HTTP/1.0\r\n")
			        .append("Host: ").append(this.host).append("\r\n")
			        .append("Content-Type: application/x-www-form-urlencoded\r\n")
			        .append("Content-Length: ").append(sendingData.length()).append("\r\n\r\n");	           
				String  header = temp2.toString();
				
				SocketHttpClient httpClient = new SocketHttpClient();
								
			    byte[] result = "".getBytes();
		        try
		        {
		            httpClient.setTimeout( 6000);
		            httpClient.setEndpoint( this.serverIp, this.serverPort);
		            result  = httpClient.sendRequest( header, sendingData.getBytes() );
		                       
		            if( result == null ) { System.out.println( logPrefix+"sendServerTest error:HTTP Response error:recived null" ); return null;  }
		                            
		            //server response parsing
		            String res  = new String(result);
		             
		            // Only line breaks and whitespace are removed here; angle brackets, unlike in
		            // the registration replies, are kept.
		            res = res.replaceAll("(\r\n|\r|\n|\\p{Space})", "");
		            int status = httpClient.statusCode;
		                
		            if( status == 200 )
		            {
		            	return res;
		            }
		            else	
		            { 
		                    System.out.println( logPrefix+"sendServerTest error:HTTP Response error:"+ status);
		                    return null;
		                    
		            } 
		        }
		        catch( Exception liva9)
		        {
		            System.out.println( logPrefix+"sendServerTest:"+ this.serverIp+":"+this.serverPort+"::HTTP EXCEPTION ; "+ liva9.toString() );
		            return null;
		        }
	}

	/**
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args)  throws Exception
	{
		// Certificate given as hex text; setupConnection requires it to decode to at least 1000
		// bytes.
		String cert = "308205a930820491a00302010202033dcc71300d06092a864886f70d01010b05003057310b3009060355040613026b723110300e060355040a0c077965737369676e31153013060355040b0c0c416363726564697465644341311f301d06035504030c167965737369676e43412d5465737420436c6173732031301e170d3132313231323135303030305a170d3133303131333134353935395a306c310b3009060355040613026b723110300e060355040a0c077965737369676e31143012060355040b0c0b706572736f6e616c344942310c300a060355040b0c0349424b3127302506035504030c1eeb89b44d4d4628293030303330343932303132303533313130343231373230820122300d06092a864886f70d01010105000382010f003082010a02820101008dd469401cfd60dcaf1fd39b429cf638c7d69314c09a1b3ff140bb48a5658c38c88ceec5e276782c48429acdd4edf9215a957db35c0e6495ce7f752a8014e5195a4a882324fd483364867fa1922b603841a38533815fb8ca40211b210fb6d21d3d0209862af746b69d9efdb2e9c0721acff268c2f7dc279f94bdae7ddc73696cd06d150a9aa47156c5e9623b91e249d36e611ba66cdbc7040c3bb3d740df02cf2034aeb789aa4be6040f4a84e2ce2dd1217cdb2a9b4325e67d4b534444af0f262949bba9a91049487f8418c926c7b678634521874474eadf738bbb5500d58f659ea25bf6be83a3399a3cf43c54818fa8b09b458bfe41394ec96e4312d853333d0203010001a3820267308202633081930603551d2304818b30818880142062edd508105f7dd29409ca1eb751542646ac21a16da46b3069310b3009060355040613024b52310d300b060355040a0c044b495341312e302c060355040b0c254b6f7265612043657274696669636174696f6e20417574686f726974792043656e7472616c311b301906035504030c124b697361205465737420526f6f7443412035820106301d0603551d0e041604145c27f515a618aa0aaf2639d1d225c514d727fbf2300e0603551d0f0101ff0404030206c0307e0603551d200101ff04743072307006092a831a8c9a450101043063303006082b0601050507020230241e22c7740020c778c99dc11cb2940020c2dcd5d8c6a90020c778c99dc11cc785b2c8b2e4302f06082b060105050702011623687474703a2f2f736e6f6f70792e7965737369676e2e6f722e6b722f6370732e68746d30650603551d11045e305ca05a06092a831a8c9a440a0101a04d304b0c06eb89b44d4d463041303f060a2a831a8c9a440a0101013031300b0609608648016503040201a02204200dc45c29db67808e3aab2cf4acdbfe58b129974bc37352135779740a66b7f04730770603551d1f0470306e306ca06aa06886666c6461703a2f2f736e6f6f70792e7965737369676e2e6f722e6b723a363032302f6f753d6470313370363336302c6f753d4163637265646974656443412c6f3d7965737369676e2c633d6b723f63657274696669636174655265766f636174696f6e4c697374303c06082b060105050701010430302e302c06082b060105050730018620687474703a2f2f736e6f6f70792e7965737369676e2e6f722e6b723a34363132300d06092a864886f70d01010b050003820101008da7427cb08f0bda703ff43d16d40ab5acfee2307ae1c78fb3cd4c79a788c1a15652d27e113070b14add626b7f51cffc176f802a6837e7a4c2f1ae44a4206607bef029dd7e01fa359a18760edc5992af251645db92c6a612d6ec628410bf9a9beb064689b6c2bb9686895d82898582b370f068808af5f2043cca2b7e596bcb789b2caae89723e8c739671d6082876d8cd1abc6c3707d303e7a4d3285da6d7fb7c143ba82fbd059ba3faf994496ff420f360366b1bcbc7decc94643f00b0f881137bf0439b1e46cda6ad399d860eff2beae9959494dfd292a0e21ebd08d165126fa7834eb18fb5bc44a11e62c531f926075e63a80353292636033bd70f689ae95";
		
		String ip = "192.168.0.85";
		String host = "192.168.0.85";
		int port = 8080;
		String path = "/ModuleE2E2.0";
			
			String key = "12345678901234567890123456789012";
			String iv = "abcdefabcdefabcdefabcdefabcdefab";
			
			String str = "abcdefg가나다라마바사";
			try
			{
				E2EClientCrypto c = new E2EClientCrypto();
				// init puts the object offline with the fixed key and IV, so no network request is
				// made; debug is switched on afterwards, so only encryption and decryption are
				// printed.
				c.init(cert, true, ip, port, path+"/zalvara_e2e/key_regist.jsp", host, 20, true, key, iv );
				c.setDebug(true);
				String strEnc = c.encryptString( str);
				
				System.out.println("strEnc:["+strEnc+"]");
				
				// Decrypts a fixed hex string with the same fixed key and IV and the UTF-8 charset
				// chosen in init.
				String strDec1 = c.decryptString( "175d66c6ecec2f8ea39e408d33e074b6c91ad7d6c63c05b5c50b5acc2cd0d110");
				
				System.out.println("strDec:["+strDec1+"]");
			}		
			catch(Exception es)
			{		
				es.printStackTrace();
				System.out.println("Exception:"+ es.toString());	
			}
	}
}
