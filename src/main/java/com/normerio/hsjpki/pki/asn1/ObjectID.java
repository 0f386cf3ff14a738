/*
 * Represents an ASN.1 object identifier as its dotted string and keeps two static tables, keyed by
 * that string, that map each OID to a long and a short name. Each constructor writes into those
 * tables, so the public constants below fill them during class initialisation, and later
 * constructions or register calls can overwrite entries. getName and getDisplayName read the
 * tables and fall back to the dotted string, and toString builds on getName. writeContent turns
 * the dotted string into content bytes and decodeContent rebuilds it from content bytes.
 * decodeArcs performs the same decoding but returns the string without touching an instance.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * ASN.1 ObjectIdentifier Type Node.
 */
public class ObjectID extends ASN1 {

    private String oidValue;
    /**
     * Shared by every instance and keyed by the dotted OID string. It must be declared before the
     * constants below, because static initialisers run in textual order and each constant's
     * constructor puts into this table.
     */
    private static Hashtable longNames = new Hashtable();
    /**
     * Holds short names under the same keys. An empty string marks an OID with no short name, and
     * getDisplayName then falls back to the long name.
     */
    private static Hashtable shortNames = new Hashtable();
    /////////////////////////
// AttributeType OIDs
/////////////////////////
    public static ObjectID commonName = new ObjectID("2.5.4.3", "일반명", "cn");	//X.520
    /**
     * With three arguments the last one becomes the short name, so getDisplayName on countryName
     * returns "c" while getName returns the long name.
     */
    public static ObjectID countryName = new ObjectID("2.5.4.6", "국가명", "c");	//X.520
    public static ObjectID localityName = new ObjectID("2.5.4.7", "지역명", "L");	//X.520
    public static ObjectID stateOrProvinceName = new ObjectID("2.5.4.8", "시도명", "ST");	//X.520
    public static ObjectID streetAddress = new ObjectID("2.5.4.9", "세부주소", "STREET");	//X.520
    public static ObjectID organizationName = new ObjectID("2.5.4.10", "기관명", "o");	//X.520
    public static ObjectID organizationalUnitName = new ObjectID("2.5.4.11", "부서명", "ou");	//X.520
    public static ObjectID title = new ObjectID("2.5.4.12", "직위", "T");	//X.520
    public static ObjectID surname = new ObjectID("2.5.4.4", "성", "SN");	//X.520
    /**
     * The two-argument form stores an empty short name, so getDisplayName on givenName falls back
     * to its long name.
     */
    public static ObjectID givenName = new ObjectID("2.5.4.42", "이름");	//X.520
    public static ObjectID initials = new ObjectID("2.5.4.43", "이니셜");	//X.520
    public static ObjectID generationQualifier = new ObjectID("2.5.4.44", "세대 한정자");	//X.520
    public static ObjectID x500UniqueIdentifier = new ObjectID("2.5.4.45", "유일 식별자");	//X.520
    public static ObjectID dnQualifier = new ObjectID("2.5.4.46", "DN 한정자");	//X.520

