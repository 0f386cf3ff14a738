package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * PKCS #5의 Padding 기법을 구현하였다.<br> 최종 결과 데이터의 길이는 항상 블럭 크기의 배수이다.
 * 데이터의 끝부분에, 채우는 바이트 수와 같은 값의 바이트를 그 수만큼 채운다.<br> 예를 들어, 블럭크기가
 * 8이고, 입력 데이터의 길이가 10일 때, 총 6바이트가 패딩되어야 하므로, 입력 데이터의 끝부분에
 * <tt>[0x06 0x06 0x06 0x06 0x06 0x06]</tt>을 추가한다.
 */
class PKCS5Padding extends Padding {

    private int blockSize;

    /**
     * PKCS5 패딩을 위해서는 반드시, 나중에 이용할 특정 암호문의 블럭 크기를 알고 있어야 한다.
     * 
     * @param size
     *            블럭크기
     */
    public PKCS5Padding(int size) {
	blockSize = size;
    }

    @Override
    public int padInPlace(byte[] data, int offset, int length) {
	int newLength = paddingLength(length);
	for (int i = 0; i < newLength; i++) {
	    // The caller's array must have room for newLength bytes after offset+length.
	    data[offset + length + i] = (byte) newLength;
	}
	return newLength;
    }

    @Override
    public int unpadLength(byte[] data, int offset, int paddedLength) {
	// The last byte gives the pad count, and it must be between 1 and blockSize and no more than
	// the data. Every pad byte is then checked with OR accumulation, so the loop does not stop
	// early.
	int paddingLength = data[offset + paddedLength - 1] & 0xff;
	if (paddingLength < 1 || paddingLength > blockSize
		|| paddingLength > paddedLength) {
	    throw new IllegalArgumentException("패딩이 올바르지 않습니다.");
	}
	int diff = 0;
	for (int i = 1; i <= paddingLength; i++) {
	    diff |= (data[offset + paddedLength - i] & 0xff) ^ paddingLength;
	}
	if (diff != 0) {
	    throw new IllegalArgumentException("패딩이 올바르지 않습니다.");
	}
	return paddedLength - paddingLength;
    }

    public int paddingLengthOf(byte[] data, int offset, int length) {
	return paddingLength(length);
    }

    @Override
    public int paddingLength(int length) {
	// The pad is never zero. Data already aligned gets a full block, so 16 bytes with a 16-byte
	// block gains 16 bytes of value 16.
	int count = blockSize - (length % blockSize);
	if (count == 0) {
	    count = blockSize;
	}
	return count;
    }

    @Override
    public String getName() {
	return "PKCS5Padding";
    }

    @Override
    public String getDescription() {
	return getName();
    }

}
