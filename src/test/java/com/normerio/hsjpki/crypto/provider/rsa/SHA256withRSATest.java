/*
 * Checks SHA-256 RSA signatures from the hsjpki provider across two aliases. A signature made
 * under one name verifies under the other, a changed data byte fails, and the JDK's SHA256withRSA
 * accepts the same signature with the same public key.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.Signature2;

class SHA256withRSATest {

    @Test
    void signVerifiesAndAChangedByteFails() throws Exception {
        HsjpkiProvider.initMobile();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // this tree's names: getPublic() gives the private key, getPrivate() the public key
        RSAPublicKey publicKey = (RSAPublicKey) pair.getPrivate();
        byte[] data = "signed data".getBytes(StandardCharsets.US_ASCII);

        // the alias UtilKey and SignerInfo use
        Signature2 signer = Signature2.getInstance("SHA-256/RSA", "hsjpki");
        // Per the comment above, getPublic() gives the private key, so this signs with the private
        // half.
        signer.initSign(pair.getPublic());
        signer.update(data);
        byte[] sig = signer.sign();

        // A different alias from the signer, so both names must reach the same algorithm.
        Signature2 verifier = Signature2.getInstance("SHA256WithRSA", "hsjpki");
        verifier.initVerify(publicKey);
        verifier.update(data);
        assertTrue(verifier.verify(sig));
        data[0] ^= 1;
        // Re-initialised so the altered data is hashed from a clean state.
        verifier.initVerify(publicKey);
        verifier.update(data);
        assertFalse(verifier.verify(sig));

        // PKCS#1 v1.5 with the SHA-256 DigestInfo, as the JDK checks it
        Signature jdk = Signature.getInstance("SHA256withRSA");
        // The JDK public key is rebuilt from the modulus and public exponent, so both sides use
        // the same key.
        jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(publicKey.getModulus(), publicKey.getPublicExponent())));
        // Flips the same bit back, restoring the signed data before the JDK check.
        data[0] ^= 1;
        jdk.update(data);
        assertTrue(jdk.verify(sig));
    }
}
