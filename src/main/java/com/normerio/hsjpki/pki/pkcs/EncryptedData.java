package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 암호화된 데이터 구조<br>
 * PKCS7 EncryptedData를 구현한 클래스 
 */
public class EncryptedData extends EncryptedDataStream implements Content {
	/**
	 * Set by both constructors and by parse; the EncryptedContentInfoStream field in the
	 * superclass stays unset.
	 */
	private EncryptedContentInfo contentInfo;
	
	protected EncryptedData() {
		super();
	}
	
	/**
	 * 암호화된 데이터 생성자
	 * @param cInfo 암호화된 데이터
	 */
	public EncryptedData(EncryptedContentInfo cInfo) {
		this();
		contentInfo = cInfo;
	}
	
	/**
	 * 암호화된 데이터 생성자
	 * @param asn1 암호화된 데이터
	 * @throws PKCSException
	 */
	public EncryptedData(ASN1 asn1) throws PKCSException {
		super();
		parseAsn1(asn1);
	}
	
	public EncryptedData(InputStream in) throws IOException, PKCSException {
		super();
		try {
			ASN1Info asn1 = new ASN1Info(in);
			parseAsn1(asn1.getRoot());
		} catch (ASN1Exception e) {
			throw new PKCSException(e.getMessage());
		}
	}

	/**
	 * asn1 데이터 파싱
	 * @param asn1 암호화된 데이터(데이터 포맷)
	 */
	public void parseAsn1(ASN1 asn1) throws PKCSException {
		try {
			// The ASN1 tree is encoded back to DER and then parsed again, so both constructors
			// share a single parsing path.
			this.parse(new ByteArrayInputStream(DERCoder.encode(asn1)));
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}

	/** Content: the same as parseAsn1. */
	public void loadFrom(ASN1 asn) throws PKCSException {
		parseAsn1(asn);
	}
	
	/**
	 * 스트림 데이터 파싱
	 */
	@Override
	public void parse(InputStream in) throws IOException, PKCSException {
		// Mirrors the superclass's parse, but fills contentInfo instead. Overriding it also
		// redirects the superclass's InputStream constructor.
		DERInputStream din = in instanceof DERInputStream 
        	? ((DERInputStream)in).readSequence() : new DERInputStream(in).readSequence();
		
		//Version
        version = din.readInteger().intValue();
        
        //조합
        contentInfo = new EncryptedContentInfo();
        contentInfo.parse(din);
	}

	/**
	 * Overrides the superclass encoding so that contentInfo is written instead of the
	 * superclass's field.
	 */
	@Override
	protected ASN1 toAsn1(int chunkSize) throws PKCSException {
		// A chunk size of zero or below leaves any earlier setting in place.
		if(chunkSize>0) contentInfo.setChunkSize(chunkSize);
		SEQUENCE seq = new SEQUENCE();
        
        //Version
		seq.addComponent(new INTEGER(version));
        //Content Info
        seq.addComponent(contentInfo.toAsn1());
        
		return seq;
	}
	
	@Override
	public Object getContentInfo() {
		return contentInfo;
		
	}
	
	public byte[] toBytes() throws PKCSException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// This calls toAsn1() without arguments, which passes -1 and so falls back to this
			// class's toAsn1(int).
			DERCoder.encodeTo(toAsn1(), bout);
			return bout.toByteArray();
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}
	
	@Override
	public String describe(boolean detail) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        sb.append("암호화된 내용 정보:\n");
        sb.append(contentInfo.toString());
        
        return sb.toString();
        
	}
}
