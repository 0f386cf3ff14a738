package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.BlockSizeException;
import com.normerio.hsjpki.crypto.BufferException;
import com.normerio.hsjpki.crypto.CipherModeException;
import com.normerio.hsjpki.crypto.CipherSpi;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;

/**
 * 블럭 암호화 알고리즘을 위한 CipherSpi 구현. 무패딩(NoPadding) 또는 PKCS5Padding 을
 * 지원하며, 사용자가 지정한 모드(CBC, CFB, OFB, PCBC)에 따라 내부 암호기를 해당 모드
 * 객체로 감싸서 사용한다.
 */
public abstract class BlockCipher extends CipherSpi {
    /**
     * 사용하고자 하는 알고리즘의 RawCipher 구현체를 지정하여
     * BlockCipher 구현을 만든다.
     */
    protected BlockCipher(RawCipher cipher) {
	// The block size is read once from the raw cipher. Later mode wrappers in setMode do not
	// update it, so buffering always works in units of the raw cipher's block.
	this.cipher = cipher;
	blockSize = this.cipher.getBlockSize();
	buffer = new byte[blockSize];
    }

    private RawCipher cipher;
    /* 블럭크기 */
    private int blockSize;

    // 암호화/복호화 상태 변수들
    int mode;
    /**
     * Holds at most blockSize bytes left over from earlier update calls. bufferedLength counts how
     * many of them are valid.
     */
    byte[] buffer;
    Padding padding;
    int bufferedLength;


    @Override
    public void engineInit(int mode, Key key, AlgorithmParameterSpec params,
	    SecureRandom random) throws CryptoParameterException,
	    InvalidAlgorithmParameterException {
	this.mode = mode;
	cipher.init(mode, key, params, random);
    }

    @Override
    public void engineInit(int mode, Key key, SecureRandom random)
	    throws CryptoParameterException {
	this.mode = mode;
	try {
	 cipher.init(mode, key, null, random);
	} catch(InvalidAlgorithmParameterException e) {
	 // null params are not accepted by this mode
	 throw new RuntimeException(e);
	}
    }

    // 파라미터 객체를 통한 초기화는 지원하지 않는다.
    @Override
    public void engineInit(int opmode, Key key,
	    AlgorithmParameters params, SecureRandom random)
	    throws CryptoParameterException, InvalidAlgorithmParameterException {
    }
    @Override
    public AlgorithmParameters engineGetParameters() {
	return null;
    }
    @Override
    public void setPadding(String padName) throws PaddingException {
	if(padName.equalsIgnoreCase("PKCS5Padding"))
	{
	    padding = new PKCS5Padding(blockSize);
	}
	else if(padName.equalsIgnoreCase("NoPadding")) 
	{
	    padding = null; 
	}
	else throw new PaddingException("패딩 " + padName + "이 구현되지 않았습니다.");
    }
    @Override
    public void setMode(String modeName) throws CipherModeException {
	modeName = modeName.toUpperCase();
	// 피드백값 분리
	int len = modeName.length();
	int i = 0, feedbackSize = -1;
	for(i=0;i<len;i++) {
	    char ch = modeName.charAt(i);
	    if(ch >= '0' && ch <= '9' )
		break;
	}
	if(i < len) {
	    // 숫자 존재
	    feedbackSize = Integer.decode(modeName.substring(i, len)).intValue();
	    modeName = modeName.substring(0, i);
	    // Feedback is given in bits and must be a multiple of 8 and at most one block. For an
	    // 8-byte block, "CFB8" gives 1 byte and "CFB64" gives 8, while "CFB72" is rejected.
	    if(feedbackSize > blockSize * 8 || (feedbackSize % 8) != 0) {
		throw new CipherModeException("피드백 값이 유효하지 않습니다. 8의 배수이거나 블럭 크기 이하가 되어야 합니다.");
	    } else {
		// bit to byte
		feedbackSize = (feedbackSize / 8);
	    }
	}
	// 모드별로 사용 여부를 체크한다.
	if(modeName.equals("CBC")) {
	    if(feedbackSize != -1)
		throw new CipherModeException("CBC 모드는 블럭 크기의 피드백 암호기에만 사용될 수 있습니다.");
	    // If the current cipher already accepts the mode, it is not wrapped again. Otherwise it is
	    // wrapped, and a second setMode call on the same object would stack a further wrapper only
	    // when the first one refuses the mode.
	    if(cipher.setMode(2, feedbackSize))
		return;
	    else {
		cipher = new CBC(cipher);
		cipher.setMode(2, feedbackSize);
		return;
	    }
	} else if(modeName.equals("CFB")) {
	    // CFB and OFB default to full-block feedback when no number follows the mode name.
	    if(feedbackSize == -1) feedbackSize = blockSize;
	    if(cipher.setMode(4, feedbackSize))
		return;
	    else {
		cipher = new CFB(cipher);
		cipher.setMode(4, feedbackSize);
		return;
	    }
	} else if(modeName.equals("OFB")) {
	    if(feedbackSize == -1) feedbackSize = blockSize;
	    if(cipher.setMode(3, feedbackSize))
		return;
	    else {
		cipher = new OFB(cipher);
		cipher.setMode(3, feedbackSize);
		return;
	    }
	} else if(modeName.equals("PCBC")) {
	    if(feedbackSize != -1)
		throw new CipherModeException("PCBC 모드는 블럭 크기의 피드백 암호 알고리즘에만 사용될 수 있습니다.");
	    if(cipher.setMode(5, feedbackSize))
		return;
	    else {
		cipher = new PCBC(cipher);
		cipher.setMode(5, feedbackSize);
		return;
	    }
	} else if(modeName.equals("ECB")) {
	    cipher.setMode(1, 0);
	} else {
	    throw new CipherModeException("암호기 모드 " + modeName + "가 구현되지 않았습니다.");
	}
    }

