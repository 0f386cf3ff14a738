/*
 * Starts and purges key expiry by passing the lifetime, delay and start arguments unchanged to
 * KeyExpiryTask.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.process.KeyExpiryTask;

/**
 * E2E 키 사용주기 서비스 클래스.
 *
 */
public class E2EServerKeyLifeCycleService extends KeyExpiryTask {
    @Override
    public void startService(int keyLifeTime, int delay, int normalStart) {
        super.startService(keyLifeTime, delay, normalStart);
    }

    @Override
    public void purgeKey() {
        super.purgeKey();
    }
}
