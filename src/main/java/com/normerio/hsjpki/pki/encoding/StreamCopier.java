package com.normerio.hsjpki.pki.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream up to the end of the input.
 * Neither stream is closed.
 */
public class StreamCopier {

	private final InputStream in;

	private final OutputStream out;

	public StreamCopier(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/** Copies all remaining bytes and returns their number. */
	public long copy() throws IOException {
		// Copies in 4096-byte chunks. The total is a long, so counts past Integer.MAX_VALUE are
		// kept.
		byte[] buf = new byte[4096];
		long total = 0;
		int n;
		// This returns only at end of input; a stream that never ends keeps the call blocked.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
		}
		return total;
	}

} // end class StreamCopier
