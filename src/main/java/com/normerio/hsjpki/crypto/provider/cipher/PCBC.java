package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.BlockSizeException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;

/**
 * 블럭 암호에 대한 PCBC 동작 모드 구현 클래스. 블럭크기와 피드백 크기는 일치한다.<br> 
 * ECB 모드로 동작하는 내부 암호기를
 * <pre>
 * RawCipher pcbc = new PCBC(cipher);
 * </pre><br>
 * 와 같이 감싸는 용도로 이용된다.
 */
class PCBC extends RawCipher { 

    /**
     * PCBC(Propagating Cipher Block Chaing Mode) 모드를 담당하고 있는 내부 암호기 객체
     * - ECB 모드로 초기화되고 운용된다.
     */
    private RawCipher cipher;
    private int blockSize;

    /**
     * After each block the chain becomes the plaintext XOR the ciphertext of that block, so a
     * change in any block spreads to all later blocks.
     */
    private byte[] chain; //이전 블럭의 평문과 암호문의 XOR or 초기벡터
    private byte[] scratch;
    private byte[] randomIv;

    public PCBC(RawCipher cipher) {
	this.cipher = cipher;
	blockSize = cipher.getBlockSize();
	chain = new byte[blockSize];
	scratch = new byte[blockSize];
    }

    @Override
    public boolean setMode(int mode, int blockSize) {
	// 5: PCBC 모드, 1: ECB 모드
	if(mode == 5 || mode == 1) {
	    this.mode = mode;
	    cipher.setMode(1, 0);
	    return true;
	} else {
	    this.mode = 0;
	    return cipher.setMode(mode, blockSize);
	}
    }

    @Override
    public void init(int opmode, Key key,
	    AlgorithmParameterSpec param, SecureRandom rand)
    throws InvalidAlgorithmParameterException, CryptoParameterException {
	// The inner cipher follows the caller's direction, because PCBC decrypts with the real block
	// decryption rather than a keystream.
	cipher.init(opmode, key, param, rand);
	if(mode == 5) {
	    // 초기화 벡터의 생성
	    randomIv = generateIv(opmode, param, rand, blockSize);
	    ByteArrays.copy(randomIv, 0, chain, 0, blockSize);
	} else {
	    randomIv = null;
	}
    }

    @Override
    public int getBlockSize() {
	return blockSize;
    }

    @Override
    public byte[] getIV() {
	if(mode == 5) return randomIv;
	else return cipher.getIV();
    }

    @Override
    public String getDescription() {
	String desc = cipher.getDescription();
	if(mode == 5) {
	    return desc + " " + "PCBC 모드";
	} else return desc;
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 블럭을 암호화한다.<br>
     * PCBC 모드에서는 다음과 같은 관계가 있다. (T<sub>0</sub> = IV)<br>
     * MC<sub>i</sub> = M<sub>i</sub> ^ T<sub>i</sub> <br>
     * C<sub>i</sub> = E<sub>key</sub>(MC<sub>i</sub>) <br>
     * T<sub>i+1</sub> = M<sub>i</sub> ^ C<sub>i</sub>
     */
    @Override
    public void encryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset
    ) throws BlockSizeException {
	if(mode == 5) {
	    ByteArrays.xor(input, inputOffset, //
		    this.chain, 0, //
		    this.scratch, 0, inputLen);

	    cipher.encryptBlocks(this.scratch, 0,
		    inputLen, output, outputOffset);

	    // update chain (Ti)

	    // 이제 Ci 에 대하여 각 Mi 가 체인되어 들어가도록 한다.
	    ByteArrays.copy(output, outputOffset, //
		    chain, 0, inputLen); // Ci to Ti
	    // chain holds C at this point, and XOR with the input plaintext M gives M^C. The plaintext
	    // input must still be unchanged at this step.
	    ByteArrays.xor(this.chain, 0, input, inputOffset, //
		    this.chain, 0, inputLen); // Mi ^ Ci to Ti for next loop
	} else {
	    cipher.encryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 블럭을 복호화한다.<br>
     * PCBC 모드에서는 다음과 같은 관계가 있다.<br>
     * MC<sub>i</sub> = D<sub>key</sub>(C<sub>i</sub>) <br>
     * M<sub>i</sub> = T<sub>i</sub> ^ MC<sub>i</sub> <br>
     * T<sub>i+1</sub> = M<sub>i</sub> ^ C<sub>i</sub>
     */
    @Override
    public void decryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset
    ) throws BlockSizeException {
	if(mode == 5) {
	    cipher.decryptBlocks(input, inputOffset,
		    inputLen, this.scratch, 0);

	    // MCi ^ Ti
	    ByteArrays.xor(this.scratch, 0, //
		    this.chain, 0, //
		    output, outputOffset, inputLen);

	    // update chain (Ti)
	    ByteArrays.copy(input, inputOffset, //
		    chain, 0, inputLen); // Ci to Ti
	    // Ti ^ Mi to Ti for next loop
	    ByteArrays.xor(chain, 0, output, outputOffset, //
		    this.chain, 0, inputLen);
	} else {
	    cipher.decryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }
}
