package com.normerio.hsjpki.common.util;

import com.normerio.hsjpki.common.conf.ConfigStrings;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.crypto.provider.md.SHA256;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.PrintableString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509Certificate;

public class CertHashVerifier {

    /**
     * A 32-byte hash selects SHA-256 and a 20-byte hash selects SHA-1. Any length up to 20 uses
     * SHA-1, so lengths other than 20 or 32 fail the length check. A null hash throws at
     * hash.length.
     */
    public boolean verifyHash(byte[] search, byte[] bin, byte[] hash) {
        byte[] combined = null;

        int len = hash.length;

        if (len > 20) {
            combined = computeDigest(search, bin, 256);
        } else {
            combined = computeDigest(search, bin, 1);
        }

        // Equal lengths keep hash[i] in range in the loop below.
        if (combined.length != len) {
            return false;
        }

        for (int i = 0; i < combined.length; i++) {
            if (combined[i] != hash[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false when the extension is absent or extractDigest finds no digest. A
     * CertificateException2 is printed and rethrown as a plain Exception, with its message looked
     * up under the NOSUCH_ALGORITHM key.
     */
    public boolean verifyWithCertificate(byte[] search, byte[] bin, byte[] certificate) throws Exception {
        try {
            X509Certificate cert = new X509Certificate(certificate);
            byte[] extValues = cert.getExtensionValue("2.5.29.17");

            if (extValues != null) {
                byte[] hash = extractDigest(extValues);

                if (hash != null) {
                    return verifyHash(search, bin, hash);
                }
            }
        } catch (CertificateException2 e) {
            e.printStackTrace();
            throw new Exception(ConfigStrings.getString("NOSUCH_ALGORITHM"));
        }

        return false;
    }

    // Finds the digest algorithm OID and returns the digest that ends the value
    private byte[] extractDigest(byte[] bin) {
        // Each offset is tested first for the SHA-1 OID TLV (tag 6, length 5) and then for the
        // SHA-256 one (tag 6, length 9). The first match decides the result, even when it returns
        // null.
        int length = bin.length;
        int idx = 0;
        int digestLength = 0;
        byte[] digest = null;

        for (int i = 0; i < length; i++) {
            if (i + 30 < length &&
                    bin[i] == 6 && bin[i + 1] == 5
                        && bin[i + 2] == 43 && bin[i + 3] == 14
                        && bin[i + 4] == 3 && bin[i + 5] == 2 && bin[i + 6] == 26 ) { // sha1
                // Skips the 7-byte OID TLV plus 4 more bytes. For example, an OID at i=5 gives
                // idx=16, so the value must be exactly 36 bytes long.
                idx = i + 11;

                // The 20 digest bytes must be the last bytes of the value; otherwise null is
                // returned and no later offset is tried.
                if (idx + 20 != length) {
                    return null;
                }

                digestLength = 20;
                digest = new byte[digestLength];

                for (int j = 0; j < digestLength; j++) {
                    digest[j] = bin[j + idx];
                }

                return digest;
            } else if (i + 11 < length &&
                         bin[i] == 6 && bin[i + 1] == 9
                           && bin[i + 2] == 96 && bin[i + 3] == -122
                           && bin[i + 4] == 72 && bin[i + 5] == 1
                           && bin[i + 6] == 101 && bin[i + 7] == 3
                           && bin[i + 8] == 4 && bin[i + 9] == 2 && bin[i + 10] == 1) { // sha256
                // Skips the 11-byte OID TLV plus 4 more bytes. For example, i=10 gives idx=25, so
                // the value must be 57 bytes long.
                idx = i + 15;

                if (idx + 32 != length) {
            	    return null;
                }

                digestLength = 32;
                digest = new byte[digestLength];

                for (int j = 0; j < digestLength; j++) {
                     digest[j] = bin[j + idx];
                }

                return digest;
            }
        }

        // Reached only when neither OID occurs, so this is null.
        return digest;
    }

    /**
     * Any algorithm value other than 1 selects SHA-256. search becomes a String through the
     * platform default charset before it is encoded as a PrintableString.
     */
    private byte[] computeDigest(byte[] search, byte[] bin, int algorithm) {
        // Double hash of the DER-encoded SEQUENCE
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new PrintableString(new String(search)));
        seq.addComponent(new BitString(bin));

        ByteArray bao = new ByteArray(search);
        bao.add(bin);

        byte[] derBytes = DERCoder.encode(seq);
        byte[] digestValues = null;

        if (algorithm == 1) {
            SHA1 digest = new SHA1();
            // The inner digest covers the DER bytes and the outer digest covers that inner result.
            digestValues = new ByteArray(digest.digest(digest.digest(derBytes))).getBuffer();
        } else {
            SHA256 digest = new SHA256();
            digestValues = new ByteArray(digest.digest(digest.digest(derBytes))).getBuffer();
        }

        return digestValues;
    }
}
