/*
 * Exposes E2ECryptoSession as a public server-side class whose overrides pass every call and
 * argument unchanged to the superclass. Encryption, decryption, the client ID, the error code and
 * the current key all therefore come from the parent session's behaviour and state.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.process.E2ECryptoSession;

/**
 * E2E 데이터 복호화/암호화 프로세스 담당 클래스.
 *
 */
public class E2EServerCryptoProcess extends E2ECryptoSession {
    @Override
    public String getClientID() {
        return super.getClientID();
    }

    @Override
    public void setIsDebug(boolean isDebug) {
        super.setIsDebug(isDebug);
    }

    @Override
    public String decryptData(String data, String secKey) {
        return super.decryptData(data, secKey);
    }

    @Override
    public String encryptData(String data, String secKey) {
        return super.encryptData(data, secKey);
    }

    @Override
    public int getErrorCode() {
        return super.getErrorCode();
    }

    @Override
    public byte[] getCurrentKeyByte() {
        return super.getCurrentKeyByte();
    }

    @Override
    public void setCurrentKeyByte(byte[] curKey) {
        super.setCurrentKeyByte(curKey);
    }
}
