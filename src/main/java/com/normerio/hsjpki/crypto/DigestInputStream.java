/*
 * Wraps an input stream so that each byte read through it is also fed to a MessageDigestSpi while
 * the updating flag is on. Data passes to the caller unchanged, and the digest can be paused with
 * setUpdating or replaced with setDigest mid-stream.
 */
package com.normerio.hsjpki.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A transparent stream that updates the associated message digest using
 * the bits going through the stream.
 * 
 */

public class DigestInputStream extends FilterInputStream {
  protected MessageDigestSpi digest;
  private boolean updating;

  public DigestInputStream(InputStream in, MessageDigestSpi digest) {
  	super(in);
  	setDigest(digest);
  	updating = true;
  }

  public MessageDigestSpi getDigest() {
  	return digest;
  }

  public void setUpdating(boolean updating) {
    this.updating = updating;
  }

  public int read() throws IOException {
  	int b = in.read();

  	// End of stream (-1) is not a byte, so it never reaches the digest.
  	if(updating && b != -1) {
  	  digest.update((byte)b);
  	}

  	return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException {
  	int readlen = in.read(buf, off, len);

  	// Only the bytes actually read are hashed; a result of 0 or -1 leaves the digest untouched.
  	if(updating && readlen > 0) {
  	  digest.update(buf, off, readlen);
  	}
  	return readlen;
  }

  public void setDigest(MessageDigestSpi digest) {
  	this.digest = digest;
  }
}