    //Pilot(Domain Component)
    public static ObjectID domainComponent = new ObjectID("0.9.2342.19200300.100.1.25", "도메인 구성요소", "DC");

/////////////////////////
//PKCS#7
/////////////////////////
    public static ObjectID pkcs7 = new ObjectID("1.2.840.113549.1.7", "PKCS#7");
    /**
     * idData, declared later with the same OID string, replaces the long name set here when its
     * constructor runs. After class initialisation getName on pkcs7Data returns "id-data", and
     * pkcs7Data.equals(idData) is true.
     */
    public static ObjectID pkcs7Data = new ObjectID("1.2.840.113549.1.7.1", "PKCS#7 data");
    /**
     * idSignedData later reuses this OID, so its name wins here too. The same happens to
     * envelopedData and digestedData with their id-prefixed counterparts.
     */
    public static ObjectID pkcs7SignedData = new ObjectID("1.2.840.113549.1.7.2", "PKCS#7 signedData");
    public static ObjectID pkcs7EnvelopedData = new ObjectID("1.2.840.113549.1.7.3", "PKCS#7 envelopedData");
    public static ObjectID pkcs7SignedAndEnvelopedData = new ObjectID("1.2.840.113549.1.7.4", "PKCS#7 signedAndEnvelopedData");
    public static ObjectID pkcs7DigestedData = new ObjectID("1.2.840.113549.1.7.5", "PKCS#7 digestedData");
    public static ObjectID pkcs7EncryptedData = new ObjectID("1.2.840.113549.1.7.6", "PKCS#7 encryptedData");

/////////////////////////
//PKCS#9
/////////////////////////
    public static ObjectID pkcs9 = new ObjectID("1.2.840.113549.1.9", "PKCS#9");
    public static ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "전자우편 주소", "EMAIL");
    public static ObjectID unstructuredName = new ObjectID("1.2.840.113549.1.9.2", "비정형 명칭");
    public static ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "내용 타입");
    public static ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4", "메시지 다이제스트");
    public static ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "서명 일자");
    public static ObjectID counterSignature = new ObjectID("1.2.840.113549.1.9.6", "상대 서명");
    public static ObjectID challengePassword = new ObjectID("1.2.840.113549.1.9.7", "챌린지 패스워드");
    public static ObjectID unstructuredAddress = new ObjectID("1.2.840.113549.1.9.8", "비정형 주소");
    public static ObjectID extensionRequest = new ObjectID("1.2.840.113549.1.9.9", "확장형 인증서 속성");
    public static ObjectID signingDescription = new ObjectID("1.2.840.113549.1.9.13", "서명 해설");
    public static ObjectID smimeCapabilities = new ObjectID("1.2.840.113549.1.9.15", "대칭 능력"); //PKCS#9
    public static ObjectID friendlyName = new ObjectID("1.2.840.113549.1.9.20", "명칭");  //PKCS#9
    public static ObjectID localKeyId = new ObjectID("1.2.840.113549.1.9.21", "로컬 키 식별자");  //PKCS#9
    public static ObjectID certTypes = new ObjectID("1.2.840.113549.1.9.22", "인증 타입");  //PKCS#9
    public static ObjectID x509Certificate = new ObjectID("1.2.840.113549.1.9.22.1", "X.509 인증서");  //PKCS#9
    public static ObjectID sdsiCertificate = new ObjectID("1.2.840.113549.1.9.22.2", "SDSI 인증서");  //PKCS#9
    public static ObjectID crlTypes = new ObjectID("1.2.840.113549.1.9.23", "CRL 타입");  //PKCS#9
    public static ObjectID x509Crl = new ObjectID("1.2.840.113549.1.9.23.1", "X.509 CRL"); //PKCS#9

/////////////////////////
//Other OIDs
/////////////////////////
    public static ObjectID idPkixCps = new ObjectID("1.3.6.1.5.5.7.2.1", "id-pkix-cps");
    public static ObjectID idPkixUnotice = new ObjectID("1.3.6.1.5.5.7.2.2", "id-pkix-unotice");

    public static ObjectID idKisaIdentifyData = new ObjectID("1.2.410.200004.10.1.1", "id-kisa-identifyData");
    public static ObjectID idVid = new ObjectID("1.2.410.200004.10.1.1.1", "id-VID");

    public static ObjectID idPbkdf2 = new ObjectID("1.2.840.113549.1.5.12", "id-PBKDF2");
    public static ObjectID idHmacWithSha1 = new ObjectID("1.2.840.113549.2.7", "id_hmacWithSHA1");
    public static ObjectID crlDistributionPoints = new ObjectID("2.5.29.31", "cRLDistributionPoints");
    /**
     * Reuses the OID string of pkcs7Data, so this constructor overwrites that constant's long
     * name. The two objects compare equal and hash alike.
     */
    public static ObjectID idData = new ObjectID("1.2.840.113549.1.7.1", "id-data");
    public static ObjectID idSignedData = new ObjectID("1.2.840.113549.1.7.2", "id-signedData");
    public static ObjectID idEnvelopedData = new ObjectID("1.2.840.113549.1.7.3", "id-envelopedData");
    public static ObjectID idDigestedData = new ObjectID("1.2.840.113549.1.7.5", "id-digestedData");
    public static ObjectID idNipa21 = new ObjectID("1.2.410.200032.2.1", "id-nipa-2-1");
    public static ObjectID idNipa22 = new ObjectID("1.2.410.200032.2.2", "id-nipa-2-2");
    public static ObjectID idNipa23 = new ObjectID("1.2.410.200032.2.3", "id-nipa-2-3");
    public static ObjectID idNipa24 = new ObjectID("1.2.410.200032.2.4", "id-nipa-2-4");
    public static ObjectID certificatePolicies = new ObjectID("2.5.29.32", "joint-iso-itu-t_ds_ce_certificatePolicies");

