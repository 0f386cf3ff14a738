/*
 * Byte buffer with conversions to and from strings, char arrays, a two-characters-per-byte text
 * form and Base64 through Base64Standard. The buffer field is replaced rather than resized. Each
 * setBuffer overload drops it first and copies the input into a new array. Each add allocates an
 * array holding the old bytes followed by the new ones. The buffer can be left null by null or
 * empty input or by out-of-range offsets. getLength reports that as 0 and toString as an empty
 * string, while empty() installs a zero-length array instead.
 */
package com.normerio.hsjpki.common.util;

/**
* Java Byte Array Library 
*/
public final class ByteArray
{
	//
	private byte[] buffer = null;
	private int offset = 0;


	// 생성자
	public ByteArray()
	{
		this.buffer = new byte[0];
	}

	/**
	 * A null argument leaves buffer null rather than empty.
	 */
	public ByteArray(byte[] b)
	{
		if ( buffer != null ) buffer = null;
		if ( b == null ) return;
		buffer = new byte[b.length];
		System.arraycopy(b, 0, buffer, 0, b.length);
	}
	public ByteArray(ByteArray obj)
	{
		if ( buffer != null ) buffer = null;
		// An empty source also leaves buffer null, so a copy of an empty ByteArray is not
		// identical in state to the original.
		if ( obj.getLength() == 0 ) return;
		buffer = new byte[obj.getLength()];
		System.arraycopy(obj.getBuffer(), 0, buffer, 0, obj.getLength());
	}
	public ByteArray(char[] c)
	{
		if ( buffer != null ) buffer = null;
		if ( c == null ) return;
		buffer = new byte[c.length];
		// Each char keeps only its low 8 bits, so 'A' (0x41) stays 0x41 and the char 0x0141 also
		// becomes 0x41.
		for ( int i=0; i<c.length; i++ ) buffer[i] = (byte) c[i];
	}
	public ByteArray(String str)
	{
		// getBytes uses the platform default charset, so the stored bytes depend on the running
		// JVM.
		setBuffer(str.getBytes());
	}

	/////////////////////////////////////////////////////////////////////////////
	////////////////////////////// 버퍼를 초기화 한다. //////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	public void empty()
	{
		if ( buffer != null ) buffer = null;
		// A zero-length array, unlike setBuffer with empty input, which leaves null.
		buffer = new byte[0];
	}

	///////////////////////////////////////////////////////////////////////////////
	////////////////////////////// 바이트를 변경한다. //////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	// 정의한 바이트를 모두 변경합니다.
	public void replaceAll(byte oldByte, byte newByte)
	{
		int i; int len = buffer.length;
		for ( i=0; i<len; i++ ) { if ( this.buffer[i] == oldByte ) this.buffer[i] = newByte; }
	}
	public void replaceAll(char oldByte, char newByte, int offset)
	{
		int i; int len = buffer.length;
		if ( offset >= len ) return;
		// Both chars are truncated to their low byte before comparing, and only positions from
		// offset onward change; an offset at or past the end changes nothing.
		for ( i=offset; i<len; i++ ) { if ( this.buffer[i] == (byte) oldByte ) this.buffer[i] = (byte) newByte; }
	}



	///////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Set And Get Method //////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////
	public int getLength(){ if ( this.buffer == null ) return 0; else return this.buffer.length; }
	/**
	 * Returns the internal array itself, so writes through it change this object.
	 */
	public byte[] getBuffer(){ if ( this.buffer == null ) return null; else return this.buffer; }

	// 버퍼 설정
	public int setBuffer(byte[] b)
	{
		if ( buffer != null ) buffer = null;
		// Null or empty input leaves buffer null; the return value is 0 on every path.
		if ( b == null ) return 0;
		if ( b.length <= 0 ) return 0;
		buffer = new byte[b.length];
		System.arraycopy(b, 0, buffer, 0, b.length);
		return 0;
	}
	//From 부터 끝까지 설정한다.
	public int setBuffer(byte[] b, int From)
	{
		if ( buffer != null ) buffer = null;
		if ( b.length <= 0 ) return 0;
		// A From at or beyond the length leaves buffer null; for a 10-byte array, From 4 keeps the
		// last 6 bytes.
		if ( b.length - From <= 0 ) return 0;
		buffer = new byte[b.length - From];
		System.arraycopy(b, From, buffer, 0, b.length - From);
		return 0;
	}
	//From 부터 len 만큼 설정한다.
	public int setBuffer(byte[] b, int From, int Len)
	{
		if ( buffer != null ) buffer = null;
		if ( b.length <= 0 ) return 0;
		if ( b.length - From <= 0 ) return 0;
		// If fewer than Len bytes remain, nothing is stored: a 10-byte array with From 4 and Len 7
		// has only 6 left, so buffer stays null.
		if ( b.length - From < Len ) return 0;
		buffer = new byte[Len];
		System.arraycopy(b, From, buffer, 0, Len);
		return 0;
	}
	public int setBuffer(ByteArray obj)
	{
		return setBuffer(obj.getBuffer());
	}
	public int setBuffer(String str)
	{
		return setBuffer(str.getBytes());
	}
	public int setBuffer(Object obj)
	{
		// Any argument that is not a byte array throws ClassCastException here.
		return setBuffer((byte[]) obj);
	}

