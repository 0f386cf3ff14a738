/*
 * Computes a 16-byte MD5 digest of data streamed through the update methods. Bytes gather in a
 * 64-byte buffer; each full block goes to processBlock, which runs four 16-step rounds over the
 * four-word state. engineDigest adds padding and the bit length through the same update path,
 * writes the state out little-endian and resets, and clone lets a partly hashed message continue
 * along two paths.
 */
package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.io.Serializable;

public class MD5 extends MessageDigestSpi  implements Serializable, Cloneable {

	private static final int shifts[] = { 7, 12, 17, 22, 7, 12, 17, 22, 7, 12,
			17, 22, 7, 12, 17, 22, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 
			9, 14, 20, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 
			23, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21 };

	private static final int messageIndex[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
			10, 11, 12, 13, 14, 15, 1, 6, 11, 0, 5, 10, 15, 4, 9, 14, 3, 8, 13,
			2, 7, 12, 5, 8, 11, 14, 1, 4, 7, 10, 13, 0, 3, 6, 9, 12, 15, 2, 0,
			7, 14, 5, 12, 3, 10, 1, 8, 15, 6, 13, 4, 11, 2, 9 };

	private static final int constants[] = { 0xd76aa478, 0xe8c7b756, 0x242070db,
         0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
         0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122,
         0xfd987193, 0xa679438e, 0x49b40821, 0xf61e2562, 0xc040b340,
         0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x2441453, 0xd8a1e681, 0xe7d3fbc8,
         0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905,
         0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a, 0xfffa3942, 0x8771f681,
         0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60,
         0xbebfbc70, 0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x4881d05,
         0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665, 0xf4292244,
         0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92,
         0xffeff47d, 0x85845dd1, 0x6fa87e4f, 0xfe2ce6e0, 0xa3014314,
         0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 };

	private static final int wordsPerBlock = 16;
	private static final int blockLength = 64;
	
	/**
	 * Four 32-bit chaining words, changed by each processBlock and read out as the 16 output
	 * bytes.
	 */
	private int[] state;
	private byte[] buffer;
	/**
	 * Bytes fed so far, padding included; byteCount mod 64 is how many bytes sit in buffer.
	 */
	private long byteCount;
	/**
	 * The 16 little-endian words of the block being processed; only scratch, so clone does not
	 * copy it.
	 */
	private transient int[] words;
	private transient byte[] oneByte = new byte[1];

	public MD5() {
		super("MD5");
		state = new int[4];
		words = new int[wordsPerBlock];
		buffer = new byte[blockLength];
		engineReset();
	}

	@Override
	protected void engineReset() {
		byteCount = 0;
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		ByteArrays.fill(buffer);
	}

	@Override
	public Object clone() {
		MD5 copy = new MD5();
		ByteArrays.copy(buffer, 0, copy.buffer, 0, blockLength);
		copy.byteCount = byteCount;
		ByteArrays.copy(state, 0, copy.state, 0, 4);
		return copy;
	}

	@Override
	protected int engineDigestLength() {
		// Four state words of four bytes each.
		return 16;
	}

	protected int getBlockLength() {
		return blockLength;
	}

	@Override
	protected void engineUpdate(byte oneByte) {
		this.oneByte[0] = oneByte;
		engineUpdate(this.oneByte, 0, 1);
	}

	@Override
	protected void engineUpdate(byte input[], int offset, int length) {
		// With 50 bytes buffered and 20 arriving, 14 complete the block, it is hashed, and the
		// other 6 start the buffer at index 0; with only 5 arriving they are just appended at
		// index 50.
		int bufferOffset = (int) (byteCount & 63L);
		byteCount += length;
		if (bufferOffset != 0) {
			int bytesNeeded = blockLength - bufferOffset;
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
		while (length >= blockLength) {
			processBlock(input, offset);
			offset += blockLength;
			length -= blockLength;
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
		// padAndGetDigest changes byteCount and the state, so the reset afterwards is what lets
		// the next message start from the initial values.
		byte[] out = padAndGetDigest();
		engineReset();
		return out;
	}

	/**
	 * The first byte carries the single 1 bit that ends the message, then zeros; at most all 64
	 * bytes are used.
	 */
	private static final byte[] padding = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private byte[] padAndGetDigest() {
		byte[] resBuf = new byte[engineDigestLength()];
		byte[] byteLength = new byte[8];
		// Length in bits, taken before the padding updates raise byteCount, and stored low byte
		// first.
		long abcNew = byteCount << 3;
		for (int i = 0; i < 8; i++) {
			byteLength[i] = (byte) (int) (abcNew >>> (i * 8));
		}
		int padLength = (int) (byteCount & 0x3fL);
		// Padding brings the buffered count to 56 mod 64 so the 8 length bytes close a block: 20
		// buffered get 36 bytes, 58 get 62 and a second block, 56 get a full 64.
		padLength = padLength >= blockLength - 8 ? blockLength + (blockLength - 8) - padLength : (blockLength - 8) - padLength;
		engineUpdate(padding, 0, padLength);
		engineUpdate(byteLength, 0, 8);
		int p = 0;
		for (int i = 0; i < engineDigestLength(); i += 4) {
			resBuf[i] = (byte) state[p];
			resBuf[i + 1] = (byte) (state[p] >> 8);
			resBuf[i + 2] = (byte) (state[p] >> 16);
			resBuf[i + 3] = (byte) (state[p] >> 24);
			p++;
		}
		return resBuf;
	}

	private final void processBlock(byte block[], int offset) {
		// construct message
		for (int i = 0, offset2 = offset; i < wordsPerBlock; i++, offset2 += 4) {
			// Bytes are read little-endian; sign extension of the last byte falls off above bit
			// 31.
			words[i] = (block[offset2] & 255) | (block[offset2 + 1] & 255) << 8 | (block[offset2 + 2] & 255) << 16 | block[offset2 + 3] << 24;
		}
		// copy h0, h1, h2 and h3
		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];
		// round 1
		for (int i = 0; i < 16; i++) {
			// Each step adds the round function, one message word and constants[i] to a, rotates
			// the sum left by shifts[i] and adds b; then a takes d, d takes c, c takes the old b.
			// Round one reads words[i] directly, so the first 16 messageIndex entries are not
			// used.
			int temp = a + ((b & c) | (~b & d)) + words[i] + constants[i];
			a = d;
			d = c;
			c = b;
			b += temp << shifts[i] | temp >>> 32 - shifts[i];
		}
		// round 2
		for (int i = 16; i < 32; i++) {
			int temp = a + ((b & d) | (c & ~d)) + words[messageIndex[i]] + constants[i];
			a = d;
			d = c;
			c = b;
			b += temp << shifts[i] | temp >>> 32 - shifts[i];
		}
		// round 3
		for (int i = 32; i < 48; i++) {
			int temp = a + (b ^ c ^ d) + words[messageIndex[i]] + constants[i];
			a = d;
			d = c;
			c = b;
			b += temp << shifts[i] | temp >>> 32 - shifts[i];
		}
		// round 4
		for (int i = 48; i < 64; i++) {
			int temp = a + (c ^ (b | ~d)) + words[messageIndex[i]] + constants[i];
			a = d;
			d = c;
			c = b;
			b += temp << shifts[i] | temp >>> 32 - shifts[i];
		}
		// Sums into the chaining state wrap mod 2^32.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
	
}
