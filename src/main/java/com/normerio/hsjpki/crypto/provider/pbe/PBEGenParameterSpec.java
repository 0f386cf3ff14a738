package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * 이 클래스는 매개변수 생성에 필요한 정보(ParameterInformation) 클래스로서 PBE의 매개변수를 생성하는데 필요한 정보만을 캡슐화한다.
 * Cipher 클래스의 init 함수 또는 PBEParameterGenerator의 매개변수로 이 클래스의 인스턴스가 전달된다.
 */
public class PBEGenParameterSpec implements AlgorithmParameterSpec {
    /**
     * Salt 값의 길이
     */
    private int saltLength;
    /**
     * 반복횟수
     */
    private int iterationCount;

    /**
     * PasswordBasedEncryption 알고리즘의 매개변수 생성에 직접 사용되는
     * Salt 값의 길이와 반복횟수를 이용하여 PBEGenParameterSpec 인스턴스를 생성한다.
     * 
     * @param saltLength
     *            Optional salting을 위한 Salt Value의 길이
     * @param iterationCount
     *            반복 횟수
     */
    public PBEGenParameterSpec(int saltLength, int iterationCount) {
        // save values;
        this.saltLength = saltLength;
        // Neither value is range-checked here. PBEParameterGenerator copies both as given, so a
        // negative salt length only fails there, when the salt array is allocated.
        this.iterationCount = iterationCount;
    }

    /**
     * PasswordBasedEncryption 알고리즘의 매개변수 생성에 직접 사용되는 Salt 값의 길이를 반환한다.
     * 
     * @return Salt Value의 길이
     */
    public int getSaltLength() {
        return this.saltLength;
    }

    /**
     * 반복 횟수를 반환한다.
     * 
     * @return 반복 횟수
     */
    public int getIterationCount() {
        return this.iterationCount;
    }
}