/////////////////////////
//Korean CA certificate policies
/////////////////////////
    //1.2.410.200012 : 한국무역정보통신
    public static ObjectID gpkiCommonPersonalSign = new ObjectID("1.2.410.200012.1.1.1", "범용개인", "한국무역정보통신");
    /**
     * For these policy constants the third argument, an issuer label, lands in the short-name
     * table. getDisplayName therefore returns that label, while getName returns the policy name.
     */
    public static ObjectID gpkiCommonPersonalEncrypt = new ObjectID("1.2.410.200012.1.1.2", "개인암호용(범용)", "한국무역정보통신");
    public static ObjectID gpkiCommonBusiness = new ObjectID("1.2.410.200012.1.1.3", "범용기업", "한국무역정보통신");
    public static ObjectID gpkiLegalPersonalEncrypt = new ObjectID("1.2.410.200012.1.1.4", "법인암호용(범용)", "한국무역정보통신");
    public static ObjectID gpkiCommonServerSign = new ObjectID("1.2.410.200012.1.1.5", "서버서명용(범용)", "한국무역정보통신");
    public static ObjectID gpkiCommonServerEncrypt = new ObjectID("1.2.410.200012.1.1.6", "서버암호용(범용)", "한국무역정보통신");
    public static ObjectID gpkiPersonalSignRestricted = new ObjectID("1.2.410.200012.1.1.7", "개인서명용(용도제한)", "한국무역정보통신");
    public static ObjectID gpkiPersonalEncryptRestricted = new ObjectID("1.2.410.200012.1.1.8", "개인암호용(용도제한)", "한국무역정보통신");
    public static ObjectID gpkiLegalSignRestricted = new ObjectID("1.2.410.200012.1.1.9", "법인서명용(용도제한)", "한국무역정보통신");
    public static ObjectID gpkiLegalEncryptRestricted = new ObjectID("1.2.410.200012.1.1.10", "법인암호용(용도제한)", "한국무역정보통신");
    public static ObjectID gpkiElectronicServerSignRestricted = new ObjectID("1.2.410.200012.1.1.11", "전자무역서버서명용(용도제한)", "한국무역정보통신");
    public static ObjectID gpkiElectronicServerEncryptRestricted = new ObjectID("1.2.410.200012.1.1.12", "전자무역서버암호용(용도제한)", "한국무역정보통신");
    public static ObjectID gpkiPersonalSignSpecial = new ObjectID("1.2.410.200012.1.1.13", "개인서명용(특수목적용)", "한국무역정보통신");
    public static ObjectID gpkiPersonalEncryptSpecial = new ObjectID("1.2.410.200012.1.1.14", "개인암호용(특수목적용)", "한국무역정보통신");
    public static ObjectID gpkiLegalSignSpecial = new ObjectID("1.2.410.200012.1.1.15", "법인서명용(특수목적용)", "한국무역정보통신");
    public static ObjectID gpkiLegalEncryptSpecial = new ObjectID("1.2.410.200012.1.1.16", "법인암호용(특수목적용)", "한국무역정보통신");
    public static ObjectID gpkiServerSignSpecial = new ObjectID("1.2.410.200012.1.1.17", "서버서명용(특수목적용)", "한국무역정보통신");
    public static ObjectID gpkiServerEncryptSpecial = new ObjectID("1.2.410.200012.1.1.18", "서버암호용(특수목적용)", "한국무역정보통신");
    public static ObjectID gpkiBankPersonal = new ObjectID("1.2.410.200012.1.1.101", "은행개인", "한국무역정보통신");
    public static ObjectID gpkiCreditCard = new ObjectID("1.2.410.200012.1.1.105", "신용카드", "한국무역정보통신");
