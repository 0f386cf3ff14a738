package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * 전자 봉투 데이터 구조<br>
 * PKCS7 EnvelopedData를 구현한 클래스 
 */
public class EnvelopedData extends EnvelopedDataStream implements Content {
	/**
	 * Replaces the superclass's content info; every decrypting and encoding step below goes
	 * through this field.
	 */
	private EncryptedContentInfo contentInfo;
	
	protected EnvelopedData() {
		super();
	}
	
	/**
	 * 전자 봉투 데이터 생성자(content encryption)<br>
	 * 내용 데이터를 지정된 대칭키 알고리즘으로 암호화하여 전자 봉투 데이터를 생성한다.<br>
	 * @param data 암호화될 내용 데이터
	 * @param contentEncAlg 내용 암호화 알고리즘
	 * @throws CryptoException3 제공자를 찾지 못했을 경우
	 */
	public EnvelopedData(byte[] data, AlgorithmID contentEncAlg) throws CryptoException3 {
		// The content type is fixed as pkcs7Data.
		contentInfo = new EncryptedContentInfo(ObjectID.pkcs7Data, data);
		// The generated key is stored so that toASN1 can wrap it for each recipient. The content
		// cipher is already initialised for encryption by generateKey.
		secretKey = contentInfo.generateKey(contentEncAlg);
	}
	
	/**
	 * 전자 봉투 데이터 생성자(key transformation)<br>
	 * RecipientInfo 배열과 EncryptedContentInfo를 이용하여 전자 봉투 데이터를 생성한다.
	 * @param recipients RecipientInfo 배열
	 * @param cInfo EncryptedContentInfo
	 */
	public EnvelopedData(RecipientInfo[] recipients, EncryptedContentInfo cInfo) {
		super();
		this.recipients = Codecs.toVector(recipients);
		contentInfo = cInfo;
	}
	
	/**
	 * 전자 봉투 데이터 생성자
	 * @param asn1 파싱할 전자 봉투 데이터
	 * @throws PKCSException
	 */
	public EnvelopedData(ASN1 asn1) throws PKCSException {
		super();
		parseAsn1(asn1);
	}
	
	public EnvelopedData(InputStream in) throws PKCSException, IOException {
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
	 * @param asn1 전자 봉투 데이터(데이터 포맷)
	 */
	public void parseAsn1(ASN1 asn1) throws PKCSException {
		try {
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
		DERInputStream din = in instanceof DERInputStream 
							? ((DERInputStream)in).readSequence() : new DERInputStream(in).readSequence();
		
		//Version
        version = din.readInteger().intValue();
        
        //RecipienInfos
        try {
        	// The next element is decoded as a whole into RecipientInfo objects, and din is then
        	// positioned at the EncryptedContentInfo.
        	RecipientInfo[] recps = (RecipientInfo[]) SEQUENCE.decodeArray(DERCoder.decode(din), RecipientInfo.class);
        	recipients = Codecs.toVector(recps);
        } catch (ASN1Exception e) {
        	throw new PKCSException("수신자 정보 파싱 오류 발생!");
        }
        
        //조합
        contentInfo = new EncryptedContentInfo();
        contentInfo.parse(din);
	}
	
	/**
	 * RecipientInfo를 이용하여 비밀키를 복호화한다.
	 * @param recieverPriv 수신자 개인 키 객체
	 * @param index 수신자 인덱스
	 * @throws PKCSException DER 부호화 오류 혹은 암/복호화 오류 발생 시
	 * @throws CryptoException3 제공자가 지원되지 않을 경우
	 * @throws CryptoParameterException 잘못된 키가 설정된 경우
	 */
	@Override
	public void unwrapKey(PrivateKey2 recieverPriv, int index) throws PKCSException, CryptoException3, CryptoParameterException {
		// index is zero-based; an out-of-range index throws ArrayIndexOutOfBoundsException from
		// the Vector.
		RecipientInfo recp = (RecipientInfo) recipients.elementAt(index);
		
		//Recipient Info 내 비밀키 복호화
		SecretKey2 secrectObj = recp.decrypt(recieverPriv);
		
		//복호화 키 설정
		contentInfo.initDecryptFromAlgorithm(secrectObj);
	}
	
	/**
	 * 복호화를 위한 비밀키를 직접 설정한다.
	 * @param sk 비밀키
	 * @throws PKCSException 알고리즘 매개변수 부호화 오류 시
	 * @throws CryptoException3 제공자를 찾지 못했을 경우
	 * @throws CryptoParameterException 잘못된 키가 설정된 경우
	 */
	@Override
	public void setDecryptionKey(Key sk) throws PKCSException, CryptoException3, CryptoParameterException {
		// The IV still comes from the parsed algorithm parameters; only the key is supplied here.
		contentInfo.initDecryptFromAlgorithm(sk);
	}
	
	@Override
	public InputStream getEncryptedContent() {
		return contentInfo.getDecryptedStream();
	}
	
	public byte[] getEncryptedContent2() {
		return contentInfo.getContent();
	}
	
	@Override
	public Object getContentInfo() {
		return contentInfo;
	}
	
	/**
	 * 전자메시지를 ASN1 객체로 변환한다.
	 * @param chunkSize 내용이 부호화될 청크의 크기(만일 청크 단위 부호화를 바란다면, 값이 0보다 커야 함)
	 */
	@Override
	protected ASN1 toASN1(int chunkSize) throws PKCSException {
		// Recipients are required even when only a secret key was set, because the SET must be
		// encoded.
		if(recipients==null) throw new PKCSException("수신자가 명시되지 않았습니다.");
		
		//비밀키가 설정된 경우 각 수신자 정보에 비밀키를 암호화한다.
		if(secretKey!=null) {
			for(Enumeration e=recipients.elements(); e.hasMoreElements();) {
				RecipientInfo recp = (RecipientInfo)e.nextElement();
				recp.encrypt(secretKey);
			}
		}
		
		// Unlike EncryptedData, the value is always passed on, so toASN1() with no chunking still
		// sets the content info's chunk size.
		contentInfo.setChunkSize(chunkSize);
		SEQUENCE seq = new SEQUENCE();
        
        try {
        	//Version
			seq.addComponent(new INTEGER(version));
			//Recipient Infos
			seq.addComponent(new SET(recipients));
			//Content Info
			seq.addComponent(contentInfo.toAsn1());
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		} 
        
		return seq;
	}
	
	public byte[] toBytes() throws PKCSException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DERCoder.encodeTo(toASN1(), bout);
			return bout.toByteArray();
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}
	
	@Override
	public String describe(boolean detail) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        if(detail) {
            // Recipients are numbered from 1 in the output, while unwrapKey uses zero-based
            // indexes.
            for(int i=0;i<recipients.size();i++) {
                sb.append("\n수신자 정보 " + (i+1) + ": {\n");
                sb.append(((RecipientInfo)(recipients.elementAt(i))).toString());
                sb.append("\n}");
            }
        } else {
            sb.append("수신자 정보: " + recipients.size() + "\n");
        }
        sb.append("\n암호화 내용 정보: {\n");
        sb.append(contentInfo.toString() + "}");
        
        return sb.toString();
	}
}
