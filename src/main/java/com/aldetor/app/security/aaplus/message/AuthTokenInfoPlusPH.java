/*
 * Carries eleven token fields and converts them to and from a flat UtilPlainText TLV sequence,
 * with the eleventh field named processString. toASN1Object writes the fields in a fixed order,
 * and fromASN1Object reads them back purely by position, so the two orders must stay identical.
 * Strings are encoded with getBytes() and decoded with new String(), both using the platform
 * default charset, so both ends must share that charset. Parse error texts carry the
 * "AuthTokenInfo" prefix, so log lines from this class and from AuthTokenInfo look alike.
 */
package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

public class AuthTokenInfoPlusPH extends MessageBase {

    private String  serviceName     = null; // ApplicationInfo의 서비스명(도메인명)
    private String  packageName     = null; // ApplicationInfo의 패키지명
    private String  deviceType      = null; // 등록단말의 단말정보
    private String  aPPHash         = null; // 앱해쉬
    private String  aPPLen          = null; // 앱길이
    private String  deviceUniqueInfo= null; // 단말 Manufacturer 정보
    private String  deviceUserInfo  = null; // 단말사용자에게 보여지는 단말명정보
    private String  serverNonce     = null; // AAint로 부터 받은 Nonce
    /**
     * Kept as raw bytes rather than a String, so it passes through encoding and decoding with no
     * charset conversion.
     */
    private byte[]  encClientNonce  = null; // 클라이언트가 생성한 Nonce를 AAint의 RSA 공개키로 암호화한 데이터(DER)
    private String  notAfter        = null; // 만료일시
    private String  processString   = null; // 랜덤 및 해쉬프로세스 정보

    public void     setServiceName(     String          value) { serviceName     =   value; }
    public String   getServiceName(                         ) { return serviceName;          }
    public void     setPackageName(     String          value) { packageName     =   value; }
    public void     setProcessString(   String          value) { processString   =   value; }
    public String   getPackageName(                         ) { return packageName;          }
    public void     setDeviceType(      String          value) { deviceType      =   value; }
    public String   getDeviceType(                          ) { return deviceType;           }
    public void     setAPPHash(         String          value) { aPPHash         =   value; }
    public String   getAPPHash(                             ) { return aPPHash;              }
    public void     setAPPLen(          String          value) { aPPLen          =   value; }
    public String   getAPPLen(                              ) { return aPPLen;               }
    public void     setDeviceUniqueInfo(String          value) { deviceUniqueInfo=  value;  }
    public String   getDeviceUniqueInfo(                    ) { return deviceUniqueInfo;     }
    public void     setDeviceUserInfo(  String          value) { deviceUserInfo  =  value;  }
    public String   getDeviceUserInfo(                      ) { return deviceUserInfo;       }
    public void     setServerNonce(     String          value) { serverNonce     =   value; }
    public String   getServerNonce(                         ) { return serverNonce;          }
    public void     setEncClientNonce(  byte[]          value) { encClientNonce  =   value; }
    public byte[]   getEncClientNonce(                      ) { return encClientNonce;       }
    public void     setNotAfter(        String          value) { notAfter        =   value; }
    public String   getNotAfter(                            ) { return notAfter;             }
    public String   getProcessString(                       ) { return processString;        }
    /**
     * getBytes() is called on every String field, so all ten strings must be set before encoding.
     * Index order is the wire layout: 0 serviceName, 1 packageName, 2 deviceType, 3 aPPHash, 4
     * aPPLen, 5 deviceUniqueInfo, 6 deviceUserInfo, 7 serverNonce, 8 encClientNonce, 9 notAfter,
     * 10 processString.
     */
    public byte[]   toASN1Object(                           ) {
        UtilPlainText data = new UtilPlainText();
        data.add(this.serviceName.getBytes());
        data.add(this.packageName.getBytes());
        data.add(this.deviceType.getBytes());
        data.add(this.aPPHash.getBytes());
        data.add(this.aPPLen.getBytes());
        data.add(this.deviceUniqueInfo.getBytes());
        data.add(this.deviceUserInfo.getBytes());
        data.add(this.serverNonce.getBytes());
        // This is the only element added as-is instead of through getBytes().
        data.add(this.encClientNonce);
        data.add(this.notAfter.getBytes());
        data.add(this.processString.getBytes());
        return data.toASN1Object().getBuffer();
    }
    /**
     * Returns 0 on success, 1 when the outer TLV fails to decode, and 2 when the element count is
     * wrong. Fields are assigned only after both checks pass, so a failed parse leaves earlier
     * values untouched.
     */
    public int fromASN1Object(byte[] TLVData                ) {
        int ret = 0;
        UtilPlainText data = new UtilPlainText();
        if ((ret = data.fromASN1Object(new ByteArray(TLVData))) != 0) {
            setErrorDesc(String.format("AuthTokenInfo parsing error. fromASN1Object error=%d", ret));
            return 1;
        }
        // For example, a ten-element input returns 2 with "count error(def.11)=10".
        if (data.count() != 11) {
            setErrorDesc(String.format("AuthTokenInfo parsing error. count error(def.11)=%d", data.count()));
            return 2;
        }
        // Each index here must match the position used in toASN1Object. Swapping two adds there
        // silently swaps the fields on read.
        serviceName = new String(data.getBytes(0));
        packageName = new String(data.getBytes(1));
        deviceType = new String(data.getBytes(2));
        aPPHash = new String(data.getBytes(3));
        aPPLen = new String(data.getBytes(4));
        deviceUniqueInfo = new String(data.getBytes(5));
        deviceUserInfo = new String(data.getBytes(6));
        serverNonce = new String(data.getBytes(7));
        // Copied as bytes, matching how it was written at index 8.
        encClientNonce = data.getBytes(8);
        notAfter = new String(data.getBytes(9));
        processString = new String(data.getBytes(10));
        return 0;
    }
}
