package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.collection.OIDSet;
import com.normerio.hsjpki.crypto.cert.CertificateEncodingException;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.cert.CertificateExpiredException;
import com.normerio.hsjpki.crypto.cert.CertificateParsingException;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;
import com.normerio.hsjpki.pki.x509.exts.SubjectKeyID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

/**
 * X.509 인증서를 나타내는 클래스
 */
public class X509Certificate extends X509Certificate2 implements ASN1Structure, Serializable {
    private int version = 1;
    private BigInteger serialNumber;
    private AlgorithmID sigAlgorithm;
    private Name issuer;
    private ChoiceOfTime notBefore;
    private ChoiceOfTime notAfter;
    private Name subject;
    private SecretKey publicKey;
    private BigInteger issuerUniqueId;
    private BigInteger subjectUniqueId;
    private X509Extensions extensions;
    private Signature2 signatureEngine;

    /**
     * 내부 ASN.1 구조
     */
    private transient ASN1Info encodedCertificate, tbsInfo;

    /**
     * 변수 초기화
     */
    public X509Certificate() {
        this.encodedCertificate = new ASN1Info();
    }

    //////////////////////////
    // ASN1Structure interface
    //////////////////////////
    /**
     * 인증서 ASN.1 구성 객체를 커버하는 인증서 구성
     *
     * @param contextInfo 컨텍스트 정보
     * @throws ASN1Exception 파싱 오류 발생시
     */
    public void decode(ASN1 contextInfo) throws ASN1Exception {
        this.encodedCertificate = new ASN1Info(contextInfo);

        try {
            if (encodedCertificate != null) {
                parseFields();
            }
        } catch (Exception e) {
            throw new ASN1Exception(e.toString());
        }
    }

