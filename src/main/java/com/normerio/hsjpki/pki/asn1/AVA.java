package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.util.Hashtable;

/**
 * Attribute-Value-Assertion 바이너리 데이터를 담는 객체형입니다.
 */
public class AVA implements ASN1Structure {

	private static Hashtable defaultTypes = new Hashtable();

	static {
		// These OIDs keep a fixed value type when no string type was recorded during decoding.
		defaultTypes.put(ObjectID.emailAddress, ASN1Type.IA5_STRING);
		defaultTypes.put(ObjectID.x500UniqueIdentifier, ASN1Type.BIT_STRING);
	} // end static {};

	private boolean utf8 = false;

	private ObjectID oid;
	private Object value;
	private int stringType = -1;

	public AVA(ObjectID oid, Object value) {
		this.oid = oid;
		this.value = value;
	} // end AVA(ObjectID, Object);

	public AVA(ASN1 data) throws ASN1Exception {
		this.decode(data);
	} // end AVA(ASN1);

	/** 
	 * 디코딩
	 * @param asn the ASN.1 component objects of AVA structure.
	 * @exception ASN1Exception
	 */
	public void decode(ASN1 asn) throws ASN1Exception {
		oid = (ObjectID)asn.getComponent(0);
		ASN1 value0 = asn.getComponent(1);
		// The string tag seen on decode is remembered so that re-encoding uses the same type.
		// Other types leave stringType at -1.
		if (value0.matchesType(ASN1Type.PRINTABLE_STRING))
			stringType = 0;
		else if (value0.matchesType(ASN1Type.IA5_STRING))
			stringType = 1;
		else if (value0.matchesType(ASN1Type.T61_STRING))
			stringType = 2;
		else if (value0.matchesType(ASN1Type.VISIBLE_STRING))
			stringType = 3;
		else if (value0.matchesType(ASN1Type.UTF8_STRING))
			stringType = 4;
		else if (value0.matchesType(ASN1Type.OCTET_STRING))
			stringType = 5;
		// A unique identifier that is not printable is decoded a second time from its raw bytes.
		// On failure, value stays null.
		if (oid.equals(ObjectID.x500UniqueIdentifier) &&
			!value0.matchesType(ASN1Type.PRINTABLE_STRING)) {
			try {
				value = DERCoder.decode((byte[])value0.getValue()).getValue();
			} catch (Exception e) {
				// do nothing...
			} // end try
		} else if (oid.equals(ObjectID.idVid)) {
			try {
				// If VirtualID construction fails, the exception is swallowed and value remains
				// null.
				value = new VirtualID(value0);
			} catch (Exception e) {
				// do nothing...
			} // end try
		} else {
			value = value0.getValue();
		} // end if
	} // end decode(ASN1);

	/**
	 * 현재 value 값에 대한 ASN.1 구조를 생성합니다.
	 * @return 새로 생성된 AVA structure representation(ASN1)
	 */
	public ASN1 encode() {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addComponent(oid);
		try {
			ASN1Type type = (ASN1Type)defaultTypes.get(oid);
			// 디코딩 시 확인된 문자열 타입에 따라서 인코딩하도록 한다.
			if (stringType>-1) {
				if (stringType==0) {
					type = ASN1Type.PRINTABLE_STRING;
				} else if (stringType==1) {
					type = ASN1Type.IA5_STRING;
				} else if (stringType==2) {
					type = ASN1Type.T61_STRING;
				} else if (stringType==3) {
					type = ASN1Type.VISIBLE_STRING;
				} else if (stringType==4) {
					type = ASN1Type.UTF8_STRING;
				} else if (stringType==5) {
					type = ASN1Type.OCTET_STRING;
				} // end if
			} else if (type==null && stringType==-1) {
				int index = 0;
				// With no known type, any byte with the high bit set in the UTF-8
				// encoding selects UTF8String. Otherwise PrintableString is used. This assumes
				// value is a String.
				byte[] strInByte = ((String)value).getBytes("UTF8");
				utf8 = false;
				while (!utf8 && index<strInByte.length)
					utf8 = (strInByte[index++] & 0x80)==0x80;
				if (utf8) {
					type = ASN1Type.UTF8_STRING;
					int b0 = 0;
					char[] dn = ((String)value).toCharArray();
					// Each char produces at most 3 bytes. Each char encodes to at least one
					// UTF-8 byte, so length times 3 is a safe upper bound. For example, "가" encodes
					// to 0xEA 0xB0 0x80.
					byte[] newStr = new byte[strInByte.length*3];
					for (int k=0;k<dn.length;k++) {
						char c = dn[k];
						if (c<0x80) {
							newStr[b0++] = (byte)c;
						} else if (c<0x800) {
							newStr[b0++] = (byte)(0xc0 | 0x1f&(c>>06));
							newStr[b0++] = (byte)(0x80 | 0x3f&(c));
						} else {
							newStr[b0++] = (byte)(0xe0 | 0x0f&(c>>12));
							newStr[b0++] = (byte)(0x80 | 0x3f&(c>>6));
							newStr[b0++] = (byte)(0x80 | 0x3f&(c));
						} // end if
					} // end for
					byte[] tmp = new byte[b0];
					System.arraycopy(newStr, 0, tmp, 0, b0);
					// This converts the bytes back into a String, so the stored value is a String
					// rather than bytes.
					value = new String(tmp, "UTF8");
				} else
					type = ASN1Type.PRINTABLE_STRING;
			} // end if
			sequence.addComponent(ASN1Type.createAsn1WithValue(type, value));
			return sequence;
		} catch (Exception e) {
			throw new EncodingException(e);
		} // end try
	} // end encode();

	/**
	 * oid 값을 받아옵니다.
	 * @return 이 AVA객체의 식별자 값.
	 */
	public ObjectID getOid() { return oid; }

	/**
	 * value값을 반환합니다.
	 * @return 이 AVA 객체에 설정된 value 값.
	 */
	public Object getValue() { return value; }

	/**
	 * The hash is built from the displayed text, and equals compares oid and value. Values whose
	 * toString matches but that are not equal can share a hash, which is allowed.
	 */
	public int hashCode() { return toString().hashCode(); }

	public boolean equals(Object object) {
		if (!(object instanceof AVA)) return false;
		if (!oid.equals(((AVA)object).oid)) return false;
		return value.equals(((AVA)object).value);
	} // end equals(Object);

	public String toString() { return describe(false); }

	public String describe(boolean simply) {
		StringBuffer dump = new StringBuffer();
		dump.append(simply?oid.getName():oid.getDisplayName());
		dump.append("=");
		dump.append(value);
		return dump.toString();
	} // end describe(boolean);

} // end class AVA
