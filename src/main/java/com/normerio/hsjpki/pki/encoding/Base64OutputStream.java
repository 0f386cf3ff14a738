package com.normerio.hsjpki.pki.encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the bytes written to it as Base64 onto the underlying stream. flush() writes the
 * pending one or two bytes as a padded quartet. With lineBreak set, a CR LF is put between
 * lines of 64 characters (none after the last line).
 */
public class Base64OutputStream extends FilterOutputStream {

	/** The 64 Base64 characters followed by the padding character at index 64. */
	static final byte[] ENCODE_TABLE =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".getBytes();

	/**
	 * Output characters per line; 16 quartets encode 48 input bytes.
	 */
	private static final int LINE_LENGTH = 64;

	private final boolean lineBreak;

	private final byte[] pending = new byte[3];

	/**
	 * Between calls this is 0 to 2, because a third byte writes the quartet at once.
	 */
	private int pendingCount;

	/**
	 * Characters on the current output line, always a multiple of 4.
	 */
	private int lineCount;

	public Base64OutputStream(OutputStream out, boolean lineBreak) {
		super(out);
		this.lineBreak = lineBreak;
	}

	@Override
	public void write(int b) throws IOException {
		// pending holds at most three bytes; writeQuartet empties it.
		pending[pendingCount++] = (byte) b;
		if (pendingCount == 3) {
			writeQuartet();
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			write(b[off + i]);
		}
	}

	@Override
	public void flush() throws IOException {
		// A flush pads the partial group, so bytes written after it start a new group.
		if (pendingCount > 0) {
			writeQuartet();
		}
		out.flush();
	}

	private void writeQuartet() throws IOException {
		int n = pendingCount;
		// Missing bytes count as zero. For example, the single byte 0x4D gives v = 0x4D0000 and
		// the output "TQ==".
		int v = ((pending[0] & 0xff) << 16) | (n > 1 ? (pending[1] & 0xff) << 8 : 0)
				| (n > 2 ? pending[2] & 0xff : 0);
		// The break comes before a quartet, so no CR LF follows the last line.
		if (lineBreak && lineCount >= LINE_LENGTH) {
			out.write('\r');
			out.write('\n');
			lineCount = 0;
		}
		out.write(ENCODE_TABLE[(v >>> 18) & 0x3f]);
		out.write(ENCODE_TABLE[(v >>> 12) & 0x3f]);
		// With one input byte, only two characters carry data and the rest is '='.
		out.write(n > 1 ? ENCODE_TABLE[(v >>> 6) & 0x3f] : ENCODE_TABLE[64]);
		out.write(n > 2 ? ENCODE_TABLE[v & 0x3f] : ENCODE_TABLE[64]);
		lineCount += 4;
		pendingCount = 0;
	}

} // end class Base64OutputStream
