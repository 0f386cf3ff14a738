package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.BlockSizeException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;

/**
 * 블럭 암호에 대한 CBC 동작 모드 구현 클래스.<br> 
 * ECB 모드로 동작하는 내부 암호기를
 * <pre>
 * RawCipher cbc = new CBC(cipher);
 * </pre><br>
 * 와 같이 감싸는 용도로 이용된다.
 */
class CBC extends RawCipher { 

    /**
     * CBC(Cipher Block Chaing Mode) 모드를 담당하고 있는 내부 암호기 객체
     * - ECB 모드로 초기화되고 운용된다.
     */
    private RawCipher cipher;
    private int blockSize;

    /**
     * chain must start as the IV and is replaced by each ciphertext block. Encryption and
     * decryption both depend on it being carried across calls.
     */
    private byte[] chain; //이전 블럭의 암호문 or 초기벡터
    private byte[] scratch;
    private byte[] randomIv;

    public CBC(RawCipher cipher) {
	this.cipher = cipher;
	blockSize = cipher.getBlockSize();
	chain = new byte[blockSize];
	scratch = new byte[blockSize];
    }

    @Override
    public boolean setMode(int mode, int feedbackSize) {
	// 2: CBC 모드, 1: ECB 모드
	if(mode == 2 || mode == 1) {
	    this.mode = mode;
	    // The wrapped cipher is always put into ECB, so chaining happens only in this class.
	    cipher.setMode(1, 0);
	    return true;
	} else {
	    this.mode = 0;
	    return cipher.setMode(mode, feedbackSize);
	}
    }

    @Override
    public void init(int opmode, Key key,
	    AlgorithmParameterSpec param, SecureRandom rand)
    throws InvalidAlgorithmParameterException, CryptoParameterException {
	cipher.init(opmode, key, param, rand);
	// An IV is set up only in CBC mode. In ECB the chain is never used.
	if(mode == 2) {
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
	if(mode == 2) return randomIv;
	else return cipher.getIV();
    }

    @Override
    public String getDescription() {
	String desc = cipher.getDescription();
	if(mode == 2) {
	    return desc + " " + "CBC 모드";
	} else return desc;
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 블럭을 암호화한다.<br>
     * CBC 모드에서는 각 블럭 i 에 대해 다음과 같이 한다.<br>
     * T<sub>i</sub> = 이전에 생성한 암호문 블럭 (최초에는 IV) <br>
     * MC<sub>i</sub> = M<sub>i</sub> ^ T<sub>i</sub> <br>
     * C<sub>i</sub> = E<sub>key</sub>(MC<sub>i</sub>) <br>
     * T<sub>i+1</sub> = C<sub>i</sub><br>
     * 그 밖의 모드에서는 내부 암호기로 그대로 암호화한다.
     * 
     * @param input
     *            입력 데이터
     * @param inputOffset
     *            입력 데이터의 저장 시작 위치
     */
    @Override
    public void encryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset
    ) throws BlockSizeException {
	if(mode == 2) {
	    // scratch and chain are blockSize long, so inputLen must not exceed one block.
	    ByteArrays.xor(input, inputOffset, //
		    this.chain, 0, //
		    this.scratch, 0, inputLen);

	    cipher.encryptBlocks(this.scratch, 0,
		    inputLen, output, outputOffset);

	    // update chain
	    ByteArrays.copy(output, outputOffset,
		    this.chain, 0, inputLen);
	} else {
	    cipher.encryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }

    /**
     * 지정된 순수 암호 알고리즘을 이용하여 주어진 입력 블럭을 복호화한다.<br>
     * CBC 모드에서는 P<sub>i</sub> = T<sub>i</sub> ^ D<sub>key</sub>(C<sub>i</sub>),
     * T<sub>i+1</sub> = C<sub>i</sub> 이다.
     * 그 밖의 모드에서는 내부 암호기로 그대로 복호화한다.
     * 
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
	if(mode == 2) {
	    cipher.decryptBlocks(input, inputOffset,
		    inputLen, this.scratch, 0);

	    ByteArrays.xor(this.scratch, 0, //
		    this.chain, 0, //
		    this.scratch, 0, inputLen);

	    // update chain
	    ByteArrays.copy(input, inputOffset, //
		    this.chain, 0, inputLen);

	    ByteArrays.copy(this.scratch, 0, //
		    output, outputOffset, inputLen);
	} else {
	    cipher.decryptBlocks(input, inputOffset,
		    inputLen, output, outputOffset);
	}
    }
}
