package com.normerio.hsjpki.pki.encoding;

import java.io.IOException;
import java.io.Closeable;

/**
 * Releases a content object that is no longer needed: a Closeable (such as an InputStream)
 * is closed, anything else (and null) is left alone.
 */
public final class Disposer {

	private Disposer() {
	}

	/**
	 * close() errors are swallowed, so disposing never throws a checked exception. null is not a
	 * Closeable and is ignored.
	 */
	public static void dispose(Object o) {
		if (o instanceof Closeable) {
			try {
				((Closeable) o).close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

} // end class Disposer
