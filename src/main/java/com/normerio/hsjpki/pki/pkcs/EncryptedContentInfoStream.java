package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CipherInputStream;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.KeyGenerator;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * PKCS#7/CMS EncryptedContentInfo 스트림
 * @see com.normerio.hsjpki.pki.pkcs.EncryptedData
 * @see com.normerio.hsjpki.pki.pkcs.EnvelopedData
 */
public class EncryptedContentInfoStream {
	/**
	 * Plaintext to encrypt when built for encryption; after parsing, the still-encrypted
	 * octet-string stream, or null when the encrypted content is absent.
	 */
	InputStream content;
	ObjectID contentType;
	AlgorithmID algorithm;
	Cipher2 cipher;
	/**
	 * Values of zero or below mean no chunking, so toAsn1 wraps the content in a single
	 * OctetString with a 1024-byte cipher buffer.
	 */
	int chunkSize=-1;
	/**
	 * -1 until a constructor or parse sets it; 1 means encrypt and 2 means decrypt, and the value
	 * is passed to cipher.init as the opmode.
	 */
	int mode = -1;

	/**
	 * 기본 생성자
	 */
	protected EncryptedContentInfoStream() {
	}

	public EncryptedContentInfoStream(ObjectID cType, InputStream content) {
		this();
		this.content = content;
		contentType = cType;
		// 암호화 모드
		mode = 1;
	}

	/**
	 * Leaves mode at -1 and content null, so initDecrypt rejects this object and toAsn1 writes no
	 * encrypted content.
	 */
	public EncryptedContentInfoStream(ObjectID cType, AlgorithmID algID) {
		this();
		contentType = cType;
		this.algorithm = algID;
	}

	public EncryptedContentInfoStream(InputStream in) throws IOException, PKCSException {
		this();
		parse(in);
	}

	protected void parse(InputStream in) throws IOException, PKCSException {
		// 복호화 모드
		mode = 2;
		DERInputStream din;
		if(in instanceof DERInputStream) {
			// Reading the SEQUENCE from the caller's DERInputStream keeps the enclosing
			// structure's position, so an outer parser can go on reading after this element.
			din = ((DERInputStream)in).readSequence();
		} else {
			din = new DERInputStream(in).readSequence();
		}

		//Content Type
		contentType = din.readObjectID();

		//Content Encryption Algorithm Identifier
		algorithm = new AlgorithmID(din);

		// 데이터가 없는 경우
		if(din.nextTag() == -1) {
			// The encrypted content is optional, so a structure that ends after the algorithm is
			// valid; content stays null and hasContent returns false.
			return;
		}

		//encrypted content
		if(din.readContextSpecific(4)!=0) throw new IOException("암호화 내용 파싱 오류!");

		// The octets are returned as a stream and are not buffered, so they can be read only once,
		// through getDecryptedStream.
		content = din.getOctetStringStream();
	}

