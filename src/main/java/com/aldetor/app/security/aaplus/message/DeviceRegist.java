package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

/**
 * Device registration as a four-item TLV sequence: type, version, package and the nested device
 * info.
 */
public class DeviceRegist extends MessageBase {

    private String deviceType = null; // 단말종류
    private String deviceVersion = null; // 단말버전
    private String packageName = null; // Application 명
    private ReqDeviceIDInfo reqDeviceIDInfo = null; // 단말정보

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
     * 단말버전을 설정한다.
     * @param deviceVersion 단말버전
     */
    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    /**
     * 단말버전을 조회한다.
     * @return 단말버전
     */
    public String getDeviceVersion() {
        return deviceVersion;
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
     * 단말정보 객체를 설정한다.
     * @param reqDeviceIDInfo 단말정보 객체
     */
    public void setReqDeviceIDInfo(ReqDeviceIDInfo reqDeviceIDInfo) {
        this.reqDeviceIDInfo = reqDeviceIDInfo;
    }

    /**
     * 단말정보 객체를 조회한다.
     * @return 단말정보 객체
     */
    public ReqDeviceIDInfo getReqDeviceIDInfo() {
        return reqDeviceIDInfo;
    }

    /**
     * 데이터를 TLV형태로 변환한다.
     * @return 변환결과
     */
    public byte[] toASN1Object() {
        // Order matters because fromASN1Object reads by index. Any null field throws
        // NullPointerException. Strings use the platform default charset.
        UtilPlainText data = new UtilPlainText();
        data.add(this.deviceType.getBytes());
        data.add(this.deviceVersion.getBytes());
        data.add(this.packageName.getBytes());
        data.add(this.reqDeviceIDInfo.toASN1Object());
        return data.toASN1Object().getBuffer();
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(byte[] TLVData) {
        // Returns 1 on a TLV parse error, 2 if there are not exactly 4 items, and 3 if the nested
        // info fails. Strings set before a failure remain changed.
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(new ByteArray(TLVData))) != 0) {
            setErrorDesc(String.format("DeviceRegist parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        if (data.count() != 4) {
            setErrorDesc(String.format("DeviceRegist parsing error. count error(def.4)=%d", data.count()));
            return 2;
        }

        this.deviceType = new String(data.getBytes(0));
        this.deviceVersion = new String(data.getBytes(1));
        this.packageName = new String(data.getBytes(2));

        // A ReqDeviceIDInfo that is already set is reused and filled in place.
        if (this.reqDeviceIDInfo == null) this.reqDeviceIDInfo = new ReqDeviceIDInfo();
        // Item 3 is passed as a byte array here, unlike AppRegist, which passes a ByteArray. No
        // raw copy is kept, so the nested info cannot be signature-checked from this object.
        if ((ret = this.reqDeviceIDInfo.fromASN1Object(data.getBytes(3))) != 0) {
            setErrorDesc(String.format("DeviceRegist parsing error. reqDeviceIDInfo.fromASN1Object error=%d", ret));
            return 3;
        }

        return 0;
    }

}
