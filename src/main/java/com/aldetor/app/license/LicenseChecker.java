/*
 * Decides whether a license key belongs to a user id by hashing the lower-cased id with SHA-1,
 * copying ten chosen digest bytes into a series, turning the series into an upper-case string with
 * HSJUtil.bin2str, and accepting the key when that string ends with it. Ids ending in ".testapp",
 * in any case, skip the check entirely.
 */
package com.aldetor.app.license;

import com.normerio.hsjpki.toolkit.HSJUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LicenseChecker {
	/**
	 * Check whether a particular secure app user has valid license or not
	 * 
	 * @param userId
     *            the entire user id as written in the registration page
	 * @param license
     *            - license key
	 * 
	 * @return
     *         <pre>
     *     true - license is valid
     *     false - license is invalid
     * </pre>
	 */
    public static boolean isLicenseValid(String userId, String license) {
        // Runs before the empty-input checks below, so such an id passes even with a null or empty
        // key.
        if(userId != null && userId.toLowerCase().endsWith(".testapp"))
            return true;

		String clientLicense = license;

		if (clientLicense == null || clientLicense.length() < 1)
			return false;

		if (userId == null || userId.length() < 1)
			return false;

		String userIdLower = userId.toLowerCase();

		byte[] sha1digest = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(userIdLower.getBytes());
            sha1digest = digest.digest(); // 20 bytes in length
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] series = new byte[10];
		int series_i = 0;

		// Indices 1, 2, 3, 6, 7, 9, 9, 10, 14, 15 are taken in ascending order, with 9 taken twice
		// because two branches match it, which fills exactly ten slots; series starts at zero, so
		// each += just stores the digest byte.
		for (int i = 0; i < 20; i++) {
            if (i == 6)
                series[series_i++] += sha1digest[i];
            if (i == 9)
                series[series_i++] += sha1digest[i];
            if (i == 10)
                series[series_i++] += sha1digest[i];

            if (i == 2)
                series[series_i++] += sha1digest[i];
            if (i == 1)
                series[series_i++] += sha1digest[i];
            if (i == 15)
                series[series_i++] += sha1digest[i];
            if (i == 3)
                series[series_i++] += sha1digest[i];
            if (i == 7)
                series[series_i++] += sha1digest[i];
            if (i == 9)
                series[series_i++] += sha1digest[i];
            if (i == 14)
                series[series_i++] += sha1digest[i];
		}

		String str3 = null;

		try {
            str3 = HSJUtil.bin2str(series);
			str3 = str3.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Example: if str3 were "A1B2", the keys "A1B2" and "B2" pass but "b2" fails, because only
        // str3 was upper-cased and the key is compared as given.
        if (str3.endsWith(clientLicense)) {
            return true;
        } else {
            return false;
        }
    }
}