//1.2.410.200005 : 금융결제원
    public static ObjectID finPersonalCommon = new ObjectID("1.2.410.200005.1.1.1", "범용개인", "금융결제원");
    public static ObjectID finBank = new ObjectID("1.2.410.200005.1.1.2", "은행기업", "금융결제원");
    public static ObjectID finServerOperator = new ObjectID("1.2.410.200005.1.1.3", "서버사업자(서버용)", "금융결제원");
    public static ObjectID finBankPersonal = new ObjectID("1.2.410.200005.1.1.4", "은행개인", "금융결제원");
    public static ObjectID finCommonBusiness = new ObjectID("1.2.410.200005.1.1.5", "범용기업", "금융결제원");
    public static ObjectID finCorporateBanking = new ObjectID("1.2.410.200005.1.1.6.1", "기업뱅킹", "금융결제원");
    public static ObjectID finCreditCard = new ObjectID("1.2.410.200005.1.1.6.2", "신용카드", "금융결제원");
    public static ObjectID finAgentClientLegal = new ObjectID("1.2.410.200005.1.1.6.3", "조달청원클릭법인(용도제한)", "금융결제원");
    public static ObjectID finElectronicTax = new ObjectID("1.2.410.200005.1.1.6.8", "전자세금용", "금융결제원");
//1.2.410.200004.5.1 : 한국증권전산
    public static ObjectID kiscaPersonalBusiness = new ObjectID("1.2.410.200004.5.1.1.1", "개인업무(용도제한)", "한국증권전산");
    public static ObjectID kiscaPersonalServer = new ObjectID("1.2.410.200004.5.1.1.2", "개인서버(용도제한)", "한국증권전산");
    public static ObjectID kiscaLegalBusiness = new ObjectID("1.2.410.200004.5.1.1.3", "법인업무(용도제한)", "한국증권전산");
    public static ObjectID kiscaLegalServer = new ObjectID("1.2.410.200004.5.1.1.4", "법인서버(용도제한)", "한국증권전산");
    public static ObjectID kiscaCommonPersonal = new ObjectID("1.2.410.200004.5.1.1.5", "범용개인", "한국증권전산");
    public static ObjectID kiscaCommonServer = new ObjectID("1.2.410.200004.5.1.1.6", "개인서버(범용)", "한국증권전산");
    public static ObjectID kiscaCommonBusiness = new ObjectID("1.2.410.200004.5.1.1.7", "범용기업", "한국증권전산");
    public static ObjectID kiscaLegalServerCommon = new ObjectID("1.2.410.200004.5.1.1.8", "법인서버(범용)", "한국증권전산");
    public static ObjectID kiscaPersonalBusinessGold = new ObjectID("1.2.410.200004.5.1.1.9", "개인업무GOLD(용도제한)", "한국증권전산");
    public static ObjectID kiscaCreditCardGold = new ObjectID("1.2.410.200004.5.1.1.9.2", "신용카드", "한국증권전산");
    public static ObjectID kiscaPersonalServerGold = new ObjectID("1.2.410.200004.5.1.1.10", "개인서버GOLD(용도제한)", "한국증권전산");
    public static ObjectID kiscaPersonalBusinessSilver = new ObjectID("1.2.410.200004.5.1.1.11", "개인업무SILVER(용도제한)", "한국증권전산");
    public static ObjectID kiscaLegalBusinessSilver = new ObjectID("1.2.410.200004.5.1.1.12", "법인업무SILVER(용도제한)", "한국증권전산");
//1.2.410.200004.5.3 : 전산원
    public static ObjectID computingCenterInstitution = new ObjectID("1.2.410.200004.5.3.1.1", "기관용", "전산원");
    public static ObjectID computingCenterCommonBusiness = new ObjectID("1.2.410.200004.5.3.1.2", "범용기업", "전산원");
    public static ObjectID computingCenterServer = new ObjectID("1.2.410.200004.5.3.1.3", "서버용", "전산원");
    public static ObjectID computingCenterPersonal = new ObjectID("1.2.410.200004.5.3.1.4", "개인용", "전산원");
    public static ObjectID computingCenterCommonPersonal = new ObjectID("1.2.410.200004.5.3.1.9", "범용개인", "전산원");
//1.2.410.200004.5.4 : 한국전자인증
    public static ObjectID nrcaCommonPersonal = new ObjectID("1.2.410.200004.5.4.1.1", "범용개인", "한국전자인증");
    public static ObjectID nrcaCommonBusiness = new ObjectID("1.2.410.200004.5.4.1.2", "범용기업", "한국전자인증");
    public static ObjectID nrcaCommonServer = new ObjectID("1.2.410.200004.5.4.1.3", "서버(범용)", "한국전자인증");
    public static ObjectID nrcaPersonal = new ObjectID("1.2.410.200004.5.4.1.4", "개인(용도제한)", "한국전자인증");
    public static ObjectID nrcaLegal = new ObjectID("1.2.410.200004.5.4.1.5", "법인(용도제한)", "한국전자인증");
    public static ObjectID nrcaBankPersonal = new ObjectID("1.2.410.200004.5.4.1.101", "은행개인", "한국전자인증");
    public static ObjectID nrcaCertPersonal = new ObjectID("1.2.410.200004.5.4.1.102", "증권개인(용도제한)", "한국전자인증");
    public static ObjectID nrcaCreditCard = new ObjectID("1.2.410.200004.5.4.1.103", "신용카드", "한국전자인증");
    public static ObjectID nrcaCitizenPersonal = new ObjectID("1.2.410.200004.5.4.1.104", "전자민원개인(용도제한)", "한국전자인증");
