package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.math.BigInteger;

/**
 * X.509 확장필드 정보(CertificatePolicies.policyQualifiers)
 **********************************************************
 * <pre>
 * PolicyQualifierInfo ::= SEQUENCE {
 *    policyQualifierId    PolicyQualifierId ,
 *    qualifier            ANY DEFINED BY policyQualifierId
 * }
 * PolicyQualifierId := OBJECT IDENTIFIER
 * qualifier := Specified by PolicyQualifierId
 * </pre>
 * policyQualifierId - 조건정책조건정보(CPS) 또는 UserNotice에 대한 식별자
 * (OBJECT IDENTIFIER)를 저장한다.
 * 
 * qualifier - policyQualifierId에 따라서 조건정책조건정보(CPS) 또는 UserNotice를
 * 저장한다. 
 * CPS의 경우 qualifier는 CPS에 대한 URI를 문자열(IA5String)로 저장한다.
 * 
 */
public class PolicyQualifierInfo {
	private ObjectID policyId;
	private String cpsUri;
	private String organization;
	private int[] noticeNumbers;
	private String userNotice;

	/**
	 * <pre> 
	 * CPS URI는 IA5String 문자열로 인코딩한다 
	 * 
	 * UserNotice
	 * UserNotice ::= SEQUENCE {
	 *     noticeRef NoticeReference OPTIONAL,
	 *     explicitText DisplayText OPTIONAL }
	 * 
	 * NoticeReference ::= SEQUENCE {
	 *     organization DisplayText,
	 *     noticeNumbers SEQUENCE OF INTEGER }
	 * </pre>
	 */

	/**
	 * 인증서 정책(CertificatePolicies)에 포함되는 조건 정책 조건정보
	 * 
	 * @param cpsUri
	 *            조건정책조건정보(CPS)에 대한 URI
	 */
	public PolicyQualifierInfo(String cpsUri) {
		// The CPS form leaves every UserNotice field null, so getters can tell the two forms apart
		// by null checks as well as by policyId.
		this.policyId = ObjectID.idPkixCps;
		
		this.cpsUri = cpsUri;
		this.organization = null;
		this.noticeNumbers = null;
		this.userNotice = null;
	}

	/**
	 * 인증서 정책(CertificatePolicies)에 포함되는 조건 정책 공지 정보
	 * 
	 * @param organization
	 *            UserNotice 정보를 인증한 기관명
	 * @param noticeNumbers
	 *            공지 번호들
	 * @param userNotice
	 *            이용자 고지 정보
	 */
	public PolicyQualifierInfo(String organization, int[] noticeNumbers,
			String userNotice) {
		this.policyId = ObjectID.idPkixUnotice;
		this.organization = organization;
		this.noticeNumbers = noticeNumbers;
		
		// Organization and notice numbers are kept together: if either is null, both end up null.
		// toAsn1 relies on this when it reads noticeNumbers.length whenever organization is set.
		if (this.organization == null) {
			this.noticeNumbers = null;
		}

		if (this.noticeNumbers == null) {
			this.organization = null;
		}

		// The explicit text is independent of the reference and may be null on its own.
		this.userNotice = userNotice;
		this.cpsUri = null;
	}
	
