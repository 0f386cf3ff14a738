package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

/**
 * Token contents as an eleven-item TLV sequence. Items are matched by index, so the order must
 * match toASN1Object on both sides.
 */
public class AuthTokenInfo extends MessageBase {

    private String  serviceName     = null; // ApplicationInfo의 서비스명(도메인명)
    private String  packageName     = null; // ApplicationInfo의 패키지명
    private String  deviceType      = null; // 등록단말의 단말정보
    private String  aPPHash         = null; // 앱해쉬
    private String  aPPLen          = null; // 앱길이
    private String  deviceUniqueInfo= null; // 단말 Manufacturer 정보
    private String  deviceUserInfo  = null; // 단말사용자에게 보여지는 단말명정보
    private String  serverNonce     = null; // AAint로 부터 받은 Nonce
    private byte[]  encClientNonce  = null; // 클라이언트가 생성한 Nonce를 AAint의 RSA 공개키로 암호화한 데이터(DER)
    private String  notAfter        = null; // ClientID 만료일시
    private String  randomProcess   = null; // 랜덤 및 해쉬프로세스 정보

    /**
     * 서비스명를 설정한다.
     * @param serviceName 서비스명(도메인명)
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * 서비스명를 조회한다.
     * @return 서비스명(도메인명)
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 패키지명을 설정한다.
     * @param packageName 패키지명
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 패키지명을 조회한다.
     * @return 패키지명
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 등록단말의 단말정보를 설정한다.
     * @param deviceType 등록단말의 단말정보
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 등록단말의 단말정보를 조회한다.
     * @return 등록단말의 단말정보
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 앱해쉬를 설정한다.
     * @param aPPHash 앱해쉬
     */
    public void setAPPHash(String aPPHash) {
        this.aPPHash = aPPHash;
    }

    /**
     * 앱해쉬를 조회한다.
     * @return 앱해쉬
     */
    public String getAPPHash() {
        return aPPHash;
    }

    /**
     * 앱길이를 설정한다.
     * @param aPPLen 앱길이
     */
    public void setAPPLen(String aPPLen) {
        this.aPPLen = aPPLen;
    }

    /**
     * 앱길이를 조회한다.
     * @return 앱길이
     */
    public String getAPPLen() {
        return aPPLen;
    }

    /**
     * 단말 Manufacturer 정보를 설정한다.
     * @param deviceUniqueInfo 단말 Manufacturer 정보
     */
    public void setDeviceUniqueInfo(String deviceUniqueInfo) {
        this.deviceUniqueInfo = deviceUniqueInfo;
    }

    /**
     * 단말 Manufacturer 정보를 조회한다.
     * @return 단말 Manufacturer 정보
     */
    public String getDeviceUniqueInfo() {
        return deviceUniqueInfo;
    }

    /**
     * 단말사용자에게 보여지는 단말명정보를 설정한다.
     * @param deviceUserInfo 단말사용자에게 보여지는 단말명정보
     */
    public void setDeviceUserInfo(String deviceUserInfo) {
        this.deviceUserInfo = deviceUserInfo;
    }

    /**
     * 단말사용자에게 보여지는 단말명정보를 조회한다.
     * @return 단말사용자에게 보여지는 단말명정보
     */
    public String getDeviceUserInfo() {
        return deviceUserInfo;
    }

    /**
     * AAint로 부터 받은 Nonce를 설정한다.
     * @param serverNonce AAint로 부터 받은 Nonce
     */
    public void setServerNonce(String serverNonce) {
        this.serverNonce = serverNonce;
    }

    /**
     * AAint로 부터 받은 Nonce를 조회한다.
     * @return AAint로 부터 받은 Nonce
     */
    public String getServerNonce() {
        return serverNonce;
    }

    /**
     * 클라이언트가 생성한 Nonce를 AAint의 RSA 공개키로 암호화한 데이터(DER)를 설정한다.
     * @param encClientNonce 클라이언트가 생성한 Nonce를 AAint의 RSA 공개키로 암호화한 데이터(DER)
     */
    public void setEncClientNonce(byte[] encClientNonce) {
        this.encClientNonce = encClientNonce;
    }

    /**
     * 클라이언트가 생성한 Nonce를 AAint의 RSA 공개키로 암호화한 데이터(DER)를 조회한다.
     * @return 클라이언트가 생성한 Nonce를 AAint의 RSA 공개키로 암호화한 데이터(DER)
     */
    public byte[] getEncClientNonce() {
        return encClientNonce;
    }

    /**
     * ClientID 만료일시를 설정한다.
     * @param notAfter ClientID 만료일시
     */
    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    /**
     * ClientID 만료일시를 조회한다.
     * @return ClientID 만료일시
     */
    public String getNotAfter() {
        return notAfter;
    }

    /**
     * 랜덤 및 해쉬프로세스 정보를 설정한다.
     * @param randomProcess 랜덤 및 해쉬프로세스 정보
     */
    public void setRandomProcess(String randomProcess) {
        this.randomProcess = randomProcess;
    }

    /**
     * 랜덤 및 해쉬프로세스 정보를 조회한다.
     * @return 랜덤 및 해쉬프로세스 정보
     */
    public String getRandomProcess() {
        return randomProcess;
    }

    /**
     * 데이터를 TLV형태로 변환한다.
     * @return 변환결과
     */
    public byte[] toASN1Object() {
        // Index layout: 0 service, 1 package, 2 device type, 3 app hash, 4 app length, 5 unique
        // info, 6 user info, 7 server nonce, 8 encrypted client nonce, 9 notAfter, 10
        // randomProcess. Any null field throws NullPointerException.
        UtilPlainText data = new UtilPlainText();
        data.add(this.serviceName.getBytes());
        data.add(this.packageName.getBytes());
        data.add(this.deviceType.getBytes());
        data.add(this.aPPHash.getBytes());
        // The app length is carried as text, not as a number.
        data.add(this.aPPLen.getBytes());
        data.add(this.deviceUniqueInfo.getBytes());
        data.add(this.deviceUserInfo.getBytes());
        data.add(this.serverNonce.getBytes());
        // The encrypted nonce is raw bytes and is added without charset conversion.
        data.add(this.encClientNonce);
        data.add(this.notAfter.getBytes());
        data.add(this.randomProcess.getBytes());
        return data.toASN1Object().getBuffer();
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(byte[] TLVData) {
        // Returns 1 on a TLV parse error and 2 if there are not exactly 11 items. On success all
        // eleven fields are replaced.
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(new ByteArray(TLVData))) != 0) {
            setErrorDesc(String.format("AuthTokenInfo parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        if (data.count() != 11) {
            setErrorDesc(String.format("AuthTokenInfo parsing error. count error(def.11)=%d", data.count()));
            return 2;
        }

        this.serviceName = new String(data.getBytes(0));
        this.packageName = new String(data.getBytes(1));
        this.deviceType = new String(data.getBytes(2));
        this.aPPHash = new String(data.getBytes(3));
        this.aPPLen = new String(data.getBytes(4));
        this.deviceUniqueInfo = new String(data.getBytes(5));
        this.deviceUserInfo = new String(data.getBytes(6));
        this.serverNonce = new String(data.getBytes(7));
        // Item 8 stays binary. Decoding it as a String could corrupt the ciphertext.
        this.encClientNonce = data.getBytes(8);
        this.notAfter = new String(data.getBytes(9));
        this.randomProcess = new String(data.getBytes(10));
        return 0;
    }

}
