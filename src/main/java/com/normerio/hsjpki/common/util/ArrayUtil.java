/*
 * Static byte-array helpers: equality, filling, a small XOR checksum, copying, and the magnitude
 * bytes of a BigInteger.
 */
package com.normerio.hsjpki.common.util;

import java.math.BigInteger;

public final class ArrayUtil
{
	private ArrayUtil()
	{
	}

	public static boolean areEqual(byte[] first, byte[] second)
	{
		if (first == second)
			return true;
		if (first.length != second.length) 
			return false;
		for (int i = 0; i != first.length; ++i)
			if (first[i] != second[i])
				return false;
		return true;
	}

	public static void fill(byte[] array, byte value)
	{
		for (int i = 0; i < array.length; ++i)
			array[i] = value;
	}

	public static void fill(long[] array, long value)
	{
		for (int i = 0; i < array.length; ++i)
			array[i] = value;
	}

	public static void fill(short[] array, short value)
	{
		for (int i = 0; i < array.length; ++i)
			array[i] = value;
	}

	public static int checksum(byte[] array)
	{
		int i = 0;
		// Because % binds tighter than <<, each unsigned byte is shifted left by its index modulo
		// 4 before the XOR, so {1, 1} gives 1 ^ 2 = 3.
		for (int j = 0; j != array.length; ++j)
			i ^= (array[j] & 0xFF) << j % 4;
		return i;
	}

	public static byte[] copy(byte[] array)
	{
		byte[] copied = new byte[array.length];
		System.arraycopy(array, 0, copied, 0, array.length);
		return copied;
	}

	public static byte[] toUnsignedBytes(BigInteger bigInteger)
	{
		byte[] bytes = bigInteger.toByteArray();
		// Drops the leading zero byte whenever there are at least two bytes: 255 gives {0x00,
		// 0xFF} and returns {0xFF}, while 0 gives {0x00} and is kept.
		if ((bytes.length > 1) && (bytes[0] == 0) && (bytes[1] >= -128))
		{
			byte[] trimmed = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, trimmed, 0, bytes.length - 1);
			return trimmed;
		}
		return bytes;
	}
}
