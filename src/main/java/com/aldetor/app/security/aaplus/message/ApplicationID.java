package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.process.UtilPlainText;
import com.aldetor.app.security.aaplus.service.ServiceCrypto;

import java.security.PrivateKey;

/**
 * <pre>
 * AAint/AAPlus 인증서 데이터(ApplicationInfo)와 그 전자서명
 * </pre>
 */
public class ApplicationID extends MessageBase {

    /**
     * Parsed view of the signed data. Verification never re-encodes this object; it uses the raw
     * bytes below.
     */
    private ApplicationInfo applicationInfo = null;
    /**
     * Exact bytes received for item 0, which the signature covers. Only fromASN1Object sets this,
     * so an object built with setters always fails verify.
     */
    private byte[] applicationInfoBytes = null;
    private byte[] signature = null;

    /**
     * 데이터객체를 설정한다.
     * @param applicationInfo 데이터객체
     */
    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * 데이터객체를 조회한다.
     * @return 데이터객체
     */
    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * 서명데이터를 설정한다.
     * @param signature 서명데이터
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * 서명데이터를 조회한다.
     * @return 서명데이터
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * 데이터를 TLV형태로 변환한다.
     * @return 변환결과
     */
    public byte[] toASN1Object() {
        UtilPlainText data = new UtilPlainText();
        // This re-encodes applicationInfo. The signature stays valid only if the re-encoding
        // matches the bytes that were signed.
        data.add(this.applicationInfo.toASN1Object());
        data.add(this.signature);
        return data.toASN1Object().getBuffer();
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(byte[] TLVData) {
        return fromASN1Object(new ByteArray(TLVData));
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(ByteArray TLVData) {
        // Returns 1 on a TLV parse error, 2 if there are not exactly 2 items, and 3 if
        // ApplicationInfo fails to parse. On 3 the raw bytes are already stored.
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(TLVData)) != 0) {
            setErrorDesc(String.format("ApplicationID parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        if (data.count() != 2) {
            setErrorDesc(String.format("ApplicationID parsing error. count error(def.2)=%d", data.count()));
            return 2;
        }
        // The raw bytes are kept before parsing so that verify checks exactly what was signed.
        this.applicationInfoBytes = data.getBytes(0);
        if (this.applicationInfo == null) this.applicationInfo = new ApplicationInfo();
        if ((ret = this.applicationInfo.fromASN1Object(this.applicationInfoBytes)) != 0) {
            setErrorDesc(String.format("ApplicationID parsing error. applicationInfo.fromASN1Object error=%d", ret));
            return 3;
        }
        this.signature = data.getBytes(1);
        return 0;
    }

    /**
     * 서명값의 검증을 하는 유틸함수
     * @param serverKey 검증하는 공개키
     * @return 검증결과(true=정상)
     */
    public boolean verify(SecretKey serverKey) {
        // A missing part yields false rather than an exception.
        if (this.applicationInfoBytes == null) return false;
        if (this.signature == null) return false;
        try {
            return ServiceCrypto.verifySignatureByPublicKey(serverKey, this.applicationInfoBytes, this.signature);
        } catch(Exception e) {
            // A failure inside the crypto call is recorded as the error description and reported
            // as false.
            setErrorDesc(String.format("ApplicationID verify error:%s", e.toString()));
        }
        return false;
    }

    /**
     * 클라이언트 인증서와 전자서명을 생성한다.
     * @param clientServicePrivateKey 개인키
     * @param applicationInfoBytes 인증서데이터
     * @return 변환결과
     */
    public byte[] makeApplicationID(PrivateKey clientServicePrivateKey, byte[] applicationInfoBytes) throws Exception {
        // This signs the given bytes and stores the signature. It leaves applicationInfo and
        // applicationInfoBytes unchanged, so verify on this object still uses whatever was parsed
        // earlier. The output has the same two-item layout as toASN1Object.
        this.signature = ServiceCrypto.makeSignature(clientServicePrivateKey, applicationInfoBytes);

        UtilPlainText applicationID = new UtilPlainText();
        applicationID.add(applicationInfoBytes);
        applicationID.add(this.signature);
        return applicationID.toASN1Object().getBuffer();
    }

}
