/*
 * Base for an X.509 SubjectPublicKeyInfo: it keeps the parsed ASN1Info and the AlgorithmID, and
 * subclasses supply the key-specific parseKey and getKeyBytes. The parsing constructors, decode
 * and readObject all build info and then call parseFields, which reads the algorithm and hands the
 * BIT STRING contents to parseKey. A subclass that builds a key from parts must call encodeInfo,
 * because encode, getEncoded, equals and writeTo all read info. fromASN1 and fromBytes choose a
 * KeyFactory2 by algorithm name from the "hsjpki" provider.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.KeyFactory2;
import com.normerio.hsjpki.pki.encoding.ByteArrays;
import com.normerio.hsjpki.pki.encoding.EncodingException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class X509PublicKeyInfo implements ASN1Structure, Serializable, SecretKey {

	/**
	 * Null until a parsing constructor, decode, readObject or encodeInfo sets it; the encoding
	 * methods dereference it without a check.
	 */
	private ASN1Info info;
	protected AlgorithmID algorithm;

	/**
	 * For subclasses that set algorithm and their key fields directly and then call encodeInfo.
	 */
	protected X509PublicKeyInfo() {
	}

	public X509PublicKeyInfo(ASN1 asn)
		throws CryptoParameterException {
		try {
			info = new ASN1Info(asn);
			parseFields();
		} catch (ASN1Exception e) {
			throw new CryptoParameterException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	public X509PublicKeyInfo(InputStream ins)
		throws CryptoParameterException, IOException {
		try {
			info = new ASN1Info(ins);
			parseFields();
		} catch (ASN1Exception e) {
			throw new CryptoParameterException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	public X509PublicKeyInfo(byte[] encoded)
		throws CryptoParameterException {
		try {
			info = new ASN1Info(encoded);
			parseFields();
		} catch (ASN1Exception e) {
			throw new CryptoParameterException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	/**
	 * Receives the subjectPublicKey BIT STRING contents and must set the subclass's key fields
	 * from them.
	 */
	protected abstract void parseKey(byte[] b)
		throws CryptoParameterException;

	protected abstract byte[] getKeyBytes();

	public abstract String getAlgorithm();

	/**
	 * Rethrows key-parsing failures as ASN1Exception so callers of the ASN1Structure method see a
	 * single exception type.
	 */
	public void decode(ASN1 asn)
		throws ASN1Exception {
		info = new ASN1Info(asn);
		try {
			parseFields();
		} catch (CryptoParameterException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	private void parseFields()
		throws CryptoParameterException {
		// Any exception, including a wrong component type, is wrapped, so the constructors only
		// ever see CryptoParameterException.
		try {
			algorithm = new AlgorithmID(info.getComponent(0));
			parseKey((byte[]) info.getComponent(1).getValue()); //BITSTRING
		} catch (Exception e) {
			e.printStackTrace();
			throw new CryptoParameterException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	/**
	 * Must run after algorithm and the key are set, since both go into the new SEQUENCE; ASN.1
	 * errors become an unchecked EncodingException.
	 */
	protected void encodeInfo() {
		try {
			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(algorithm.encode());
			seq.addComponent(new BitString(getKeyBytes()));

			info = new ASN1Info(seq);
		} catch (ASN1Exception e) {
			throw new EncodingException("ASN1Exception 발생!");
		}
	}

	/**
	 * Re-encodes asn to DER for the key spec and uses the AlgorithmIdentifier's name to choose the
	 * factory; each lookup or parse failure becomes CryptoParameterException.
	 */
	public static SecretKey fromASN1(ASN1 asn)
		throws CryptoParameterException {

		AlgorithmID algorithm = null;

		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(DERCoder.encodeToBytes(asn));
			algorithm = new AlgorithmID(asn.getComponent(0));

			KeyFactory2 kf = KeyFactory2.getInstance(algorithm.getName(), "hsjpki");

			return kf.generatePrivate(spec);
		} catch (CryptoException3 e) {
			throw new CryptoParameterException("공개키 알고리즘 " + algorithm.getOid() + "이 구현되지 않았습니다.");
		} catch (CryptoException2 e) {
			throw new CryptoParameterException("hsjpki 제공자가 설정되지 않았습니다.");
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new CryptoParameterException("공개키 정보를 파싱할 수 없습니다.");
		} catch (ASN1Exception e) {
			throw new CryptoParameterException("공개키 정보를 파싱할 수 없습니다.");
		}
	}

	/**
	 * Decodes the bytes to ASN.1 first, then follows the same path as fromASN1.
	 */
	public static SecretKey fromBytes(byte[] key)
		throws CryptoParameterException {
		try {
			return fromASN1(DERCoder.decode(key));
		} catch (ASN1Exception e) {
			throw new CryptoParameterException("공개키 정보를 파싱할 수 없습니다.");
		}
	}

	public ASN1 encode() {
		return info.getRoot();
	}

	/**
	 * Compares full DER encodings, so two keys with equal key bytes but different algorithm
	 * parameters are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SecretKey)) {
			return false;
		}

		return ByteArrays.isEqual(getEncoded(), ((SecretKey) obj).getEncoded());
	}

	public byte[] getEncoded() {
		return info.getEncoded();
	}

	public String getFormat() {
		return "X.509";
	}

	/**
	 * The digest covers only getKeyBytes, not the AlgorithmIdentifier; a missing algorithm or
	 * provider becomes an unchecked RuntimeException.
	 */
	public byte[] getMD5Hash() {
		MessageDigestSpi dig = null;

		try {
			dig = MessageDigestSpi.getInstance("MD5", "hsjpki");
		} catch (CryptoException3 e) {
			throw new RuntimeException("MD5 알고리즘을 찾을 수 없습니다.");
		} catch (CryptoException2 e) {
			throw new RuntimeException("hsjpki 제공자를 찾을 수 없습니다.");
		}

		dig.update(getKeyBytes());
		return dig.digest();
	}

	public void writeTo(OutputStream os)
		throws IOException {
		info.writeTo(os);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("현재 공개키 정보는 ");

		// Only the RSA OID gets a name; any other algorithm is shown by its OID.
		if (algorithm.getOid().equals(AlgorithmID.RSA.getOid())) {
			buffer.append("RSA 공개키를 포함하고 있습니다.");
		} else {
			buffer.append(algorithm.getOid() + " 키를 포함하고 있습니다.");
		}

		return buffer.toString();
	}

	private void writeEncoded(ObjectOutputStream oos) throws IOException {
		oos.write(getEncoded());
	}

	/**
	 * Writes only the raw DER encoding and no default field data, so the stream holds just the
	 * SubjectPublicKeyInfo bytes.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		writeEncoded(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException {
		readEncoded(ois);
	}

	/**
	 * Rebuilds info from the stream and re-runs parseFields, so subclass key fields come back
	 * through parseKey; parse errors surface as IOException.
	 */
	private void readEncoded(ObjectInputStream ois)
		throws IOException {
		try {
			info = new ASN1Info(ois);
			parseFields();
		} catch (ASN1Exception e) {
			throw new IOException("공개키 정보를 복구할 수 없습니다: " + e.toString());
		} catch (CryptoParameterException e) {
			throw new IOException("공개키 정보를 복구할 수 없습니다: " + e.toString());
		}
	}

}
