package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.BlockSizeException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;

/**
 * 블럭 암호에 대한 CFB 동작 모드 구현 클래스.<br> 
 * ECB 모드로 동작하는 내부 암호기를
 * <pre>
 * RawCipher cfb = new CFB(cipher);
 * </pre><br>
 * 와 같이 감싸는 용도로 이용된다.
 */
class CFB extends RawCipher { 

    /**
     * CFB(Cipher Feedback Mode) 모드를 담당하고 있는 내부 암호기 객체
     * - ECB 모드로 초기화되고 운용된다.
     */
    private RawCipher cipher;
    /**
     * The segment size in bytes, which getBlockSize reports in CFB mode. The register and
     * keystream are the inner cipher's block length. It is set only by setMode(4, ...).
     */
    private int segmentSize;

    // 키스트림을 생성해내는 입력 레지스터
    private byte[] shiftRegister;
    private byte[] keystream;
    private byte[] randomIv;

    public CFB(RawCipher cipher) {
	this.cipher = cipher;
    }

    @Override
    public boolean setMode(int mode, int segmentSize) {
	// 4: CFB 모드, 1: ECB 모드
	if(mode == 4 || mode == 1) {
	    this.mode = mode;
	    if(mode == 4) {
		this.segmentSize = segmentSize;

		// The register is the raw block length, so the raw cipher's
		// encryptBlocks runs over one whole block.
		shiftRegister = new byte[cipher.getBlockSize()];
		keystream = new byte[cipher.getBlockSize()];
	    }
	    cipher.setMode(1, 0);
	    return true;
	} else {
	    this.mode = 0;
	    return cipher.setMode(mode, segmentSize);
	}
    }

    @Override
    public void init(int opmode, Key key,
	    AlgorithmParameterSpec param, SecureRandom rand) 
    throws InvalidAlgorithmParameterException, CryptoParameterException {
	if(mode == 4) {
	    // 키스트림 생성을 위해 내부 암호기는 항상 암호화 방향으로 초기화한다.
	    cipher.init(1, key, param, rand);
	    
	    // 초기화 벡터의 생성
	    randomIv = generateIv(opmode, param, rand, shiftRegister.length);
	    ByteArrays.copy(randomIv, 0, shiftRegister, 0, shiftRegister.length);
	} else {
	    cipher.init(opmode, key, param, rand);
	    randomIv = null;
	}
    }

    @Override
    public int getBlockSize() {
	if(mode == 4) return segmentSize;
	else return cipher.getBlockSize();
    }

    @Override
    public byte[] getIV() {
	if(mode == 4) return randomIv;
	else return cipher.getIV();
    }

    @Override
    public String getDescription() {
	String desc = cipher.getDescription();
	if(mode == 4) {
	    return desc + " " + (segmentSize*8) + " 비트 CFB 모드";
	} else return desc;
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 데이터를 암호화한다.<br>
     * CFB 모드에서는 shift register I 에 대해 다음과 같이 한다.
     * <pre>
     * I<sub>0</sub> = IV
     * T<sub>i</sub> = E<sub>K</sub>(I<sub>i</sub>)
     * C<sub>i</sub> = M<sub>i</sub> ^ T<sub>i</sub>
     * I<sub>i+1</sub> = shift_left_by(I<sub>i</sub>, 입력길이) 의 끝에 C<sub>i</sub> 를 채운 값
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
	// The caller hands over whole blocks of the inner cipher; each segmentSize bytes is one CFB step.
	if(mode == 4 && inputLen > segmentSize) {
	    for(int i = 0; i < inputLen; i += segmentSize)
		encryptBlocks(input, inputOffset + i, Math.min(segmentSize, inputLen - i), output, outputOffset + i);
	    return;
	}
	if(mode == 4) {
	    cipher.encryptBlocks(shiftRegister, 0,
		    shiftRegister.length, keystream, 0);

	    // MSB(keystream) ^ C 
	    ByteArrays.xor(input, inputOffset, //
		    keystream, 0, //
		    output, outputOffset, inputLen);

	    // update shiftRegister
	    ByteArrays.copy(shiftRegister, inputLen,
		    shiftRegister, 0,
		    shiftRegister.length - inputLen);
	    ByteArrays.copy(output, outputOffset,
		    shiftRegister, shiftRegister.length - inputLen, inputLen);
	} else {
	    cipher.encryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 데이터를 복호화한다.
     * <pre>
     * I<sub>0</sub> = IV
     * T<sub>i</sub> = E<sub>K</sub>(I<sub>i</sub>)
     * P<sub>i</sub> = C<sub>i</sub> ^ T<sub>i</sub>
     * I<sub>i+1</sub> = shift_left_by(I<sub>i</sub>, 입력길이) 의 끝에 C<sub>i</sub> 를 채운 값
     * E<sub>K</sub>() 는 지정한 키로 암호화하는 함수를 의미한다.
     * </pre>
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
	// The caller hands over whole blocks of the inner cipher; each segmentSize bytes is one CFB step.
	if(mode == 4 && inputLen > segmentSize) {
	    for(int i = 0; i < inputLen; i += segmentSize)
		decryptBlocks(input, inputOffset + i, Math.min(segmentSize, inputLen - i), output, outputOffset + i);
	    return;
	}
	if(mode == 4) {
	    cipher.encryptBlocks(shiftRegister, 0,
		    shiftRegister.length, keystream, 0);

	    // MSB(keystream) ^ C 
	    ByteArrays.xor(input, inputOffset, //
		    keystream, 0, //
		    output, outputOffset, inputLen);

	    // update shiftRegister
	    ByteArrays.copy(shiftRegister, inputLen,
		    shiftRegister, 0,
		    shiftRegister.length - inputLen);
	    // On decryption the register is fed the incoming ciphertext, which is the same value
	    // encryption fed in. That keeps both sides in step.
	    ByteArrays.copy(input, inputOffset,
		    shiftRegister, shiftRegister.length - inputLen, inputLen);
	} else {
	    cipher.decryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }
}
