/*
 * Unchecked exception for encoding failures that can carry an underlying Exception, read back
 * through getException; every constructor prints the stack trace as soon as the exception is
 * created.
 */
package com.normerio.hsjpki.pki.encoding;

/**
 * Encoding 도중 발생되는 예외
 * 
 */
public class EncodingException extends java.lang.RuntimeException {
    private Exception cause = null;

    public EncodingException() {
        printStackTrace();
    }

    public EncodingException(Exception e) {
        super();
        this.cause = e;
        printStackTrace();
    }

    public EncodingException(String message) {
        super(message);
        printStackTrace();
    }

    public EncodingException(String message, Exception e) {
        super(message);
        this.cause = e;
        printStackTrace();
    }

    public Exception getException() {
        return cause;
    }
}
