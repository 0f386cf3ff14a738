package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.ParameterGeneratorSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;

import java.security.SecureRandom;

/**
 * 이 클래스는 Password-based Encryption(PasswordBasedEncryption) 알고리즘에서의 매개변수를 생성하는 AlgorithmParameterGeneratorSpi
 * 클래스의 구현 클래스이다. AlgorithmParameterGenerator에 의해 직접 이용되며 salt(난수) 값과 반복 횟수를 매개변수로 이용하여
 * PasswordBasedEncryption 알고리즘을 통해 생성되는 키의 특성을 구성한다.
 */
public class PBEParameterGenerator extends ParameterGeneratorSpi {
    /**
     * PasswordBasedEncryption 알고리즘의 매개변수 생성에 직접 사용되는 Salt 값의 길이
     */
    private int saltLength = 8;
    /**
     * 반복 횟수
     */
    private int iterationCount = 1000;
    /**
     * Random Number Generator.
     */
    private java.security.SecureRandom random;

    /**
     * 매개변수 생성에 필요한 정보를 설정 또는 초기화한다.
     * 
     * @param size
     *            매개변수 생성시 매개변수로 이용된 난수 Salt Value의 길이
     * @param random
     *            Random Number Generator
     * @see com.normerio.hsjpki.crypto.AlgorithmParameterGenerator#init(int, java.security.SecureRandom)
     */
    @Override
    protected void init(int size, java.security.SecureRandom random) {
        // save params
        this.saltLength = size;
        // Only the salt length changes here. iterationCount keeps its default of 1000, or the
        // value from an earlier spec-based init. A null random is replaced on first use in
        // createParameters.
        this.random = random;
    }

    /**
     * 매개변수 생성에 필요한 정보를 설정 또는 초기화한다. 매개변수는 Salt 길이와 반복 횟수를 가진
     * PBEGenParameterSpec의 인스턴스이어야 한다.
     * 
     * @param params
     *            매개변수 생성에 이용될 매개변수 정보 인스턴스
     * @param random
     *            Random Number Generator
     * @throws InvalidAlgorithmParameterException
     *             매개변수 타입이 잘못된 경우
     * @see com.normerio.hsjpki.crypto.AlgorithmParameterGenerator#init(AlgorithmParameterSpec, java.security.SecureRandom)
     */
    @Override
    protected void init(AlgorithmParameterSpec params, java.security.SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // save params
        this.random = random;
        // Any other spec type, including null, is rejected. random has already been stored by
        // then, so a rejected call still replaces the previous generator.
        if (params instanceof PBEGenParameterSpec) {
            this.saltLength = ((PBEGenParameterSpec) params).getSaltLength();
            this.iterationCount = ((PBEGenParameterSpec) params).getIterationCount();
        } else {
            throw new InvalidAlgorithmParameterException("매개변수는 PBEGenParameterSpec의 인스턴스가 되어야 합니다.");
        }
    }

    /**
     * PasswordBasedEncryption 알고리즘의 매개변수를 Salt와 반복횟수로부터 생성한다.
     * 
     * @return PasswordBasedEncryption 알고리즘에서 이용되는 매개변수
     * @see com.normerio.hsjpki.crypto.AlgorithmParameterGenerator#generateParameters()
     */
    @Override
    protected AlgorithmParameters createParameters() {
        // Checked provider and spec failures are rethrown unchecked and keep only the original
        // exception's text.
        try {
            // 난수 Salt를 생성한다.
            if (random == null) {
                // Random Number Generator가 설정되지 않은 경우 기본 값을 생성한다.
                random = new SecureRandom();
            }

            // Random으로 Salt를 생성한다.
            byte salt[] = new byte[saltLength];
            // Each call draws a new salt of saltLength bytes. A default generator created above
            // stays in random and is reused by later calls.
            random.nextBytes(salt);
            // PBEParameterSpec에 Salt와 반복 횟수 정보를 포함하여 초기화한다.
            PBEParamSpec pbeParams = new PBEParamSpec(salt, iterationCount);
            // PBEParameters을 생성한다.
            AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "hsjpki");
            params.init(pbeParams);
            return params;
        } catch (InvalidParameterSpecException e) {
            throw new RuntimeException(e.toString());
        } catch (CryptoException3 e) {
            throw new RuntimeException(e.toString());
        } catch (CryptoException2 e) {
            throw new RuntimeException(e.toString());
        }
    }
}
