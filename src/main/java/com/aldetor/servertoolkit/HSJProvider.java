/*
 * Sets a static flag after the first install, so later calls skip installation whatever provider
 * name they pass.
 */
package com.aldetor.servertoolkit;

/**
 * HSJ Provider 서비스 클래스.
 *
 */
public final class HSJProvider {
    private static boolean isInstalled = false;

    public static void installProvider(String providerName) {
        if (!isInstalled) {
            com.normerio.hsjpki.toolkit.HSJProvider.installProvider(providerName);
            isInstalled = true;
        }
    }
}
