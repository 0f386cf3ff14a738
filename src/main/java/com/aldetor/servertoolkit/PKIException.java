/*
 * Carries a numeric error code and description that are set by the constructor and can be replaced
 * through the setters. The description is not passed to Exception, so getMessage returns null.
 */
package com.aldetor.servertoolkit;

/**
 * 에러 코드와 에러 설명을 담는 예외 클래스.
 *
 */
public class PKIException extends Exception {
    private int errorCode = 0 ;
    private String errorDesc = "";

    public PKIException(int errorCode, String errorDesc) {
        this.errorCode = errorCode ;
        this.errorDesc = errorDesc ;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode ;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc ;
    }

    public int getErrorCode() {
        return errorCode ;
    }

    public String getErrorDesc() {
        return errorDesc ;
    }
}
