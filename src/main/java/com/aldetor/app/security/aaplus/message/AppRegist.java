package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

/**
 * Registration message made of three strings and a nested ApplicationID. It is encoded as a
 * four-item TLV sequence whose order is fixed.
 */
public class AppRegist extends MessageBase {

    private String serviceName = null; // 서비스명
    private String deviceType = null;  // 단말종류
    private String packageName = null; // Application 명
    private ApplicationID applicationID = null; // 서비스인증서 정보

    /**
     * 서비스명을 설정한다.
     * @param serviceName 서비스명
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * 서비스명을 조회한다.
     * @return 서비스명
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 단말종류를 설정한다.
     * @param deviceType 단말종류
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 단말종류를 조회한다.
     * @return 단말종류
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Application 명을 설정한다.
     * @param packageName Application 명
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Application 명을 조회한다.
     * @return Application 명
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 인증서정보 객체를 설정한다.
     * @param applicationID 인증서정보 객체
     */
    public void setApplicationID(ApplicationID applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * 인증서정보 객체를 조회한다.
     * @return 인증서정보 객체
     */
    public ApplicationID getApplicationID() {
        return applicationID;
    }

    /**
     * 데이터를 TLV형태로 변환한다.
     * @return 변환결과
     */
    public byte[] toASN1Object() {
        // The item order is the wire format, because fromASN1Object reads items 0 to 3 by
        // position. Any null field throws NullPointerException. Strings are encoded with the
        // platform default charset, which the String constructor on the decoding side also uses.
        UtilPlainText data = new UtilPlainText();
        data.add(this.serviceName.getBytes());
        data.add(this.deviceType.getBytes());
        data.add(this.packageName.getBytes());
        data.add(this.applicationID.toASN1Object());
        return data.toASN1Object().getBuffer();
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(byte[] TLVData) {
        // Returns 1 if the outer TLV cannot be parsed, 2 if there are not exactly 4 items, and 3
        // if the nested ApplicationID fails. Fields assigned before a failure stay overwritten.
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(new ByteArray(TLVData))) != 0) {
            setErrorDesc(String.format("AppRegist parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        if (data.count() != 4) {
            setErrorDesc(String.format("AppRegist parsing error. count error(def.4)=%d", data.count()));
            return 2;
        }

        this.serviceName = new String(data.getBytes(0));
        this.deviceType = new String(data.getBytes(1));
        this.packageName = new String(data.getBytes(2));
        // An ApplicationID that is already set is reused and filled in place rather than replaced.
        if (this.applicationID == null) this.applicationID = new ApplicationID();
        // Item 3 is passed as a ByteArray through data.get(3), so the ByteArray overload of
        // fromASN1Object is used.
        if ((ret = this.applicationID.fromASN1Object(data.get(3))) != 0) {
            setErrorDesc(String.format("AppRegist parsing error. applicationID.fromASN1Object error=%d", ret));
            return 3;
        }

        return 0;
    }

}
