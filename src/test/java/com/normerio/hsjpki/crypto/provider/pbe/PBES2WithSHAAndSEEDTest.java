/*
 * Checks the hsjpki PBES2 cipher against its definition: the ciphertext must decrypt under
 * SEED/CBC/PKCS5Padding with a key from the JDK's PBKDF2WithHmacSHA1, and again through PBES2
 * itself. Further tests decode PBES2 AlgorithmParameters whose PBKDF2 part names the PRF, and
 * compare the PKCS#5 key generator with Bouncy Castle for password bytes that are not valid UTF-8.
 * Each test calls HsjpkiProvider.initMobile before using the provider.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.KeyGenerator;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;

class PBES2WithSHAAndSEEDTest {

    @Test
    void encryptsWithThePbkdf2KeyUnderSeedCbcAndDecryptsBack() throws Exception {
        HsjpkiProvider.initMobile();
        byte[] salt = "saltsalt".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "an encrypted private key".getBytes(StandardCharsets.US_ASCII);
        // The 16-byte IV matches SEED's 128-bit block, and the salt and iteration count feed the
        // key derivation.
        PBES2ParamSpec params = new PBES2ParamSpec(salt, 1000, iv);

        Cipher2 pbe = Cipher2.getInstance("PBES2", "hsjpki");
        pbe.init(Cipher2.ENCRYPT_MODE, new PBEKey("password"), params);
        byte[] enc = pbe.doFinal(plain);

        // PKCS#5 PBES2: key = PBKDF2-HMAC-SHA1(password, salt, 1000, 16 bytes), then SEED/CBC/PKCS5Padding
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 1000, 128)).getEncoded();
        Cipher2 seed = Cipher2.getInstance("SEED/CBC/PKCS5Padding", "hsjpki");
        // The IV is the one in params, so only a matching key and construction can recover plain.
        seed.init(Cipher2.DECRYPT_MODE, new RawSecretKey(key, "RAW"), new IvParameterSpec(iv));
        assertArrayEquals(plain, seed.doFinal(enc));

        // A new instance in DECRYPT_MODE with the same password and parameters checks the reverse
        // direction.
        pbe = Cipher2.getInstance("PBES2", "hsjpki");
        pbe.init(Cipher2.DECRYPT_MODE, new PBEKey("password"), params);
        assertArrayEquals(plain, pbe.doFinal(enc));
    }

    @Test
    void decodesPbkdf2ParametersThatNameThePrf() throws Exception {
        HsjpkiProvider.initMobile();
        // PBES2 { PBKDF2 { salt "saltsalt", 1000, prf hmacWithSHA1 }, SEED-CBC { iv "0123456789abcdef" } }
        byte[] der = HexFormat.of().parseHex("3049302906092A864886F70D01050C301C040873616c7473616c74020203E8"
                + "300C06082A864886F70D02070500301C06082A831A8C9A440104041030313233343536373839616263646566");
        AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2", "hsjpki");
        // init takes the DER encoding of the whole parameter structure, PRF included.
        params.init(der);
        PBES2ParamSpec spec = (PBES2ParamSpec) params.getParameterSpec(PBES2ParamSpec.class);
        assertArrayEquals("saltsalt".getBytes(StandardCharsets.US_ASCII), spec.getSalt());
        assertEquals(1000, spec.getIterationCount());
        assertArrayEquals("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), spec.getIv());
    }

    @Test
    void pbkdf2TakesPasswordBytesAboveAsciiAsTheyAre() throws Exception {
        HsjpkiProvider.initMobile();
        // "\ud55cpw" in EUC-KR, which is no valid UTF-8
        byte[] password = { (byte) 0xC7, (byte) 0xD1, 'p', 'w' };
        byte[] salt = "saltsalt".getBytes(StandardCharsets.US_ASCII);
        KeyGenerator kg = KeyGenerator.getInstance("PKCS#5", "hsjpki");
        // The last argument is the key length in bytes, 16, matching the 128 bits asked of Bouncy
        // Castle below.
        kg.init(new PBEKeyParameterSpec(password, salt, 1000, 16), null);
        // PBEKeySpec takes chars, which the JDK factory encodes as UTF-8, so these raw bytes are
        // checked against Bouncy Castle's generator instead, which takes bytes and uses HMAC-SHA1
        // by default.
        PKCS5S2ParametersGenerator bc = new PKCS5S2ParametersGenerator();
        bc.init(password, salt, 1000);
        assertArrayEquals(((KeyParameter) bc.generateDerivedParameters(128)).getKey(), kg.generateKey().getEncoded());
    }
}