	/**
	 * 암호화를 위한 초기화를 수행한다.
	 * @param algID AlogorithmID
	 * @param key 대칭키
	 * @param param Algorithm parameter
	 * @throws CryptoException3
	 * @throws CryptoParameterException
	 * @throws InvalidAlgorithmParameterException
	 */
	public void initEncrypt(AlgorithmID algID, Key key, AlgorithmParameterSpec param) throws CryptoException3, CryptoParameterException, InvalidAlgorithmParameterException {
		// The caller's AlgorithmID is cloned so that adding the IV or exported parameters below
		// does not change the caller's object.
		algorithm = (AlgorithmID)algID.clone();
		ASN1 algParam = algID.getParameters();

		// An explicit IV is copied into the identifier, replacing any parameters the identifier
		// carries, so that the identifier records the IV the cipher uses.
		if(param!=null) {
			if(param instanceof IvParameterSpec) {
				IvParameterSpec ivParam = (IvParameterSpec)param;
				algParam = new OctetString(ivParam.getIv());
				algorithm.setParameters(algParam);
			}
		} else if(param==null && algParam!=null) {
			// When only the identifier has parameters, they must be an OctetString holding the IV;
			// any other parameter type is rejected.
			if(algParam instanceof OctetString) {
				OctetString octet = (OctetString)algParam;
				byte[] iv = null;
				try {
					iv = octet.toByteArray();
				} catch (IOException e) {
				}
				if(iv!=null) param = new IvParameterSpec(iv);
			} else {
				throw new InvalidAlgorithmParameterException("부적당한 AlgorithmID 매개변수 부호화: OctetString이 필요합니다.");
			}
		}

		// 암호화 객체 생성
		try {
			if(random==null) {
				random = new SecureRandom();
			}
			// The cipher is always requested from the hsjpki provider; a missing provider or
			// padding scheme is reported as CryptoException3.
			cipher = Cipher2.getInstance(algorithm.getName(), "hsjpki");
			cipher.init(1, key, param, random);
		} catch (CryptoException2 e) {
			throw new CryptoException3("hsjpki 제공자가 지원되지 않습니다.");
		} catch (PaddingException e) {
			throw new CryptoException3("패딩 스킴이 구현되지 않았습니다.");
		}

		//전자 봉투 데이터에서의 알고리즘 매개변수를 설정한다.
		if(algParam==null) {
			AlgorithmParameters exportableKey = cipher.getExportedKey();
			//대칭키 교환 추출이 가능한 경우
			if(exportableKey!=null) {
				algorithm.setParametersFrom(exportableKey);
			} else {
				//추출 불가능한 경우 IV를 추출하여 등록한다.
				byte[] iv = cipher.getIV();
				if(iv!=null) algorithm.setParameters(new OctetString(iv));
			}
		}
	}

	/**
	 * Shared by all instances and created lazily on first use.
	 */
	private static SecureRandom random;
	/**
	 * The algorithm name must contain a '/', as in "AES/CBC/PKCS5Padding", from which "AES" is
	 * taken. If there is no slash, substring(0,-1) throws. The cipher is also initialised for
	 * encryption with the new key.
	 */
	public SecretKey2 generateKey(AlgorithmID encAlgID) throws CryptoException3 {
		String algName = encAlgID.getName();
		//키 생성기 생성
		int slashPos = algName.indexOf('/');
		KeyGenerator kGen;
		try {
			kGen = KeyGenerator.getInstance(algName.substring(0,slashPos), "hsjpki");
		} catch (CryptoException2 e) {
			throw new CryptoException3("hsjpki 제공자가 지원되지 않습니다.");
		}

		//키 생성 및 초기화
		if(random==null) {
			random = new SecureRandom();
		}
		kGen.init(random);
		SecretKey2 key = kGen.generateKey();

		try {
			initEncrypt(encAlgID, key, null);
		} catch (CryptoParameterException e) {
			throw new EncodingException("내부 키에 문제가 있습니다.");
		} catch (InvalidAlgorithmParameterException e) {
			throw new EncodingException("알고리즘 매개변수는 설정하지 않습니다.");
		}

		return key;
	}

	/**
	 * 복호화를 위한 초기화를 수행한다.
	 * @param key 대칭키
	 * @param param 알고리즘 매개변수
	 * @throws CryptoException3
	 * @throws CryptoParameterException
	 * @throws InvalidAlgorithmParameterException
	 */
	public void initDecrypt(Key key, AlgorithmParameterSpec param) throws CryptoException3, CryptoParameterException, InvalidAlgorithmParameterException {
		// mode is still -1 for objects built with the (ObjectID, AlgorithmID) constructor.
		if(mode==-1) throw new EncodingException("객체가 암복호용으로 설정되지 않았습니다.");
		try {
			cipher = Cipher2.getInstance(algorithm.getName(), "hsjpki");
			// mode is passed as the opmode, so a parsed object is set to decrypt (2). An object
			// built from plaintext would instead be set to encrypt (1).
			cipher.init(mode, key, param, null);
		} catch (PaddingException e) {
			throw new CryptoException3("패딩 스킴이 구현되지 않았습니다.");
		} catch (CryptoException2 e) {
			throw new CryptoException3("hsjpki 제공자가 지원되지 않습니다.");
		}
	}

