package com.normerio.hsjpki.crypto;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>CipherInputStream</code> is composed of an InputStream and a cipher 
 * so that read() methods return data read from the underlying InputStream
 * after processing it with the cipher. The cipher must be fully initialized
 * before being used by <code>CipherInputStream</code>.
 * 
 */

public class CipherInputStream extends FilterInputStream {
  /**
   * The cipher must already be initialized; it is driven only through doFinal calls from
   * fillBuffer.
   */
  private Cipher2 cipher;
  private byte[] inputBuffer;
  private byte[] outputBuffer;

  /**
   * if true, there's no more data in this stream.
   */
  private boolean finished = false;

  /**
   * how many bytes are already taken from outputBuffer.
   */
  private int outputOffset;

  /**
   * how many bytes of unprocessed data the outputBuffer contains.
   */
  private int remaining;

  /**
   * how many bytes of not yet processed input the inputBuffer holds.
   */
  private int inputOffset;

  /**
   * Constructs an input stream from an underlying input stream and a cipher,
   * with a default buffer size of 1024 bytes.
   *
   * @param is the to-be-processed input stream.
   * @param c an initialized <code>Cipher2</code>.
   * @see #CipherInputStream(InputStream, Cipher2, int)
   */
  public CipherInputStream(InputStream is, Cipher2 c) {
    // 1024 is then rounded down to a multiple of the block size, so a 16-byte block keeps 1024.
    this(is, c, 1024);
  }

  /**
   * Constructs an input stream from an underlying input stream, a cipher, and
   * an internal buffer of specified size.
   * The buffer size is adjusted to a multiple of the cipher's block size.
   *
   * @param is the to-be-processed input stream.
   * @param c an initialized <code>Cipher2</code>.
   * @param size the size of the buffer in bytes.
   */
  public CipherInputStream(InputStream is, Cipher2 c, int size) {
    super(is);
    cipher = c; // save the cipher for later use

    // check and adjust the internal buffer size if necessary
    if (size < cipher.getBlockSize()) {
      size = cipher.getBlockSize();
    } else if (cipher.getBlockSize() > 0 && size % cipher.getBlockSize() != 0) {
      size -= (size % cipher.getBlockSize());
    }
    inputBuffer = new byte[size];
  }

  /**
   * Reads the next byte of processed data from this input stream.
   * 
   * @return the next byte of data as an <code>int</code>
   *          in the range <code>0</code> to <code>255</code>. If no byte
   *          is available because the end of the stream has been reached,
   *          return <code>-1</code>.
   * @exception IOException if an I/O error occurs.
   */
  public synchronized int read() throws IOException {
    // Looping handles a refill that yields zero output bytes, such as a final block that produces
    // nothing.
    while (remaining == 0) {
      if (fillBuffer() ==  -1) {
        return  -1;
      }
    }
    remaining--;
    // Masking maps the signed byte into 0..255 so that no data byte can be read as -1.
    return (0x000000ff & ((int) outputBuffer[outputOffset++]));
  }

  /**
   * Reads up to <code>b.length</code> bytes of processed data from
   * this input stream into an array of bytes.
   * 
   * @param b the buffer into which the data is read.
   * @return the number of bytes read. If the end
   *          of the stream is reached, return <code>-1</code>.
   * @exception IOException if an I/O error occurs.
   */
  public synchronized int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * Reads up to <code>len</code> bytes of processed data from this
   * input stream into a subarray of bytes.
   * 
   * @param b the array into which the data is read.
   * @param off the start offset of the data.
   * @param len the maximum number of bytes read.
   * @return the number of bytes read. If the end
   *          of the stream is reached, return <code>-1</code>.
   * @exception IOException if an I/O error occurs.
   */
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    int result = 0;

    // Drains buffered output first, then refills until len is met or input ends.
    do {
      if (remaining >= len) {
        System.arraycopy(outputBuffer, outputOffset, b, (off + result), len);
        remaining -= len;
        outputOffset += len;
        return (result + len);
      }
      if (remaining > 0) {
        System.arraycopy(outputBuffer, outputOffset, b, (off + result), 
                         remaining);
        len -= remaining;
        result += remaining;
        remaining = 0;
      }
    } while (fillBuffer() != -1);
    // A partial read returns the bytes gathered so far; -1 is returned only when nothing at all
    // was copied.
    return (result == 0) ? -1 : result;
  }

  /*
   * Fills the outputBuffer with processed data. If no data is fetched 
   * from the underlying input stream return <code>-1</code>. Otherwise, 
   * return number of processed bytes in the outputBuffer.
   */
  private int fillBuffer() throws IOException {

    if (finished) {
      return  -1;
    }

    // A source that returns 0 bytes ten times in a row ends in EOFException rather than looping
    // forever.
    for (int i = 0; i < 10; i++) {
      int readin = in.read(inputBuffer, inputOffset,
                           (inputBuffer.length - inputOffset));

      if (readin ==  0) {
        continue; // try again
      }
      // End of input is turned into a zero-length read, so the finishing step below still runs
      // once.
      if (readin ==  -1) {
        readin = 0;
        finished = true;
      }
      inputOffset += readin;
      try {
        // After end of input, the stream flushes with doFinal() over bytes the cipher buffered;
        // later calls then return -1 at once.
        if (finished) {
          outputBuffer = cipher.doFinal();
        } else {
          /*
           * Cipher.update will not fail, here, because the
           * buffersize was adjusted during construction and the
           * Cipher has to be fully initialized
           */
          outputBuffer = cipher.doFinal(inputBuffer, 0, inputOffset);
          // Each full or partial read is handed over and the buffer restarts at 0 for the next
          // chunk.
          inputOffset = 0;
        }
      } catch (KeyFormatException e) {
        // Cipher failures are surfaced as IOException so callers see one exception type from read.
        throw new IOException("암복호화 오류: " + e.toString());
      }
      remaining = outputBuffer.length;
      outputOffset = 0;
      return remaining;
    }
    throw new EOFException("입력 스트림에 가용한 데이터가 없습니다.");
  }

  /**
   * Skips <code>n</code> bytes of processed data in this input stream.
   * Note return value may not accurately reflect the number of bytes skipped.
   * Some bytes may be processed and ignored.
   *
   * @param n the number of bytes to be skipped.
   * @return the number of bytes skipped.
   * @exception IOException if an I/O error occurs.
   */
  public synchronized long skip(long n) throws IOException {
    // The cast truncates n to int, and the count returned is the number of bytes read, or -1 at
    // end of stream.
    return read(new byte[(int)n]); // inefficient, but it works
  }

  /**
   * Returns the number of processed bytes remaining to be read from the
   * current <code>CipherInputStream</code> without reading more input.
   *
   * @return the number of processed bytes available.
   * @exception IOException if an I/O error occurs.
   */
  public synchronized int available() throws IOException {
    // This counts only output already decrypted, not bytes still waiting in the underlying stream.
    return remaining;
  }
}
