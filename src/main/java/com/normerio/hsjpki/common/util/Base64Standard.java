package com.normerio.hsjpki.common.util;

public class Base64Standard {

	/**
	 * Encode a byte array as Base64.
	 */
	public static String encode(byte[] data) {
		StringBuffer b64 = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			b64.append(encodeGroup(data, i));
		}

		return b64.toString();
	}

	/**
	* Decode a Base64 string back into a byte array.
	*/
	public static byte[] decode(String b64) {
		int pad = 0;
		// The input must be non-empty, because an empty string makes charAt(-1) throw.
		for (int i = b64.length() - 1; b64.charAt(i) == '='; i--) {
			pad++;
		}

		// Four characters map to three bytes, minus one byte per '='. For example, "QUJD" gives 3
		// bytes and "QQ==" gives 1.
		byte[] data = new byte[b64.length() * 6 / 8 - pad];

		/* number of bytes in the data */
		int dataLength = data.length;
		/* position in the returned data */
		int dataPos = 0;

		/* index of the base64 string being parsed */
		int i = 0;
		while (i < b64.length()) {
			// Needs whole groups of 4 characters. A '=' decodes to 0, so padding adds no bits.
			int sixTetsInt = (decodeChar(b64.charAt(i++)) << 18) + (decodeChar(b64.charAt(i++)) << 12) + (decodeChar(b64.charAt(i++)) << 6)
					+ (decodeChar(b64.charAt(i++)));

			// The bound on dataLength keeps a padded last group from writing past the array.
			for (int j = 0; j < 3 && dataPos + j < dataLength; j++) {
				int mask = 0xFF << (8 * (2 - j));
				data[dataPos + j] = (byte) ((sixTetsInt & mask) >> (8 * (2 - j)));
			}

			dataPos += 3;
		}

		return data;
	}

	protected static char[] encodeGroup(byte[] data, int i) {
		/* 
		 * the input byte array treated as a 4 byte integer, with the most 
		 * significant byte set to zero
		 */
		int fourBytesInt = 0;

		/* index of the last input byte in this group (0 to 2) */
		int nbrChar = (data.length - i - 1 >= 2) ? 2 : data.length - i - 1;

		for (int j = 0; j <= nbrChar; j++) {
			byte packet = data[i + j];
			int offset = 8 * (2 - j);
			// Masks the sign so a byte such as -1 contributes 255 rather than all ones.
			fourBytesInt += ((int) ((packet < 0) ? 256 + packet : packet)) << offset;
		}

		char[] chars = new char[4];

		/*
		 * bitMask is used to extract the 6 bits last-most significant bits
		 * of fourBytesInt
		 */
		final int bitMask = 63;

		for (int j = 0; j < 4; j++) {
			int bitsToShift = 6 * (3 - j);
			chars[j] = encodeSextet((fourBytesInt >>> bitsToShift) & bitMask);
		}

		/* pad with '=' for the right number of times */
		if (nbrChar < 1) {
			chars[2] = '=';
		}

		if (nbrChar < 2) {
			chars[3] = '=';
		}

		return chars;
	}

	protected static char encodeSextet(int sextet) {

		if (sextet >= 0 && sextet <= 25) {
			return (char) ('A' + sextet);
		} else if (sextet >= 26 && sextet <= 51) {
			return (char) ('a' + (sextet - 26));
		} else if (sextet >= 52 && sextet <= 61) {
			return (char) ('0' + (sextet - 52));
		} else if (sextet == 62) {
			return '+';
		} else if (sextet == 63) {
			return '/';
		}

		// Unreachable from encodeGroup, since its input is masked to 0..63.
		return '?';
	}

	protected static int decodeChar(char ichar) {
		if (ichar >= 'A' && ichar <= 'Z') {
			return ichar - 'A';
		} else if (ichar >= 'a' && ichar <= 'z') {
			return ichar - 'a' + 26;
		} else if (ichar >= '0' && ichar <= '9') {
			return ichar + 52 - '0';
		}

		if (ichar == '+') {
			return 62;
		} else if (ichar == '/') {
			return 63;
		} else if (ichar == '=') {
			return 0;
		}

		// Characters outside the alphabet return -1 and are not rejected by decode.
		return -1;
	}
}