	public int setBuffer(int num)
	{
		// Stores the decimal text, so 42 becomes the two bytes of "42".
		return setBuffer(Integer.toString(num));
	}
	public int setBuffer(char[] obj)
	{
		// Goes through empty() and add, so an empty char array leaves a zero-length buffer rather
		// than null.
		empty();
		add(obj);
		return 0;
	}
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Equals Return interface //////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	public boolean equals(Object obj)
	{
		if (this == obj) return true;

		if ((obj instanceof ByteArray) == true)
		{
			ByteArray o = (ByteArray)obj;
			// Equal only when lengths match and every byte matches in order; a ByteArray is never
			// equal to a raw byte array.
			if ( this.buffer.length == o.getLength() )
			{
				int i;
				int thisLength = this.buffer.length;

				int tIndex = 0;
				int oIndex = 0;

				byte[] oBuffer = (byte[]) o.getBuffer();

				for (i = thisLength; i-- != 0; )
				{
					if (this.buffer[tIndex++] != oBuffer[oIndex++]) return false;
				}
				return true;
			}
		}
		return false;
	}
	public void format(String str) { setBuffer(str); }

	/////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Add return interface //////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////

	public void add(byte[] b)
	{
		if ( b.length <= 0 ) return;
		if ( this.buffer == null ) this.buffer = new byte[0];
		// The new array is sized for both parts; the old bytes go first and the new ones after
		// them, so each call copies the whole existing buffer.
		int TargetSize = this.buffer.length + b.length;
		byte[] AddBuffer = new byte[TargetSize];
		java.lang.System.arraycopy(this.buffer, 0, AddBuffer, 0, this.buffer.length);
		java.lang.System.arraycopy(b, 0, AddBuffer, this.buffer.length, b.length);
		if ( buffer != null ) buffer = null;
		buffer = AddBuffer;
	}

	public void add(String str) { if (str.length() <= 0) return; add(str.getBytes()); }

	// 추가한다.
	public void add(ByteArray obj)
	{
		if ( obj.getLength() <= 0 ) return;
		add(obj.getBuffer());
	}

