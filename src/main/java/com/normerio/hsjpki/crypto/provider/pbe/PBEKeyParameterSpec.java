package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * 이 클래스는 Key Generator가 생성하는 비밀키의 특성을 정의하는 AlgorithmParameterSpec 인터페이스를 구현한 PBEKey의 특성을 정의하는 클래스이다.
 * Password 등의 비밀정보로부터 비밀키를 생성하는데 필요한 매개변수를 의미하며, Salt, 반복횟수, 비밀번호, 생성될 키의 길이를 정보로 가진다.
 */
public class PBEKeyParameterSpec implements AlgorithmParameterSpec {
    /**
     * 비밀번호(Password)
     */
    private byte password[];
    /**
     * 난수 Salt(PBESalt)
     */
    private byte salt[];
    /**
     * Key 생성에 이용되는 반복횟수
     */
    private int iterationCount;
    /**
     * 생성될 비밀키의 길이
     */
    private int keySize;

    /**
     * 비밀번호, Salt와 반복횟수, 생성될 비밀키의 길이를 파라미터로 가지는 PBEKey 생성자.
     * 
     * @param password
     *            비밀번호
     * @param salt
     *            난수 Salt
     * @param iterationCount
     *            Key 생성에 이용되는 반복 횟수
     * @param keySize
     *            생성될 비밀키의 길이
     */
    public PBEKeyParameterSpec(byte password[], byte salt[], int iterationCount, int keySize) {
        // save values;
        this.password = (byte[]) password.clone();
        // Password and salt are cloned on entry, so later changes to the caller's arrays do not
        // reach this spec. A null for either throws NullPointerException.
        this.salt = (byte[]) salt.clone();
        this.iterationCount = iterationCount;
        // keySize is stored unchecked. PBES2WithSHAAndSEED always passes 16 for a SEED key.
        this.keySize = keySize;
    }

    /**
     * Key를 생성하기 위해 반복되는 연산의 횟수를 반환한다.
     * 
     * @return 반복 횟수
     */
    public final int getIterationCount() {
        return this.iterationCount;
    }

    /**
     * 생성될 비밀키의 길이를 반환한다.
     * 
     * @return 생성될 비밀키의 길이
     */
    public final int getKeySize() {
        return this.keySize;
    }

    /**
     * Key 생성시 추가되는 난수 Value를 반환한다.
     * 
     * @return 난수
     */
    public final byte[] getSalt() {
        // Returns the stored array itself, not a copy, so writing into it changes this spec.
        return this.salt;
    };

    /**
     * Key 생성시 사용되는 Password 정보를 반환한다.
     * 
     * @return 비밀번호
     */
    public final byte[] getPassword() {
        return this.password;
    }
}
