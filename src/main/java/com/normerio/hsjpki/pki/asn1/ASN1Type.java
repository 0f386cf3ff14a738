package com.normerio.hsjpki.pki.asn1;

/**
 * ASN.1 type을 표현하기 위한 관장 클래스입니다.
 */
public class ASN1Type implements Cloneable, ASN1Constant {

	/** the unknown info */
	public static final ASN1Type UNKNOWN = new ASN1Type(TAG_RESERVED, "UNKNOWN", UNIVERSAL_CLASS);
	/** the boolean value */
	public static final ASN1Type BOOLEAN = new ASN1Type(TAG_BOOLEAN, "BOOLEAN", UNIVERSAL_CLASS);
	/** the integer */
	public static final ASN1Type INTEGER = new ASN1Type(TAG_INTEGER, "INTEGER", UNIVERSAL_CLASS);
	/** the bit string */
	public static final ASN1Type BIT_STRING = new ASN1Type(TAG_BIT_STRING, "BIT STRING", UNIVERSAL_CLASS);
	/** the octet string */
	public static final ASN1Type OCTET_STRING = new ASN1Type(TAG_OCTET_STRING, "OCTET STRING", UNIVERSAL_CLASS);
	/** the null */
	public static final ASN1Type NULL = new ASN1Type(TAG_NULL, "NULL", UNIVERSAL_CLASS);
	/** the object identifier */
	public static final ASN1Type OBJECT_IDENTIFIER = new ASN1Type(TAG_OBJECT_IDENTIFIER, "OBJECT IDENTIFIER", UNIVERSAL_CLASS);
	/** the enumerated */
	public static final ASN1Type ENUMERATED = new ASN1Type(TAG_ENUMERATED, "ENUMERATED", UNIVERSAL_CLASS);
	/** 
	 * the sequence
	 * <BR>이 객체는 sequence-of 와 구분하지 않는다.
	 */
	public static final ASN1Type SEQUENCE = new ASN1Type(TAG_SEQUENCE, "SEQUENCE", UNIVERSAL_CLASS);
	/** the set */
	public static final ASN1Type SET = new ASN1Type(TAG_SET, "SET", UNIVERSAL_CLASS);

	/** the utf8 string */
	public static final ASN1Type UTF8_STRING = new ASN1Type(TAG_UTF8_STRING, "UTF8String", UNIVERSAL_CLASS);
	/** the numeric string */
	public static final ASN1Type NUMERIC_STRING = new ASN1Type(TAG_NUMERIC_STRING, "NumericString", UNIVERSAL_CLASS);
	/** the printable string */
	public static final ASN1Type PRINTABLE_STRING = new ASN1Type(TAG_PRINTABLE_STRING, "PrintableString", UNIVERSAL_CLASS);
	/** the teletex string( or t61 string ) */
	public static final ASN1Type T61_STRING = new ASN1Type(TAG_T61_STRING, "T61String", UNIVERSAL_CLASS);
	/** the ia5 string, 0..127(0x7F) */
	public static final ASN1Type IA5_STRING = new ASN1Type(TAG_IA5_STRING, "IA5String", UNIVERSAL_CLASS);
	/** the utc time */
	public static final ASN1Type UTC_TIME = new ASN1Type(TAG_UTC_TIME, "UTCTime", UNIVERSAL_CLASS);
	/** the generalized time */
	public static final ASN1Type GENERALIZED_TIME = new ASN1Type(TAG_GENERALIZED_TIME, "GeneralizedTime", UNIVERSAL_CLASS);
	/** the visible string, iso646 string */
	public static final ASN1Type VISIBLE_STRING = new ASN1Type(TAG_VISIBLE_STRING, "VisibleString", UNIVERSAL_CLASS);
	/** the general string */
	public static final ASN1Type GENERAL_STRING = new ASN1Type(TAG_GENERAL_STRING, "GeneralString", UNIVERSAL_CLASS);
	/** the MS String */
	public static final ASN1Type MS_STRING = new ASN1Type(TAG_MS_STRING, "MSString", UNIVERSAL_CLASS);
	/** the universal string */
	public static final ASN1Type UNI_STRING = new ASN1Type(TAG_UNI_STRING, "UNIString", UNIVERSAL_CLASS);

	/** the context-specific ASN.1 type representation */
	public static final ASN1Type CONTEXT_SPECIFIC = new ASN1Type(0x80, "CONTEXT-SPECIFIC", CONTEXT_CLASS); // ContextSpecific ASN1Type
	/** Same as CONTEXT_SPECIFIC. */
	public static final ASN1Type CON_SPEC = CONTEXT_SPECIFIC;
	/**
	 * This key has tag number 0 in CONTEXT_CLASS and is used only to look up ConSpec. Its equals
	 * and hash rely on the tag number and class.
	 */
	private static final ASN1Type CONTEXT_SPECIFIC_CONSTRUCTED = new ASN1Type(TAG_RESERVED, "CONTEXT-SPECIFIC", CONTEXT_CLASS); // ConSpec 구현 등록용 키

	// 구현 클래스 등록 시 사용되는 상위 클래스 키
	private static final Class ASN1_CLASS = ASN1.class;

	private static final ASN1Register REGISTER = new ASN1Register();

	protected int tagNumber;
	protected int tagClass;
	protected String typeName;

