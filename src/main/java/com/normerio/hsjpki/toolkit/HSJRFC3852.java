package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.process.PKCS7Processor;

/**
 * RFC3852(CMS) 형식의 EnvelopedData 생성, 검증 및 복호화를 처리한다.
 */
public final class HSJRFC3852
{
    /*!
     * RFC3852 구현 모듈
     */
    private PKCS7Processor engine = null;

    /*!
     * 검증 또는 복호화로 얻은 콘텐츠
     */
    private byte [] content = null;

    /*!
     * 암호화된 콘텐츠
     */
    private byte [] encryptedContent = null;

    /*!
     * 콘텐츠 암호화에 사용된 비밀키
     */
    private byte [] secretKey = null;    
    
    /*!
     * 콘텐츠 암호화 알고리즘
     */
    private String encAlgorithm = null;       
    
    /*!
     * 생성자
     */
    public HSJRFC3852()
    {
        engine = new PKCS7Processor();
    }    
    
    /*!
     * EnvelopedData를 생성하고, 암호화된 콘텐츠, 비밀키, 암호화 알고리즘을 보관한다.
     * @param payload 암호화할 데이터
     * @param recipientCert 수신자의 인증서
     * @param forcedEventID 생성 옵션 값
     * @return byte[] 생성된 EnvelopedData
     */	
    public byte[] genEnvelopedData (byte[] payload, byte[] recipientCert, int forcedEventID) throws Exception
    {
        try {
        	// The three getters below read state the engine kept from this call, so they must
        	// follow it directly and before any other engine use.
        	byte[] encryptedPayload= engine.genEnvelopedData(payload, recipientCert, forcedEventID);
        	encryptedContent = engine.getEncryptedContent();
       	    secretKey = engine.getSessionKey();
       	    encAlgorithm = engine.getEncryptionAlgorithm();
       	    return encryptedPayload;	
        }catch (Exception e) {
            // Wrapping keeps the original as the cause, but callers always see a plain Exception
            // type.
            throw new Exception(e);
        }
    }
 
    /*!
     * 데이터를 검증하고, 성공한 경우 콘텐츠를 보관한다.
     * @param signData 검증할 데이터
     * @param payload 검증에 사용할 데이터
     * @param identifier 식별 문자열
     * @return boolean 검증 성공 여부
     */	
    public boolean verify(byte[] signData, byte[] payload, String identifier) throws Exception
    {
        boolean check = false;
        try {
            check = engine.verifyRFC3852(signData, payload,identifier);
            // content is overwritten only on success; a failed verify keeps the previous content,
            // unlike decryptBySecretKey.
            if (check) content = engine.getPayload();
        }catch (Exception e) {
            throw new Exception(e);
        }
    
        return check;
    }

    /**
     * Returns the stored array itself, so callers share it with this object.
     */
    public byte[] getContent()
    {
        return content;
    }

    public byte[] getEncryptedContent()
    {
        return encryptedContent;
    }

    public byte[] getSecretKey()
    {
        return secretKey;
    }

    public String getEncAlgorithm()
    {
        return encAlgorithm;
    }
    
    /*!
     * 비밀키로 데이터를 복호화하고, 성공한 경우 복호화된 콘텐츠를 보관한다.
     * @param encData 복호화할 데이터
     * @param dmcKey 복호화 키
     * @param suite 알고리즘 식별 문자열
     * @return boolean 복호화 성공 여부
     */	
    public boolean decryptBySecretKey(byte[] encData, byte[] dmcKey, String suite) throws Exception
    {
        boolean decrypted = false;
        // Cleared first so a failed or throwing decryption never leaves an older payload readable
        // through getContent.
        content = null;
        try {
            decrypted = engine.decryptContent(encData, dmcKey, suite);
            if (decrypted) content = engine.getPayload();
        }catch (Exception e) {
            throw new Exception(e);
        }
        
        return decrypted;
    }
	
}
