package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * ASN.1 객체를 표현하기 위해 사용되는 클래스들의 공통 base 클래스입니다.
 */
public abstract class ASN1 {

	protected ASN1Type type;
	private ASN1Notifier[] notifiers;
	private	int		notifierTag;

	boolean definiteLength = false;
	boolean indefinite = false;
	boolean constructed = false;

	public ASN1() {
	} // end ASN1();

	/**
	 * ASN1 객체의 ASN.1 타입을 반환합니다.
	 */
	public ASN1Type getType() {
		return type;
	} // end getType()

	/**
	 * 이 ASN.1 객체가 indefinite length 형식으로 설정되었다면 true, definite
	 * length 형식이라면 false 를 반환합니다.
	 */
	public boolean isIndefinite() {
		return indefinite;
	} // end isIndefinite()

	/**
	 * indefinite form 형식으로 설정하려면 true, definite form 으로 설정하려면
	 * false 를 입력합니다.
	 * @param indefinite 무한 길이 형식이 필요하다면 true 입력.
	 */
	public void setIndefinite(boolean indefinite) {
		this.indefinite = indefinite;
	} // end setIndefinite(boolean);

	/**
	 * 이 ASN.1 객체가 sequence, any, tagged object 와 같이 또다른 ASN.1 객체(들)을
	 * 포함하는 경우 true 를, 그렇지 않은 경우 false 를 반환합니다.
	 * @return this ASN1 instance가 constructed type이면 true, 그렇지 않으면 false
	 */
	public boolean isConstructed() {
		return constructed;
	} // end isConstructed()

	/**
	 * 이 ASN.1 객체가 인코딩될 때 알림을 전달 받는 notifier 객체를 등록합니다.
	 * @see ASN1Notifier
	 * @param notifier 알림을 전달받을 notifier 객체.
	 * @param tag notifier 에 함께 전달될 태그 값.
	 */
	public void addNotifier(ASN1Notifier notifier, int tag) {
		// Only one tag is kept for all notifiers, so each call replaces the tag passed by earlier
		// calls and every notifier receives the most recent one.
		this.notifierTag = tag;
		if (notifiers==null)
			notifiers = new ASN1Notifier[] {notifier};
		else {
			// The array grows by one slot per registration, so the notifiers are called in the
			// order they were added.
			notifiers = (ASN1Notifier[])resize(notifiers, notifiers.length+1);
			notifiers[notifiers.length-1] = notifier;
		} // end if
	} // end addNotifier(ASN1Notifier, int);

	/**
	 * 등록된 notifier 객체들에게 알린 뒤, 이 ASN1 객체의 내용을 주어진 스트림에
	 * 인코딩합니다.
	 * @see DERCoder
	 * @see ASN1Notifier
	 * @param out 인코딩된 데이터를 전송할 java.io.OutputStream 객체.
	 * @param indefinite 인코딩 시 사용할 길이 형식 지정 값.
	 * @exception java.io.IOException notifier 오류 또는 쓰기 오류 발생 시
	 */
	public void encode(OutputStream out, boolean indefinite) throws IOException {
		// Every notifier runs before any content is written, so a notifier can still change this
		// object's value before it is serialized.
		if (notifiers!=null) {
			try {
				for (int i=0; i<notifiers.length; i++)
					notifiers[i].beforeEncode(this, notifierTag);
			} catch (ASN1Exception e) {
				// ASN1Exception from a notifier is turned into an IOException so that encode keeps
				// a single checked exception type.
				throw new IOException("ASN1Notifier 오류 발생: " + e.toString());
			} // end try
		} // end if
		// The flag passed in here is stored in definiteLength and not in the indefinite field, so
		// the value set by setIndefinite is left as it was.
		this.definiteLength = indefinite;
		writeContent(out);
	} // end encode(OutputStream, boolean);

