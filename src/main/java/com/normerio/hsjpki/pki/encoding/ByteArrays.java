package com.normerio.hsjpki.pki.encoding;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Static helpers on byte (and int) arrays: compare, copy, xor, clear and the
 * big-endian conversion between bytes and ints.
 */
public final class ByteArrays {

	/**
	 * Created on the first call to fillRandom; that method is synchronized, so creation and use
	 * are serialized.
	 */
	private static SecureRandom random;

	private ByteArrays() {
	}

	/** Returns true if both arrays are null or hold the same bytes. */
	public static boolean areEqual(byte[] a, byte[] b) {
		// Two nulls are equal, but null against any array is not.
		return Arrays.equals(a, b);
	}

	/** Same as areEqual. */
	public static boolean isEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	public static void copy(int[] src, int srcPos, int[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	public static byte[] copyOf(byte[] src, int length) {
		return Arrays.copyOf(src, length);
	}

	/** Reads count big-endian ints from src at srcPos into dest at destPos. */
	public static void bytesToInts(byte[] src, int srcPos, int[] dest, int destPos, int count) {
		for (int i = 0; i < count; i++, srcPos += 4) {
			// Bytes 01 02 03 04 give 0x01020304. The & 0xff stops bytes above 0x7f from being
			// sign-extended.
			dest[destPos + i] = ((src[srcPos] & 0xff) << 24) | ((src[srcPos + 1] & 0xff) << 16)
					| ((src[srcPos + 2] & 0xff) << 8) | (src[srcPos + 3] & 0xff);
		}
	}

	/** Writes count ints from src at srcPos as big-endian bytes into dest at destPos. */
	public static void intsToBytes(int[] src, int srcPos, byte[] dest, int destPos, int count) {
		for (int i = 0; i < count; i++, destPos += 4) {
			// This is the inverse of bytesToInts: 0x01020304 becomes 01 02 03 04.
			int v = src[srcPos + i];
			dest[destPos] = (byte) (v >>> 24);
			dest[destPos + 1] = (byte) (v >>> 16);
			dest[destPos + 2] = (byte) (v >>> 8);
			dest[destPos + 3] = (byte) v;
		}
	}

	/** out[i] = a[i] ^ b[i] for the length of out. */
	public static void xor(byte[] a, byte[] b, byte[] out) {
		// a and b must be at least out.length long, or ArrayIndexOutOfBoundsException is thrown.
		xor(a, 0, b, 0, out, 0, out.length);
	}

	public static void xor(byte[] a, int aPos, byte[] b, int bPos, byte[] out, int outPos, int length) {
		for (int i = 0; i < length; i++) {
			out[outPos + i] = (byte) (a[aPos + i] ^ b[bPos + i]);
		}
	}

	/** Sets every byte to zero. */
	public static void fill(byte[] a) {
		// fill, clear and zeroize all write the same zeros.
		Arrays.fill(a, (byte) 0);
	}

	/** Fills the array with bytes from a SecureRandom. */
	public static synchronized void fillRandom(byte[] a) {
		if (random == null) {
			random = new SecureRandom();
		}
		random.nextBytes(a);
	}

	/** Sets every byte to zero. */
	public static void clear(byte[] a) {
		Arrays.fill(a, (byte) 0);
	}

	/** Sets every byte to zero (used to wipe key material). */
	public static void zeroize(byte[] a) {
		Arrays.fill(a, (byte) 0);
	}

} // end class ByteArrays
