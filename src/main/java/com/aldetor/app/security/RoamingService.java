package com.aldetor.app.security;

import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.network.SocketClient;

/**
 * 이동서비스 모듈 클래스
 */
public class RoamingService {
    /**
     * Holds the connection settings and the certificate and key pair. Every transfer reports an
     * int code, and errorString holds the detail, which each transfer clears when it starts.
     */
    private String host = null;

    /**
     * -1 means unset. Both transfers reject any negative port with code 1 before connecting.
     */
    private int port = -1;

    /**
     * When non-empty, this replaces userId in the download request and is the first ID of the
     * upload request. The download response is still parsed against userId.
     */
    private String userIdAlt = null;

    private String userId = null;

    private byte[] privateKey = null;

    private byte[] certificate = null;

    private String errorString = "";

    /**
     * Used as-is by processRoaming(). The timed overloads overwrite it, and the new value stays
     * for later untimed calls.
     */
    private int timeoutSeconds = 10;

    static {
        // Runs once at class load, so the provider is ready before KeyCertLoader or
        // CertHashVerifier is used.
        HsjpkiProvider.initMobile();
    }

    public String getErrorString() {
        return errorString;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    /**
     * Returns the field reference itself. After a successful download it holds what the response
     * parser produced.
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }

    /**
     * 이동서비스에 저장 요청할 인증서를 설정하는 함수.
     * 
     * @param sCertificate
     *            - 저장할 인증서 값
     */
    public void setCertificate(byte[] sCertificate) {
        certificate = sCertificate;
    }

    /**
     * 이동서비스에 저장 요청할 개인키를 설정하는 함수.
     * 
     * @param sPrivateKey
     *            - 저장할 개인키 값
     */
    public void setPrivateKey(byte[] sPrivateKey) {
        privateKey = sPrivateKey;
    }

    /**
     * 이동서비스 서버접속에 필요한 정보를 설정하는 함수.
     * 
     * @param sHost
     *            - 서버 주소
     * @param iPort
     *            - 서버 포트
     * @param sUserIdAlt
     *            - 다운로드 요청에 우선 사용할 사용자 ID
     * @param sUserId
     *            - 사용자 ID
     */
    public void initData(String sHost, int iPort, String sUserIdAlt, String sUserId) {
        host = sHost;
        port = iPort;
        userIdAlt = sUserIdAlt;
        userId = sUserId;
    }

    /**
     * 이동서비스 서버접속에 필요한 정보를 설정하는 함수.
     * 
     * @param sHost
     *            - 서버 주소
     * @param iPort
     *            - 서버 포트
     * @param sUserId
     *            - 사용자 ID
     */
    public void initData(String sHost, int iPort, String sUserId) {
        host = sHost;
        port = iPort;
        // Cleared so an alternate ID from an earlier four-argument call does not carry into this
        // session's requests.
        userIdAlt = null;
        userId = sUserId;
    }

    /**
     * 이동서비스 서버접속 정보와 저장할 인증서 및 개인키를 설정하고, 개인키와 인증서가 일치하는지 확인하는 함수.
     * 
     * @param sHost
     *            - 서버 주소
     * @param iPort
     *            - 서버 포트
     * @param sGenPassword
     *            - 인증서 일치 확인에 사용할 값
     * @param sUserId
     *            - 사용자 ID
     * @param sCertificate
     *            - 저장할 인증서 값
     * @param sPrivateKey
     *            - 저장할 개인키 값
     * @param sNdPassword
     *            - 개인키 비밀번호 값
     * @return 0 : 성공, 1 : 개인키 복호화 예외, 2 : 개인키 복호화 실패, 3 : 인증서 불일치(또는 확인 중 예외)
     */
    public int initPutData(String sHost, int iPort, String sGenPassword, String sUserId, byte[] sCertificate, byte[] sPrivateKey,
            String sNdPassword) {
        // Fields are assigned before any check, so they stay set even when a non-zero code is
        // returned.
        host = sHost;
        port = iPort;
        userIdAlt = null;
        userId = sUserId;
        certificate = sCertificate;
        privateKey = sPrivateKey;

        byte[] rPrivateKey = null;
        try {
            // The key is decrypted only to check that it matches the certificate. The stored and
            // uploaded value stays the encrypted sPrivateKey.
            rPrivateKey = KeyCertLoader.getRawPrivateKey(sPrivateKey, sNdPassword);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        if (rPrivateKey == null) {
            return 2;
        }

        CertHashVerifier verifier = new CertHashVerifier();
        boolean result = false;

        try {
            // A null sGenPassword throws here, and the catch below turns that into code 3.
            // getBytes uses the platform default charset.
            result = verifier.verifyWithCertificate(sGenPassword.getBytes(), rPrivateKey, sCertificate);
            if (result) {
                // 인증서가 일치함.
            } else {
                return 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }

        return 0;
    }

    /**
     * 이동서비스에 접속하여 인증서와 개인키를 다운로드하는 함수.
     * 
     * @return 결과값 : 0 : 성공, 1 : 입력값 설정오류, 3 : 요청 메시지 생성오류, 4 : Socket 오류 또는 수신 데이터 없음,
     *         5 : 응답 파싱오류
     */
    public int processRoaming() {
        // Same as the timed overload but keeps the current timeoutSeconds, which is 10 unless a
        // timed call changed it.
        int iResult = 0;
        iResult = downloadRoamingData();
        if (iResult != 0) {
            return iResult;
        }
        return iResult;
    }

    /**
     * 이동서비스에 접속하여 인증서와 개인키를 다운로드하는 함수.
     * 
     * @param timeout
     *            - 타임아웃시간(초), 1~30 범위로 제한
     * @return 결과값 : 0 : 성공, 1 : 입력값 설정오류, 3 : 요청 메시지 생성오류, 4 : Socket 오류 또는 수신 데이터 없음,
     *         5 : 응답 파싱오류
     */
    public int processRoaming(int timeout) {
        int iResult = 0;
        // Clamps to 1..30. For example, 0 becomes 1, 45 becomes 30, and 12 stays 12.
        if (timeout < 1) {
            this.timeoutSeconds = 1;
        } else if (timeout > 30) {
            this.timeoutSeconds = 30;
        } else {
            this.timeoutSeconds = timeout;
        }

        iResult = downloadRoamingData();
        if (iResult != 0) {
            return iResult;
        }
        return iResult;
    }

    /**
     * 이동서비스에 접속하여 인증서와 개인키를 업로드하는 함수.
     * 
     * @param timeout
     *            - 타임아웃시간(초), 1~30 범위로 제한
     * @return 결과값 : 0 : 성공, 1 : 입력값 설정오류, 3 : 요청 메시지 생성오류, 4 : Socket 오류 또는 수신 데이터 없음,
     *         5 : 응답 파싱오류
     */
    public int processPutRoaming(int timeout) {
        int iResult = 0;
        if (timeout < 1) {
            this.timeoutSeconds = 1;
        } else if (timeout > 30) {
            this.timeoutSeconds = 30;
        } else {
            this.timeoutSeconds = timeout;
        }
        iResult = uploadRoamingData();
        if (iResult != 0) {
            return iResult;
        }
        return iResult;
    }

    /***************************************************************************
     * 이동서비스에 접속하여 인증서와 개인키를 다운로드하는 실제 내부 함수.
     * 
     * @return 결과값 : 0 : 성공, 1 : 입력값 설정오류, 3 : 요청 메시지 생성오류, 4 : Socket 오류 또는 수신 데이터 없음,
     *         5 : 응답 파싱오류
     */
    private int downloadRoamingData() {
        errorString = "";
        // Precondition: initData or initPutData must have run, or the call returns code 1.
        if (host == null || port < 0 || userId == null) {
            errorString = "Input value setting error.";
            return 1;
        }

        byte[] sendReq = null;
        byte[] recvData = null;
        int retval = 0;

        MakeRoamingMessage obj = new MakeRoamingMessage();

        try {
            // An empty alternate ID counts as absent.
            if (userIdAlt != null && userIdAlt.length() >= 1) {
                sendReq = obj.makeDownloadInit(userIdAlt); // 다운로드 요청 메시지 생성.
            } else {
                sendReq = obj.makeDownloadInit(userId); // 다운로드 요청 메시지 생성.
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("makeDownloadInit exception:" + e.toString());
            errorString = "makeDownloadInit exception";
            return 3;
        }
        if (sendReq == null) {
            errorString = "DownloadInt message is null";
            return 3;
        }

        try {
            SocketClient clientSock = new SocketClient();

            // Seconds are converted to milliseconds, so 10 s gives 10000.
            if (this.timeoutSeconds != -1) {
                // 타임아웃 설정. ms
                clientSock.setTimeout((this.timeoutSeconds) * 1000);
            }

            clientSock.connect(host, port);
            recvData = clientSock.sendRequest(sendReq);
            clientSock.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("clientSock exception:" + e.toString());
            errorString = "Socket exception. SVR:" + host + ",PORT:" + port;
            return 4;
        }

        if (recvData == null) {
            errorString = "Recv data is null.";
            return 4;
        }

        // 응답 데이터 파싱.
        try {
            // Parsing checks against userId bytes even when the request was built from userIdAlt.
            retval = obj.parseResponaseDownload(recvData, userId.getBytes());
            if (retval != 0) { // 실패
                errorString = "Recv data parsing error(" + retval + "):" + obj.getErrorMsg();
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("parseResponaseDownload exception:" + e.toString());
            errorString = "Recv data parsing exception:" + obj.getErrorMsg();
            return 5;
        }

        // Fields are replaced only after a clean parse. On any failure code the previous
        // certificate and key remain.
        certificate = obj.getCert();
        privateKey = obj.getKey();

        return retval;
    }

    /**
     * 이동서비스에 접속하여 인증서와 개인키를 업로드하는 실제 내부 함수.
     */
    private int uploadRoamingData() {
        // Two rounds on one connection: the init request returns the server certificate, then the
        // upload built from it gets the final response. The socket stays open between rounds and
        // is closed on the failure paths after connecting.
        errorString = "";
        byte[] sendReq = null;
        byte[] recvData = null;
        byte[] serverCert = null;

        if (host == null || port < 0 || userId == null) {
            errorString = "Input value setting error.";
            return 1;
        }

        // Size floors checked before connecting: a certificate under 1000 bytes or a key under 500
        // bytes returns code 1.
        if (certificate.length < 1000) {
            errorString = "Certificate data length is " + certificate.length;
            return 1;
        }

        if (privateKey.length < 500) {
            errorString = "PrivateKey data length is " + privateKey.length;
            return 1;
        }

        MakeRoamingMessage obj = new MakeRoamingMessage();
        try {
            if (userIdAlt != null && userIdAlt.length() >= 1) {
                // The init message carries two IDs. Without an alternate, userId is sent in both
                // places.
                sendReq = obj.makeUploadInit(userIdAlt, userId);
            } else {
                sendReq = obj.makeUploadInit(userId, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("makeUploadInit exception:" + e.toString());
            errorString = "makeUploadInit exception:" + e.toString();
            return 3;
        }
        if (sendReq == null) {
            errorString = "UploadInit message is null";
            return 3;
        }

        SocketClient clientSock = new SocketClient();
        try {
            if (this.timeoutSeconds != -1) {
                // 타임아웃 설정. ms
                clientSock.setTimeout((this.timeoutSeconds) * 1000);
            }
            clientSock.connect(host, port);
            recvData = clientSock.sendRequest(sendReq);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("clientSock exception1:" + e.toString());
            try {
                clientSock.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            errorString = "Socket exception2. SVR:" + host + ",PORT:" + port;
            return 4;
        }

        if (recvData == null) {
            errorString = "Recv data is null.";
            return 4;
        }

        try {
            // The server certificate must come from the first response, because the upload request
            // below is built from it.
            serverCert = obj.parseServerCert(recvData);
            if (serverCert == null) {
                try {
                    clientSock.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                errorString = "Server Certificate data is null.";
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("parseServerCert exception3:" + e.toString());
            try {
                clientSock.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            errorString = "parseServerCert exception:" + e.toString();
            return 5;
        }

        // 서버 인증서로 인증서와 개인키 업로드 요청 메시지 생성.
        sendReq = null;
        try {
            sendReq = obj.makeRequestUpload(certificate, privateKey, serverCert);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("makeRequestUpload exception:" + e.toString());
            try {
                clientSock.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            errorString = "makeRequestUpload exception4:" + e.toString();
            return 3;
        }
        if (sendReq == null) {
            try {
                clientSock.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            errorString = "RequestUpload message is null";
            return 3;
        }

        try {
            if (this.timeoutSeconds != -1) {
                recvData = clientSock.sendRequest(sendReq);
            }
            clientSock.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("clientSock exception(btMsgRequestUpload):" + e.toString());
            errorString = "Socket exception(btMsgRequestUpload). SVR:" + host + ",PORT:" + port;
            return 4;
        }

        if (recvData == null) {
            errorString = "Recv data is null.";
            return 4;
        }

        try {
            // Only an exception from the parser is treated as failure and mapped to code 5.
            obj.parseResponseUpload(recvData);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.toString());
            errorString = "ERROR:" + e.toString();
            return 5;
        }
        return 0; // 성공.
    }

    public static final int MODE_1 = 1;

    public static final int MODE_2 = 2;

    public static final int MODE_3 = 3;

    public static final int MODE_4 = 4;

    public static final int MODE_5 = 5;

    public static final int MODE_7 = 7;

    public static final int MODE_8 = 8;

    public static final int MODE_9 = 9;

    public static final int MODE_10 = 10;

    public static final int MODE_11 = 11;
}
