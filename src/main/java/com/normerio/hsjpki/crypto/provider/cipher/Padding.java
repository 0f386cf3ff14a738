package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * 블럭 암호용 패딩 기능을 제공하기 위한 추상 클래스.<br> 다양한 패딩 기법을 지원하기 위해, 적절하게 서브클래스를
 * 구현함으로서 새로운 패딩 기법을 쉽게 적용할 수 있도록 한다.
 */
abstract class Padding {

    /**
     * 입력에 대한 패딩을 수행한다. 패딩에 따라 입력의 길이는 패딩되는 만큼 확장되게 된다.
     * 
     * @param input
     *            입력 데이터
     * @return 패딩된 결과.
     */
    public byte[] pad(byte[] input) {
	int length = input.length;
	int paddingLength = paddingLength(length);
	// The output is sized for data plus padding so that padInPlace can write in place.
	byte[] output = new byte[length + paddingLength];

	System.arraycopy(input, 0, output, 0, length);
	padInPlace(output, 0, length);
	return output;
    }

    /**
     * 입력에 대한 패딩 해제를 수행한다. 패딩 해제에 따라 입력의 길이는 패딩되기 전 처럼 감소되게 된다.
     * 
     * @param paddedString
     *            패딩된 입력 데이터
     * @return 패딩이 제거된 결과.
     */
    public byte[] unpad(byte[] paddedString) {
	// 바이트열 길이 계산
	int length = unpadLength(paddedString, 0, paddedString.length);
	
	byte[] output = new byte[length];
	System.arraycopy(paddedString, 0, output, 0, length);

	return output;
    }

    /**
     * data 의 offset + length 위치부터 패딩 바이트를 채운다.<br>
     * data 에는 패딩이 들어갈 공간이 있어야 한다.
     * 
     * @param data
     *            패딩할 데이터
     * @param offset
     *            데이터의 시작 위치
     * @param length
     *            데이터의 길이
     * @return 추가된 패딩의 길이.
     */
    abstract public int padInPlace(byte[] data, int offset, int length);

    /**
     * 패딩을 제외한 데이터의 길이를 구한다.
     * 
     * @param data
     *            패딩된 입력 데이터
     * @param offset
     *            데이터의 위치
     * @param length
     *            데이터의 길이
     * @return 결과 바이트열의 길이.
     */
    abstract public int unpadLength(byte[] data, int offset, int length);

    /**
     * 주어진 길이의 데이터에 대해 패딩에 의해 늘어나는 길이를 반환한다.
     * 
     * @param length
     *            데이터의 길이.
     * @return 패딩의 길이
     */
    abstract public int paddingLength(int length);

    abstract public String getName();

    abstract public String getDescription();

}
