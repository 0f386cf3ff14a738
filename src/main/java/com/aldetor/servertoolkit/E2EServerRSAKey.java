package com.aldetor.servertoolkit;

import com.normerio.hsjpki.process.KeyServiceHolder;

/**
 * 서버 RSA 키 획득 서비스 클래스.
 *
 */
public class E2EServerRSAKey {
    /**
     * Sets up the shared key service held by KeyServiceHolder for the whole process.
     */
    public static void initKey(String keyPath, String keyPass) throws Exception {
        KeyServiceHolder.getInstance().init(keyPath,keyPass);
    }
}
