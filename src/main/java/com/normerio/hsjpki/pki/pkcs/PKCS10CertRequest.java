package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.x509.X509PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * PKCS #10 인증서 요청 생성, 열기, 인코딩, 검증
 */
/** Class to create,read,verify and write PKCS10 request based on ASN.1 class */
public class PKCS10CertRequest implements Serializable, CertificateRequest {
	
	private ASN1Info requestInfo;
	private int version;
	
	private Name subject;
	private SecretKey publicKey;
	
	private Signature2 signer;
	private AlgorithmID signatureAlgorithm;
	
	private Attribute[] attributes;
	private Class attributeClass;
	/** Constructor which will accept an InputStream and parse it to get a PKCS10 request
	 * @param is InputStream, use any method from InputStream
	 */
	public PKCS10CertRequest(InputStream is) throws IOException, PKCSException{
		try {
			requestInfo = new ASN1Info(is);
			parseInfo();
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
	}
	
	public PKCS10CertRequest(byte[] bytes) throws PKCSException{
		try {
			requestInfo = new ASN1Info(bytes);
			parseInfo();
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
	}
	
	/** Creates a PKCS#10 request from a public key and a subject name
	 * @param publicKey SecretKey
	 * @param subject Name
	 */
	public PKCS10CertRequest(SecretKey publicKey, Name subject) throws CryptoParameterException {
		this.version = 0;
		this.publicKey = publicKey;
		this.subject = subject;
	}
	
	/**
	 * Expects requestInfo as SEQUENCE { info, algorithm, signature }, where info = { version,
	 * subject, publicKeyInfo, optional [0] attributes }.
	 */
	private void parseInfo() throws PKCSException {

		ASN1 content, attrSeq;
		try {
			
			content = requestInfo.getComponent(0);
			version = ((BigInteger)content.getComponent(0).getValue()).intValue();
			subject = new Name(content.getComponent(1));
			
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
		
		try {
		
			publicKey = X509PublicKeyInfo.fromASN1(content.getComponent(2));
	
			// A fourth component is read only as the [0] attributes; any other tag is rejected.
			if(content.countComponents() > 3){
				ASN1 attr = (ASN1)content.getComponent(3);
				((ConSpec)attr).resolveType(ASN1Type.SEQUENCE);
				if(attr.getType().getTagNumber() != 0){
					throw new PKCSException(String.valueOf(attr.getType().getTagNumber())+
									"는 알 수 없는 ConSpec 태그입니다.");
				}
				
				attrSeq = (ASN1)attr.getValue();
				
				Class attrClass;
				// The Attribute class is looked up once and cached in attributeClass for later
				// parses.
				if(attributeClass == null){
					attributeClass = loadClass("com.normerio.hsjpki.pki.asn1.Attribute");
					attrClass = attributeClass;
				} else {
					attrClass = attributeClass;
				}
				
				this.attributes = (Attribute[])SEQUENCE.decodeArray(attrSeq, attrClass);
			}
		
			
		} catch (ASN1Exception e) {
			throw new PKCSException("PublicKey를 생성할 수 없습니다: " + e.toString());
		} catch (CryptoParameterException e){
			throw new PKCSException(e.toString());
		}
	}
	
	/*
	 * CertificationRequestInfo: version, subject, subject public key info
	 * and the optional [0] attributes.
	 */
	private ASN1 buildInfo() throws ASN1Exception {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(version));
		seq.addComponent(subject.toASN1());		
		
		// publicKey.getEncoded() must return a DER SubjectPublicKeyInfo, since it is put into the
		// info as is.
		seq.addComponent(DERCoder.decode(publicKey.getEncoded()));

		if(attributes != null) {
			// Attributes are written as an implicit [0] SET, the same shape parseInfo reads back.
			seq.addComponent(new ConSpec(0, new SET(attributes), true));
		}
		return seq;
	}
	
	/** Add an attribute of type Attribute
	 * @param attr Attribute
	 */
	public void addAttribute(Attribute attr) {
		// The array is grown by one element on each call, which costs a copy every time.
		if(attributes == null){
			attributes = new Attribute[1];
			attributes[0] = attr;
		} else {
			Attribute[] arr = new Attribute[attributes.length + 1];
			System.arraycopy(attributes, 0, arr, 0, attributes.length);
			arr[attributes.length] = attr;
			attributes = arr;
		}
	}
	
	/** Sets the array of attributes of type Attribute to Attribute field
	 * @param attrs Attribute[]
	 */
	public void setAttributes(Attribute[] attrs){
		attributes = attrs;
	}
	
	/** Signs the request with a private key and a signing algorithm
	 * @param alg AlgorithmID
	 * @param signKey PrivateKey2
	 */
	public void sign(AlgorithmID alg, PrivateKey2 signKey) throws SignatureVerifyException, CryptoParameterException, CryptoException3 {
		// The signed bytes are exactly the DER encoding of the info that is placed into the
		// request, so verify() can check the same bytes.
		signatureAlgorithm = alg;
		signer = (Signature2)signatureAlgorithm.getImplementation();
		
		try {
			ASN1 info = buildInfo();
			signer.initSign(signKey);
			signer.update(new ASN1Info(info).getEncoded());
			BitString signature = new BitString(signer.sign());	
			
			SEQUENCE req = new SEQUENCE();
			req.addComponent(info);
			req.addComponent(signatureAlgorithm.encode());
			req.addComponent(signature);
		
			// Encoding methods such as getEncoded and writeTo read requestInfo, so a request built
			// from a key and name must be signed before they are used.
			requestInfo = new ASN1Info(req);
			
		} catch (ASN1Exception e) {
			throw new SignatureVerifyException("PKCS#10 인증서 요청을 서명할 수 없습니다.");
		}
	}
	
	/** Verifies the signature of the request with the public key used in the request
	 * @return boolean
	 */
	public boolean verify() throws SignatureVerifyException{
		byte[] signature = null, contentToVerify = null;
		try {
			
				// 서명 알고리즘을 먼저 추출합니다.
				signatureAlgorithm = new AlgorithmID((ASN1)requestInfo.getComponent(1));
				signer = (Signature2)signatureAlgorithm.getImplementation();
				
				BitString sig = (BitString)requestInfo.getComponent(2);

				signature = (byte[])sig.getValue();

				// Verification uses the public key held in this request, so it proves only that
				// the request is self-consistent.
				contentToVerify = requestInfo.getContent();
	
				signer.initVerify(publicKey);
				signer.update(contentToVerify);
				return signer.verify(signature);

		} catch (ASN1Exception e) {
			throw new SignatureVerifyException(e.getMessage());
		} catch (CryptoException3 e) {
			throw new SignatureVerifyException(e.getMessage());
		} catch (CryptoParameterException e) {
			throw new SignatureVerifyException(e.getMessage());
		}

	}
	
	/** Returns the request file as an raw byte array which can be wrote to a file
	 * @return byte[]
	 */
	public byte[] getEncoded() {
		return requestInfo.getEncoded();
	}
	
	/** Writes the request to an output stream
	 * @param out OutputStream
	 */
	public void writeTo(OutputStream out) throws IOException {
		requestInfo.writeTo(out);
	}

	/** Returns the version of the pkcs 10 request
	 * @return int
	 */
	public int getVersion() {
		return version;
	}

	/** Returns the signature algorithm used to sign the request
	 * @return AlgorithmID
	 */
	public AlgorithmID getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/** Returns the subject in the request
	 * @return Name
	 */
	public Name getSubject() {
		return subject;
	}
	

	/** Returns the public key in the request
	 * @return SecretKey
	 */
	public SecretKey getPublicKey() {
		return publicKey;
	}

	/** Returns the attributes in the request
	 * @return Attribute[]
	 */
	public Attribute[] getAttributes() {
		return attributes;
	}

	/** Returns the fingerprint of the encoded request
	 * @return byte[]
	 */
	public byte[] getDigest(){
		// The fingerprint is the MD5 of the whole encoded request; toString shows it only once requestInfo is set.
		return requestInfo.getMd5();
	}
	
	@Override
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("버전:").append(version).append('\n');
		if(subject != null) sb.append("소유자 DN: ").append(subject).append('\n');
		if(signatureAlgorithm != null) sb.append("서명 알고리즘: ").append(signatureAlgorithm.toString()).append('\n');
		if(publicKey != null) sb.append("[공개키]\n").append(publicKey);
		
		if(attributes != null){
			sb.append("[기타 정보]\n");
			for(int i = 0;i < attributes.length;i++){
				sb.append(attributes[i].toString());
			}
		}
		
		if(requestInfo != null) sb.append("Fingerprint: ").append(Codecs.toColonHex(getDigest())).append('\n');
		
		return sb.toString();
	}
	
	private static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch(java.lang.ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}
}
