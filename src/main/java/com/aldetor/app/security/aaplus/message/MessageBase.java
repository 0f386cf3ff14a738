/*
 * Holds the numeric result codes and an error-description buffer shared by message classes through
 * inheritance. Codes 51 to 62 are the ones MakeMessage returns. setErrorDesc accumulates messages
 * until clearError resets the buffer.
 */
package com.aldetor.app.security.aaplus.message;

public class MessageBase {
	/**
	 * The codes are instance fields, not static, so callers read them through an object.
	 */
	public final int SUCCESS = 0;
	public final int ERR_PARAM = 1;   
	public final int ERR_STATE = 2;    
	public final int ERR_IO = 3;    
	public final int ERR_FORMAT = 4;  
	public final int ERR_LENGTH = 5;  
	public final int ERR_TYPE = 6;   
	public final int ERR_NOT_FOUND= 7;    
	public final int ERR_LIMIT = 8;  
	public final int ERR_BUSY = 9;
	public final int ERR_TIMEOUT = 10; 
	public final int ERR_NETWORK = 11;  
	public final int ERR_UNKNOWN = 99;
	public final int ERR_INIT_RSA= 51 ;
    public final int ERR_NONCE= 52 ;
    public final int ERR_ENCODE_REQUEST= 53 ;
    public final int ERR_GEN_KEY= 54 ;
    public final int ERR_GEN_IV= 55 ;
    public final int ERR_ENCRYPT_KEY= 56 ;
    public final int ERR_ENCRYPT_DATA= 57;
    public final int ERR_BUILD_REQUEST= 58 ;
    public final int ERR_PARSE_RESPONSE= 59 ;
    public final int ERR_DECRYPT= 60 ;
    public final int ERR_PARSE_INNER= 61 ;
    public final int ERR_NONCE_MISMATCH= 62 ;
    public final int ERR_RESERVED_63= 63 ;
    public final int ERR_RESERVED_64= 64 ;
    public final int ERR_RESERVED_65= 65 ;
    public final int ERR_RESERVED_66= 66 ;
    public final int ERR_RESERVED_67= 67 ;
    public final int ERR_RESERVED_68= 68 ;
    public final int ERR_RESERVED_69= 69 ;
    
    /**
     * Collects every description set since construction or the last clearError.
     */
    private StringBuffer errorBuffer;
    
    public MessageBase() {
    	errorBuffer = new StringBuffer();
	}
    
    /**
     * 에러 설정
     * @param desc
     */
    public void setErrorDesc(String desc) {
		// The first message is stored as is, and later ones are each preceded by a newline, so one
		// failed call chain yields one line per step.
		if (errorBuffer.length() < 1) {
			errorBuffer.append(desc);
		} else {
			errorBuffer.append("\n").append(desc);
		}
	}

    /**
     * 오류 정보 리턴
     * @return
     */
    public String getErrorDesc() {
		return errorBuffer.toString();
	}

    /**
     * 에러 초기화
     */
    public void clearError() {
		// An empty buffer is left as it is; otherwise it is replaced with a new, empty buffer.
		if (errorBuffer.length() > 0)
		{
			errorBuffer = null;
			errorBuffer = new StringBuffer();
		}
	}
}
