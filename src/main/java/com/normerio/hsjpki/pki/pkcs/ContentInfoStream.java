package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.encoding.Disposer;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 스트리밍 기능이 가능한 ContentInfo이다. 객체 간략 표기법에서 변형된 부정 길이 방식을 사용한다.
 * PKCS#7의 가장 기본이 되는 데이터 구조이다. 모든 PKCS#7 데이터 공통적으로 이 구조를 가지고 있으며, 데이터의 종류는 contentType으로 구분한다.
 *
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *     contentType             ContentType,
 *     content
 *         [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 */
public class ContentInfoStream {
	
	/**
	 * This registry is separate from ContentInfo's and maps OIDs to the *Stream classes. The
	 * idEnvelopedData and idNipa OIDs are not registered here, so newContent rejects them.
	 */
	private static PKCS7Register registry = new PKCS7Register();

	static {
		register(ObjectID.pkcs7Data, DataStream.class);
		register(ObjectID.pkcs7DigestedData, DigestedDataStream.class);
		register(ObjectID.pkcs7SignedData, SignedDataStream.class);
		register(ObjectID.pkcs7EnvelopedData, EnvelopedDataStream.class);
		register(ObjectID.pkcs7SignedAndEnvelopedData, SignedAndEnvelopedDataStream.class);
		register(ObjectID.pkcs7EncryptedData, EncryptedDataStream.class);
	}

	/**
	 * 이 ContentInfo의 컨텐트 타입
	 */
	private ObjectID contentType;

	/**
	 * 이 ContentInfo의 컨텐트
	 */
	private ContentStream content;

	/**
	 * 내부에서만 사용하는, 인수가 없는 기본 생성자
	 */
	private ContentInfoStream() {
	}

	/**
	 * 내용 객체로부터 암호 게시판을 만든다.
	 *
	 * @param content
	 *            암호 게시판 내용. EnvelopedData, DigestedData 등 게시판 내용으로 사용할 수 있는 객체
	 */
	public ContentInfoStream(ContentStream content) {
		// content must not be null. The content type is taken from the content object itself.
		this.contentType = content.getContentType();
		this.content = content;
	}

	/**
	 * 게시판 내용을 가지고 있지 않은, 외부 저장을 참조하는 객체 식별자(OID)로부터 암호 게시판을 만든다.
	 *
	 * @param contentType
	 *            게시판 내용을 정의하는 객체 식별자(OID)
	 */
	public ContentInfoStream(ObjectID contentType) {
		this.contentType = contentType;
		this.content = null;
	}

	/**
	 * 암호화 메시지를 DER 부호화된 바이트열로 읽어들여 ContentInfo 객체를 생성한다.
	 *
	 * @param contentInfo_
	 *            암호화 메시지를 나타내는 DERInputStream.
	 */
	public ContentInfoStream(InputStream contentInfo_) throws IOException, PKCSException {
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
	public static ContentStream newContent(ObjectID oid) throws PKCSException {
		try {
			// The registry key is ContentStream.class, so only classes registered through this
			// class's register are found.
			return (ContentStream) registry.getInstance(ContentStream.class, oid, false);
		} catch (InstantiationException ie) {
			throw new PKCSException("주어진 객체 식별자(OID)에 대해 등록된 PKCS#7 타입이 없습니다.");
		}
	}

	/**
	 * 객체 식별자로부터 암호화 게시판 내용을 구성한다.
	 *
	 * @param oid
	 *            객체 식별자
	 * @param input
	 *            내용을 담고 있는 입력 스트림
	 * @return 컨텐트 객체
	 */
	public static ContentStream parseContent(ObjectID oid, InputStream input) throws IOException, PKCSException {
		// The caller's stream is passed to the content's readFrom unchanged; the content reads it
		// from the current position.
		try {
			ContentStream content = newContent(oid);

			// 자료 읽어오기
			content.readFrom(input);
			return content;
		} catch (PKCSException pkcs7e) {
			throw new PKCSException(pkcs7e.getMessage());
		}
	}

	/**
	 * 객체 식별자(OID)에 대한 내용 객체 형식을 등록시킨다. 내용은 ContentStream 객체로부터 구현된 것이어야 한다.
	 *
	 * @param oid
	 *            객체 식별자(OID)
	 * @param content
	 *            내용 형식
	 */
	public static void register(ObjectID oid, Class<?> content) {
		registry.register(ContentStream.class, oid, content);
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

		contentType = seqin.readObjectId();
		// A tag of -1 means the optional [0] content is absent, and content stays null.
		if (seqin.peekTag() == -1) {
			this.content = null;
		} else {
			DERInputStream eomin = seqin.readTagged();

			try {
				this.content = newContent(contentType);
			} catch (PKCSException ex) {
				throw new PKCSException(ex.getMessage());
			}
			// The content reads from the stream inside the [0] tag. Unlike ContentInfo, no peek
			// follows the read.
			this.content.readFrom(eomin);
		}
	}

	/**
	 * 이 구조를 추상구문표기법(ASN.1)으로 나타낸 자료 구조로 변환한다. PKCS#7 구조가 너무 복잡하기 때문에 번호로 표시하고 다른 자료는 생략했다.
	 *
	 * @return 추상구문표기법(ASN.1)을 따르는 자료 구조.
	 */
	public ASN1 toASN1() throws PKCSException {
		// The outer SEQUENCE (flag true) and the [0] wrapper (setIndefinite) are built for the
		// indefinite-length form named in the class comment. The content length therefore need not
		// be known before writing.
		SEQUENCE seq = new SEQUENCE(true);

		seq.addComponent(contentType);
		if (content != null) {
			ConSpec explicit = new ConSpec(0, content.toASN1());
			explicit.setIndefinite(true);
			seq.addComponent(explicit);
		}

		return seq;
	}

	/**
	 * 이 구조를 자료 부호화 규칙(Distinguished Encoding Rules. DER)에 따라 부호화하여 출력 스트림에 쓴다.
	 *
	 * @param output
	 *            부호화된 바이트열을 쓸 출력 스트림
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
		} else {
			return false;
		}
	}

	/**
	 * ContentInfo의 내용을 가져온다.
	 *
	 * @return Data, SignedData 등 ContentInfo가 실제 가지고 있는 내용 데이터 객체 내용이 없을 경우 null을 리턴한다.
	 */
	public ContentStream getContent() {
		return content;
	}

	/**
	 * ContentInfo가 가지고 있는 컨텐트의 타입을 가져온다.
	 *
	 * @return ObjectID 객체로 PKCS#7의 경우 1.2.840.113549.1.7.*로 시작된다. *을 보면 컨텐트를 알 수 있다.
	 */
	public ObjectID getContentType() {
		return contentType;
	}

    /**
     * Disposes the content. content may be null when no [0] field was read.
     */
    public void release() {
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

        buf.append("내용 타입: " + contentType.getName() + " {\n");
        if ( content == null ) {
            buf.append("내용이 없습니다.\n");
        } else {
            buf.append(content.describe(verbose) + "\n}");
        }
        return buf.toString();
    }
}