	// 주어진 타입의 ASN1 구현 객체를 생성한다. CONTEXT-SPECIFIC 클래스의 타입은
	// ConSpec 으로 생성하고 태그 번호를 옮겨 준다.
	static ASN1 createAsn1(ASN1Type type) throws InstantiationException {
		// A null type is treated as NULL, so an empty argument yields an ASN.1 NULL object.
		if (type==null) type=NULL; // empty argument에 대한 null 처리.
		ASN1 ret;
		if (type.tagClass==CONTEXT_CLASS) {
			// All CONTEXT_CLASS types share one ConSpec registration, and the requested tag number
			// is then copied onto the new instance.
			ret = (ASN1)REGISTER.getInstance(ASN1_CLASS, CONTEXT_SPECIFIC_CONSTRUCTED, false);
			// This writes into ret.type, so it assumes each ConSpec instance has its own ASN1Type
			// object. Since singleton is false here, each call creates a fresh ConSpec object.
			ret.type.tagNumber = type.tagNumber;
		} else
			ret = (ASN1)REGISTER.getInstance(ASN1_CLASS, type, false); 
		return ret;
	} // end createAsn1(ASN1Type);

	// 주어진 타입의 ASN1 구현 객체를 생성하고 값을 지정한다.
	static ASN1 createAsn1WithValue(ASN1Type type, Object value)
		throws InstantiationException {
		ASN1 ret = createAsn1(type);
		ret.setValue(value);
		return ret;
	} // end createAsn1WithValue(ASN1Type, Object);

	/**
	 * 주어진 타입에 대한 ASN1 구현 클래스를 등록한다.
	 */
	static void registerClass(ASN1Type type, Class impl) {
		REGISTER.register(ASN1_CLASS, type, impl);
	} // end registerClass(ASN1Type, Class);

	/**
	 * ASN1Type instance를 생성합니다.
	 * @param tagNumber ASN.1 데이터의 태그 번호.
	 * @param typeName 이 종류에 표현되는 ASN.1 Type 의 기호. 표기에 사용된다.
	 * @param tagClass 태그의 class 종류를 지시한다.
	 */
	public ASN1Type(int tagNumber, String typeName, int tagClass) {
		this.tagNumber = tagNumber;
		this.typeName = typeName;
		this.tagClass = tagClass;
	} // end ASN1Type();

	public String getTypeName() { return typeName; }

	public int getTagNumber() { return tagNumber; }

	public int getTagClass() { return tagClass; }

	/**
	 * 주어진 객체가 이 Type과 같은 태그 번호와 태그 class 를 갖는지 검사합니다.
	 * 주어진 객체가 ASN1Type의 인스턴스가 아닌 경우엔 항상 false값을 반환합니다.
	 * @param object 이 instance 와 비교하기 위한 객체.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof ASN1Type)) return false;
		ASN1Type compared = (ASN1Type)object;
		if (this.tagNumber!=compared.tagNumber ||
			this.tagClass!=compared.tagClass)
			return false;
		return true;
	} // end equals(Object);

	public int hashCode() {
		// The class values 0x00 to 0xC0 shifted left by 24 sit above any tag number below 2^24.
		// For example, [3] context gives 0x80000003.
		return tagNumber | (tagClass<<24);
	} // end hashCode();

	public Object clone() {
		return new ASN1Type(tagNumber, typeName, tagClass);
	} // end clone();

	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("ASN.1 ");
		if (tagClass==APPLICATION_CLASS)
			out.append("APPLICATION");
		else if (tagClass==CONTEXT_CLASS)
			out.append("CONTEXT-SPECIFIC");
		else if (tagClass==PRIVATE_CLASS)
			out.append("PRIVATE");
		else out.append("UNIVERSAL");
		out.append(" 클래스 [타입명 = " + this.typeName + " | 태그 번호 = " + tagNumber + "]");
		return out.toString();
	} // end toString();

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} // end try
	} // end loadClass(String);

	// ASN.1 타입별 구현 클래스 등록
	static {
		registerClass(BIT_STRING, BitString.class);
		// Classes named like the type constants, for example BOOLEAN.class, are the implementation
		// types and not the static ASN1Type fields.
		registerClass(BOOLEAN, BOOLEAN.class);
		registerClass(OBJECT_IDENTIFIER, ObjectID.class);
		registerClass(ENUMERATED, ENUMERATED.class);
		registerClass(IA5_STRING, IA5String.class);
		registerClass(INTEGER, INTEGER.class);
		registerClass(NULL, NULL.class);
		registerClass(OCTET_STRING, OctetString.class);
		registerClass(NUMERIC_STRING, NumericString.class);
		registerClass(PRINTABLE_STRING, PrintableString.class);
		registerClass(UTF8_STRING, UTF8String.class);
		registerClass(MS_STRING, MSString.class);
		registerClass(T61_STRING, T61String.class);
		registerClass(GENERAL_STRING, GeneralString.class);
		registerClass(UNI_STRING, UNIString.class);
		registerClass(UTC_TIME, UTCTime.class);
		registerClass(GENERALIZED_TIME, GeneralizedTime.class);
		registerClass(VISIBLE_STRING, VisibleString.class);

		registerClass(SEQUENCE, SEQUENCE.class);
		registerClass(SET, SET.class);

		// Context-specific types are only reachable through this reserved key, via createAsn1.
		registerClass(CONTEXT_SPECIFIC_CONSTRUCTED, ConSpec.class);
		registerClass(UNKNOWN, UNKNOWN.class);
	} // end static init. block;

} // end class ASN1Type
