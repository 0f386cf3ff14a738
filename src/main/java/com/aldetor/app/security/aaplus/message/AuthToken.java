/*
 * Holds a signed token: an AuthTokenInfo record plus a signature over its encoded bytes, stored as
 * a two-element TLV sequence built with UtilPlainText. fromASN1Object keeps the raw bytes of the
 * first element before parsing them into an AuthTokenInfo. verify checks the signature against
 * those kept bytes rather than re-encoding the record. So verify can only succeed after a
 * successful parse, because the setters never fill authTokenInfoBytes.
 */
package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.process.UtilPlainText;
import com.aldetor.app.security.aaplus.service.ServiceCrypto;

/**
 * <pre>
 * AAint가 생성한 AuthTokenInfo 데이터와 그 전자서명
 * </pre>
 */
public class AuthToken extends MessageBase {

    private AuthTokenInfo authTokenInfo = null;
    /**
     * Encoded info exactly as received. Only fromASN1Object assigns it, and it is the data the
     * signature is checked against.
     */
    private byte[] authTokenInfoBytes = null;
    private byte[] signature = null;

    /**
     * AuthTokenInfo 객체를 설정한다.
     *
     * @param authTokenInfo AuthTokenInfo 객체
     */
    public void setAuthTokenInfo(AuthTokenInfo authTokenInfo) {
        this.authTokenInfo = authTokenInfo;
    }

    /**
     * AuthTokenInfo 객체를 조회한다.
     *
     * @return AuthTokenInfo 객체
     */
    public AuthTokenInfo getAuthTokenInfo() {
        return authTokenInfo;
    }

    /**
     * 전자서명을 설정한다.
     *
     * @param signature 전자서명
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * 전자서명을 조회한다.
     *
     * @return 전자서명
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * 데이터를 TLV형태로 변환한다.
     *
     * @return 변환결과
     */
    public byte[] toASN1Object() {
        UtilPlainText data = new UtilPlainText();
        // The record is re-encoded here, so authTokenInfo must be set before this call.
        data.add(this.authTokenInfo.toASN1Object());
        data.add(this.signature);
        return data.toASN1Object().getBuffer();
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     *
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(byte[] TLVData) {
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(new ByteArray(TLVData))) != 0) {
            setErrorDesc(String.format("AuthToken parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        // The sequence must hold exactly two elements. The return codes are 1 when the outer TLV
        // fails to decode, 2 on a wrong count, and 3 when the inner record fails to parse.
        if (data.count() != 2) {
            setErrorDesc(String.format("AuthToken parsing error. count error(def.2)=%d", data.count()));
            return 2;
        }
        this.authTokenInfoBytes = data.getBytes(0);
        // An AuthTokenInfo already present is reused and overwritten. Otherwise a new one is
        // created.
        if (this.authTokenInfo == null) this.authTokenInfo = new AuthTokenInfo();
        if ((ret = this.authTokenInfo.fromASN1Object(this.authTokenInfoBytes)) != 0) {
            setErrorDesc(String.format("AuthToken parsing error. authTokenInfo.fromASN1Object error=%d", ret));
            return 3;
        }
        this.signature = data.getBytes(1);
        return 0;
    }

    /**
     * 서명값의 검증을 하는 유틸함수
     *
     * @param serverKey 검증하는 공개키
     * @return 검증결과(true=정상)
     */
    public boolean verify(SecretKey serverKey) {
        // Without parsed bytes and a signature, this returns false before any crypto call. An
        // exception during verification is recorded with setErrorDesc and also yields false.
        if (this.authTokenInfoBytes == null) return false;
        if (this.signature == null) return false;
        try {
            return ServiceCrypto.verifySignatureByPublicKey(serverKey, this.authTokenInfoBytes, this.signature);
        } catch(Exception e) {
            setErrorDesc(String.format("AuthToken verify error:%s", e.toString()));
        }
        return false;
    }

}