	/**
	 * 인증서 정책(CertificatePolicies)의 조건 정책 정보를 ASN1 데이터로부터 만든다.
	 * 
	 * @param asn1
	 *            PolicyQualifierInfo ASN1 데이터
	 * @throws ASN1Exception
	 *             잘못된 ASN1 데이터 및 부적당한 인자를 지정한 경우
	 */
	public PolicyQualifierInfo(ASN1 asn1) throws ASN1Exception {
		if (!asn1.matchesType(ASN1Type.SEQUENCE)) {
			throw new ASN1Exception("PolicyQualifierInfo\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
		}

		// Component 0 must decode as an ObjectID; any other type fails here with a
		// ClassCastException, not an ASN1Exception.
		policyId = (ObjectID) asn1.getComponent(0);
		
		if (policyId.equals(ObjectID.idPkixCps)) {
			cpsUri = (String) asn1.getComponent(1).getValue();
		} else if (policyId.equals(ObjectID.idPkixUnotice)) {
			ASN1 noticeRef = asn1.getComponent(1);
			
			// The UserNotice parts are told apart by their tag, not by position. Either optional
			// part may be missing or appear in any order, and a repeated part overwrites the
			// earlier one.
			for (int i = 0; i < noticeRef.countComponents(); i++) {
				ASN1 refComponent = noticeRef.getComponent(i);
				
				if (refComponent.matchesType(ASN1Type.SEQUENCE)) { /* NoticeReference: organization, noticeNumbers */
					organization = (String) refComponent.getComponent(0).getValue();
					
					ASN1 noticeNumber = refComponent.getComponent(1);
					// The organization and the number list are always set together, which keeps
					// the same pairing the constructor enforces.
					noticeNumbers = new int[noticeNumber.countComponents()];
					
					for (int j = 0; j < noticeNumber.countComponents(); j++) {
						// intValue keeps only the low 32 bits, so a notice number above
						// Integer.MAX_VALUE comes back changed.
						noticeNumbers[j] = ((BigInteger) noticeNumber.getComponent(j).getValue()).intValue();
					}
				} else if (refComponent.matchesType(ASN1Type.VISIBLE_STRING)
						|| refComponent.matchesType(ASN1Type.GENERAL_STRING)
						|| refComponent.matchesType(ASN1Type.UNI_STRING)
						|| refComponent.getValue() instanceof String) {
					userNotice = (String) refComponent.getValue(); /* DisplayText */
				} else {
					throw new ASN1Exception("\uc54c \uc218 \uc5c6\ub294 \uc0ac\uc6a9\uc790 \uacf5\uc9c0(UserNotice)\uc785\ub2c8\ub2e4.");
				}
			}	
		} else {
			throw new ASN1Exception("\uc54c \uc218 \uc5c6\ub294 \uc815\ucc45 \ud55c\uc815 \uc2dd\ubcc4\uc790(policyQualifierId)\uc785\ub2c8\ub2e4.");
		}		
	}

	/**
	 * 정책 한정 식별자(id-pkix-cps OID 또는 id-pkix-unotice OID) 값을 반환한다.
	 * 
	 * @return policyId
	 */
	public ObjectID getPolicyId() {
		return policyId;
	}

	/**
	 * 조건정책조건정보(CPS)에 대한 URI를 반환한다.
	 * 
	 * @return cpsUri
	 */
	public String getCpsUri() {
		return this.cpsUri;
	}

	/**
	 * UserNotice 정보를 인증한 기관명
	 * 
	 * @return organization
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * 공지 번호들
	 * 
	 * @return noticeNumbers
	 */
	public int[] getNoticeNumbers() {
		return noticeNumbers;
	}

	/**
	 * 이용자 고지 정보
	 * 
	 * @return userNotice
	 */
	public String getUserNotice() {
		return userNotice;
	}

	/**
	 * 이 PolicyQualifierInfo 개체를 ASN1 형식으로 변환한다.
	 * 
	 * @return ASN1 데이터
	 */
	public ASN1 toAsn1() {
		SEQUENCE policyInfo = new SEQUENCE();
		policyInfo.addComponent(this.policyId);
		
		// The shown constructors only ever set id-pkix-cps or id-pkix-unotice, so the final else
		// is reached only if policyId is something else.
		if (policyId.equals(ObjectID.idPkixCps)) {
			policyInfo.addComponent(new IA5String(cpsUri)); 
		} else if (policyId.equals(ObjectID.idPkixUnotice)) {
			// The organization is always written as IA5String and the text as VisibleString,
			// whatever string types were decoded. If both parts are absent, an empty SEQUENCE is
			// written.
			SEQUENCE notice = new SEQUENCE();
			
			if (organization != null) {
				SEQUENCE ref = new  SEQUENCE();
				ref.addComponent(new IA5String(organization)); 
				
				SEQUENCE refNoNotice = new SEQUENCE();
				
				for (int i = 0; i < noticeNumbers.length; i++) {
					refNoNotice.addComponent(new INTEGER(noticeNumbers[i]));
				}

				ref.addComponent(refNoNotice);
				notice.addComponent(ref);
			}
			
			if (userNotice != null) {
				notice.addComponent(new VisibleString(userNotice));
			}
			
			policyInfo.addComponent(notice);	
		} else {
			throw new EncodingException("\uc54c \uc218 \uc5c6\ub294 policyQualifierId\uc785\ub2c8\ub2e4.");
		}
		
		return policyInfo;
	}


	/**
	 * 이 PolicyQualifierInfo 개체를 문자열로 표시한다.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\uc815\ucc45 \ud55c\uc815 \uc2dd\ubcc4\uc790: " + policyId.getName() + "\n");

		// Any identifier other than id-pkix-cps is printed as a UserNotice.
		if (policyId.equals(ObjectID.idPkixCps)) {
			// 조건정책조건정보(CPS)에 대한 URI: id-pkix-cps
			// CPS URI는 IA5String 포맷을 사용한다.
			sb.append("CPS URI: " + cpsUri + "\n");
		} else { 
			if (organization != null) {
				// UserNotice: id-pkix-unotice
				// UserNotice 정보를 인증한 기관명
				sb.append("\uae30\uad00\uba85: " + organization + "\n");
			}
			
			if (noticeNumbers != null) {
				// 공지 번호들
				for (int i = 0; i < noticeNumbers.length; i++) {
					sb.append("\uacf5\uc9c0\ubc88\ud638[" + i + "]: " + noticeNumbers[i] + "\n");
				}
			}
			
			if (userNotice != null) {
				// 이용자 고지 정보
				sb.append("\uc0ac\uc6a9\uc790 \uacf5\uc9c0: " + userNotice + "\n");
			}			
		}
		
		// This drops the trailing newline. The first line is always appended, so the buffer is
		// never empty here.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}
}
