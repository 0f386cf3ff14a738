package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input stream used by DERCoder while decoding: it can push bytes back (unread) and counts
 * the bytes consumed so far (getPosition), so that the length of each decoded element is known.
 */
public class DERDecodeInputStream extends PushbackInputStream {

	/**
	 * Bytes consumed so far. Reads and skips raise it, and unreads lower it again.
	 */
	private int position;

	public DERDecodeInputStream(InputStream in) {
		// The pushback buffer holds 8 bytes; unreading more than that throws IOException.
		super(in, 8);
	}

	/** Returns the number of bytes read and not pushed back. */
	public int getPosition() {
		return position;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// A -1 at end of stream leaves the position unchanged.
		if (b >= 0)
			position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// A -1 or 0 result leaves the position unchanged.
		if (n > 0)
			position += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		position += (int) skipped;
		return skipped;
	}

	@Override
	public void unread(int b) throws IOException {
		super.unread(b);
		// An unread byte will be read again, so it no longer counts as consumed.
		position--;
	}

	@Override
	public void unread(byte[] b, int off, int len) throws IOException {
		super.unread(b, off, len);
		// Lowers the count by len, matching the bytes that will be read again.
		position -= len;
	}

} // end class DERDecodeInputStream