	// 타입 변환된 데이타를 추가한다.
	public void add(char[] c)
	{
		if (c.length <= 0) return;
		// Converts through the char[] constructor, so each char is cut to its low byte as there.
		add(new ByteArray(c));
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// String으로 변경한다 /////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public String toString()
	{
		if (buffer == null) return new String();
		else return new String(buffer);
	}

	public char[] toChar()
	{
		int i;
		char[] ChangedData = new char[buffer.length];
		// The cast sign-extends, so byte 0x80 (-128) becomes char 0xFF80, not 0x0080.
		for( i=0; i<buffer.length; i++ ) ChangedData[i] = (char) buffer[i];
		return ChangedData;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////// HEX 값으로 변환하는 부분 //////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////

	public ByteArray bin2str()
	{
		offset = 0;
		ByteArray RetByteArray = new ByteArray();

		int inLen = this.getLength();
		if (inLen == 0) return RetByteArray;

		// Each input byte yields exactly two output bytes, so 3 input bytes give 6.
		byte[] outBytes = new byte[inLen + inLen];
		byte[] inBuff = this.buffer;

		// hBase is indexed by the high nibble left in place (b & 0xF0, a multiple of 16 up to
		// 240), and lBase by the low nibble (0 to 15). Every other entry keeps the default filled
		// in by the loop below.
		byte[] hBase = new byte[512], lBase = new byte[512];
		int inPoint, outPoint;
		for (int i = 0; i < 512; i++) {
			lBase[i] = 0x30;
			hBase[i] = 0x30;
		}

		lBase[0] = 0x30;
		lBase[1] = 0x31;
		lBase[2] = 0x32;
		lBase[3] = 0x33;
		lBase[4] = 0x34;
		lBase[5] = 0x35;
		lBase[6] = 0x36;
		lBase[7] = 0x37;
		lBase[8] = 0x38;
		lBase[9] = 0x39;
		lBase[10] = 0x61;
		lBase[11] = 0x62;
		lBase[12] = 0x63;
		lBase[13] = 0x64;
		lBase[14] = 0x65;
		lBase[15] = 0x66;

		hBase[16] = 0x31;
		hBase[32] = 0x32;
		hBase[48] = 0x33;
		hBase[64] = 0x34;
		hBase[80] = 0x35;
		hBase[96] = 0x36;
		hBase[112] = 0x37;
		hBase[128] = 0x38;
		hBase[144] = 0x39;
		hBase[160] = 0x61;
		hBase[176] = 0x62;
		hBase[192] = 0x63;
		hBase[208] = 0x64;
		hBase[224] = 0x65;
		hBase[240] = 0x66;

		outPoint = 0;
		for (inPoint = 0; inPoint < inLen; inPoint++) {
			// The & 0x0f0 and & 0x00f masks make the index non-negative even for negative bytes,
			// so -1 (0xFF) reads hBase[240] and lBase[15].
			outBytes[outPoint++] = hBase[inBuff[inPoint] & 0x0f0];
			outBytes[outPoint++] = lBase[inBuff[inPoint] & 0x00f];
		}
		RetByteArray.setBuffer(outBytes);
		return RetByteArray;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////// HEXENCODE 값을 해제하는 부분(디코드) //////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////

	public ByteArray str2bin()
	{
		ByteArray RetByteArray = new ByteArray();

		// Two input bytes make one output byte; with 5 input bytes the output has 2 and the last
		// input byte is ignored, and fewer than 2 give an empty result.
		int inLen = this.getLength() / 2;
		if (inLen < 1) return RetByteArray;

		byte[] outBytes = new byte[inLen];
		byte[] inBuff = this.buffer;

		// Unassigned int entries stay 0, so an input byte without a mapping contributes nothing to
		// the sum.
		int[] hBase = new int[128], lBase = new int[128];
		int inPoint, outPoint;

		lBase[0x31] = 0x01;
		lBase[0x32] = 0x02;
		lBase[0x33] = 0x03;
		lBase[0x34] = 0x04;
		lBase[0x35] = 0x05;
		lBase[0x36] = 0x06;
		lBase[0x37] = 0x07;
		lBase[0x38] = 0x08;
		lBase[0x39] = 0x09;
		lBase[0x41] = 0x0a;
		lBase[0x42] = 0x0b;
		lBase[0x43] = 0x0c;
		lBase[0x44] = 0x0d;
		lBase[0x45] = 0x0e;
		lBase[0x46] = 0x0f;
		lBase[0x61] = 0x0a;
		lBase[0x62] = 0x0b;
		lBase[0x63] = 0x0c;
		lBase[0x64] = 0x0d;
		lBase[0x65] = 0x0e;
		lBase[0x66] = 0x0f;

		hBase[0x31] = 0x10;
		hBase[0x32] = 0x20;
		hBase[0x33] = 0x30;
		hBase[0x34] = 0x40;
		hBase[0x35] = 0x50;
		hBase[0x36] = 0x60;
		hBase[0x37] = 0x70;
		hBase[0x38] = 0x80;
		hBase[0x39] = 0x90;
		hBase[0x41] = 0xa0;
		hBase[0x42] = 0xb0;
		hBase[0x43] = 0xc0;
		hBase[0x44] = 0xd0;
		hBase[0x45] = 0xe0;
		hBase[0x46] = 0xf0;
		hBase[0x61] = 0xa0;
		hBase[0x62] = 0xb0;
		hBase[0x63] = 0xc0;
		hBase[0x64] = 0xd0;
		hBase[0x65] = 0xe0;
		hBase[0x66] = 0xf0;

		inPoint = 0;
		for (outPoint = 0; outPoint < inLen; outPoint++) {
			// The first byte of each pair is looked up in hBase, whose values are multiples of
			// 0x10, and the second in lBase, whose values are below 0x10. Adding the two therefore
			// places one nibble in each half of the output byte.
			outBytes[outPoint] = (byte) (hBase[inBuff[inPoint]] + lBase[inBuff[inPoint + 1]]);
			inPoint += 2;
		}
		RetByteArray.setBuffer(outBytes);
		return RetByteArray;
	}

	////////////////////////////////////////////////////////////////
	// Base64 인코딩/디코딩
	// Base64Standard를 사용
	////////////////////////////////////////////////////////////////

	public String toBase64(ByteArray Source)
	{
		// Encodes the argument's bytes and ignores this object's buffer.
		return Base64Standard.encode(Source.getBuffer());
	}
	public String toBase64()
	{
		return Base64Standard.encode(this.buffer);
	}

	public void fromBase64(String Source) {
		// The decoded bytes replace the buffer through setBuffer, so a null or empty decode result
		// leaves buffer null.
		setBuffer(Base64Standard.decode(Source));
	}
	public void fromBase64(ByteArray Source) {
		setBuffer(Base64Standard.decode(Source.toString()));
	}

	////////////////////////////////////////////////////////////////
	// bytes 배열을 비교한다.
	// src bytes
	// dst bytes
	// result : 같으면 true, 다르면 false
	////////////////////////////////////////////////////////////////
	public static boolean compareBytes(byte[] src, byte[] dst) {
		int inLen = 0;
		int idx = 0;
		boolean result = true;

		inLen = src.length;
		// Returns false as soon as the lengths differ or the first mismatching byte is found; two
		// zero-length arrays compare equal.
		if (inLen == dst.length) {
			for (idx = 0; idx < inLen; idx++ ) {
				if (src[idx] != dst[idx]) {
					return false;
				}
			}
		} else {
			return false;
		}
		return result;
	}
}
