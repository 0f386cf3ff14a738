package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.KeyFactorySpi;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.PKCS8EncodedKeySpec;
import com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;

/**
 * KCDSA Key Factory
 */
public class KcdsaKeyFactory extends KeyFactorySpi{

    /**
     * PKCS#8 명세로부터 개인키 객체 생성
     * @param keySpec KeySpec
     * @param name byte[]
     * @return PrivateKey2 객체
     * @throws InvalidKeySpecException
     */
    @Override
    protected com.normerio.hsjpki.crypto.PrivateKey2 generatePublic(KeySpec keySpec, byte[] name) throws InvalidKeySpecException {
        // Any failure inside this try, including the unsupported-spec exception below, is replaced
        // by the generic invalid-spec message.
        try {
            if ( keySpec instanceof PKCS8EncodedKeySpec ){
                // Only PKCS#8 encodings are accepted; the name bytes are handed to the
                // KcdsaPrivateKey constructor as given.
                return new KcdsaPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded(),name);

            }
            throw new InvalidKeySpecException("KCDSA 키 명세만 허용됩니다.");
        }catch (Exception e){
            throw new InvalidKeySpecException("부적당한 키 명세입니다.");
        }
    }

    /**
     * X.509 명세로부터 공개키 객체 생성
     * @param keySpec KeySpec
     * @return SecretKey 객체
     * @throws InvalidKeySpecException
     */
    @Override
    protected SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        // Only ASN1Exception is remapped here, so the unsupported-spec message below reaches the
        // caller as thrown, and runtime exceptions from parsing pass through.
        try {
            if ( keySpec instanceof X509EncodedKeySpec) {
                return new KcdsaPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
            }
            throw new InvalidKeySpecException("KCDSA 키 명세만 허용됩니다.");
        }catch(ASN1Exception e){
            throw new InvalidKeySpecException("부적당한 키 명세입니다.");
        }
    }

    /**
     * 지원하지 않으며 항상 예외를 던집니다.
     * @param key Key
     * @param keySpec Class
     * @return KeySpec
     * @throws InvalidKeySpecException
     */
    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        throw new InvalidKeySpecException("RSA 키만 변환할 수 있습니다.");
    }

    /**
     * 지원하지 않으며 항상 예외를 던집니다.
     * @param key Key
     * @return Key
     * @throws CryptoParameterException
     */
    @Override
    protected Key engineTranslateKey(Key key) throws CryptoParameterException {
        throw new CryptoParameterException("RSAPublicKey와 RSAPrivateKey 타입만 변환할 수 있습니다.");
    }
}