//1.2.410.200004.5.2 : 한국정보인증
    public static ObjectID niCommonBusiness = new ObjectID("1.2.410.200004.5.2.1.1", "범용기업", "한국정보인증");
    public static ObjectID niCommonPersonal = new ObjectID("1.2.410.200004.5.2.1.2", "범용개인", "한국정보인증");
    public static ObjectID niTemporary = new ObjectID("1.2.410.200004.5.2.1.3", "임시(특별등급)", "한국정보인증");
    public static ObjectID niLevel1Server = new ObjectID("1.2.410.200004.5.2.1.4", "1등급서버(범용)", "한국정보인증");
    public static ObjectID niLevelA = new ObjectID("1.2.410.200004.5.2.1.5", "A(특별등급)", "한국정보인증");
    public static ObjectID niPersonalParent = new ObjectID("1.2.410.200004.5.2.1.5.140", "개인/학부모(특별등급)", "한국정보인증");
    public static ObjectID niLevelB = new ObjectID("1.2.410.200004.5.2.1.6", "B(특별등급)", "한국정보인증");
    public static ObjectID niBankPersonal = new ObjectID("1.2.410.200004.5.2.1.7.1", "은행개인", "한국정보인증");
    public static ObjectID niCreditCard = new ObjectID("1.2.410.200004.5.2.1.7.3", "신용카드", "한국정보인증");
    public static ObjectID niSpecialPurpose = new ObjectID("1.2.410.200004.2.202.7", "특수목적", "한국정보인증");
    public static ObjectID niElectronicTax = new ObjectID("1.2.410.200004.5.2.1.6.257", "전자세금용", "한국정보인증");
//1.2.410.200004.5.5 : INIPASS
    public static ObjectID iniPassCommonPersonal = new ObjectID("1.2.410.200004.5.5.1.1", "범용(개인)", "INIPASS");
    public static ObjectID iniPassTransferPersonal = new ObjectID("1.2.410.200004.5.5.1.3.1", "제휴기관용(개인)", "INIPASS");
    public static ObjectID iniPassCommonBusiness = new ObjectID("1.2.410.200004.5.5.1.2", "범용(기업)", "INIPASS");
    public static ObjectID iniPassTransferBusiness = new ObjectID("1.2.410.200004.5.5.1.4.1", "제휴기관용(기업)", "INIPASS");
    public static ObjectID iniPassElectronicTaxBusiness = new ObjectID("1.2.410.200004.5.5.1.4.2", "전자세금용(기업)", "INIPASS");
    public static ObjectID iniPassInstitutionUse = new ObjectID("1.2.410.200004.5.5.1.4.4", "이용기관용", "INIPASS");
    public static ObjectID iniPassSpecialBusiness = new ObjectID("1.2.410.200004.5.5.1.4.5", "특수목적용(기업)", "INIPASS");
    public static ObjectID iniPassServer = new ObjectID("1.2.410.200004.5.5.1.4.6", "서버용", "INIPASS");
