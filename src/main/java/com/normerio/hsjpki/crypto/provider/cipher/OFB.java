package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.BlockSizeException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;

/**
 * 블럭 암호에 대한 OFB 모드 구현 클래스.<br> 
 * ECB 모드로 동작하는 내부 암호기를
 * <pre>
 * RawCipher ofb = new OFB(cipher);
 * </pre><br>
 * 와 같이 감싸는 용도로 이용된다.
 */
class OFB extends RawCipher { 

    /**
     * OFB(Output Feedback Mode) 모드를 담당하고 있는 내부 암호기 객체
     * - ECB 모드로 초기화되고 운용된다.
     */
    private RawCipher cipher;
    private int blockSize;

    // 키스트림을 생성해내는 입력 레지스터
    private byte[] register;
    private byte[] keystream;
    private byte[] randomIv;

    public OFB(RawCipher cipher) {
	this.cipher = cipher;
    }

    @Override
    public boolean setMode(int mode, int blockSize) {
	// 3: OFB 모드, 1: ECB 모드
	if(mode == 3 || mode == 1) {
	    this.mode = mode;
	    cipher.setMode(1, 0);
	    // The register and keystream are sized from the inner cipher block, so setMode(3, ...) must
	    // run before init.
	    if(mode == 3) {
		this.blockSize = blockSize;

		register = new byte[cipher.getBlockSize()];
		keystream = new byte[cipher.getBlockSize()];
	    }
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
	if(mode == 3) {
	    // 키스트림 생성을 위해 내부 암호기는 항상 암호화 방향으로 초기화한다.
	    cipher.init(1, key, param, rand);
	    
	    // 초기화 벡터의 생성
	    randomIv = generateIv(opmode, param, rand, register.length);
	    ByteArrays.copy(randomIv, 0, register, 0, register.length);
	} else {
	    cipher.init(opmode, key, param, rand);
	    randomIv = null;
	}
    }

    @Override
    public int getBlockSize() {
	return mode == 3 ? blockSize : cipher.getBlockSize();
    }

    @Override
    public byte[] getIV() {
	if(mode == 3) return randomIv;
	else return cipher.getIV();
    }

    @Override
    public String getDescription() {
	String desc = cipher.getDescription();
	if(mode == 3) {
	    return desc + " " + (blockSize*8) + " 비트 OFB 모드";
	} else return desc;
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 데이터를 암호화한다.<br>
     * OFB 모드에서는 레지스터 I 에 대해 다음과 같이 한다.
     * <pre>
     * I<sub>0</sub> = IV
     * O<sub>i</sub> = E<sub>K</sub>(I<sub>i</sub>)
     * C<sub>i</sub> = M<sub>i</sub> ^ O<sub>i</sub>
     * I<sub>i+1</sub> = shift_left_by(I<sub>i</sub>, 입력길이) 의 끝에 O<sub>i</sub> 를 채운 값
     * E<sub>K</sub>() 는 지정한 키로 암호화하는 함수를 의미한다.
     * </pre>
     * @param input
     *            입력 데이터
     * @param inputOffset
     *            입력 데이터의 시작 위치
     */
    @Override
    public void encryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset
    ) throws BlockSizeException {
	// The caller hands over whole blocks of the inner cipher; each blockSize (feedback) bytes is one OFB step.
	if(mode == 3 && inputLen > blockSize) {
	    for(int i = 0; i < inputLen; i += blockSize)
		encryptBlocks(input, inputOffset + i, Math.min(blockSize, inputLen - i), output, outputOffset + i);
	    return;
	}
	if(mode == 3) {
	    cipher.encryptBlocks(register, 0,
		    register.length, keystream, 0);

	    // MSB(keystream) ^ C 
	    ByteArrays.xor(input, inputOffset, //
		    keystream, 0, //
		    output, outputOffset, inputLen);

	    // update register
	    ByteArrays.copy(register, inputLen,
		    register, 0,
		    register.length - inputLen);
	    // OFB feeds back keystream rather than ciphertext, so the register does not depend on the
	    // data. Decryption is therefore identical to encryption.
	    ByteArrays.copy(keystream, 0,  // keystream 을 그대로 복사
		    register, register.length - inputLen, inputLen);
	} else {
	    cipher.encryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }

    /**
     * 암호화 과정과 완전히 동일하다. 예컨대,
     * <pre>
     * I<sub>0</sub> = IV
     * O<sub>i</sub> = E<sub>K</sub>(I<sub>i</sub>)
     * P<sub>i</sub> = C<sub>i</sub> ^ O<sub>i</sub>
     * I<sub>i+1</sub> = shift_left_by(I<sub>i</sub>, 입력길이) 의 끝에 O<sub>i</sub> 를 채운 값
     * E<sub>K</sub>() 는 지정한 키로 암호화하는 함수를 의미한다.
     * </pre>
     * 과 같이 변환 과정이 된다.
     * @param input
     *            입력 데이터
     * @param inputOffset
     *            저장 시작 위치
     * @param output
     *            출력 데이터
     * @param outputOffset
     *            저장 시작 위치
     */
    @Override
    public void decryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset
    ) throws BlockSizeException {
	// The caller hands over whole blocks of the inner cipher; each blockSize (feedback) bytes is one OFB step.
	if(mode == 3 && inputLen > blockSize) {
	    for(int i = 0; i < inputLen; i += blockSize)
		decryptBlocks(input, inputOffset + i, Math.min(blockSize, inputLen - i), output, outputOffset + i);
	    return;
	}
	if(mode == 3) {
	    cipher.encryptBlocks(register, 0,
		    register.length, keystream, 0);

	    // MSB(keystream) ^ C 
	    ByteArrays.xor(input, inputOffset, //
		    keystream, 0, //
		    output, outputOffset, inputLen);

	    // update register
	    ByteArrays.copy(register, inputLen,
		    register, 0,
		    register.length - inputLen);
	    ByteArrays.copy(keystream, 0,  // keystream 을 그대로 복사
		    register, register.length - inputLen, inputLen);
	} else {
	    cipher.decryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }
}