	/**
	 * <tt>AlgorithmID</tt> 객체로부터 파라미터를 얻어 복호화를 위한 초기화를 수행한다.
	 * @param key
	 * @throws CryptoException3
	 * @throws CryptoParameterException
	 * @throws PKCSException
	 */
	public void initDecryptFromAlgorithm(Key key) throws CryptoException3, CryptoParameterException, PKCSException {
		AlgorithmParameterSpec algParam = null;
		try {
			ASN1 asn1 = algorithm.getParameters();
			// The parameters must hold the raw IV bytes. Any failure here, including missing
			// parameters or another value type, becomes a PKCSException.
			algParam = new IvParameterSpec((byte[])asn1.getValue());
		} catch(Exception e) {
			throw new PKCSException("알고리즘 매개변수를 얻을 수 없습니다.");
		}
		try {
			initDecrypt(key, algParam);
		} catch (InvalidAlgorithmParameterException e) {
			throw new PKCSException("잘못된 알고리즘 매개변수입니다.");
		}
	}

	/**
	 * 청크 단위 인코딩을 위한 청크 크기를 설정한다.
	 * @param size 청크 크기
	 */
	public void setChunkSize(int size) {
		chunkSize = size;
	}

	/**
	 * 현재 객체를 <tt>ASN1</tt> 형태로 부호화한다.<p>
	 * 내부 데이터는 청크 형태로 부호화되며, {@code setChunkSize} 메소드를 이용하여
	 * 청크 크기를 설정할 수 있다.
	 * @see #setChunkSize
	 * @return <tt>SEQUENCE</tt> 형태의 <tt>ASN1 객체</tt>
	 * @throws PKCSException 부호화 오류 발생 시
	 */
	public ASN1 toAsn1() throws PKCSException {
		SEQUENCE seq = new SEQUENCE(true);
		//Content Type
		seq.addComponent(contentType);
		//Content Encryption Algorithm Identifier
		seq.addComponent(algorithm.encode());
		//encryptedContent (optional)
		OctetString encrypted = null;
		//청크가 설정된 경우 암호화된 데이터 역시 청크 형태로 부호화한다.
		if(chunkSize>0) {
			//내용이 있는 경우 암호화 스트림으로 감싼다.
			if(content!=null) {
				// content is replaced by the cipher stream, so toAsn1 and write can run only once
				// per object. A second call would encrypt the data again.
				content = new CipherInputStream(content, cipher, chunkSize);
			}
			//chunked OctetString 생성
			if(content!=null) encrypted = new OctetString(content, chunkSize);
		} else {
			if(content!=null) {
				content = new CipherInputStream(content, cipher, 1024);
			}
			if(content!=null) encrypted = new OctetString(content);
		}

		// The encrypted content, when present, is written as an implicitly tagged [0] element.
		if(encrypted!=null) {
			ConSpec ctx = new ConSpec(0, encrypted, true);
			seq.addComponent(ctx);
		}

		return seq;
	}

	/**
	 * 현재 객체를 OutputStream에 기록한다.
	 * @param out 출력 스트림
	 * @throws IOException 입출력 오류 발생 시
	 * @throws PKCSException 부호화 오류 발생 시
	 */
	public void write(OutputStream out) throws IOException, PKCSException {
		DERCoder.encodeTo(toAsn1(), out);
	}

	public ObjectID getContentType() {
		return contentType;
	}

	public AlgorithmID getAlgorithm() {
		return algorithm;
	}

	/**
	 * Valid only after initDecrypt or initDecryptFromAlgorithm; otherwise cipher is null.
	 */
	public InputStream getDecryptedStream() {
		return new CipherInputStream(content, cipher);
	}

	public boolean hasContent() {
		if(content!=null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("내용 타입: " + contentType.getName() + "\n");
		sb.append("내용 암호화 알고리즘: " + algorithm + "\n");
		return sb.toString();
	}
}