//1.2.410.100001 : GPKI
    public static ObjectID gpkiPersonalAuth = new ObjectID("1.2.410.100001.2.1.1", "전자관인", "GPKI");
    public static ObjectID gpkiComputer = new ObjectID("1.2.410.100001.2.1.2", "컴퓨터용", "GPKI");
    public static ObjectID gpkiSpecialPersonal = new ObjectID("1.2.410.100001.2.1.3", "전자특수관인", "GPKI");
    public static ObjectID gpkiOfficialSign = new ObjectID("1.2.410.100001.2.2.1", "공무원.전자서명", "GPKI");

    /**
     * Each constructor in this class chains here, so instances built through them carry the
     * OBJECT_IDENTIFIER type.
     */
    protected ObjectID() {
        type = ASN1Type.OBJECT_IDENTIFIER;
    }

    public ObjectID(String oid) {
        this();
        oidValue = oid;
        // Fills blanks only. Names already recorded for this OID by a constant or by register
        // survive, and an unknown OID gets empty entries, so later lookups fall back to the dotted
        // string.
        if (!longNames.containsKey(oid)) {
            longNames.put(oid, "");
        }
        if (!shortNames.containsKey(oid)) {
            shortNames.put(oid, "");
        }
    }

    public ObjectID(String oid, String longName) {
        this();
        oidValue = oid;
        // These are unconditional puts. A second two-argument construction with the same OID
        // replaces the long name and also clears any short name set earlier.
        longNames.put(oid, longName);
        shortNames.put(oid, "");
    }

    public ObjectID(String oid, String longName, String shortName) {
        this();
        oidValue = oid;
        // Both names overwrite whatever the tables held for this OID.
        longNames.put(oid, longName);
        shortNames.put(oid, shortName);
    }

    /**
     * Has the same effect on the shared tables as the two-argument constructor: it sets the long
     * name for id's OID and clears its short name.
     */
    public static void register(ObjectID id, String name) {
        // names are keyed by the dotted OID string
        longNames.put(id.getOid(), name);
        shortNames.put(id.getOid(), "");
    }

    /**
     * Returns false both when the OID was never seen and when it only has an empty long name, as
     * left by the one-argument constructor.
     */
    public static boolean hasLongName(String oid) {
        Object o = longNames.get(oid);
        if (o == null) {
            return false;
        } else if (((String) o).length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unknown OID and an OID with an empty long name both yield an empty string, never null.
     */
    public static String getLongName(String oid) {
        Object o = longNames.get(oid);
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }

    /**
     * Same contract as getLongName, applied to the short-name table.
     */
    public static String getShortName(String oid) {
        Object o = shortNames.get(oid);
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }

    /**
     * get value.
     *
     * @return value
     */
    @Override
    public Object getValue() {
        return oidValue;
    }

    /**
     * set value.
     *
     * @param value a new value.
     */
    @Override
    public void setValue(Object value) {
        // Expects the dotted string form; any other type fails with ClassCastException. No names
        // are registered here, so name lookups for a new OID fall back to the string itself.
        oidValue = (String) value;
    }

    /**
     * get ObjectID.
     *
     * @return object ID
     */
    public String getOid() {
        return oidValue;
    }

    public String getName() {
        // Falls back to the dotted string when no long name, or an empty one, is recorded. For
        // example, an OID built from "1.2.3" alone yields "1.2.3".
        String name = (String) longNames.get(oidValue);
        if (name == null || name.length() == 0) {
            name = oidValue;
        }
        return name;
    }

    /**
     * Tries the short name, then the long name, then the dotted string. commonName gives "cn",
     * givenName gives its long name, and an unregistered OID gives its digits.
     */
    public String getDisplayName() {
        String name = (String) shortNames.get(oidValue);
        if (name == null || name.length() == 0) {
            name = (String) longNames.get(oidValue);
        }
        if (name == null || name.length() == 0) {
            name = oidValue;
        }
        return name;
    }

    /**
     * hash code of this object.
     *
     * @return hash code.
     */
    @Override
    public int hashCode() {
        // Dots are skipped and each other character folds in as hash*37+char, so "2.5" gives
        // 50*37+53 = 1903. Equal strings always hash alike, which matches equals. "1.23" and
        // "12.3" also hash alike.
        int hash = 0;
        for (int index = 0; index < oidValue.length(); index++) {
            char ch = oidValue.charAt(index);
            if (ch != '.') {
                hash = hash * 37 + ch;
            }
        }
        return hash;
    }

    /**
     * check equality with objectID
     *
     * @param o compared object
     * @return true - equal object, false - not equal object
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ObjectID)) {
            return false;
        }
        // Compares only the dotted strings and ignores names, so two constants sharing an OID are
        // equal.
        return oidValue.equals(((ObjectID) o).oidValue);
    }

    /**
     * write content to stream.
     *
     * @param stream output stream
     */
    @Override
    protected void writeContent(OutputStream stream) throws IOException {
        String value = oidValue;
        // StringTokenizer skips empty tokens, so doubled or trailing dots add no arcs.
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String[] arcs = new String[tokenizer.countTokens()];
        for (int index = 0; index < arcs.length; index++) {
            arcs[index] = tokenizer.nextToken();
        }

        // Walks the arcs from the last down to the third. For each arc it writes the low seven
        // bits first with the high bit clear, then each higher seven-bit group with the high bit
        // set. For 840 that is 840 & 0x7F = 72 (0x48), then 840 >>> 7 = 6 written as 0x86. The
        // bytes come out last-to-first, the reverse of the order decodeContent reads, and the
        // combined first byte is emitted at the end.
        for (int index = arcs.length - 1; index > 1; index--) {
            long arc = getArcValue(arcs, index);
            stream.write((int) (arc & 0x7F));
            for (long rest = arc >>> 7; rest > 0; rest >>>= 7) {
                stream.write((int) (rest | 0x80));
            }
        }
        if (arcs.length > 0) {
            // The first two arcs share one byte as first*40+second: "1.2" gives 42 and "2.5" gives
            // 85. With a single arc the missing second arc reads as 0, so "2" gives 80. A string
            // with no arcs writes nothing.
            stream.write((int) (getArcValue(arcs, 0) * 40 + getArcValue(arcs, 1)));
        }
    }

    /**
     * Treats an index past the end as arc 0, which matters only for the second arc of a one-arc
     * OID. A non-numeric arc throws NumberFormatException from parseLong.
     */
    private long getArcValue(String[] arcs, int index) {
        if (index >= arcs.length) {
            return 0L;
        }
        return Long.parseLong(arcs[index]);
    }

    /**
     * Performs the same decoding as decodeContent, but returns the dotted string and changes no
     * instance. length is the content length in bytes.
     */
    public static String decodeArcs(InputStream stream, int length) throws IOException {
        StringBuffer buffer = new StringBuffer();
        // The pre-decrement counts the first byte against length. A length of zero or less reads
        // nothing and returns an empty string.
        if (--length >= 0) {

            int firstByte = stream.read() & 0xFF;
            // Splits the combined first byte by range: below 40 is arc 0, below 80 is arc 1, and
            // anything higher is arc 2 with the remainder as the second arc. So 42 becomes 1.2 and
            // 85 becomes 2.5.
            int firstArc = firstByte >= 40 ? (firstByte >= 80 ? 2 : 1) : 0;
            int secondArc = (firstByte - firstArc * 40);
            buffer.append(firstArc);
            buffer.append(".");
            buffer.append(secondArc);
        }

        while (length > 0) {
            buffer.append(".");

            int value = 0;
            int read;
            // Reads base 128 with the high bit marking continuation, most significant group first:
            // 0x86 0x48 gives 6, then (6 << 7) | 72 = 840. The loop also stops when length runs
            // out, so a byte at the end closes the arc even with its high bit set, and a length of
            // n reads n bytes in total.
            do {
                read = stream.read();
                value = (value << 7) | (read & 0x7F);
            } while (--length > 0 && (read & 0x80) == 0x80);
            buffer.append(value);
        }
        return buffer.toString();
    }

    /**
     * decode content.
     *
     * @param stream input stream
     * @param length content length
     */
    @Override
    protected void decodeContent(InputStream stream, int length)
            throws IOException {
        StringBuffer buffer = new StringBuffer();
        // Uses the same byte-level logic as decodeArcs in a separate copy, so the two must be kept
        // in step.
        if (--length >= 0) {

            int firstByte = stream.read() & 0xFF;
            // Splits the first byte the same way as in decodeArcs.
            int firstArc = firstByte >= 40 ? (firstByte >= 80 ? 2 : 1) : 0;
            int secondArc = (firstByte - firstArc * 40);
            buffer.append(firstArc);
            buffer.append(".");
            buffer.append(secondArc);
        }

        while (length > 0) {
            buffer.append(".");

            int value = 0;
            int read;
            // Accumulates arcs exactly as in decodeArcs.
            do {
                read = stream.read();
                value = (value << 7) | (read & 0x7F);
            } while (--length > 0 && (read & 0x80) == 0x80);
            buffer.append(value);
        }
        // Replaces the identifier in place without touching the name tables, so a decoded OID that
        // is not defined elsewhere displays as its dotted string.
        oidValue = new String(buffer);
    }

    /**
     * return string.
     *
     * @return string value
     */
    @Override
    public String toString() {
        String name = getName();
        // Without a type the bare name is returned; otherwise the text from ASN1.toString is
        // prefixed to it.
        if (type == null) {
            return name;
        } else {
            return super.toString() + name;
        }
    }
}
