package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

/**
 * Signed payload of ApplicationID, encoded as a six-item TLV sequence read back by position.
 */
public class ApplicationInfo extends MessageBase {

    private String serviceName = null;      // 앱명(도메인명)
    private String packageName = null;      // 패키지명
    private String generationDate = null;   // 서비스인증서 발급일
    private String aaplusUrl = null;        // AAint 접속주소
    private byte[] aaplusPublickey = null; // AAint 공개키
    private String description = null;      // 상세설명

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
     * 서비스인증서 발급일을 설정한다.
     * @param generationDate 서비스인증서 발급일
     */
    public void setGenerationDate(String generationDate) {
        this.generationDate = generationDate;
    }

    /**
     * 서비스인증서 발급일을 조회한다.
     * @return 서비스인증서 발급일
     */
    public String getGenerationDate() {
        return generationDate;
    }

    /**
     * AAint 접속주소를 설정한다.
     * @param aaplusUrl AAint 접속주소
     */
    public void setAaplusUrl(String aaplusUrl) {
        this.aaplusUrl = aaplusUrl;
    }

    /**
     * AAint 접속주소를 조회한다.
     * @return AAint 접속주소
     */
    public String getAaplusUrl() {
        return aaplusUrl;
    }

    /**
     * AAint 공개키를 설정한다.
     * @param aaplusPublickey AAint 공개키
     */
    public void setAaplusPublickey(byte[] aaplusPublickey) {
        this.aaplusPublickey = aaplusPublickey;
    }

    /**
     * AAint 공개키를 조회한다.
     * @return AAint 공개키
     */
    public byte[] getAaplusPublickey() {
        return aaplusPublickey;
    }

    /**
     * 상세설명을 설정한다.
     * @param description 상세설명
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 상세설명을 조회한다.
     * @return 상세설명
     */
    public String getDescription() {
        return description;
    }

    /**
     * 데이터를 TLV형태로 변환한다.
     * @return 변환결과
     */
    public byte[] toASN1Object() {
        // Order: service name, package name, generation date, URL, public key, description.
        // fromASN1Object depends on this order. Any null field throws NullPointerException.
        UtilPlainText data = new UtilPlainText();
        data.add(this.serviceName.getBytes());
        data.add(this.packageName.getBytes());
        data.add(this.generationDate.getBytes());
        data.add(this.aaplusUrl.getBytes());
        // The public key goes in as raw bytes, with no charset conversion.
        data.add(this.aaplusPublickey);
        data.add(this.description.getBytes());
        return data.toASN1Object().getBuffer();
    }

    /**
     * TLV형태의 데이터를 파싱한다.
     * @param TLVData TLV 형태의 데이터
     * @return 파싱결과(0=정상)
     */
    public int fromASN1Object(byte[] TLVData) {
        // Returns 1 on a TLV parse error and 2 if there are not exactly 6 items. Otherwise every
        // field is replaced.
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(new ByteArray(TLVData))) != 0) {
            setErrorDesc(String.format("ApplicationInfo parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        if (data.count() != 6) {
            setErrorDesc(String.format("ApplicationInfo parsing error. count error(def.6)=%d", data.count()));
            return 2;
        }

        this.serviceName = new String(data.getBytes(0));
        this.packageName = new String(data.getBytes(1));
        this.generationDate = new String(data.getBytes(2));
        this.aaplusUrl = new String(data.getBytes(3));
        // Item 4 stays binary. Decoding it as a String could alter the key bytes.
        this.aaplusPublickey = data.getBytes(4);
        this.description = new String(data.getBytes(5));
        return 0;
    }

}
