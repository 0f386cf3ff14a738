/*
 * Forwards to LicenseChecker.isLicenseValid with the same arguments and returns its answer
 * unchanged.
 */
package com.aldetor.app.security;

import com.aldetor.app.license.LicenseChecker;

public class ClientAppLicVerify {
    public static boolean verify_client_lic(String userId, String license) {
        return LicenseChecker.isLicenseValid(userId, license);
    }
}
