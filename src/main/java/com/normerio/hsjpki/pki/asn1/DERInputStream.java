/*
 * Reads DER or BER data one element at a time through a chain of DERInputStream views. Reading a
 * SEQUENCE, tagged value or constructed OCTET STRING returns a child view. Its reads pass through
 * the parent and stop after remaining bytes, or at an end-of-contents marker when the length is
 * indefinite. unread pushes bytes back down to the PushbackInputStream at the root. When readTag
 * reaches a view's end, it lets enclosing indefinite views consume their own markers.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

public class DERInputStream extends InputStream implements ASN1Constant {

	private InputStream input;

	/**
	 * Set when this view's end or its end-of-contents marker has been read; readTag then returns
	 * -1 at once.
	 */
	private boolean eof = false;

	// -2 marks the top-level stream, -1 an indefinite-length element
	private int remaining = -2;

	private int tag = -2;

	public DERInputStream(InputStream is) {
		// The pushback buffer limits how much can be put back; a peeked high tag returns up to ten
		// bytes.
		input = new PushbackInputStream(is, 32);
	}

	private DERInputStream(DERInputStream is, int len, int theTag) {
		remaining = len;
		tag = theTag;
		input = is;
	}

	/**
	 * Skips elemCount whole elements, or all of them to this view's end when negative, and returns
	 * how many. Indefinite elements are skipped by recursing into a child view.
	 */
	private int skipElements(int elemCount) throws IOException {
		int count = 0;
		if (elemCount < 0)
			elemCount = Integer.MAX_VALUE;
		while (count < elemCount) {
			int tag = readTag(false);
			if (tag <= 0)
				break;
			int temp_len = readLength();


			if (temp_len >= 0)
				skip(temp_len);
			else
				(new DERInputStream(this, temp_len, tag)).skipElements(-1);
			++count;
		}
		return count;
	}

	/**
	 * Each definite view on the way down to the root gets its remaining count back.
	 */
	private void unread(int b) throws IOException {
		if (input instanceof PushbackInputStream)
			((PushbackInputStream) input).unread(b);
		else
			((DERInputStream) input).unread(b);
		if (remaining >= 0)
			++remaining;
	}

	private void unread(byte[] b, int len) throws IOException {
		if (input instanceof PushbackInputStream)
			((PushbackInputStream) input).unread(b, 0, len);
		else
			((DERInputStream) input).unread(b, len);
		if (remaining >= 0)
			remaining += len;
	}

	/**
	 * Returns the tag number, either the low five bits or the decoded high-tag number, or -1 at
	 * the view's end. With reverse set, the identifier bytes are put back, so the call only peeks.
	 * A 0x00 here is an end-of-contents marker and is allowed only outside definite-length views.
	 */
	private int readTag(boolean reverse) throws IOException {
		if (eof)
			return -1;

		int retval = read();
		if (retval == -1) {
			eof = true;
		} else if (retval == 0x00) {
			if (remaining >= 0)
				throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
			eof = true;
			retval = -1;

			if (read() != 0x00)
				throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");

		} else if ((retval & 0x1f) == 0x1f) {
			byte[] b = new byte[10];
			int tLen = 0;
			b[tLen++] = (byte) retval;

			int tempt = 0;
			int tmpb = 0;
			do {
				tempt <<= 7;
				tmpb = read();
				tempt |= (tmpb & 0x7f);
				b[tLen++] = (byte) tmpb;
			} while ((tmpb & 0x80) != 0);
			retval = tempt;

			if (reverse)
				unread(b, tLen);
		} else {
			if (reverse)
				unread(retval);
			retval = (retval & 0x1f);
		}

		// After a nested view ends, its parent consumes any end-of-contents marker that follows,
		// so enclosing indefinite views close in step.
		if (eof && (remaining != -2 )) {
			((DERInputStream) input).skipIndefinite();
		}
		return retval;
	}

	/**
	 * A nonzero next byte is a tag and is put back, ending the check. Otherwise any marker found
	 * is consumed and the check repeats in the enclosing view.
	 */
	private void skipIndefinite() throws IOException {
		if (eof)
			throw new IOException("스트림이 이미 종료되었습니다.");
		int tmp = read();
		if (tmp > 0) {
			unread(tmp);
			return;
		} else if (tmp == 0) {
			if (remaining >= 0)
				throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
			eof = true;
			if (read() != 0)
				throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
		}
		if (input instanceof DERInputStream)
			((DERInputStream) input).skipIndefinite();
	}

	private int readLength() throws IOException {
		int len = read() & 0xff;
		if (len < 0x80)
			return len;
		if (len == 0x80)
			return -1;

		int nbytes = (len & 0x7f);
		if (nbytes > 4)
			throw new IOException("너무 큰 ASN.1 객체입니다. 현재 길이 = " + nbytes);
		int ret = 0;
		while (--nbytes >= 0)
			ret = (ret << 8) | (read() & 0xff);
		if (ret < 0)
			throw new IOException("잘못된 ASN.1 길이입니다. 현재 길이 = " + ret);
		// A definite length must also fit in what this view has left.
		if (remaining >= 0 && ret > remaining)
			throw new IOException("ASN.1 길이가 남은 데이터보다 큽니다. 현재 길이 = " + ret);
		return ret;
	}

	@Override
	public int available() {
		return remaining;
	}

	public int peekTag() throws IOException {
		return readTag(true);
	}

	public BigInteger readBigInteger() throws IOException {
		int val = readTag(false);
		if (val != 2)
			throw new IOException("다음 ASN.1 개체가 INTEGER가 아닙니다.");
		int len = readLength();
		if (len < 0)
			throw new IOException(
					"DER 복호화 오류: 무한 길이 부호화는 INTEGER에 허용되지 않습니다.");
		byte[] cont = new byte[len];
		Codecs.readFully(cont, this);
		return new BigInteger(cont);
	}

	public byte[] readOctetStringBytes() throws IOException {
		int val = readTag(false);
		if (val == -1)
			return null;
		if (val != 4)
			throw new IOException("다음 ASN.1 개체가 BIT STRING이 아닙니다.");
		int len = readLength();
		if (len >= 0) {
			byte[] cont = new byte[len];
			Codecs.readFully(cont, this);
			return cont;
		} else
			throw new IOException(
					"DER 복호화 오류: 무한 길이 부호화는 기본형 옥텟 문자열에 허용되지 않습니다.");
	}

	public InputStream readOctetString() throws IOException {
		// Read raw rather than through readTag, so the constructed bit stays available.
		int val = read();
		if (val == -1)
			return null;
		if ((val & 0x1f) != 4)
			throw new IOException("다음 ASN.1 개체가 OCTET STRING이 아닙니다.");
		int len = readLength();
		if ((val & 0x20) == 0) {
			if (len < 0)
				throw new IOException(
						"DER 복호화 오류: 무한 길이 부호화는 기본형 옥텟 문자열에 허용되지 않습니다.");
			byte[] tagContent = new byte[len];
			Codecs.readFully(tagContent, this);
			// Peeks past the content so that, at the end of this view, eof is set and enclosing
			// markers are consumed.
			readTag(true);
			return new ByteArrayInputStream(tagContent);
		} else if (len == -1) {
			// Peeks at the first segment's identifier. Constructed segments are returned as a
			// plain view, while primitive ones are joined by OctetStringInputStream.
			if (isConstructed())
				return new DERInputStream(this, len, val);
			else
				return new OctetStringInputStream(this, new DERInputStream(
						this, len, val));
		} else
			return new DERInputStream(this, len, val);
	}

	public ObjectID readObjectId() throws IOException {
		int val = readTag(false);
		if (val != 6)
			throw new IOException("다음 ASN.1 개체가 OBJECT IDENTIFIER가 아닙니다.");
		ObjectID ret = new ObjectID();
		ret.decodeContent(this, readLength());

		return ret;
	}

	public DERInputStream readSequence() throws IOException {
		int val = readTag(false);
		if (val != 16)
			throw new IOException("다음 ASN.1 개체가 SEQUENCE가 아닙니다.");
		return new DERInputStream(this, readLength(), val);
	}

	public DERInputStream readTagged() throws IOException {
		if (!isContextSpecific())
			throw new IOException("다음 ASN.1 개체가 CONTEXT-SPECIFIC이 아닙니다.");
		int tagNo = readTag(false);
		return new DERInputStream(this, readLength(), tagNo);
	}

	/**
	 * Swaps the context-specific identifier for found_tag, adding the constructed bit when
	 * present. For found_tag 0x04 before 0xA0 it returns tag number 0 and puts back 0x24, so the
	 * next reader sees a constructed OCTET STRING.
	 */
	public int readContextTagNumber(int found_tag) throws IOException {
		if (!isContextSpecific())
			throw new IOException("다음 ASN.1 개체가 CONTEXT-SPECIFIC이 아닙니다.");
		if (isConstructed())
			found_tag |= 0x20;
		int compound_tag = readTag(false);
		unread(found_tag);
		return compound_tag;
	}

	public boolean isContextSpecific() throws IOException {
		// Peeks only: the byte is put back.
		int val = readByte(true);
		return (val & 0xc0) == 0x80;
	}

	public boolean isConstructed() throws IOException {
		int val = readByte(true);
		return (val & 0x20) == 0x20;
	}

	/** Same as readBigInteger(). */
	public BigInteger readInteger() throws IOException {
		return readBigInteger();
	}

	/** Reads the version INTEGER; same as readBigInteger(). */
	public BigInteger getVersion() throws IOException {
		return readBigInteger();
	}

	/** Same as readObjectId(). */
	public ObjectID readObjectID() throws IOException {
		return readObjectId();
	}

	/** Same as peekTag(). */
	public int nextTag() throws IOException {
		return peekTag();
	}

	/** Same as readContextTagNumber(int). */
	public int readContextSpecific(int found_tag) throws IOException {
		return readContextTagNumber(found_tag);
	}

	/** Same as readOctetString(). */
	public InputStream getOctetStringStream() throws IOException {
		return readOctetString();
	}

	/** Same as readSequence(). */
	public DERInputStream readObject() throws IOException {
		return readSequence();
	}

	/** Same as readSequence(). */
	public DERInputStream unwrap() throws IOException {
		return readSequence();
	}

	/** Same as isContextSpecific(). */
	public boolean nextIsContextSpecific() throws IOException {
		return isContextSpecific();
	}

	@Override
	public int read() throws IOException {
		// Indefinite and top-level views read without limit; a definite view returns -1 once its
		// count reaches zero.
		if (remaining < 0)
			return input.read();
		else if (remaining > 0) {
			--remaining;
			return input.read();
		} else
			return -1;
	}

	public int readByte(boolean putBack) throws IOException {
		int len = read();
		if (putBack && (len != -1))
			unread(len);
		return len;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (remaining < 0)
			return input.read(buf, off, len);
		else if (remaining > 0) {
			// Caps the read at remaining and loops until all bytes arrive, throwing EOFException
			// if the underlying stream ends first.
			len = Math.min(len, remaining);
			remaining -= len;
			int bytesLeft = len;
			while (bytesLeft > 0) {
				int bytesRead = input.read(buf, off, bytesLeft);

				if (bytesRead < 0) {
					throw new EOFException();
				}
				bytesLeft -= bytesRead;
				off += bytesRead;
			}
			return len;
		} else
			return -1;
	}

	@Override
	public long skip(long n) throws IOException {
		if (remaining < 0)
			return input.skip(n);
		int i = Math.min((int) n, remaining);
		long skipped = input.skip(i);
		remaining -= (int) skipped;
		return skipped;
	}

	/** Concatenates the primitive segments of an indefinite-length OCTET STRING. */
	class OctetStringInputStream extends InputStream {
		private final DERInputStream parent;

		DERInputStream source;

		byte[] buf;

		int remaining;

		int offset;

		boolean eof;

		@Override
		public int read() throws IOException {
			while (remaining <= 0) {
				if (loadChunk() == -1)
					return -1;
			}
			--remaining;
			return buf[offset++] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int totalRead = 0;
			// Drains the current segment and loads the next until enough is buffered. Asking for
			// 10 with 4 left and a next segment of 8 copies 4, then 6, leaves 2 and returns 10.
			while (remaining < len) {
				if (remaining > 0) {
					System.arraycopy(buf, offset, b, off + totalRead, remaining);
					len -= remaining;
					totalRead += remaining;
					remaining = 0;
				}
				if (loadChunk() == -1)
					break;
			}
			if (remaining >= len) {
				System.arraycopy(buf, offset, b, off + totalRead, len);
				remaining -= len;
				offset += len;
				return totalRead + len;
			} else {
				// Returns -1 only when the segments ran out before anything was copied.
				return (totalRead == 0) ? -1 : totalRead;
			}
		}

		/**
		 * Each segment is the content of the next primitive OCTET STRING; a null at the source's
		 * end closes this stream for good.
		 */
		private int loadChunk() throws IOException {
			if (eof)
				return -1;
			buf = source.readOctetStringBytes();
			if (buf == null) {
				eof = true;
				return -1;
			}
			remaining = buf.length;
			offset = 0;
			return remaining;
		}

		public OctetStringInputStream(DERInputStream parent, DERInputStream ds) {
			this.parent = parent;
			source = ds;
			eof = false;
		}
	}

}
