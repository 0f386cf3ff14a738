package com.normerio.hsjpki.crypto.provider.rsa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;

class RSAOAEPTest {

    @Test
    void shortMessageDecryptsBack() throws Exception {
        HsjpkiProvider.initMobile();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        byte[] plain = "short".getBytes(StandardCharsets.US_ASCII);

        // this tree's names: getPrivate() gives the public key, getPublic() the private key
        Cipher2 enc = Cipher2.getInstance("RSA-OAEP", "hsjpki");
        enc.init(Cipher2.ENCRYPT_MODE, pair.getPrivate());
        byte[] encrypted = enc.doFinal(plain);

        Cipher2 dec = Cipher2.getInstance("RSA-OAEP", "hsjpki");
        dec.init(Cipher2.DECRYPT_MODE, pair.getPublic());
        assertArrayEquals(plain, dec.doFinal(encrypted));
    }
}
