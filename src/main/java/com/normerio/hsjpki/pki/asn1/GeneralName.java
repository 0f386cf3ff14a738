package com.normerio.hsjpki.pki.asn1;

import java.nio.charset.StandardCharsets;

/**
 * GeneralName 구조에 대한 클래스 표현입니다. 
 */
public class GeneralName {
	private Object value;
	private int type = UNSET_TYPE;
	
	private static final int UNSET_TYPE = -1;
	
	public static final int OTHER_NAME = 0;
	public static final int RFC822_NAME = 1;
	public static final int DNS_NAME = 2;
	public static final int X400_ADDRESS = 3;
	public static final int DIRECTORY_NAME = 4;
	public static final int EDI_PARTY_NAME = 5;
	public static final int URI = 6;
	public static final int IP_ADDRESS = 7;
	public static final int REGISTERED_ID = 8;
	
	/**
	 * 현재 객체를 생성합니다.
	 * 
	 * @param type GeneralName 타입
	 * @param name GeneralName 값
	 */
	public GeneralName(int type, Object name) {
		// A type outside 0..8 leaves type at UNSET_TYPE and value null. toString then prints only
		// "Undefined: ".
		if (type >= 0 && type < 9) {
			this.value = name;
			this.type = type;
		}
	}
	
	/**
	 * 디코딩된 GeneralName으로 현재 객체를 생성합니다.
	 * 
	 * @param encoded 디코딩된 GeneralName
	 * 
	 * @throws ASN1Exception GeneralName 구조가 아닌 경우
	 */
	public GeneralName(ASN1 encoded) throws ASN1Exception {
		if (!encoded.matchesType(ASN1Type.CONTEXT_SPECIFIC))
			throw new ASN1Exception("GeneralName 구조가 없습니다.");
		
		// The context tag number is the CHOICE index and matches the constants above.
		type = encoded.getType().tagNumber;
		
        switch(type) {
	        case RFC822_NAME: // IA5String 
	        case DNS_NAME:
	        case URI:
	            // These strings use the platform default charset in both directions.
	            value = new String((byte[])encoded.getValue());
	            break;
	        case IP_ADDRESS: // OctetString
	            // ISO-8859-1 maps each byte to one char, so the raw address bytes come back
	            // unchanged in toASN1.
	            value = new String((byte[])encoded.getValue(), StandardCharsets.ISO_8859_1);
	            break;
	        case X400_ADDRESS: // 구현 안됨
	        	value = new String("구현 안됨!");
	        	break;
	        case DIRECTORY_NAME:
	            value = new Name((ASN1)encoded.getValue());
	            break;
	        case EDI_PARTY_NAME: // 구현 안됨
	        	value = new String("구현 안됨!");
	        	break;
	        case OTHER_NAME:
				// The whole tagged element goes to KisaName, which reads the type OID and the
				// value from its components.
				value = new KisaName(encoded);
				break;
	        case REGISTERED_ID:
	            value = (ObjectID)encoded.getValue();
	            break;
        }
	}
	
	/**
	 * 현재 객체를 ASN.1 구조로 인코딩합니다.
	 * 
	 * @return ASN.1 구조
	 */
	public ASN1 toASN1() {
	    ASN1 t = null;
	    boolean isConstructed = false;
	    
	    switch(type) {
	        case OTHER_NAME:
	        	// KisaName.encode already returns the [0]-tagged element, so it is not wrapped in
	        	// another ConSpec here.
	        	return (ASN1)((KisaName)value).encode();
			case RFC822_NAME: // IA5String
			case DNS_NAME:
			case URI:
	            t = new OctetString(((String)value).getBytes());
	            isConstructed = true;
	            break;
			case IP_ADDRESS: // Octet String
	            t = new OctetString(((String)value).getBytes(StandardCharsets.ISO_8859_1));
	            isConstructed = true;
	            break;
	        case X400_ADDRESS: // 구현 안됨
	        	break;
	        case DIRECTORY_NAME:
				t = ((Name)value).toASN1();
	            break;
	        case EDI_PARTY_NAME: // 구현 안됨
	        	break;
	        case REGISTERED_ID:
	            t = (ObjectID)value;
	            break;
	    }
 
        return new ConSpec(type, t, isConstructed);
	}
	
	/**
	 * GeneralName 값을 반환합니다.
	 *
	 * @return GeneralName 값
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * GeneralName 타입을 반환합니다.
	 * 
	 * @return GeneralName 타입
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get the GeneralName in human readable format.
	 *
	 * @return GeneralName in human readable format
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		switch(type) {
		case RFC822_NAME:
			buff.append("RFC822 Name: ");
			break;
		case DNS_NAME:
			buff.append("DNS Name: ");
			break;
		case X400_ADDRESS:
			buff.append("X.400 Address: ");
			break;
		case DIRECTORY_NAME:
			buff.append("Directory Name: ");
			break;
		case EDI_PARTY_NAME:
			buff.append("EDI Party Name: ");
			break;
		case URI:
			buff.append("URI: ");
			break;
		case IP_ADDRESS:
			buff.append("IP Address: ");
			break;
		case REGISTERED_ID:
			buff.append("Registered ID: ");
			break;
		case OTHER_NAME:
			buff.append("Other Name: ");
			break;
		default:
			buff.append("Undefined: ");
		}

		// Skips the value when the type is unset, since value is then null.
		if (type >= 0)
			buff.append(value.toString());

		return buff.toString();
	}

}