    ///////////////////////////////////////////////////////////

    protected final int computeOutputSize(int inputLength, boolean doFinal)
    throws BlockSizeException {
	// 블럭 크기에 맞지 않는 부분을 사용 가능한 버퍼의 최대 일부분,
	// 즉 블럭크기 이상은 넘지 않는다.
	int outLen = bufferedLength + inputLength;
	// Only whole blocks are output, and the remainder stays buffered. For example, 5 buffered
	// bytes plus 20 new bytes with a 16-byte block give 25, so 16 bytes go out and 9 stay.
	int restLength = outLen % blockSize;
	outLen = outLen - restLength;

	if(doFinal) {
	    // Only encryption (mode 1) with padding may end on a partial block, and it always gains
	    // one extra block. Every other final call needs a whole number of blocks.
	    if(padding == null || mode != 1) {
		if(restLength > 0) {
		    throw new BlockSizeException("입력 데이터의 길이가 블럭 크기의 배수가 아닙니다.");
		}
	    } else {
		outLen += blockSize; // 패딩은 항상 있으며
	    }
	} else {
	    // When decrypting with padding, one complete block is held back even on an exact multiple,
	    // because it may be the last block and still carry padding that must be removed at
	    // doFinal.
	    if(mode == 2) {
		if(restLength == 0 && outLen >= blockSize && padding != null)
		{
		    // 마지막 부분 이외에 일부분일 경우에도, 패딩 부분이 있을 수 有
		    // 잘 모르는 부분은 버퍼에 남겨둔다.
		    outLen -= blockSize;
		}
	    }
	}
	return outLen;
    }