	/**
	 * 이 객체가 주어진 ASN.1 타입과 같은지 검사합니다. 주어진 타입이
	 * CONTEXT-SPECIFIC 이면 이 객체가 ConSpec 인지를 검사합니다.
	 * @param type ASN1Type 값.
	 * @return this instance가 type의 ASN.1 타입과 같다면 true, 그렇지 않으면 false
	 */
	public boolean matchesType(ASN1Type type) {
		// Any CONTEXT-SPECIFIC type matches any ConSpec instance, whatever its tag number, so [0]
		// and [1] are not told apart here.
		if (type.equals(ASN1Type.CONTEXT_SPECIFIC))
			return (this instanceof ConSpec);
		return (this.type.equals(type));
	} // end matchesType(ASN1Type);

	/**
	 * 구조형 ASN1 객체에서 주어진 위치의 구성 객체를 반환합니다. 이 기본 구현은
	 * 지원하지 않으므로 예외를 던집니다.
	 * @param index component의 index.
	 * @returns [index]번째 객체.
	 * @exception ASN1Exception 구조형이 아닌 객체에 대해 요청한 경우 등.
	 */
	public ASN1 getComponent(int index) throws ASN1Exception {
		// The base class rejects component access, and only subclasses that hold components
		// override it.
		throw new ASN1Exception(this.type.getTypeName()
			+ "은(는) getComponentAt(int)를 지원하지 않습니다.");
	} // end getComponent(int);

	/**
	 * 이 ASN.1 객체가 내부에 포함하고 있는 ASN1 객체의 개수를 반환합니다.
	 * @returns 포함된 객체수.
	 */
	public int countComponents() throws ASN1Exception {
		throw new ASN1Exception(this.type.getTypeName()
			+ "은(는) countComponents()를 지원하지 않습니다.");
	} // end countComponents();

	/**
	 * ASN1 구조형 객체에 주어진 ASN1 객체를 포함시킨다.
	 * @param value 추가할 객체
	 */
	public void addComponent(ASN1 value) throws ASN1Exception {
		throw new ASN1Exception(this.type.getTypeName()
			+ "은(는) addComponent()를 지원하지 않습니다.");
	} // end addComponent(ASN1);

	/** Same as getType(). */
	public ASN1Type getTag() {
		return type;
	}

	/**
	 * 이 ASN.1 객체의 값을 반환합니다.
	 * @returns Object 값.
	 */
	public abstract Object getValue();

	/**
	 * 이 ASN.1 객체 값에 주어진 파라메터를 지정합니다.
	 */
	public abstract void setValue(Object value);

	/**
	 * 이 ASN1 객체의 내용을 DER 인코딩하여 씁니다.
	 * @param out OutputStream
	 * @exception IOException
	 */
	protected abstract void writeContent(OutputStream out)
		throws IOException;

	/**
	 * 주어진 스트림의 DER 인코딩 데이터를 이 ASN1 객체로 복호화합니다.
	 * @param in 디코딩할 InputStream 객체
	 * @param length InputStream이 나타내는 ASN1 객체의 길이.
	 * @exception ASN1Exception
	 * @exception java.io.IOException
	 */
	protected abstract void decodeContent(InputStream in, int length)
		throws ASN1Exception, IOException;

	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append(type.getTypeName());
		if (constructed) out.append("<constructed>");
		if (indefinite) out.append("<indefinite>");
		out.append(" = ");
		// This returns only the type name and flags followed by " = ", and subclasses are expected
		// to append their value.
		return out.toString();
	} // end toString();

	// 배열을 주어진 길이의 같은 타입 배열로 복사한다.
	private Object[] resize(Object[] originalArray, int newLength) {
		// The new array is created with the original's component type, so the cast back to
		// ASN1Notifier[] in addNotifier succeeds.
		Object[] newArray =
			(Object[])Array.newInstance
				(originalArray.getClass().getComponentType(), newLength);
		// Math.min lets the same helper both shrink and grow the array without overrunning either
		// one.
		System.arraycopy(originalArray, 0, newArray, 0, Math.min(newLength, originalArray.length));
		return newArray;
	} // end resize(Object[], int);

} // end class ASN1
