/*
 * Computes a 20-byte HAS-160 digest of data streamed in through the update methods. Bytes collect
 * in a 64-byte buffer, and each full block goes to processBlock, which expands it to 32 words and
 * folds it into the five-word state over 80 steps. engineDigest feeds the padding and the bit
 * length through the same update path, writes the state out little-endian, then resets so the
 * instance can hash another message.
 */
package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.io.Serializable;

//
// HAS-160 Message Digest Algorithm
//
public class HAS160 extends MessageDigestSpi implements Serializable, Cloneable {

	//Circular shift
	private static final int rotations[] = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12,	9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11,
			8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 
			11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };

	//Permutation
	private static final int wordIndex[] = { 16, 0, 1, 2, 3, 17, 4, 5, 6, 7,
			18, 8, 9, 10, 11, 19, 12, 13, 14, 15, 20, 3, 6, 9, 12, 21, 15, 2, 
			5, 8, 22, 11, 14, 1, 4, 23, 7, 10, 13, 0, 24, 12, 5, 14, 7, 25, 0, 
			9, 2, 11, 26, 4, 13, 6, 15, 27, 8, 1, 10, 3, 28, 7, 2, 13, 8, 29, 
			3, 14, 9, 4, 30, 15, 10, 5, 0, 31, 11, 6, 1, 12 };

	private static final int digestLength = 20;
	private static final int blockSize = 64;
	
	/**
	 * Five 32-bit chaining words; each processBlock adds its result into them, and all five become
	 * the 20 output bytes.
	 */
	private int[] state;
	private byte[] buffer;
	/**
	 * Total bytes fed so far, padding included; its low six bits give how many bytes are waiting
	 * in buffer.
	 */
	private long byteCount;
	private transient byte[] oneByte = new byte[1];
	/**
	 * Scratch for one block: entries 0 to 15 are the message words, 16 to 31 are XORs of four of
	 * them, and wordIndex picks among all 32 per step.
	 */
	private transient int[] words;

	public HAS160() {
		super("HAS160");
		state = new int[5];
		buffer = new byte[blockSize];
		words = new int[32];
		engineReset();
	}

	@Override
	protected void engineReset() {
		byteCount = 0;
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		state[4] = 0xc3d2e1f0;
		ByteArrays.fill(buffer);
	}

	@Override
	public Object clone() {
		// The copy takes state, buffer and byte count, so a shared prefix can be hashed once and
		// each copy finished with different data; words is rebuilt per block and needs no copy.
		HAS160 copy = new HAS160();
		ByteArrays.copy(buffer, 0, copy.buffer, 0, blockSize);
		copy.byteCount = byteCount;
		ByteArrays.copy(state, 0, copy.state, 0, 5);
		return copy;
	}

	@Override
	protected int engineDigestLength() {
		return digestLength;
	}

	protected int getBlockLength() {
		return blockSize;
	}

	@Override
	protected void engineUpdate(byte oneByte) {
		this.oneByte[0] = oneByte;
		engineUpdate(this.oneByte, 0, 1);
	}

	@Override
	protected void engineUpdate(byte input[], int offset, int length) {
		// Offset is read before byteCount grows: with 40 bytes waiting and 30 arriving, 24
		// complete the buffer, it is hashed, and the other 6 start the buffer again at index 0.
		int bufferOffset = (int) (byteCount & 63L);
		byteCount += length;
		if (bufferOffset != 0) {
			int bytesNeeded = blockSize - bufferOffset;
			if (bytesNeeded <= length) {
				ByteArrays.copy(input, offset, buffer, bufferOffset, bytesNeeded);
				processBlock(buffer, 0);
				length -= bytesNeeded;
				offset += bytesNeeded;
			} else {
				ByteArrays.copy(input, offset, buffer, bufferOffset, length);
				length = 0;
			}
			if (length == 0)
				return;
		}
		// Full blocks are hashed straight from the caller's array without copying.
		while (length >= blockSize) {
			processBlock(input, offset);
			offset += blockSize;
			length -= blockSize;
		}
		if (length > 0) {
			ByteArrays.copy(input, offset, buffer, 0, length);
		}
	}

	protected byte[] updateAndDigest(byte[] input, int length) {
		engineUpdate(input, 0, length);
		return engineDigest();
	}

	@Override
	protected byte[] engineDigest() {
		byte[] out = padAndGetDigest();
		engineReset();
		return out;
	}

	private static final byte[] paddings = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private byte[] padAndGetDigest() {
		byte[] resBuf = new byte[engineDigestLength()];
		byte[] byteLength = new byte[8];
		// The bit count is taken before padding, because the padding and length bytes go through
		// engineUpdate and raise byteCount themselves.
		long bcNew = byteCount << 3;
		for (int i = 0; i < 8; i++) {
			byteLength[i] = (byte) (int) (bcNew >>> (i * 8));
		}
		int padLength = (int) (byteCount & 63L);
		// Pads so that data plus the 8 length bytes ends on a block edge: 10 waiting take 46
		// (10+46+8=64); 60 waiting take 60 and spill into a second block (60+60+8=128); 56 waiting
		// take a full 64.
		padLength = padLength >= blockSize - 8 ? blockSize + (blockSize - 8) - padLength : (blockSize - 8) - padLength;
		engineUpdate(paddings, 0, padLength);
		engineUpdate(byteLength, 0, 8);
		int p = 0;
		// Each state word is written low byte first, four bytes per word.
		for (int i = 0; i < engineDigestLength(); i += 4) {
			resBuf[i] = (byte) state[p];
			resBuf[i + 1] = (byte) (state[p] >> 8);
			resBuf[i + 2] = (byte) (state[p] >> 16);
			resBuf[i + 3] = (byte) (state[p] >> 24);
			p++;
		}
		return resBuf;
	}

	private final void processBlock(byte[] block, int offset) {
		// construct message
		for (int i = 0, offset2 = offset; i < 16; i++, offset2 += 4) {
			// Little-endian load; the top byte needs no mask because its sign bits are shifted
			// past bit 31.
			words[i] = (block[offset2] & 255) | (block[offset2 + 1] & 255) << 8 | (block[offset2 + 2] & 255) << 16 | block[offset2 + 3] << 24;
		}
		// Preprocessing
		words[16] = words[8] ^ words[9] ^ words[10] ^ words[11];
		words[17] = words[12] ^ words[13] ^ words[14] ^ words[15];
		words[18] = words[0] ^ words[1] ^ words[2] ^ words[3];
		words[19] = words[4] ^ words[5] ^ words[6] ^ words[7];
		words[20] = words[11] ^ words[14] ^ words[1] ^ words[4];
		words[21] = words[7] ^ words[10] ^ words[13] ^ words[0];
		words[22] = words[3] ^ words[6] ^ words[9] ^ words[12];
		words[23] = words[15] ^ words[2] ^ words[5] ^ words[8];
		words[24] = words[4] ^ words[13] ^ words[6] ^ words[15];
		words[25] = words[8] ^ words[1] ^ words[10] ^ words[3];
		words[26] = words[12] ^ words[5] ^ words[14] ^ words[7];
		words[27] = words[0] ^ words[9] ^ words[2] ^ words[11];
		words[28] = words[15] ^ words[10] ^ words[5] ^ words[0];
		words[29] = words[11] ^ words[6] ^ words[1] ^ words[12];
		words[30] = words[7] ^ words[2] ^ words[13] ^ words[8];
		words[31] = words[3] ^ words[14] ^ words[9] ^ words[4];
		// copy h0, h1, h2, h3 and h4
		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];
		int e = state[4];
		// Each step builds a new a from e, a rotated by rotations[i], the round's function of b, c
		// and d, one expanded word and a round constant, then shifts the registers along; c takes
		// b rotated left by 10 here and by 17, 25 and 30 in the later rounds.
		for (int i = 0; i < 20; i++) {
			int a2 = e + (a << rotations[i] | a >>> 32 - rotations[i]) + ((b & c) | (~b & d))/*F(b, c, d)*/ + words[wordIndex[i]] + 0x00000000;
			e = d;
			d = c;
			c = b << 10 | b >>> 22;
			b = a;
			a = a2;
		}
		for (int i = 20; i < 40; i++) {
			int a2 = e + ( a << rotations[i] | a >>> 32 - rotations[i]) + (b ^ c ^ d)/*G(b, c, d)*/ + words[wordIndex[i]] + 0x5a827999;
			e = d;
			d = c;
			c = b << 17 | b >>> 15;
			b = a;
			a = a2;
		}
		for (int i = 40; i < 60; i++) {
			int a2 = e + ( a << rotations[i] | a >>> 32 - rotations[i]) + (( c ^ (b | ~d))/*H(b, c, d)*/) + words[wordIndex[i]] + 0x6ed9eba1;
			e = d;
			d = c;
			c = b << 25 | b >>> 7;
			b = a;
			a = a2;
		}
		for (int i = 60; i < 80; i++) {
			int a2 = e + ( a << rotations[i] | a >>> 32 - rotations[i]) + (b ^ c ^ d)/*I(b, c, d)*/ + words[wordIndex[i]] -0x70e44324;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = a2;
		}
		// Additions wrap mod 2^32.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
	}

}
