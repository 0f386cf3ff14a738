/*
 * Checks LicenseChecker.isLicenseValid on its edge cases: the user name demo.TestApp passes with a
 * null key, while a malformed key, an empty key or a null user is refused.
 */
package com.aldetor.app.license;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenseCheckerTest {

    @Test
    void testAppUserPassesWithoutKey() {
        assertTrue(LicenseChecker.isLicenseValid("demo.TestApp", null));
    }

    @Test
    void wrongEmptyOrMissingValuesAreRefused() {
        assertFalse(LicenseChecker.isLicenseValid("user@example.com", "NOT-A-KEY"));
        assertFalse(LicenseChecker.isLicenseValid("user@example.com", ""));
        assertFalse(LicenseChecker.isLicenseValid(null, "0123456789ABCDEF0123"));
    }
}
