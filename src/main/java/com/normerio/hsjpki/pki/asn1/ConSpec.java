/*
 * Models a context-specific tagged value that either wraps ASN.1 components or holds undecoded
 * primitive bytes until a caller names their type. Explicit tags are always constructed around the
 * inner object, while implicit ones take the inner object's constructed flag. After decoding, a
 * primitive tag keeps its bytes in rawContent and is marked implicit; resolveType then turns those
 * bytes, or the existing components, into an instance of the given type.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConSpec extends Constructed {
    private boolean	implicit = false;

    private byte[] rawContent;

    protected ConSpec() {
        // The shared type constant is cloned so the per-instance tagNumber is set on this copy.
        type = (ASN1Type) ASN1Type.CONTEXT_SPECIFIC.clone();
    }

    public ConSpec(int tag, ASN1 obj) {
        this(tag, obj, false);
    }

    public ConSpec(int tag, ASN1 obj, boolean implicit) {
        this();
        this.addComponent(obj);
        type.tagNumber = tag;

        this.implicit = implicit;
        if (!this.implicit) {
            this.constructed = true;
        } else {
            this.constructed = obj.constructed;
        }

        this.indefinite = obj.indefinite;
    }

    @Override
    public Object getValue() {
        // One component returns it, none returns the raw bytes, and more than one returns the
        // element at index 1.
        if (count == 1) return elements[0]; else if (count == 0) return rawContent; else return elements[1];
    }

    public boolean isImplicit() {
        return implicit;
    }

    /**
     * 주어진 타입으로 내용을 해석한다.
     * IMPLICIT이면서 rawContent가 없으면 아무것도 하지 않는다.
     * IMPLICIT인 경우 rawContent를 주어진 타입으로 해독하여 구성요소로 추가한다.
     * 그 외의 경우 기존 구성요소들을 주어진 구조형 타입의 인스턴스로 감싸고 IMPLICIT으로 표시한다.
     * 
     * @param type 변경할 타입
     */
    public void resolveType(ASN1Type type) throws ASN1Exception {
        // An implicit tag without raw bytes was built from an object or already resolved, so it is
        // left as is.
        if (implicit && rawContent == null) return;

        ASN1 asn1;

        try {
            asn1 = ASN1Type.createAsn1(type);
        } catch (Exception e) {
            throw new ASN1Exception("타입의 인스턴스 생성 중 오류 발생!");
        }

        if (implicit) {
            // 원시 내용을 해독한다.
            try {
                asn1.decodeContent(new DERDecodeInputStream(new ByteArrayInputStream(rawContent)), rawContent.length);
            } catch (IOException ex) {
                throw new RuntimeException("ByteArrayInputStream 생성 중 오류 발생!");
            }

            this.addComponent(asn1);

            this.constructed = asn1.constructed;
            // Clearing the bytes makes writeContent write the decoded component instead and makes
            // a second resolve return early.
            rawContent = null;
        } else {
            // 기존 구성요소들을 감싼다.
            ((Constructed) asn1).elements = this.elements;
            ((Constructed) asn1).count = this.count;
            asn1.constructed = true;

            // The new instance, which must be a Constructed type, has taken over the current
            // components and now becomes the single component here; marking the tag implicit makes
            // a later call return early.
            elements = new ASN1[1];
            elements[0] = asn1;
            count = 1;

            constructed = true;
            implicit = true;
        }
    }

    /** Same as resolveType(ASN1Type). */
    public void setImplicitType(ASN1Type type) throws ASN1Exception {
        resolveType(type);
    }

    /**
     * rawContent가 있으면 그대로 쓰고, 없으면 구성요소들을 쓴다.
     * 
     * @param oStream DATA를 받을 스트림
     * @exception IOException OutputStream 사용 관련 예외
     */
    @Override
    protected void writeContent(java.io.OutputStream oStream) throws IOException {
        if (rawContent != null) {
            // Raw bytes are only valid for primitive content.
            if (constructed) throw new EncodingException("구조형(Constructed)이며 그 값은 null이 아닙니다.");
            else oStream.write(rawContent);
        } else {
            if (definiteLength) {
                for (int i = 0; i < count; i++)
                    DERCoder.encodeValue(elements[i], oStream, implicit);
            } else {
                // Without a definite length the components are written as full TLVs from last to
                // first.
                for (int i = count - 1; i >= 0; i--) {
                    DERCoder.encodeTlv(elements[i], oStream, implicit);
                }
            }
        }
    }

    @Override
    protected void decodeContent(InputStream iStream, int length) throws java.io.IOException, ASN1Exception {
        if (constructed) {
            super.decodeContent(iStream, length);
        } else {
            if (length < 0) {
                throw new ASN1Exception("내용의 길이가 올바르지 않음. 현재 길이 = " + length);
            }

            rawContent = new byte[length];
            Codecs.readFully(rawContent, iStream);

            // Primitive content under a context tag cannot be an explicit wrapper, which is always
            // constructed, so it is marked implicit.
            implicit = true;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(super.toString());
        sb.append("[" + type.tagNumber + "] ");
        sb.append(implicit ? "IMPLICIT" : "EXPLICIT");

        return sb.toString();
    }
}
