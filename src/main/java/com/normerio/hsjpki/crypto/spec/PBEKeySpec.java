package com.normerio.hsjpki.crypto.spec;

/**
 * PBE 알고리즘에서 키를 생성할 때 쓰는 매개변수
 *
 */
public class PBEKeySpec implements KeySpec {
    private char[] password;

    /**
     * Holds the caller's array, so clearing it afterwards also clears this spec.
     */
    public PBEKeySpec(char[] password) {
        this.password = password;
    }

    public char[] getPassword() {
        return(this.password);
    }
}
