/*
 * Decrypts and encrypts client messages with a per-client SEED/CBC session key and IV, which the
 * client sends encrypted inside its message. decryptData parses '#'-separated CID:, KEY: and DATA:
 * segments. A KEY segment runs processKeyExchange, which decrypts the key material through the
 * KeyServiceHolder service and stores it. A DATA segment fetches that material again with
 * findKeySet. Key sets live in the static KeyExpiryTask.keyTable, keyed by client id, so every
 * session object shares them. encryptData reuses the clientId, key and IV that the last decrypt
 * left in the fields.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.util.ByteArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class E2ECryptoSession
{
	private String logPrefix = "E2EServerCryptoProcess ";

    private boolean debugEnabled = false;

    /**
     * Encryption and decryption share this one cipher, so setParams is called before each process
     * call.
     */
    private SeedCipher cipher = new SeedCipher(CryptoConstants.SEED_ALGORITHM, CryptoConstants.CBC_MODE);
 

	/**
	 * clientId, sessionKey and sessionIv are overwritten during decryption and read by
	 * encryptData, so the results depend on the order of calls on one session.
	 */
	private String clientId = "";
    private byte[] sessionKey = null;
    private byte[] sessionIv = null;
    /**
     * decryptData resets this to 0, then sets 1 when no key set or no plaintext is found, 3 for
     * input that is null or shorter than 16 characters, and 4 for an unsupported charset in URL
     * coding.
     */
    private int errorCode = 0;
    private UtilPlainText currentKeySet = null;

    /**
     * Serialises the current key set through its ASN.1 form; setCurrentKeyByte reads that form
     * back.
     */
    public byte[] getCurrentKeyByte()
    {
    	if( currentKeySet == null )
    	{
    		System.out.println( "getCurrentKeyByte error:m_curKeySet is null.");
    		return null;
    	}
		return currentKeySet.toASN1Object().getBuffer();
    }
    /**
     * Restores a serialised key set, which must hold exactly four entries: index 1 is the key, 2
     * the IV and 3 the client id. On any other count nothing changes, and parse exceptions are
     * printed and swallowed.
     */
    public void setCurrentKeyByte( byte [] keyByte )
    {
    	if( keyByte == null )
    	{
    		System.out.println( "setCurrentKeyByte input is null.");
    		return;
    	}
    	try
    	{
			ByteArray ba = new ByteArray(keyByte);

			UtilPlainText keySet = new UtilPlainText();

			keySet.fromASN1Object(ba);

			if( keySet.count() != 4 )
			{
				System.out.println( "setCurrentKeyByte dup data count is not 4("+keySet.count()+")");
				return;
			}

	        String tmpClientId = null;

			// Uses the platform default charset to turn the id bytes back into text.
			tmpClientId = new String(keySet.getBytes(3));

			clientId = tmpClientId;
			sessionKey = keySet.getBytes(1);
			sessionIv = keySet.getBytes(2);
			// Registers the set again in the shared table, which gives it a fresh timestamp at
			// index 0.
			currentKeySet = createKeySet( tmpClientId, sessionKey, sessionIv );
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    /**
     * Initialises the shared key service that processKeyExchange decrypts with; this must happen
     * before any KEY segment is handled.
     */
    public static void storeKeyPair(String keyPath, String passWord)  throws Exception
    {
    	KeyServiceHolder.getInstance().init(keyPath, passWord);
    }    

    public String getClientID()
    {
        return clientId;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Example: "CID:c1#KEY:k#DATA:d" sets clientId to c1, stores the key and IV decrypted from k
     * under c1, then decrypts d with that stored set and returns the plaintext URL-encoded.
     * Segments are handled in order, so CID must come before KEY and DATA. If several DATA
     * segments succeed, the last result wins.
     */
    public String decryptData( String strEncHex002, String strCharset )
    {
    	String strDecData = null;
    	errorCode = 0;

    	if( strEncHex002 == null )
    	{
    		errorCode = 3;
    		return null;
    	}

    	if( strEncHex002.length() < 16 )
    	{
    		errorCode = 3;
    		return null;
    	}

    	String urlDecData = null;
    	debugLog( "ENC DATA:URL Decoding start!" );

    	try{ urlDecData = URLDecoder.decode(strEncHex002, strCharset); }
		catch( UnsupportedEncodingException uee )
		{
				uee.printStackTrace();
				debugLog( "URLDecoder.decode exception=["+uee.toString()+"]" );
				errorCode = 4;
				return null;
		}
    	try
    	{
            // String.split drops trailing empty segments, so a final '#' adds no iteration.
            String[] arrData = urlDecData.split("#");
            debugLog( "decryptData: array count=["+arrData.length+"]" );

            for( int i = 0; i < arrData.length ; i++ )
            {
                debugLog( "decryptData: array["+i+"]=["+arrData[i]+"]" );

                if( arrData[i].startsWith("CID:") )
                {
                    String tmpValue = arrData[i].substring(4);
                    debugLog( "decryptData: parsing CID=["+tmpValue+"]" );
                    clientId = tmpValue;
                }
                else if( arrData[i].startsWith("KEY:") )
                {
                    String tmpValue = arrData[i].substring(4);
                    debugLog( "decryptData: parsing KEY=["+tmpValue+"]" );
                    // If the key exchange fails, the original input is returned unchanged and the
                    // client id is cleared; later segments are skipped.
                    if( !processKeyExchange( tmpValue ) ) 
                    {
                    	strDecData = strEncHex002;
                    	clientId = "";
                    	break;
                    }
                }
                else if( arrData[i].startsWith("DATA:") )
                {
                    String tmpValue = arrData[i].substring(5);
                    debugLog( "decryptData: parsing DATA=["+tmpValue+"]" );

                    // Without a client id from an earlier CID segment or an earlier call, the
                    // input becomes the result and later segments are still processed.
                    if( clientId == null || clientId.length() < 1 )
                    {
                        debugLog( "decryptData: parsing DATA error=[m_strCID is null]" );
                        strDecData = strEncHex002;
                        continue;
                    }

                    // Internal Process existing Key.
                    UtilPlainText curKeySet = null;

					// A missing or incomplete key set gives null and error 1. Clearing clientId
					// makes any later DATA segment keep the input instead.
					if( (curKeySet = findKeySet(clientId)) == null )
					{
		                debugLog( "decryptData: parsing DATA error(Empty KEY) CID=["+clientId+"]" );
						strDecData = null;
						errorCode = 1;
						clientId = "";
					}
					else
                    {
                        // Keeps this set, key and IV so that encryptData and getCurrentKeyByte use
                        // the same ones.
                        currentKeySet = curKeySet;

                        debugLog( "decryptData: find Key OK...." );

                        byte[] binEncData = BinaryStringCodec.strToBin(tmpValue);

                        sessionKey = curKeySet.getBytes(1);
                        sessionIv = curKeySet.getBytes(2);
                        // mode 2: decrypt
                        cipher.setParams(2, sessionKey, sessionIv);
                        byte[] tmpDecData = cipher.process(binEncData);

                        if( tmpDecData == null || tmpDecData.length < 1 )
                        {
                            strDecData = null;
                            errorCode = 1;
                            debugLog( "decryptData: parsing DATA error(BlockCipher.doFinal return null" );
                        }
                        else
                        {
                        	// The plaintext is decoded with the caller's charset and URL-encoded
                        	// again, so the output uses the same encoding as the input.
                        	String strDecryptedData	= new String(tmpDecData, strCharset);
                    		String strEncryptedData = null;

                            try {
                            	strEncryptedData = URLEncoder.encode(strDecryptedData, strCharset);
                            }
                            catch(UnsupportedEncodingException uee)
                            {
                                uee.printStackTrace();
                                debugLog("URLDecoder.decode exception=["+uee.toString()+"]");
                                errorCode = 4;
                                return null;
                            }
                            strDecData = strEncryptedData;
                            
                            debugLog( "decryptData: parsing DATA OK (length="+strDecData.length()+")" );
                        }
                    }
                }
                else
                {
                    debugLog( "decryptData: NO encdata=["+strEncHex002+"]" );
                    // Any segment without a known prefix means the input is not in this format, so
                    // it is returned unchanged and parsing stops.
                    strDecData = strEncHex002;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            errorLog( "decryptData exception:"+e.toString() );
            // Any other exception, such as an unsupported charset in new String, returns the input
            // and leaves errorCode as it was.
            strDecData = strEncHex002;
        }

        debugLog( "decryptData:strEncHex002=["+strEncHex002+"]" );
        debugLog( "decryptData:strDecData=["+strDecData+"]" );

        return strDecData;
    }

    /**
     * Turns a KEY value into binary, decrypts it with the shared key service and requires exactly
     * 32 bytes. For example, a 32-byte result gives bytes 0-15 as the session key and 16-31 as the
     * IV. Each failure is logged and returns false before the fields are touched.
     */
    private boolean processKeyExchange( String keyV ) 
    {
        debugLog( "processKeyExchange: KEY=["+keyV+"]" );

        // hex decoding
        byte[] encData = null;
        try{ encData = BinaryStringCodec.strToBin(keyV); }
        catch( Exception e )
        {
            e.printStackTrace();
            errorLog( "processKeyExchange:hex decoding error:"+e.toString() );
            return false;
        }

        if( encData == null || encData.length < 1 )
        {
            errorLog( "processKeyExchange:hex decoding error:binary size is zero(null)" );
            return false;
        }

		// RSA Decrypting
        byte[] decBuffer = null;
        try
        {
		decBuffer = KeyServiceHolder.getInstance().getService().decrypt(encData);
        }
        catch( Exception e )
        {
            e.printStackTrace();
            errorLog( "processKeyExchange:rsaCipher.doFinal error:"+e.toString() );
            return false;
        }

        if( decBuffer == null )
        {
            errorLog( "processKeyExchange:rsaCipher.doFinal error:binary size is zero(null)" );
            return false;
        }
        else if( decBuffer.length != 32 )
        {
        	errorLog( "processKeyExchange:rsaCipher.doFinal error:binary size is not 32 bytes("+decBuffer.length+" bytes)" );
        	return false;
        }

        sessionKey = null;
        sessionKey = new byte[16];
        sessionIv = null;
        sessionIv = new byte[16];
        
        System.arraycopy(decBuffer, 0, sessionKey, 0, 16);
        System.arraycopy(decBuffer, 16, sessionIv, 0, 16);
        
		// The pair is registered under the current clientId. The returned set is not kept;
		// findKeySet looks it up again when DATA arrives.
		createKeySet( clientId, sessionKey, sessionIv );

		return true;
    }
    
    /**
     * A null text gives "", and an empty text or a missing client id returns the text unchanged.
     * Otherwise the text is encoded with the charset, encrypted with the session key and IV, and
     * converted to a string. Any exception gives null.
     */
    public String encryptData( String strPlain, String strCharset )
	{
 		String strEncData = "";

		if( strPlain == null )
		{
			return "";
		}

		try
		{

			if( clientId == null || clientId.length() < 1 )
			{
				strEncData = strPlain;
			}
			else
			{
				if( strPlain.length() < 1 )
				{
					strEncData = strPlain;
				}
				else
				{
					// Registering the set again before encrypting refreshes its timestamp in the
					// shared table.
					UtilPlainText keySet = createKeySet( clientId, this.sessionKey, this.sessionIv );
					
					// mode 1: encrypt
					cipher.setParams(1, this.sessionKey, this.sessionIv);
					strEncData = BinaryStringCodec.binToStr(cipher.process(strPlain.getBytes(strCharset)));

					validateKeySet(keySet);
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			errorLog( "encryptData exception:"+e.toString() );

			strEncData = null;
		}

		debugLog( "encryptData:strPlain=["+strPlain+"]" );
		debugLog( "encryptData:strEncData=["+strEncData+"]" );

		return strEncData;
	}

    /**
     * Entry order is fixed: 0 is the creation time in milliseconds, 1 the key, 2 the IV and 3 the
     * client id, and the getBytes indexes elsewhere rely on it. Any set already stored under the
     * same id is replaced.
     */
    public UtilPlainText createKeySet( String cid, byte[] key, byte[] iv )
    {
        UtilPlainText data = new UtilPlainText();

        data.add( System.currentTimeMillis() );
        data.add( key );
        data.add( iv );
        data.add( cid );
        
        KeyExpiryTask.keyTable.put( cid, data );

        return data;
    }

    public void putKeySet( String cid, UtilPlainText data )
    {
    	KeyExpiryTask.keyTable.put( cid, data );
    }
    public UtilPlainText findKeySet( String cid )
    {
    	UtilPlainText curKeySet = null;
        curKeySet = (UtilPlainText)KeyExpiryTask.keyTable.get(cid);
        // A set with fewer entries than KeyExpiryTask.expectedCount counts as absent.
        if( curKeySet == null || (curKeySet.count() < KeyExpiryTask.expectedCount) )
        {
            errorLog( "Key finding error. CID=["+cid+"]" );
            return null;
        }
        return curKeySet;
    }

    /**
     * Only logs when the set serialises to nothing; it neither throws nor changes state.
     */
    public void validateKeySet( UtilPlainText data )
    {
        byte[] keyBinaryV = data.toASN1Object().getBuffer();
        if( keyBinaryV == null || keyBinaryV.length < 1 )
        {
            errorLog( "Key startKeyDuplex error. data is null. " );
        }
    }

    public void setIsDebug(boolean isDebug) {
    	this.debugEnabled = isDebug;
    }
    
    private void debugLog( String msg )
    {
    	// Prints only after setIsDebug(true).
    	if( debugEnabled == true ) System.out.println( logPrefix+msg );
    }

    private void errorLog( String msg )
    {
		// Prints whether or not debugging is enabled.
		System.out.println( logPrefix+msg );
    }
    
    public String sessionTag = null;
}
