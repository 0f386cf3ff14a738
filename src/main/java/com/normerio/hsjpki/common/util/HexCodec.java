/*
 * Encodes bytes as lowercase hex digits and decodes hex text back to bytes, writing each result to
 * an OutputStream. The constructor fills decodeTable once from encodeTable and also maps 'A' to
 * 'F' to the lowercase values. Both decoders skip spaces, tabs, CR and LF between digits and trim
 * them from the end.
 */
package com.normerio.hsjpki.common.util;

import java.io.IOException;
import java.io.OutputStream;

public class HexCodec implements HexCoder {
	protected final byte[] encodeTable = {'0', '1', '2', '3','4', '5', '6', '7','8', '9', 'a', 'b','c', 'd', 'e', 'f'};

	/**
	 * Indexed by ASCII code; any entry not set by initDecodeTable stays 0.
	 */
	protected final byte[] decodeTable = new byte[128];

	protected void initDecodeTable() {

		int i;

		for (i=0; i<encodeTable.length; i++) { decodeTable[encodeTable[i]] = (byte)i;}
		decodeTable['A'] = decodeTable['a'];
		decodeTable['B'] = decodeTable['b'];
		decodeTable['C'] = decodeTable['c'];
		decodeTable['D'] = decodeTable['d'];
		decodeTable['E'] = decodeTable['e'];
		decodeTable['F'] = decodeTable['f'];
	}

	public HexCodec() {
		super();
		this.initDecodeTable();
	}

	public int encode(byte[] source, int off, int length, OutputStream stream)
			throws java.io.IOException {
		int i, val;

		for( i = off; i < off + length; i++) {
			// Masking gives 0 to 255. The high nibble is written first, so 0x3C becomes '3','c'.
			val = source[i] & 0xff;
			stream.write(encodeTable[val >>> 4]);
			stream.write(encodeTable[val & 0xf]);
		}

		// The count of hex characters written, two per input byte.
		return length * 2;
	}

	private boolean isWhitespace(char ch) {

		return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';

	}

	public int decode(byte[] source, int off, int length, OutputStream stream)
			throws IOException {
		int i=off, end, count=0;
		byte by1, by2;

		// Trailing whitespace is trimmed first so that the loop below stops at the last digit
		// pair.
		for(end = off+length; end>off && this.isWhitespace((char) source[end-1]); end--);

		while(i < end) {
			while(i<end && this.isWhitespace((char) source[i])) i++;

			by1 = this.decodeTable[ source[i++] ];

			while(i<end && this.isWhitespace((char) source[i])) i++;

			by2 = this.decodeTable[ source[i++] ];

			// 'a' and 'f' give 10<<4|15 = 175. OutputStream.write keeps the low 8 bits.
			stream.write( ( (by1 << 4) | by2 ) );
			count++;
		}

		return count;
	}

	public int decodeString(String source, OutputStream stream) throws IOException{
		int i=0, end, count=0;
		byte by1, by2;

		for(end = source.length(); end>0 && this.isWhitespace(source.charAt(end-1)); end--);

		while(i < end) {
			while(i<end && this.isWhitespace((source.charAt(i))))i++;

			by1 = this.decodeTable[source.charAt(i++)];

			while(i<end && this.isWhitespace((source.charAt(i))))i++;

			by2 = this.decodeTable[source.charAt(i++)];

			stream.write( ( (by1 << 4) | by2 ) );
			count ++;
		}

		return count;
	}
}
