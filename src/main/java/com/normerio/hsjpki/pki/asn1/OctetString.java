/*
 * Models an ASN.1 OCTET STRING whose value is a byte array, an InputStream, or, when constructed,
 * a list of child OctetString segments kept by the Constructed base class. Byte and plain stream
 * values are primitive and definite, while a stream with a positive blockSize is constructed and
 * indefinite and is emitted as primitive 0x04 segments. writeContent serves the base encoder,
 * whereas toByteArray, writeTo and writeChunked go through encodeInto, which flattens nested
 * segments into raw bytes. encodeInto throws when a stream yields no bytes, including one already
 * consumed by an earlier pass.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.ByteArrays;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.encoding.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Enumeration;

public class OctetString
	extends Constructed
{
	/** 바이트 배열로 주어진 값 */
	private byte[] content;
	
	/** 스트림으로 주어진 값 */
	private InputStream stream;
	
	/** 청크 블럭 크기. 양수이면 indefinite로 간주됨 */
	private int blockSize = -1;
	
	public OctetString()
	{
		type = ASN1Type.OCTET_STRING;
	}
	
	public OctetString(byte[] value)
	{
		this();
		this.content = value;
		constructed = false;
	}
	
	public OctetString(InputStream in)
	{
		this();
		stream = in;
		constructed = false;
	}
	
	/**
	 * The value will be split into segments of blockSize bytes, so this form is always constructed
	 * and indefinite.
	 */
	public OctetString(InputStream in, int blockSize)
	{
		this();
		stream = in;
		this.blockSize = blockSize;
		
		indefinite = true;
		constructed = true;
	}
	
	@Override
	public Object getValue()
	{
		// A byte array takes precedence; a constructed instance holding only components returns
		// null.
		if (content != null)
			return content;
		else
			return stream;
	}
	
	/**
	 * Produces only the concatenated content bytes, with no tag or length, recursing through
	 * components; a stream value is consumed.
	 */
	public byte[] toByteArray()
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		encodeInto(baos, this, null, 0);
		return baos.toByteArray();
	}
	
	public void writeTo(OutputStream out)
		throws IOException
	{
		encodeInto(out, this, null, 0);
	}
	
	/**
	 * Writes a whole constructed, indefinite-length encoding: tag 0x24, length 0x80, primitive
	 * 0x04 segments, then two zero end-of-contents bytes. A chunkSize of zero or less falls back
	 * to 1024 and the chosen size is stored in blockSize. Example: 2500 bytes with chunkSize 1024
	 * give segments of 1024, 1024 and 452 bytes, the last written here from the leftover buffer.
	 */
	public void writeChunked(OutputStream out, int chunkSize)
		throws IOException
	{
		// Chunk size
		if (chunkSize > 0) {
			this.blockSize = chunkSize;
		} else {
			this.blockSize = 1024;
		}

		/* Tag: OCTET STRING, constructed */
		out.write(0x24);
		/* Indefinite length */
		out.write(0x80);
		
		// encodeInto flushes only full chunks and returns the buffer holding the remainder, which
		// must be written before the end tag; an empty remainder emits no zero-length segment.
		ByteArrayOutputStream baos = encodeInto(out, this, new ByteArrayOutputStream(blockSize), blockSize);
		int size = baos.size();
		if (size > 0) {
			out.write(0x04);
			DERCoder.writeLength(null, size, out);
			out.write(baos.toByteArray());
		}
		
		/* End tag */
		out.write(0);
		out.write(0);
	}
	
	/**
	 * Clears the old value and any components first. A byte array always resets to primitive
	 * definite form; a stream keeps the constructed chunked form only when blockSize was already
	 * set; any other type leaves the object empty.
	 */
	@Override
	public void setValue(Object newValue)
	{
		// Reset all previous values.
		content = null;
		stream = null;
		elements = null;
		count = 0;
		
		if (newValue instanceof byte[]) {
			content = (byte[]) newValue;
			indefinite = false;
			constructed = false;
			blockSize = -1;
		} else if (newValue instanceof InputStream) {
			stream = (InputStream) newValue;
			if (blockSize == -1) {
				indefinite = false;
				constructed = false;
			}
		}
	}
	
	/**
	 * A positive blockSize forces indefinite and a primitive value forces definite, overriding the
	 * argument.
	 */
	@Override
	public void setIndefinite(boolean indefinite)
	{
		this.indefinite = indefinite;
		
		// Chunked implies indefinite
		if (blockSize > 0)
			this.indefinite = true;
		// Primitive implies definite
		if (!isConstructed() && (content != null || stream != null))
			this.indefinite = false;
	}
	
	@Override
	public synchronized void addComponent(ASN1 v, int index)
	{
		// Components are allowed only when no byte or stream value is held, and each must be an
		// OctetString, which the casts in encodeInto, equals and toStringIndented rely on.
		if (!(v instanceof OctetString))
			throw new EncodingException("OctetString의 인스턴스만으로는 현재 객체에 추가할 수 없습니다.");
		if (content != null || stream != null)
			throw new EncodingException("단순히 OctetString 객체에 구성요소를 추가할 수는 없습니다.");
		super.addComponent(v, index);
	}
	
	@Override
	protected void writeContent(OutputStream out)
		throws IOException
	{
		if (content != null) {
			out.write(content);
			return;
		} else if (!constructed || stream != null) {
			if (constructed) {
				// With definiteLength and a block size, each read of up to blockSize bytes becomes
				// its own 0x04 segment and zero-length reads are skipped; otherwise the stream is
				// buffered fully and written as one segment.
				if (definiteLength && blockSize > 0) {
					// Definite length and size specified
					byte[] tmpbuf = new byte[blockSize];
					
					int len = -1;
					while ((len = stream.read(tmpbuf)) >= 0) {
						if (len > 0) {
							out.write(0x04);
							DERCoder.writeLength(null, len, out);
							// One primitive segment per block
							out.write(tmpbuf, 0, len);
						}
					}
					return;
				} else {
					// Wrap the whole stream in a single primitive segment
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					new StreamCopier(stream, baos).copy();
					byte[] data = baos.toByteArray();
					out.write(0x04);
					DERCoder.writeLength(null, data.length, out);
					out.write(data);
					return;
				}
			}
			// A primitive stream is copied straight through when definiteLength is set, otherwise
			// buffered first.
			if (definiteLength) {
				new StreamCopier(stream, out).copy();
			} else {
				// Buffer the whole stream before writing
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				new StreamCopier(stream, baos).copy();
				out.write(baos.toByteArray());
			}
		} else {
			super.writeContent(out);
		}
	}
	
	@Override
	protected void decodeContent(InputStream content, int length)
		throws IOException, ASN1Exception
	{
		// 구성형은 상위 클래스(Constructed)에서 읽는다.
		if (!constructed) {
			// Primitive content must have a non-negative length; a byte array of exactly that
			// length is filled from the input.
			if (length >= 0) {
				this.content = new byte[length];
				Codecs.readFully(this.content, content);
				constructed = false;
				return;
			} else {
				throw new IOException("DER 복호화 오류: 무한(indefinite) 길이의 부호화는 기본형(primitive) 옥테트 문자열에 허용되지 않습니다.");
			}
		}
		super.decodeContent(content, length);
	}
	
	/**
	 * A stream-backed copy shares the same stream object and comes back primitive; a constructed
	 * instance without a stream becomes a primitive copy of its flattened content bytes.
	 */
	public OctetString copy()
		throws IOException
	{
		if (content != null) {
			
			return new OctetString(content);
			
		} else if (stream != null) {
			
			return new OctetString(stream);
			
		} else {
			
			return new OctetString(this.toByteArray());
		}
	}
	
	public int getBlockSize()
	{
		return blockSize;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		if (constructed) {
			if (count > 0) {
				buf.append(count + " 개의 요소");
			} else {
				// Empty and chunked
				buf.append("블럭 크기: " + blockSize + " 스트림: " + stream);
			}
		} else {
			// Shows at most the first five bytes in hex, adding an ellipsis only when the array is
			// longer.
			if (content != null) {
				buf.append(content.length + " 바이트: " + Codecs.toColonHexRange(content, 0, 5));
				if (content.length > 5) {
					buf.append("...");
				}
			} else {
				// Stream
				buf.append(stream);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Always passes true, so every primitive segment at every level prints its full hex content.
	 */
	public String toDetailString(boolean recurse)
	{
		// Perform the recursion stuffs inside toStringIndented
		return toStringIndented(true, "");
	}
	
	/**
	 * 기본형과 구성형은 상호교환 할 수 없다.
	 * 내용은 객체 값만 비교한다.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof OctetString)) {
			return false;
		}
		OctetString that = (OctetString) o;
		
		// Constructed and indefinite flags must both match before any value is compared.
		if (this.isConstructed() != that.isConstructed()) {
			return false;
		}
		if (this.isIndefinite() != that.isIndefinite()) {
			return false;
		}
		
		if (!this.isConstructed()) {
			// (this && that) primitive and consequently definite
			return this.contentEquals(this.getValue(), that.getValue(), this, that);
		}
		
		// 두 객체 모두 구성형이어야 한다.
		int ourCount = this.countComponents();
		int theirCount = that.countComponents();
		if (ourCount != theirCount) {
			return false;
		}
		
		// 구성요소가 없으면 블럭 크기와 값을 비교한다.
		if (ourCount == 0) {
			if (this.blockSize != that.getBlockSize()) {
				return false;
			}
			return this.contentEquals(this.getValue(), that.getValue(), this, that);
		}
		
		// 구성요소를 재귀적으로 비교한다.
		boolean result = true;
		for (int i = 0; i < ourCount; i++) {
			// Components are compared pairwise in order, stopping at the first mismatch.
			result &= ((OctetString) this.getComponent(i)).equals(that.getComponent(i));
			if (!result)
				return false;
		}
		return true;
	}
	
	/**
	 * Writes only raw content bytes to xor, recursing depth-first through components in order.
	 * With a positive chunkSize the bytes pass through chunkStream and the same tmpbuf is threaded
	 * through every recursive call, so one chunk may span two components; the returned buffer
	 * holds the unwritten tail.
	 */
	private ByteArrayOutputStream encodeInto(OutputStream xor, OctetString src, ByteArrayOutputStream tmpbuf, int chunkSize)
		throws IOException
	{
		if (!src.isConstructed()) {
			byte[] bvalue = src.content;
			if (bvalue != null) {
				if (chunkSize > 0) {
					tmpbuf = chunkStream(new ByteArrayInputStream(bvalue), xor, tmpbuf, chunkSize);
				} else {
					// Only the raw content bytes
					xor.write(bvalue);
				}
			} else {
				// The pushback wrapper lets the probe byte be returned so no data is lost.
				PushbackInputStream pin = new PushbackInputStream(src.stream);
				InputStream in = pin;
				// One byte is read ahead; a stream already at its end fails.
				int first = pin.read();
				if (first != -1) {
					pin.unread(first);
					if (chunkSize > 0) {
						tmpbuf = chunkStream(in, xor, tmpbuf, chunkSize);
					} else {
						// Only the raw content bytes
						copyStream(in, xor);
					}
				} else {
					throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
				}
			}
		} else {
			// A constructed instance with no stream recurses into its components; one with a
			// stream is handled like a primitive stream.
			InputStream in = src.stream;
			if (in == null) {
				for (Enumeration en = src.elements(); en.hasMoreElements();) {
					src = (OctetString) en.nextElement();
					tmpbuf = encodeInto(xor, src, tmpbuf, chunkSize);
				}
				return tmpbuf;
			} else {
				PushbackInputStream pin = new PushbackInputStream(in);
				in = pin;
				int first = pin.read();
				if (first != -1) {
					pin.unread(first);
					if (chunkSize > 0) {
						tmpbuf = chunkStream(in, xor, tmpbuf, chunkSize);
					} else {
						// Only the raw content bytes
						copyStream(in, xor);
					}
				} else {
					throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
				}
			}
		}
		return tmpbuf;
	}
	
	/**
	 * Copies the stream in reads of up to 1024 bytes until its end.
	 */
	private void copyStream(InputStream in, OutputStream xor)
		throws IOException
	{
		byte[] tmpbuf = new byte[1024];
		int len = -1;
		while ((len = in.read(tmpbuf)) != -1) {
			xor.write(tmpbuf, 0, len);
		}
	}
	
	/**
	 * A full chunk is flushed only when another byte arrives, so the final chunk, even at exactly
	 * chunkSize bytes, stays in tmpbuf for the caller. Example with chunkSize 4 and 8 bytes: the
	 * fifth byte triggers a 4-byte segment, and bytes five to eight remain buffered.
	 */
	private ByteArrayOutputStream chunkStream(InputStream in, OutputStream xor, ByteArrayOutputStream tmpbuf, int chunkSize)
		throws IOException
	{
		int b = -1;
		while ((b = in.read()) != -1) {
			int size = tmpbuf.size();
			if (size >= chunkSize) {
				xor.write(0x04);
				DERCoder.writeLength(null, size, xor);
				xor.write(tmpbuf.toByteArray());
				tmpbuf.reset();
				tmpbuf.write(b);
			} else {
				tmpbuf.write(b);
			}
		}
		return tmpbuf;
	}
	
	/**
	 * Each nested level adds one space of indent; with recurse false, primitive content is cut to
	 * five bytes as in toString.
	 */
	private String toStringIndented(boolean recurse, String indent)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(indent + super.toString());
		if (constructed) {
			if (count > 0) {
				String moreIndent = indent + " ";
				buf.append(count + " 개의 요소\n");
				for (int i = 0; i < count; i++) {
					OctetString comp = (OctetString) elements[i];
					// Indented multi-level component view
					buf.append(comp.toStringIndented(true, moreIndent));
				}
			} else {
				// Empty and chunked
				buf.append("블럭 크기: " + blockSize + " 출처: " + stream + "\n");
			}
		} else {
			if (content != null) {
				if (recurse) {
					buf.append(content.length + " 바이트: " + Codecs.toColonHexRange(content, 0, content.length) + "\n");
				} else {
					buf.append(content.length + " 바이트: " + Codecs.toColonHexRange(content, 0, 5));
					if (content.length > 5) {
						buf.append("...\n");
					} else {
						buf.append("\n");
					}
				}
			} else {
				// Stream
				buf.append(stream + "\n");
			}
		}
		return buf.toString();
	}
	
	private boolean contentEquals(Object o1, Object o2, OctetString obj1, OctetString obj2)
	{
		// Two nulls are equal, while a null against a value is not.
		if (o1 == null && o2 == null) {
			return true;
		}
		if (o1 == null && o2 != null) {
			return false;
		}
		if (o1 != null && o2 == null) {
			return false;
		}
		if (o1 instanceof InputStream) {
			if (!(o2 instanceof InputStream))
				return false;
			// InputStream does not override equals, so streams match only when they are the same
			// object, even if their bytes agree.
			return ((InputStream) o1).equals((InputStream) o2);
		} else {
			if (!(o2 instanceof byte[]))
				return false;
			return ByteArrays.areEqual((byte[]) o1, (byte[]) o2);
		}
	}
	
}