    /**
     * 주어진 스트림으로부터 인증서 정보를 획득한다.
     *
     * @param in 입력 스트림
     * @throws IOException I/O 오류 발생시
     * @throws CertificateException2 인증서 파싱 오류 발생시
     */
    public void readFrom(InputStream in) throws IOException, CertificateException2 {
        try {
            encodedCertificate = new ASN1Info((InputStream) in);
            if (encodedCertificate != null) {
                parseFields();
            }
        } catch (ASN1Exception e) {
            throw new CertificateException2(e.toString());
        } catch (X509ExtensionException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    //////////////////////////
    // X509Certificate2 interface
    //////////////////////////
    /**
     * 현재시간을 기준으로 사용기간을 검사한다.
     *
     * @throws CertificateParsingException 유효기간이 만료된 경우
     * @throws CertificateExpiredException 유효기간이 아직 시작되지 않은 경우
     */
    @Override
    public void checkValidity() throws CertificateParsingException, CertificateExpiredException {
        checkValidity(new Date());
    }

    /**
     * 특정 일시를 기준으로 사용기간을 검사한다. <BR>
     * 선발급, 만료 일시를 모두 점검한다.
     *
     * @param date 검사 일시
     * @throws CertificateParsingException 유효기간이 만료된 경우
     * @throws CertificateExpiredException 유효기간이 아직 시작되지 않은 경우
     */
    @Override
    public void checkValidity(Date date) throws CertificateParsingException, CertificateExpiredException {
        // 선발급 점검
        if (date.before(this.notBefore.getDate())) {
            throw new CertificateExpiredException("Validity Error:yet");
        }
        // 만료기간 점검
        if (date.after(this.notAfter.getDate())) {
            throw new CertificateParsingException("Validity Error:Expired");
        }
    }

    /**
     * 기본 제약 확장 속성의 경로 길이 제약을 반환한다.
     *
     * @return 경로 길이 제약, 확인할 수 없으면 -1
     */
    @Override
    public int getBasicConstraints() {
        // v1-v2 인증서는 확장필드 자체가 존재하지 않으며,
        // v3 인증서도 기본 제약 속성을 기재하지 않은 경우가능
        // 이런 경우 -1을 반환한다.
        if (this.extensions == null) {
            return -1;
        }
        try {
            BasicConstraints ext = (BasicConstraints) extensions.getExtension(BasicConstraints.basicConstraintsOid);
            if (ext == null) {
                return -1;
            }
            return ext.getPathLenConstraint();
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 발급자 DN을 반환한다.
     *
     * @return 발급자 DN
     */
    @Override
    public Named getIssuerDN() {
        return issuer;
    }

    /**
     * 발급자 UID를 비트 배열로 반환한다.
     *
     * @return 발급자 UID 비트 배열
     */
    @Override
    public boolean[] getIssuerUniqueID() {
        if (issuerUniqueId == null) {
            return null;
        }
        return toBooleanArray(issuerUniqueId.toString(2));
    }

    /**
     * KeyUsage 확장 속성의 비트 플레그를 반환한다.
     *
     * @return KeyUsage 비트 플레그 <BR>
     * 내부 에러시 null 반환
     */
    @Override
    public boolean[] getKeyUsage() {
        // 확장 속성이 없으면 null 반환!
        if (extensions == null) {
            return null;
        }
        try {
            KeyUsage u = (KeyUsage) extensions.getExtension(KeyUsage.keyUsageOid);
            if (u == null) {
                return null;
            }

            return u.getKeyUsageArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 만료일시를 반환한다.
     *
     * @return 만료일시
     */
    @Override
    public Date getNotAfter() {
        return notAfter.getDate();
    }

    /**
     * 선발급일시를 반환한다.
     *
     * @return 선발급일시
     */
    @Override
    public Date getNotBefore() {
        return notBefore.getDate();
    }

    /**
     * 일련번호를 반환한다.
     *
     * @return 일련번호
     */
    @Override
    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    /**
     * 서명 알고리즘 OID를 반환한다.
     *
     * @return 서명 알고리즘 OID
     */
    @Override
    public String getSigAlgName() {
        return sigAlgorithm.getOid();
    }

    /**
     * 서명 알고리즘 이름을 반환한다.
     *
     * @return 서명 알고리즘 이름
     */
    @Override
    public String getSigAlgOID() {
        return sigAlgorithm.getAlgorithmName();
    }

    /**
     * 서명 알고리즘 파라미터의 인코딩 값을 반환한다.
     *
     * @return 파라미터 인코딩 값, 파라미터가 없으면 null
     */
    public byte[] getSigAlgParams() {
        try {
            ASN1 c = sigAlgorithm.getParameters();

            if (c == null) {
                return null;
            }

            return new ASN1Info(c).getEncoded();
        } catch (ASN1Exception ex1) {
            throw new RuntimeException(ex1.toString());
        }
    }

    /**
     * 서명값을 반환한다.
     *
     * @return 서명값
     */
    @Override
    public byte[] getSignature() {
        try {
            return (byte[]) ((BitString) this.encodedCertificate.getComponent(2)).getValue();
        } catch (ASN1Exception ex1) {
            throw new RuntimeException(ex1.toString());
        }
    }

    /**
     * SubjectKeyID 확장 속성의 키 식별자를 반환한다.
     *
     * @return 키 식별자 <BR>
     * 확장 속성이 없거나 내부 에러시 null 반환
     */
    @Override
    public byte[] getSubjectKeyIdentifier() {
        try {
            SubjectKeyID id = (SubjectKeyID) getExtension(SubjectKeyID.oid);
            return id == null ? null : id.getKeyIdentifier();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 소유자 DN을 반환한다.
     *
     * @return 소유자 DN
     */
    @Override
    public Named getSubjectDN() {
        return subject;
    }

    /**
     * 소유자 UID를 비트 배열로 반환한다.
     *
     * @return 비트 배열
     */
    @Override
    public boolean[] getSubjectUniqueID() {
        if (subjectUniqueId == null) {
            return null;
        }
        return toBooleanArray(subjectUniqueId.toString(2));
    }

    /**
     * TBSCertificate 인코딩 값을 반환한다.
     *
     * @return TBSCertificate 인코딩 값
     * @throws CertificateEncodingException ASN.1 인코딩 오류 발생시
     */
    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        try {
            if (this.encodedCertificate != null) {
                return this.encodedCertificate.getContent();
            }
            encodeTBSCertificate();
            return tbsInfo.getEncoded();
        } catch (ASN1Exception e) {
            throw new CertificateEncodingException(e.toString());
        }
    }

    /**
     * X.509 버전을 반환한다.
     *
     * @return x.509 버전
     */
    @Override
    public int getVersion() {
        return version;
    }

    /**
     * 인증서 인코딩 값을 반환한다.
     *
     * @return 인증서 인코딩 값
     * @throws CertificateEncodingException 인증서 인코딩 오류 발생시
     */
    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return getEncodedBytes();
    }

    //////////////////////////
    // Certificate2 interface
    //////////////////////////
    /**
     * 인증서를 서명한다.
     *
     * @param algorithm 서명 알고리즘
     * @param privateKey 서명자 개인키 정보
     * @throws CertificateException2 인증서 서명 관련 오류 발생시
     * @throws CryptoParameterException 개인키와 서명 알고리즘의 부적합성 검출시
     * @throws CryptoException3 서명 관련 오류 발생시
     */
    public void sign(AlgorithmID algorithm, PrivateKey2 privateKey) throws CertificateException2,
            CryptoParameterException, CryptoException3 {
        this.sigAlgorithm = algorithm;
        this.signatureEngine = (Signature2) this.sigAlgorithm.getImplementation();
        encodeTBSCertificate();
        signatureEngine.initSign(privateKey);
        try {
            signatureEngine.update(tbsInfo.getEncoded());
            BitString signature = new BitString(signatureEngine.sign());
            SEQUENCE certificate = new SEQUENCE();
            certificate.addComponent(tbsInfo.getRoot());
            certificate.addComponent(this.sigAlgorithm.encode());
            certificate.addComponent(signature);
            this.encodedCertificate = new ASN1Info(certificate);
        } catch (ASN1Exception ex1) {
            throw new CertificateException2(ex1.getMessage());
        } catch (SignatureVerifyException ex2) {
            throw new CertificateException2(ex2.getMessage());
        }
    }

    /**
     * 현재 보유한 공개키로 인증서를 검증한다.
     *
     * @throws CertificateException2 공개키 미설정
     * @throws CryptoException3 서명 준비 관련 오류 발생시
     * @throws CryptoParameterException 서명 준비 관련 오류 발생시
     * @throws CryptoException2 내부 어플리케이션 에러발생시
     * @throws SignatureVerifyException 검증 오류 발생시(특정 오류 처리를 위해 분리)
     */
    public void verifySelf() throws CertificateException2, CryptoException3, CryptoParameterException, CryptoException2, SignatureVerifyException {
        verify(this.publicKey);
    }

    /**
     * 인증서를 검증한다. <BR>
     * 암호 알고리즘 프로바이더를 지정하지 않으면 기본 프로바이더를 사용한다.
     *
     * @param publicKey 검증자 공개키 정보
     * @throws CertificateException2 인증서 관련 오류 발생시
     * @throws CryptoParameterException 공개키와 서명 알고리즘의 부적합성 검출시
     * @throws CryptoException2 내부 오류 발생시
     * @throws CryptoException3 서명 관련 오류 발생시
     * @throws SignatureVerifyException 검증 오류 발생시
     */
    @Override
    public void verify(SecretKey publicKey) throws CertificateException2, CryptoException3, CryptoParameterException, CryptoException2, SignatureVerifyException {
        verify(publicKey, null);
    }

    @Override
    public void verify(SecretKey publicKey, String cryptoProvider) throws CertificateException2, CryptoException3, CryptoParameterException, CryptoException2, SignatureVerifyException {
        if (cryptoProvider == null) {
            this.signatureEngine = Signature2.getInstance(sigAlgorithm.getAlgorithmName(), "hsjpki");
        } else {
            this.signatureEngine = Signature2.getInstance(sigAlgorithm.getAlgorithmName(), cryptoProvider);
        }

        // 서명값 획득
        byte[] signature;
        byte[] sourceData;
        try {
            signature = (byte[]) ((BitString) encodedCertificate.getComponent(2)).getValue();
            sourceData = encodedCertificate.getContent();
        } catch (ASN1Exception ex1) {
            throw new CertificateException2(ex1.toString());
        }

        signatureEngine.initVerify(publicKey);
        signatureEngine.update(sourceData);
        if (!signatureEngine.verify(signature)) {
            throw new SignatureVerifyException("서명 검증 오류 발생!");
        }
    }

    //////////////////////////
    // X509Certificate methods
    //////////////////////////
    /**
     * {@link java.io.InputStream} 에서 인증서를 파싱할
     * 생성자 (일반적으로 사용자가 사용할 필요는 없다.)
     *
     * @param in 입력 스트림
     * @throws IOException I/O 오류 발생시
     * @throws CertificateException2 인증서 파싱 오류 발생시
     */
    public X509Certificate(InputStream in) throws IOException, CertificateException2 {
        readFrom(in);
    }

    /**
     * 인코딩 값으로 인증서를 생성하는 생성자
     *
     * @param encoded 입력 데이터
     * @throws CertificateException2 파싱 오류 발생시
     */
    public X509Certificate(byte[] encoded) throws CertificateException2 {
        super();
        try {
            this.encodedCertificate = new ASN1Info((byte[]) encoded);
            if (encodedCertificate != null) {
                parseFields();
            }
        } catch (ASN1Exception ex1) {
            throw new CertificateException2("X509Certificate error(ASN1Exception):" + ex1.toString());
        } catch (X509ExtensionException e2) {
            throw new CertificateException2("X509Certificate error(X509ExtensionException):" + e2.toString());
        } catch (NullPointerException e3) {
            throw new CertificateException2("X509Certificate error(parsing error):" + e3.toString());
        } catch (Exception ex) {
            throw new CertificateException2("X509Certificate error(unkown):" + ex.toString());
        }
    }

    /**
     * 인증서에 서명된 ASN.1 인코딩 데이터를 반환한다.
     *
     * @return ASN.1 인코딩 데이터
     */
    public ASN1 encode() {
        return encodedCertificate.getRoot();
    }

    /**
     * 인증서를 ASN.1 인코딩 데이터로 반환한다.
     *
     * @return ASN.1 인코딩 데이터
     */
    public byte[] getEncodedBytes() {
        return encodedCertificate.getEncoded();
    }

    /**
     * 감싸고 있는 인증서를 주어진 스트림으로 출력한다.
     *
     * @param out 출력스트림
     * @throws IOException 출력 오류 발생시
     */
    public void writeTo(OutputStream out) throws IOException {
        encodedCertificate.writeTo(out);
    }

    ///////////////////////////
    // 속성 설정 메서드
    ///////////////////////////
    /**
     * 일련번호를 설정한다.
     *
     * @param serialNumber 일련번호
     */
    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * 발급자명을 설정한다.
     *
     * @param issuer 발급자명
     * @throws IllegalArgumentException 발급자명 객체 타입이 틀렸을 경우
     */
    public void setIssuerDN(Named issuer) throws IllegalArgumentException {
        try {
            this.issuer = (Name) issuer;
        } catch (Exception e) {
            throw new IllegalArgumentException("발급자가 Name의 인스턴스가 아닙니다.");
        }
    }

    /**
     * 선발급일시를 설정한다.
     *
     * @param notBefore 선발급일시
     */
    public void setNotBefore(Date notBefore) {
        this.notBefore = new ChoiceOfTime(notBefore);
    }

    /**
     * 만료일시를 설정한다.
     *
     * @param notAfter 만료일시
     */
    public void setNotAfter(Date notAfter) {
        this.notAfter = new ChoiceOfTime(notAfter);
    }

    /**
     * 소유자명을 설정한다.
     *
     * @param subject 소유자명
     * @throws IllegalArgumentException 소유자명 객체 타입이 틀렸을 경우
     */
    public void setSubjectDN(Named subject) throws IllegalArgumentException {
        try {
            this.subject = (Name) subject;
        } catch (Exception e) {
            throw new IllegalArgumentException("소유자가 Name의 인스턴스가 아닙니다.");
        }
    }

    /**
     * 공개키 값을 설정한다.
     *
     * @param publicKey 공개키 값
     * @throws CryptoParameterException 공개키 오류 발생시
     */
    public void setPublicKey(SecretKey publicKey) throws CryptoParameterException {
        this.publicKey = publicKey;
    }

    /**
     * 발급자 UID를 설정한다.
     *
     * @param flag 발급자 UID 비트 배열
     */
    public void setIssuerUniqueID(boolean[] flag) {
        this.issuerUniqueId = new BigInteger(toBitString(flag), 2);
    }

    /**
     * 소유자 UID를 설정한다.
     *
     * @param flag 소유자 UID 비트 배열
     */
    public void setSubjectUniqueID(boolean[] flag) {
        this.subjectUniqueId = new BigInteger(toBitString(flag), 2);
    }

    /**
     * 알고리즘 ID를 반환한다.
     *
     * @return 알고리즘 ID
     */
    public AlgorithmID getAlgorithmID() {
        return this.sigAlgorithm;
    }

    /**
     * 공개키를 반환한다.
     *
     * @return 공개키
     */
    @Override
    public SecretKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * 인코딩 데이터에 대한 MD5 값을 반환한다. (식별 목적으로 사용)
     *
     * @return 인코딩 데이터에 대한 MD5 값
     */
    public byte[] getEncodedData() {
        return encodedCertificate.getMd5();
    }

    //
    // 내부 메서드
    //
    /**
     * 인증서 정보를 문자열로 반환한다.
     *
     * @return 문자열 결과
     */
    @Override
    public String toString() {
        return toString(false);
    }

    // ============================================================
    // 확장 속성 관련 메서드
    // ============================================================
    @Override
    public OIDSet getCriticalExtensionOIDs() {
        if (extensions == null) {
            return null;
        } else {
            return extensions.getCriticalOIDs();
        }
    }

    @Override
    public OIDSet getNonCriticalExtensionOIDs() {
        if (extensions == null) {
            return null;
        } else {
            return extensions.getNonCriticalOIDs();
        }
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        if (extensions == null) {
            return null;
        } else {
            return extensions.getExtensionValue(oid);
        }
    }

    /**
     * 확장 속성을 추가한다.
     *
     * @param extension 확장 속성
     * @throws X509ExtensionException 확장필드 추가 실패시 발생
     */
    public void addExtension(X509BasicExtension extension) throws X509ExtensionException {
        if (this.extensions == null) {
            this.extensions = new X509Extensions();
        }
        this.extensions.add(extension);
    }

    /**
     * 특정 확장 속성의 존재 여부를 검사한다.
     *
     * @param extensionOid 속성 OID
     * @return 특정 확장 속성의 존재 여부
     */
    public boolean hasExtension(ObjectID extensionOid) {
        if (this.extensions == null) {
            return false;
        }
        return this.extensions.getExtensionValue(extensionOid.getOid()) != null;
    }

    /**
     * 모든 확장 속성을 제거한다.
     */
    public void removeExtensions() {
        if (this.extensions != null) {
            this.extensions.clear();
        }
        this.extensions = null;
    }

    /**
     * 확장 속성 OID를 열거하는 열거체를 구한다.
     *
     * @return 확장 속성 OID 열거체
     */
    public Enumeration getExtensionOIDEnumeration() {
        if (extensions == null) {
            return null;
        }
        return this.extensions.getExtensions();
    }

    /**
     * 확장 속성 아이템을 가지는지 여부를 반환한다.
     *
     * @return 확장 속성 아이템 포함 여부
     */
    public boolean hasExtensions() {
        if (this.extensions == null) {
            return false;
        }
        return this.extensions.hasExtensions();
    }

    /**
     * 기능을 제공하지 않는 임계 확장 속성이 존재하는지 여부를 반환한다.
     *
     * @return 기능을 제공하지 않는 임계 확장 속성의 존재 여부
     */
    @Override
    public boolean hasUnsupportedCriticalExtension() {
        if (this.extensions == null) {
            return false;
        }
        return this.extensions.hasUnknownCriticalExtension();
    }

    /**
     * 확장 속성 아이템의 숫자를 반환한다.
     *
     * @return 확장 속성 아이템의 숫자
     */
    public int getExtensionCount() {
        if (this.extensions == null) {
            return 0;
        }
        return this.extensions.size();
    }

    /**
     * 특정 타입을 가지는 확장 속성 객체를 구한다.
     *
     * @param extensionOid 지정 타입
     * @return 구해진 확장 속성 객체. 해당 타입이 없으면 <tt>null</tt> 반환
     * @throws X509ExtensionInitException 확장"속성" 초기 설정 경우 오류 발생시
     */
    public X509BasicExtension getExtension(ObjectID extensionOid) throws X509ExtensionInitException {
        if (this.extensions == null) {
            return null;
        }
        return this.extensions.getExtension(extensionOid);
    }

    /* 내부 메서드 */
    /**
     * 인증서 정보를 텍스트 포맷의 문자열로 반환한다.
     *
     * @param isDetail 세부 정보 출력 여부
     * @return 문자열
     */
    public String toString(boolean isDetail) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: X.509 v" + this.version + "\n");
        if (serialNumber != null) {
            sb.append("일련번호: " + serialNumber + "\n");
        }
        if (sigAlgorithm != null) {
            try {
                sb.append("서명 알고리즘: " + sigAlgorithm.getName() + "\n");
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }
        if (issuer != null) {
            sb.append("발급자: " + issuer + "\n");
        }
        if (notBefore != null) {
            sb.append("유효기간 시작시각: " + notBefore + "\n");
        }
        if (notAfter != null) {
            sb.append("유효기간 종료시각: " + notAfter + "\n");
        }
        if (subject != null) {
            sb.append("소유자: " + subject + "\n");
        }
        if (publicKey != null) {
            sb.append(this.publicKey.toString());
        }
        if (issuerUniqueId != null) {
            sb.append("발급자 UID: " + issuerUniqueId + "\n");
        }
        if (subjectUniqueId != null) {
            sb.append("소유자 UID: " + subjectUniqueId + "\n");
        }

        sb.append("\n");
        // 확장 속성
        if (extensions != null) {
            if (isDetail) {
                sb.append(extensions);
            } else {
                sb.append("확장필드: " + extensions.size() + "개\n");
            }
        }

        sb.append("인증서 Fingerprint: " + Codecs.toColonHex(getEncodedData()) + "\n");

        return sb.toString();
    }

    /**
     * 인증서 필드를 파싱한다.
     *
     * @throws X509ExtensionException 확장필드 오류 발생시
     * @throws CertificateException2 인증서 필드 파싱 오류 발생시
     */
    private void parseFields() throws X509ExtensionException, CertificateException2 {
        ASN1 version;
        int offset = 0;
        try {
            // 속성정보 만들기
            this.tbsInfo = new ASN1Info(this.encodedCertificate.getComponent(0));
            version = tbsInfo.getComponent(0);
        } catch (ASN1Exception ex1) {
            ex1.printStackTrace();
            throw new CertificateException2(ex1.toString());
        }

        if (version.matchesType(ASN1Type.CONTEXT_SPECIFIC)) {
            // INTEGER는 0부터 시작하므로 감안한다.
            this.version = ((BigInteger) (((ASN1) version.getValue()).getValue())).intValue() + 1;
            offset++;
        }
        ASN1 publicKeyInfo;
        try {
            // 1. 일련번호
            this.serialNumber = (BigInteger) tbsInfo.getComponent(0 + offset).getValue();
            // 2. 서명 알고리즘 식별자
            this.sigAlgorithm = new AlgorithmID(tbsInfo.getComponent(1 + offset));
            // 3. 발급자 DN
            this.issuer = new Name(tbsInfo.getComponent(2 + offset));
            // 4. 유효기간
            ASN1Info validity = new ASN1Info(tbsInfo.getComponent(3 + offset));
            this.notBefore = new ChoiceOfTime(validity.getComponent(0));
            this.notAfter = new ChoiceOfTime(validity.getComponent(1));
            // 5. 소유자 DN
            this.subject = new Name(tbsInfo.getComponent(4 + offset));
            // 6. 공개키
            publicKeyInfo = tbsInfo.getComponent(5 + offset);
            // 7. 발급자 UID
            // 8. 소유자 UID
            // 9. 확장 속성
            for (int i = 6 + offset; i < tbsInfo.countComponents(); i++) {
                ConSpec e = (ConSpec) tbsInfo.getComponent(i);
                if (e.getType().getTagNumber() == 1) {
                    e.resolveType(ASN1Type.BIT_STRING);
                    issuerUniqueId = new BigInteger(1, (byte[]) ((ASN1) e.getValue()).getValue());
                } else if (e.getType().getTagNumber() == 2) {
                    e.resolveType(ASN1Type.BIT_STRING);
                    subjectUniqueId = new BigInteger(1, (byte[]) ((ASN1) e.getValue()).getValue());
                } else if (e.getType().getTagNumber() == 3) {
                    extensions = new X509Extensions((ASN1) e.getValue());
                }
            }

        } catch (ASN1Exception ex1) {
            ex1.printStackTrace();
            throw new CertificateException2(ex1.toString());
        }

        // 공개키 파싱
        try {
            this.publicKey = X509PublicKeyInfo.fromASN1(publicKeyInfo);
        } catch (CryptoParameterException cpe) {
            cpe.printStackTrace();
            throw new CertificateException2(cpe.getMessage());
        }
    }

    /**
     * <tt>TBSCertificate</tt> 를 빌드한다.
     *
     * @throws CertificateEncodingException 인증서 인코딩 오류 발생시
     */
    private void encodeTBSCertificate() throws CertificateEncodingException {
        // 각 필드 점검
        if (this.serialNumber == null) {
            throw new CertificateEncodingException("일련번호가 설정되지 않았습니다.");
        }
        if (this.sigAlgorithm == null) {
            throw new CertificateEncodingException("서명 알고리즘이 설정되지 않았습니다.");
        }
        if (this.issuer == null) {
            throw new CertificateEncodingException("발급자가 설정되지 않았습니다.");
        }
        if (this.notBefore == null) {
            throw new CertificateEncodingException("유효기간 시작시각이 설정되지 않았습니다.");
        }
        if (this.notAfter == null) {
            throw new CertificateEncodingException("유효기간 종료시각이 설정되지 않았습니다.");
        }
        if (this.subject == null) {
            throw new CertificateEncodingException("소유자가 설정되지 않았습니다.");
        }
        if (this.publicKey == null) {
            throw new CertificateEncodingException("공개키가 설정되지 않았습니다.");
        }

        if (this.issuerUniqueId != null || this.subjectUniqueId != null) {
            // 발급자 또는 소유자 UID가 있는 경우 버전 업그레이드
            this.version = 2;
        }

        if (this.extensions != null) {
            if (this.extensions.hasExtensions()) {
                this.version = 3;
            } else {
                // 확장속성 객체는 만들었으나 필요한 확장 속성 아이템이
                // 하나도 없는 경우를 처리하기 위함이다.
                this.extensions = null;
            }
        }


        try {
            SEQUENCE tbsCertificate = new SEQUENCE();
            // [0]Version (optional)
            if (this.version > 1) {
                tbsCertificate.addComponent(new ConSpec(0, new INTEGER(this.version - 1)));
            }
            // (INTEGER)SerialNumber
            tbsCertificate.addComponent(new INTEGER(this.serialNumber));
            // (ALGORITHM)Signature
            tbsCertificate.addComponent(this.sigAlgorithm.encode());
            // (NAME)Issuer
            tbsCertificate.addComponent(this.issuer.encode());
            // (INTERVAL)Validity
            SEQUENCE validity = new SEQUENCE();
            validity.addComponent(this.notBefore.toASN1());
            validity.addComponent(this.notAfter.toASN1());
            tbsCertificate.addComponent(validity);
            // (NAME)Subject
            tbsCertificate.addComponent(this.subject.encode());
            // SubjectPublicKeyInfo
            tbsCertificate.addComponent(DERCoder.decode(this.publicKey.getEncoded()));
            // [1]IssuerUniqueID
            if (this.issuerUniqueId != null) {
                BitString issuerUniqueIDbs = new BitString(this.issuerUniqueId.toByteArray());
                tbsCertificate.addComponent(new ConSpec(1, issuerUniqueIDbs, true));
            }
            // [2]SubjectUniqueID
            if (this.subjectUniqueId != null) {
                BitString subjectUniqueIdbs = new BitString(this.subjectUniqueId.toByteArray());
                tbsCertificate.addComponent(new ConSpec(2, subjectUniqueIdbs, true));
            }
            // [3]Extensions
            if (this.extensions != null) {
                tbsCertificate.addComponent(new ConSpec(3, this.extensions.toASN1()));
            }

            this.tbsInfo = new ASN1Info(tbsCertificate);
        } catch (ASN1Exception ex1) {
            throw new CertificateEncodingException(ex1.getMessage());
        } catch (X509ExtensionException ex2) {
            throw new CertificateEncodingException(ex2.getMessage());
        }
    }

    private boolean[] toBooleanArray(String bitString) {
        boolean[] source = new boolean[bitString.length()];
        for (int i = 0; i < source.length; i++) {
            source[i] = (bitString.charAt(i) == '1');
        }

        return source;
    }

    private String toBitString(boolean[] source) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < source.length; i++) {
            if (source[i]) {
                sb.append('1');
            } else {
                sb.append('0');
            }
        }
        return sb.toString();
    }
}
