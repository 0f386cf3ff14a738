/*
 * Runs DES one 8-byte block at a time. init turns an 8-byte RAW key into 16 round keys held in
 * subKeys. blocks loads each block as two ints into the scratch field block, applies
 * initialPermutation, the 16 rounds and finalPermutation, and writes it back. Every bit table
 * holds 1-based positions counted from the most significant bit, and permute applies them.
 * Encryption and decryption use the same round keys and differ only in the order rounds reads
 * them. Both subKeys and block are shared per instance, so one instance must not be used by two
 * threads at once.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.security.SecureRandom;

/**
 * DES (FIPS 46-3) in ECB mode. The 16 rounds work on the two 32-bit halves of a block, with the
 * initial and final permutations split out, so that {@link RawTripleDES} runs them only once
 * around its three passes. {@link #finalPermutation(int[])} includes the swap of the halves.
 */
class RawDES extends RawCipher {

    private static final int[] IP = {
	58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
	62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
	57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
	61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };

    private static final int[] FP = {
	40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
	38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
	36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
	34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25 };

    private static final int[] E = {
	32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
	16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1 };

    private static final int[] P = {
	16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
	2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };

    private static final int[] PC1 = {
	57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
	10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
	63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
	14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };

    private static final int[] PC2 = {
	14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
	41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };

    private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

    private static final int[][] S = {
	{ 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
	  0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
	  4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
	  15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
	{ 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
	  3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
	  0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
	  13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
	{ 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
	  13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
	  13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
	  1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
	{ 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
	  13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
	  10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
	  3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
	{ 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
	  14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
	  4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
	  11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
	{ 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
	  10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
	  9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
	  4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
	{ 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
	  13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
	  1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
	  6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
	{ 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
	  1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
	  7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
	  2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 } };

    /** The 16 round keys, 48 bits each. */
    private long[] subKeys = new long[16];
    /**
     * Scratch space for the two 32-bit halves of the block being processed; it is reused by every
     * blocks call.
     */
    private int[] block = new int[2];

    /** Takes bit table[i] (1 = most significant of inBits) of in as bit i of the result. */
    private static long permute(long in, int inBits, int[] table) {
	// The result has table.length bits. Example: with inBits 64 and table[0] = 58, the input is
	// shifted right by 6, so bit 58 from the top becomes the top bit of the output.
	long out = 0;
	for(int i = 0; i < table.length; i++)
	    out = (out << 1) | ((in >>> (inBits - table[i])) & 1);
	return out;
    }

    static void initialPermutation(int[] block) {
	// The low half is masked to 32 bits; otherwise a negative int would sign-extend and overwrite
	// the high half in the OR.
	long v = permute(((long) block[0] << 32) | (block[1] & 0xffffffffL), 64, IP);
	block[0] = (int) (v >>> 32);
	block[1] = (int) v;
    }

    /** Swaps the halves, then applies the final permutation. */
    static void finalPermutation(int[] block) {
	// rounds ends with l and r swapped relative to the cipher output, so the halves are put back
	// in right-left order before FP.
	long v = permute(((long) block[1] << 32) | (block[0] & 0xffffffffL), 64, FP);
	block[0] = (int) (v >>> 32);
	block[1] = (int) v;
    }

    private static int f(int r, long subKey) {
	// E widens the 32-bit half to 48 bits so it lines up with the 48-bit round key for the XOR.
	long x = permute(r & 0xffffffffL, 32, E) ^ subKey;
	long out = 0;
	for(int j = 0; j < 8; j++) {
	    // Takes six bits per S-box, from the top: j = 0 reads bits 47..42 and j = 7 reads bits
	    // 5..0.
	    int six = (int) (x >>> (42 - 6 * j)) & 0x3f;
	    // The outer bits pick the row and the middle four the column. Example: six = 33 (binary
	    // 100001) gives index 32 + 16 + 0 = 48, which is row 3, column 0.
	    out = (out << 4) | S[j][(six & 0x20 | (six & 1) << 4) + ((six >> 1) & 0xf)];
	}
	// The eight 4-bit S-box outputs fill exactly 32 bits before P permutes them.
	return (int) permute(out, 32, P);
    }

    /** The 16 rounds with the round keys in order, on halves after the initial permutation. */
    void encryptBlock(int[] block) {
	rounds(block, false);
    }

    /** The 16 rounds with the round keys in reverse order. */
    void decryptBlock(int[] block) {
	rounds(block, true);
    }

    private void rounds(int[] block, boolean reverse) {
	int l = block[0], r = block[1];
	for(int i = 0; i < 16; i++) {
	    int t = r;
	    // Feistel step: the new right half is the old left XOR f(old right), and the old right
	    // becomes the left. Reverse order reads subKeys 15 down to 0.
	    r = l ^ f(r, subKeys[reverse ? 15 - i : i]);
	    l = t;
	}
	block[0] = l;
	block[1] = r;
    }

    @Override
    public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	throws CryptoParameterException {
	// opmode, params and random are ignored, because the same round keys serve both directions.
	byte[] raw = key.getEncoded();
	if(!"RAW".equals(key.getFormat()) || raw.length != 8)
	    throw new CryptoParameterException("The key format must be \"RAW\" and the key 8 bytes long.");
	long k = 0;
	// Packs the 8 key bytes big-endian, so raw[0] holds bits 64..57 in permute's numbering.
	for(int i = 0; i < 8; i++)
	    k = (k << 8) | (raw[i] & 0xff);
	long cd = permute(k, 64, PC1);
	// PC1 yields 56 bits: c is the upper 28 and d the lower 28.
	int c = (int) (cd >>> 28), d = (int) (cd & 0xfffffff);
	for(int i = 0; i < 16; i++) {
	    // A rotate left within 28 bits; the mask clears bits pushed above bit 27. SHIFTS sums to
	    // 28, so after round 16 both c and d are back to their starting values.
	    c = ((c << SHIFTS[i]) | (c >>> (28 - SHIFTS[i]))) & 0xfffffff;
	    d = ((d << SHIFTS[i]) | (d >>> (28 - SHIFTS[i]))) & 0xfffffff;
	    // PC2 picks 48 of the 56 bits of c and d joined, giving round key i.
	    subKeys[i] = permute(((long) c << 28) | d, 56, PC2);
	}
    }

    @Override
    public int getBlockSize() {
	return 8;
    }

    @Override
    public String getDescription() {
	return "DES";
    }

    @Override
    public void encryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset) {
	blocks(input, inputOffset, inputLen, output, outputOffset, false);
    }

    @Override
    public void decryptBlocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset) {
	blocks(input, inputOffset, inputLen, output, outputOffset, true);
    }

    private void blocks(byte[] input, int inputOffset, int inputLen,
	    byte[] output, int outputOffset, boolean reverse) {
	// inputLen must be a multiple of 8. Each block is read whole into block before it is written,
	// so input and output may be the same array at the same offset.
	for(int i = 0; i < inputLen; i += 8) {
	    ByteArrays.bytesToInts(input, inputOffset + i, block, 0, 2);
	    initialPermutation(block);
	    rounds(block, reverse);
	    finalPermutation(block);
	    ByteArrays.intsToBytes(block, 0, output, outputOffset + i, 2);
	}
    }
}
