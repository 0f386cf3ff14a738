package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.encoding.Disposer;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PKCS#7의 가장 기본이 되는 데이터 구조이다. 모든 PKCS#7 데이터 공통적으로 이 구조를 가지고 있으며, 데이터의 종류는 contentType으로 구분한다.
 *
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *     contentType             ContentType,
 *     content
 *         [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 */
public class ContentInfo {
	
	/**
	 * One static registry is shared by every ContentInfo. It maps content-type OIDs to Content
	 * classes and is kept apart from the registry in ContentInfoStream.
	 */
	private static PKCS7Register registry = new PKCS7Register();

	static {
		// The static block runs when the class is loaded, so the built-in types are registered
		// before any parse can look them up.
		register(ObjectID.pkcs7Data, Data.class);
		register(ObjectID.pkcs7DigestedData, DigestedData.class);
		register(ObjectID.pkcs7SignedData, SignedData.class);
		register(ObjectID.pkcs7EnvelopedData, EnvelopedData.class);
		register(ObjectID.pkcs7SignedAndEnvelopedData, SignedAndEnvelopedData.class);
		register(ObjectID.pkcs7EncryptedData, EncryptedData.class);

		// idEnvelopedData has its own class, separate from the one registered for
		// pkcs7EnvelopedData.
		register(ObjectID.idEnvelopedData, RFC3852EnvelopedData.class);

		// These four OIDs all map to plain Data, so their content is read as a single OCTET
		// STRING.
		register(ObjectID.idNipa21, Data.class);
		register(ObjectID.idNipa22, Data.class);
		register(ObjectID.idNipa23, Data.class);
		register(ObjectID.idNipa24, Data.class);
	}

	/**
	 * 이 ContentInfo의 컨텐트 타입
	 */
	private ObjectID contentType;

	/**
	 * 이 ContentInfo의 컨텐트
	 */
	private Content content;

	/**
	 * ContentInfo를 DER 부호화한 바이트 배열.
	 */
	private byte[] encoded = null;

	/**
	 * 내부용 기본 생성자
	 */
	private ContentInfo() {
	}

	/**
	 * 컨텐트로부터 ContentInfo 객체를 생성한다.
	 *
	 * @param content
	 *            컨텐크 객체
	 */
	public ContentInfo(Content content) {
		// content must not be null. The content type is taken from the content object itself.
		this.contentType = content.getContentType();
		this.content = content;
	}

	/**
	 * 컨텐트와 형식을 정의하는 객체 식별자(OID)로부터 ContentInfo 객체를 생성한다.
	 *
	 * @param content
	 *            컨텐트 객체
	 * @param contentType
	 *            형식을 정의하는 객체 식별자(OID)
	 */
	public ContentInfo(Content content, ObjectID contentType) {
		// The given OID is stored as it is, even if it differs from content.getContentType().
		// toASN1 writes this OID.
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * 형식을 정의하는 객체 식별자(OID)로부터 ContentInfo 객체를 생성한다.
	 *
	 * @param contentType
	 *            형식을 정의하는 객체 식별자(OID)
	 */
	public ContentInfo(ObjectID contentType) {
		// With no content, toASN1 writes only the OID and leaves out the [0] field.
		this.contentType = contentType;
		this.content = null;
	}

	/**
	 * ASN1 구조로부터 ContentInfo 객체를 생성한다.
	 *
	 * @param contentInfo_
	 *            암호화 메시지를 나타내는 ASN1 구조
	 */
	public ContentInfo(ASN1 contentInfo_) throws PKCSException {
		// The ASN1 value is encoded to DER bytes and parsed again, so this constructor and the
		// stream constructor share the same readFrom path.
		this.encoded = DERCoder.encodeToBytes(contentInfo_);
		ByteArrayInputStream in = new ByteArrayInputStream(this.encoded);

		try {
			readFrom(new DERInputStream(in));
		} catch (IOException ex) {
			throw new EncodingException("ByteArrayInputStream에서 오류 발생!", ex);
		}
	}

	/**
	 * 암호화 메시지를 DER 부호화된 바이트열로 읽어들여 ContentInfo 객체를 생성한다.
	 *
	 * @param contentInfo_
	 *            암호화 메시지를 나타내는 DERInputStream.
	 */
	public ContentInfo(InputStream contentInfo_) throws IOException, PKCSException {
		// An existing DERInputStream is used directly instead of being wrapped a second time.
		if (contentInfo_ instanceof DERInputStream) {
			readFrom((DERInputStream) contentInfo_);
		} else {
			readFrom(new DERInputStream(contentInfo_));
		}
	}

	/**
	 * 인증서 객체 등록기를 사용해 객체 식별자에 해당하는 컨텐트를 배정받는다.
	 *
	 * @param oid
	 *            객체 식별자
	 * @return 컨텐트 객체
	 */
	public static Content newContent(ObjectID oid) throws PKCSException {
		try {
			// If no class is registered for the OID, the InstantiationException becomes a
			// PKCSException. The message does not include the OID.
			return (Content) registry.getInstance(Content.class, oid, false);
		} catch (InstantiationException ie) {
			throw new PKCSException("주어진 객체 식별자(OID)에 대해 등록된 PKCS#7 타입이 없습니다.");
		}
	}

	/**
	 * 객체 식별자로부터 암호화 게시판 내용을 구성한다.
	 *
	 * @param oid
	 *            객체 식별자
	 * @param data
	 *            내용을 담고 있는 ASN1 구조
	 * @return 컨텐트 객체
	 */
	public static Content parseContent(ObjectID oid, ASN1 data) throws PKCSException {
		try {
			Content content = newContent(oid);

			// 자료 읽어오기
			content.loadFrom(data);
			return content;
		} catch (PKCSException pkcs7e) {
			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new PKCSException(pkcs7e.getMessage());
		}
	}

	/**
	 * 객체 식별자(OID)에 대한 내용 객체 형식을 등록시킨다. 내용은 Content 객체로부터 구현된 것이어야 한다.
	 *
	 * @param oid
	 *            객체 식별자(OID)
	 * @param content
	 *            내용 형식
	 */
	public static void register(ObjectID oid, Class content) {
		registry.register(Content.class, oid, content);
	}

	/**
	 * 입력 스트림에서부터 자료를 읽어온다.
	 *
	 * @param in
	 *            자료를 읽어올 입력 스트림
	 */
	@SuppressWarnings("resource")
	protected void readFrom(DERInputStream in) throws IOException, PKCSException {
		DERInputStream seqin = in.readSequence();

		this.contentType = seqin.readObjectId();
		// A tag of -1 means the SEQUENCE has nothing after the OID, so the optional [0] content is
		// absent and content stays null.
		if (seqin.peekTag() == -1) {
			this.content = null;
		} else {
			DERInputStream eomin = seqin.readTagged();

			try {
				// Any exception from the lookup, including runtime ones, is turned into a
				// PKCSException that keeps only its message.
				this.content = newContent(contentType);
			} catch (Exception ex) {
				throw new PKCSException(ex.getMessage());
			}

			this.content.readFrom(eomin);

			// 컨텐트 뒤의 다음 태그를 읽어 보기만 한다
			eomin.peekTag();
		}
	}

	public byte[] getEncoded() {
		return encoded;
	}

	/**
	 * 이 구조를 추상구문표기법(ASN.1)으로 나타낸 자료 구조로 변환한다. PKCS#7 구조가 너무 복잡하기 때문에 번호로 표시하고 다른 자료는 생략했다.
	 *
	 * @return 추상구문표기법(ASN.1)을 따르는 자료 구조.
	 */
	public ASN1 toASN1() throws PKCSException {
		// When content is present, it is wrapped in an explicit [0] tag after the OID. When
		// content is null, the [0] field is left out.
		SEQUENCE seq = new SEQUENCE();

		seq.addComponent(contentType);
		if (content != null) {
			seq.addComponent(new ConSpec(0, content.toASN1()));
		}

		return seq;
	}

	/** The same as toASN1. */
	public ASN1 toASN1Object() throws PKCSException {
		return toASN1();
	}

	/** The same as toASN1. */
	public ASN1 toAsn1() throws PKCSException {
		return toASN1();
	}

	/**
	 * 이 구조를 자료 부호화 규칙(Distinguished Encoding Rules. DER)에 따라 부호화된 바이트열을 생성한다.
	 *
	 * @return 자료 부호화 규칙에 따라 부호화된 바이트열
	 */
	public byte[] encode() throws PKCSException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The ASN1 tree is rebuilt on every call, so content.toASN1() runs once per encode.
			DERCoder.encode(toASN1(), baos);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}

    /**
     * This method writes this structure to an OutputStream.
     *
     * @param output OutputStream to write to
     *
     * @throws IOException If there is an issue writing to the stream.
     */
	public void writeTo(OutputStream output) throws IOException, PKCSException {
		DERCoder.encode(toASN1(), output);
	}

	/**
	 * ContentInfo가 실제 내용을 가지고 있는지 알려준다.
	 *
	 * @return ContentInfo가 실제 내용을 가지고 있으면 true
	 */
	public boolean hasContent() {
		if (content != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * ContentInfo의 내용을 가져온다.
	 *
	 * @return Data, SignedData 등 ContentInfo가 실제 가지고 있는 내용 데이터 객체 내용이 없을 경우 null을 리턴한다.
	 */
	public Content getContent() {
		return content;
	}

	/** The same as getContent. */
	public Content getContentData() {
		return getContent();
	}

	/**
	 * ContentInfo가 가지고 있는 컨텐트의 타입을 가져온다.
	 *
	 * @return ObjectID 객체로 PKCS#7의 경우 1.2.840.113549.1.7.*로 시작된다. *을 보면 컨텐트를 알 수 있다.
	 */
	public ObjectID getContentType() {
		return contentType;
	}
	
	public void dispose() {
		Disposer.dispose(content);
	}

    /**
     * Generates a displayable string representation of this object.
     *
     * @return A human-friendly string representation of this object.
     */
    public String toString() {
        return describe(false);
    }

    /**
     * Generates a displayable string representation of this object and
     * optionally include the contents of the encapsulated data.
     *
     * @param verbose If true, include details of the encapsulated content.
     *
     * @return A human-friendly string representation of this object.
     */
    public String describe(boolean verbose) {
        StringBuffer buf = new StringBuffer();
        String indent = "    ";

        // contentType must be set; a null type fails here while the text is being built.
        buf.append(indent + "내용 타입: " + contentType.getName() + " {\n");
        if ( content == null ) {
            buf.append(indent + "내용이 없습니다.\n" + indent + "}");
        } else {
            buf.append(indent + content.describe(verbose) + "\n" + indent + "}");
        }
        return buf.toString();
    }

    /** The same as describe. */
    public String describeContent(boolean verbose) {
        return describe(verbose);
    }
}
