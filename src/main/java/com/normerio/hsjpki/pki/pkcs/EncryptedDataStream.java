package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 스트림 방식의 암호화된 데이터 구조.
 * @see EncryptedContentInfoStream
 */
public class EncryptedDataStream implements ContentStream {
	int version;
	
	/**
	 * Null when the object was built through a subclass that keeps its own content info.
	 */
	private EncryptedContentInfoStream contentInfo;
	
	protected EncryptedDataStream() {
	}
	
	/**
	 * 주어진 암호화 내용 정보로 <tt>EncryptedDataStream</tt>을 생성한다.
	 * @param ct EncryptedContentInfo
	 */
	public EncryptedDataStream(EncryptedContentInfoStream ct) {
		contentInfo = ct;
	}
	
	/**
	 * {@link #parse(InputStream)} 메소드를 호출하는 생성자.
	 * @param in 입력 스트림
	 * @throws IOException 입출력 오류 발생 시
	 * @throws PKCSException 구문 분석 오류 발생 시
	 */
	public EncryptedDataStream(InputStream in) throws IOException, PKCSException {
		parse(in);
	}
	
	/**
	 * 입력 스트림을 구문 분석하여 내부 필드를 채운다.
	 * @param in 입력 스트림
	 * @throws IOException 입출력 오류 발생 시
	 * @throws PKCSException 구문 분석 오류 발생 시
	 */
	public void parse(InputStream in) throws IOException, PKCSException {
		DERInputStream din = in instanceof DERInputStream 
			? ((DERInputStream)in).readSequence() : new DERInputStream(in).readSequence();
		
		//Version
        version = din.readInteger().intValue();
        
        //조합
        contentInfo = new EncryptedContentInfoStream(din);
	}

	/** Reads this content from the stream; the same as parse. */
	public void readFrom(InputStream in) throws IOException, PKCSException {
		parse(in);
	}
	
	public ObjectID getContentType() {
		return ObjectID.pkcs7EncryptedData;
	}
	
	public int getVersion() {
		return version;
	}
	
	/**
	 * 현재 객체를 <tt>ASN1</tt> 형태로 부호화한다.
	 * @return <tt>SEQUENCE</tt> 형태의 <tt>ASN1 객체</tt>
	 * @throws PKCSException 부호화 오류 발생 시
	 */
	public ASN1 toAsn1() throws PKCSException {
		// -1 leaves the chunk size already set on the content info unchanged.
		return toAsn1(-1);
	}

	/** Returns this content as ASN.1; the same as toAsn1(). */
	public ASN1 toASN1() throws PKCSException {
		return toAsn1();
	}
	
	protected ASN1 toAsn1(int chunk) throws PKCSException {
		if(chunk>0) contentInfo.setChunkSize(chunk);
		// The object is written into the same SEQUENCE as the superclass's fields, in the order
		// version then contentInfo.
		SEQUENCE seq = new SEQUENCE(true);
        
        //Version
		seq.addComponent(new INTEGER(version));
        //Content Info
        seq.addComponent(contentInfo.toAsn1());
        
		return seq;
	}
	
	public void write(OutputStream out) throws IOException {
		try {
			DERCoder.encodeTo(toAsn1(), out);
		} catch (PKCSException e) {
			// The PKCSException is wrapped so that write keeps the signature of an OutputStream
			// writer.
			throw new IOException(e.toString());
		} 
	}
	
	/**
	 * If chunkSize is zero or below, any earlier setting on the content info is kept.
	 */
	public void writeChunked(OutputStream out, int chunkSize) throws IOException {
		try {
			DERCoder.encodeTo(toAsn1(chunkSize), out);
		} catch (PKCSException e) {
			throw new IOException(e.toString());
		}
	}
	
	public Object getContentInfo() {
		return contentInfo;
	}
	
	@Override
	public String toString() {
        return describe(false);
	}
	
	public String describe(boolean detail) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        sb.append("암호화 내용 정보:\n");
        sb.append(contentInfo.toString());
        
        return sb.toString();
	}
}