    @Override
    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
	try {
	    byte[] output = new byte[computeOutputSize(inputLen, false)];
	    processInput(input, inputOffset, inputLen, output, 0, false);

	    return output;
	} catch(BlockSizeException ex) {
	    throw new RuntimeException("내부 오류 발생!");
	}
    }

    @Override
    public int engineUpdate(byte[] input,
	    int inputOffset, int inputLen, byte[] output, int outputOffset)
	throws BufferException {
	try {
	    return processInput(input, inputOffset, inputLen, output, outputOffset,
		    false);
	} catch(BlockSizeException ex) {
	    return 0;
	}
    }

    protected int processInput(byte[] input,
	    int inputOffset, int inputLen, byte[] output, int outputOffset,
	    boolean doFinal) throws BlockSizeException {
	int outLen = computeOutputSize(inputLen, doFinal);

	// 더이상 입력할 것이 없다고 가정하면
	int extraBytes = bufferedLength + inputLen - outLen;

	// 버퍼가 비어 있고 패딩 처리가 필요 없으면 입력을 바로 처리한다.
	if(bufferedLength == 0 && !(doFinal && padding != null)) {
	    processBlocks(input, inputOffset, outLen, output, outputOffset);
	    if(extraBytes > 0)
		System.arraycopy(input, inputOffset + inputLen - extraBytes,
			buffer, 0, extraBytes);
	    bufferedLength = extraBytes;
	} else {
	    byte[] temp = null;
	    // On doFinal everything buffered and given is consumed, so nothing is carried forward.
	    if(doFinal && buffer != null) {
		extraBytes = 0;
	    }
	    if(outLen > 0) {
		temp = new byte[outLen];
		if(bufferedLength > 0)
		    System.arraycopy(buffer, 0, temp, 0, bufferedLength);
		if(inputLen - extraBytes > 0)
		    System.arraycopy(input, inputOffset,
			    temp, bufferedLength, inputLen - extraBytes);
		if(doFinal && padding != null && mode == 1) {
		    // 암호화 모드에서는 수행하나, 복호화 모드에서는 별도의 작업 수행에서는
		    // 필요가 없다.
		    padding.padInPlace(temp, 0, inputLen + bufferedLength);
		}
		processBlocks(temp, 0, outLen, output, outputOffset);

		// 패딩 처리
		if(doFinal && padding != null && mode == 2) {
		    // The returned length drops the padding bytes, while the decrypted padding bytes still
		    // remain in output past that length.
		    outLen = padding.unpadLength(output, outputOffset, outLen);
		}

		// 남은 부분 처리
		if(extraBytes > 0)
		    System.arraycopy(input, inputOffset + inputLen - extraBytes,
			    buffer, 0, extraBytes);
		bufferedLength = extraBytes;
	    } else {
		// 데이터가 적어서 블럭 크기보다 작아 암호화를 수행하지
		// 않더라도 일단 버퍼에 담아 둔다.
		if(inputLen > 0) {
		    System.arraycopy(input, inputOffset,
			    buffer, bufferedLength, inputLen);
		    bufferedLength += inputLen;
		}
	    }

	    // temp holds plaintext or intermediate data, so it is zeroed before it is released.
	    if(temp != null && temp.length > 0) {
		// 임시버퍼 지우기
		for(int i=0;i<temp.length;i++) temp[i] = 0;
	    }
	}

	return outLen;
    }

    protected void processBlocks(byte[] input,
	    int inputOffset, int inputLen,
	    byte[] output, int outputOffset)
    throws BlockSizeException {
	// A block size of 1 means a stream cipher, so the whole range goes to the cipher in one call
	// instead of block by block.
	if(blockSize == 1) {
	    // 스트림 기반 암호화 알고리즘일 경우
	    if(mode == 1)
		cipher.encryptBlocks(input, inputOffset, inputLen, output,
			outputOffset);
	    else
		cipher.decryptBlocks(input, inputOffset, inputLen, output,
			outputOffset);
	    return;
	}
	if(mode == 1) {
	    for(int i=0;i<inputLen;i+=blockSize) {
		cipher.encryptBlocks(input, inputOffset + i, blockSize, output,
			outputOffset + i);
	    }
	} else {
	    for(int i=0;i<inputLen;i+=blockSize) {
		cipher.decryptBlocks(input, inputOffset + i, blockSize, output,
			outputOffset + i);
	    }
	}
    }

    @Override
    public int engineGetOutputSize(int inputLen) {
	int outLen = bufferedLength + inputLen;
	int restLength = outLen % blockSize;
	outLen = outLen - restLength;
	// Any leftover bytes are rounded up to a full block. Exact multiples get an extra padding
	// block when encrypting with padding, as computeOutputSize does on the final call.
	if(restLength > 0) return outLen + blockSize;
	else if(padding != null && mode == 1) return outLen + blockSize;
	else return outLen;
    }

    @Override
    public byte[] engineGetIV() {
	return cipher.getIV();
    }

    @Override
    public int engineGetBlockSize() {
	return blockSize;
    }

    @Override
    public int engineDoFinal(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset)
    throws BufferException, BlockSizeException, BadDataException {
	return processInput(input, inputOffset, inputLen, output, outputOffset, true);
    }

    @Override
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws BlockSizeException, BadDataException {
	byte[] output = new byte[computeOutputSize(inputLen, true)];
	int outLen = processInput(input, inputOffset, inputLen, output, 0, true);
	// When decrypting with padding, the returned output is shorter than the allocated array, so it
	// is trimmed to outLen.
	if(outLen < output.length) {
	    return ByteArrays.copyOf(output, outLen);
	} else {
	    return output;
	}
    }

    /**
     * 암호 알고리즘에 대한 설명을 제공한다.
     * @return 내부 암호기의 설명에, 패딩이 지정된 경우 " [패딩 이름]" 을 붙인 문자열.
     */
    @Override
    public String toString() {
	StringBuffer desc = new StringBuffer();
	desc.append(cipher.getDescription());
	if(padding != null)
	    desc.append(" [" + padding.getDescription() + "]");
	return desc.toString();
    }

}
