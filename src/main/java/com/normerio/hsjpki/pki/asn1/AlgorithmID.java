package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.Signature2;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 알고리즘 식별자이다.
 * <p>
 * ASN.1 정의 <br>
 * AlgorithmID ::= SEQUENCE { <br>
 * algorithm OBJECTID, <br>
 * parameters ANY DEFINED BY algorithm OPTIONAL }
 */
public class AlgorithmID implements ASN1Structure {
	// OID로 구현 이름을 구분한다.
	private static Hashtable nameTable = new Hashtable<>();

	/** KCDSA 알고리즘 */
	public static AlgorithmID KCDSA = new AlgorithmID(
			"1.2.410.200004.1.21", "KCDSA Algorithm", "KCDSA");
	/** RSA 식별자 */
	public static AlgorithmID RSA = new AlgorithmID("1.2.840.113549.1.1.1",
			"RSA Encryption", "RSA");
	/** MD2 with RSA 식별자 */
	public static AlgorithmID MD2_WITH_RSA = new AlgorithmID(
			"1.2.840.113549.1.1.2", "MD2withRSA Encryption", "MD2withRSA");
	/** MD5 with RSA 식별자 */
	public static AlgorithmID MD5_WITH_RSA = new AlgorithmID(
			"1.2.840.113549.1.1.4", "MD5withRSA Encryption", "MD5withRSA");
	/** SHA1 with RSA 식별자 */
	public static AlgorithmID SHA1_WITH_RSA = new AlgorithmID(
			"1.2.840.113549.1.1.5", "SHA1withRSA Encryption",
			"SHA1withRSA");
	/** SHA1 with KCDSA 식별자 */
	public static AlgorithmID SHA1_WITH_KCDSA = new AlgorithmID(
			"1.2.840.200004.1.9", "SHA1withKCDSA", "SHA1withKCDSA");
	/** SHA256 with RSA 식별자 */
	public static AlgorithmID SHA256_WITH_RSA = new AlgorithmID(
			"1.2.840.113549.1.1.11", "SHA256withRSA Encryption",
			"SHA256withRSA");
	/** SHA256 with KCDSA 식별자 */
	public static AlgorithmID SHA256_WITH_KCDSA = new AlgorithmID(
			"1.2.840.200004.1.27", "SHA256withKCDSA", "SHA256withKCDSA");
	/** RSA-OAEP 식별자 */
	public static AlgorithmID RSA_OAEP = new AlgorithmID(
			"1.2.840.113549.1.1.7", "id-RSAES-OAEP", "RSA-OAEP");

	/** OIW SHA1 with RSA 식별자 */
	public static AlgorithmID SHA1_WITH_RSA_OIW = new AlgorithmID(
			"1.3.14.3.2.29", "SHA1withRSA Encryption",
			"SHA1withRSA");
	/** PKCS5의 PBES1 (MD5 with DES-CBC) 식별자 */
	public static AlgorithmID PBE_WITH_MD5_AND_DES = new AlgorithmID(
			"1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");
	/** HAS160 with SEED-CBC 식별자 */
	public static AlgorithmID PBE_WITH_HAS160_AND_SEED = new AlgorithmID(
			"1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC",
			"PBEWithHAS160AndSEED");
	/** SHA1 with SEED-CBC 식별자 */
	public static AlgorithmID PBE_WITH_SHA1_AND_SEED = new AlgorithmID(
			"1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC",
			"PBEWithSHA1AndSEED");
	/** PBES2 식별자 */
	public static AlgorithmID PBES2 = new AlgorithmID("1.2.840.113549.1.5.13",
			"PBES2", "PBES2WithSHAAndSEED");
	/** SHA와 3키 Triple DES-CBC를 사용하는 PBE 식별자 */
	public static AlgorithmID PBE_WITH_SHA1_AND_3DES = new AlgorithmID(
			"1.2.840.113549.1.12.1.3",
			"PBEwithSHAand3KeyTripleDES-CBC", "PBEWithSHAAnd3DES");

	/** RSA 암호화 식별자 */
	public static AlgorithmID RSA_DIRECT = new AlgorithmID(
			"2.5.8.1.1", "RSA", "RSA");
	/** RC4 암호화 식별자 */
	public static AlgorithmID RC4 = new AlgorithmID("1.2.840.113549.3.4", "RC4",
			"RC4/ECB/PKCS5Padding");
	/** Triple DES 식별자 */
	public static AlgorithmID DESEDE3_CBC = new AlgorithmID(
			"1.2.840.113549.3.7", "DES-EDE3-CBC",
			"DESede/CBC/PKCS5Padding");
	/** DES 식별자 */
	public static AlgorithmID DES_CBC = new AlgorithmID("1.3.14.3.2.7",
			"DES-CBC", "DES/CBC/PKCS5Padding");

	/** SEED 식별자 */
	public static AlgorithmID SEED_CBC = new AlgorithmID(
			"1.2.410.200004.1.4", "SEED-CBC", "SEED/CBC/PKCS5Padding");
	/** HAS160 해쉬 알고리즘 식별자 */
	public static AlgorithmID HAS160 = new AlgorithmID(
			"1.2.410.200004.1.2", "HAS160", "HAS160");
	/** MD5 해쉬 알고리즘 식별자 */
	public static AlgorithmID MD5 = new AlgorithmID("1.2.840.113549.2.5",
			"MD5", "MD5");
	/** SHA-1 해쉬 알고리즘 식별자 */
	public static AlgorithmID SHA1 = new AlgorithmID("1.3.14.3.2.26",
			"SHA", "SHA");
	/**
	 * The lower-case aliases below refer to the same instances and register nothing new. Each one
	 * copies the reference once at class initialisation, so reassigning SHA_DEFAULT later does not
	 * change defaultDigest.
	 */
	public static AlgorithmID SHA_DEFAULT = SHA1;
	/* Lower-case names used by the pkcs classes for the identifiers above. */
	public static AlgorithmID sha1 = SHA1;
	public static AlgorithmID defaultDigest = SHA_DEFAULT;
	public static AlgorithmID rsaEncryption = RSA;
	public static AlgorithmID kcdsa = KCDSA;
	public static AlgorithmID kcdsaSign = KCDSA;
	public static AlgorithmID pbes2 = PBES2;
	public static AlgorithmID pbeWithSHAAndSEED = PBE_WITH_SHA1_AND_SEED;
	public static AlgorithmID pkcs5Pbes1 = PBE_WITH_MD5_AND_DES;
	public static AlgorithmID pkcs5Pbes1Alt = PBE_WITH_HAS160_AND_SEED;
	/** SHA-256 해쉬 알고리즘 식별자 */
	public static AlgorithmID SHA256 = new AlgorithmID("2.16.840.1.101.3.4.2.1",
			"SHA-256", "SHA256");
	
	
	/*******************************************************************
	 * 인스턴스 정보들이다.
	 *******************************************************************/

	// 필드(parameters는 없을 수 있다(OPTIONAL))
	private ObjectID objectId;
	private ASN1     parameters;

	/**
	 * 빈 식별자를 생성한다. 현재 객체를 복제하는 clone()에서 사용한다.
	 */
	public AlgorithmID()
	{
		parameters = null;
		objectId = null;
	}

	/**
	 * 식별자를 생성하기 위한 생성자이다. 구현 이름이 주어지면 OID별 구현 이름 표에 등록한다.
	 * 
	 * @param oid 식별자의 OID 값을 지정한다.
	 * @param name 식별자의 이름을 지정한다.
	 * @param implementation 식별자의 구현 이름을 지정한다.
	 */
	public AlgorithmID(String oid, String name, String implementation) 
	{
		// Hashtable rejects null values, so a null implementation is simply not registered. A
		// later registration under an equal ObjectID replaces the earlier name.
		objectId = new ObjectID(oid, name);
		if (implementation != null)
			nameTable.put(objectId, implementation);

		parameters = null;
	}


	/**
	 * OID와 매개변수로 생성한다.
	 * 
	 * @param o 알고리즘 OID
	 * @param p 알고리즘 매개변수
	 */
	public AlgorithmID(ObjectID o, ASN1 p)
	{
		objectId = o;
		parameters = p;
	}
	
	
	
	/**
	 * 식별자를 생성하기 위한 생성자이다.
	 * 
	 * @param raw
	 *            식별자가 담겨있는 데이터
	 * @exception com.normerio.hsjpki.pki.asn1.ASN1Exception
	 *                형식 오류
	 */
	public AlgorithmID(ASN1 raw) throws ASN1Exception 
	{
		decode(raw);
	}
	
	/**
	 * ASN.1을 통해 DER 형식의 스트림으로 생성한다.
	 * 
	 * @param c DER 스트림
	 */
	public AlgorithmID(DERInputStream c) throws IOException
	{
		// The OID must come first in the sequence, and the parameters are decoded from what
		// follows it. Decoding failures of the parameters surface as IOException.
		DERInputStream t = c.readSequence();

		objectId = t.readObjectID();

		// parameters를 해독한다.
		try
		{
			parameters = DERCoder.decode(t);
		}
		catch (ASN1Exception e)
		{
			throw new IOException("알고리즘 매개변수 복호화 오류!");
		}

	}

	/**
	 * 식별자를 디코딩하는 메소드이다.
	 * 
	 * @param raw
	 *            식별자가 담겨있는 데이터
	 * @exception com.normerio.hsjpki.pki.asn1.ASN1Exception
	 *                형식 오류
	 */
	public void decode(ASN1 raw) throws ASN1Exception
	{
		try
		{
			// Any failure, including a first component that is not an ObjectID, becomes
			// ASN1Exception. Parameters are only set when there are exactly two components, so a
			// one-component input leaves the current parameters unchanged.
			objectId = (ObjectID) raw.getComponent(0);
			if (raw.countComponents() == 2)
			{
				parameters = raw.getComponent(1);
			}
		}
		catch (Exception e)
		{
			throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");
		}
	}

	/**
	 * 식별자의 Encoding 값을 반환하는 메소드이다.
	 * 
	 * @return 식별자 객체에 대한 ASN1 객체
	 */
	public ASN1 encode()
	{
		SEQUENCE result = new SEQUENCE();
		result.addComponent(objectId);
		// Absent parameters are written as an ASN.1 NULL and stored. After encode(),
		// getParameters() returns that NULL object instead of null; toString() still treats it as
		// absent.
		if (parameters == null) {
			parameters = new NULL();
		}
		result.addComponent(parameters);

		return result;
	}

	/**
	 * OID에 해당하는 이름을 얻는다.
	 * 
	 * @return OID에 대한 구현 이름
	 * @exception com.normerio.hsjpki.crypto.CryptoException3
	 *                알고리즘이 구현되어 있지 않음
	 */
	public String getName() throws CryptoException3
	{
		// Looks up the static table filled by the three-argument constructor. A decoded OID only
		// has a name if some instance with an equal ObjectID registered one.
		String implementation = (String) nameTable.get(objectId);

		if (implementation == null)
			throw new CryptoException3(getOid()
					+ "이 구현되어 있지 않습니다.");
		else
			return implementation;
	}

	/** Same as getName(): the name handed to Cipher2.getInstance. */
	public String getTransformation() throws CryptoException3
	{
		return getName();
	}

	/**
	 * OID에 해당하는 알고리즘을 얻는다.
	 * 
	 * @return 알고리즘 구현 객체
	 * @exception com.normerio.hsjpki.crypto.CryptoException3
	 *                구현되지 않음
	 */
	public Object getImplementation() throws CryptoException3 {
		// The lookups are tried in a fixed order: cipher by transformation name, digest by OID,
		// signature by OID, then signature by object name. The first success wins, and every
		// failure is swallowed, so an OID that resolves as a cipher is never returned as a digest.
		try {
			return Cipher2.getInstance(getTransformation(), "hsjpki");
		}
		catch (Exception e1) {
		}

		try {
			return MessageDigestSpi.getInstance(objectId.getOid(), "hsjpki");
		}
		catch (Exception e1) {
		}

		try {
			// 알고리즘에 대한 서명 구현을 얻는다.
			return Signature2.getInstance(objectId.getOid(), "hsjpki");
		}
		catch (Exception e1) {
		}

		try {
			// 알고리즘에 대한 서명 구현을 얻는다.
			return Signature2.getInstance(objectId.getName(), "hsjpki");
		}
		catch (Exception e1) {
		}

		throw new CryptoException3(objectId.getName() + "이 구현되어 있지 않습니다.");
	}

	/**
	 * 원본과 같은 새로운 객체를 생성한다. 단, parameters는 원본과 공유된다.
	 * 
	 * @return 원본과 동일한 객체
	 */
	@Override
	public Object clone()
	{
		// The copy shares both the ObjectID and the parameters object with the original, so
		// changes made through the parameters are visible in both.
		AlgorithmID clone = new AlgorithmID();

		clone.parameters = parameters;
		clone.objectId = objectId;

		return clone;
	}

	/**
	 * 알고리즘 식별자의 OID 객체를 반환한다.
	 * 
	 * @return 현 객체에 대한 OID
	 */
	public ObjectID getObjectId()
	{
		return objectId;
	}

	/**
	 * 알고리즘에 대한 OID를 그대로 반환한다.
	 * 
	 * @return 알고리즘 OID
	 */
	public String getAlgorithmName()
	{
		// Returns the ObjectID's getOid() value, not its name.
		return objectId.getOid();
	}

	public ASN1 getParameters()
	{
		return parameters;
	}

	/**
	 * 지정한 구현 이름의 AlgorithmParameters 객체를 생성하고 현재 매개변수로 초기화한다.
	 * 
	 * @param spi
	 *            AlgorithmParameters 구현 이름
	 * @return 초기화된 AlgorithmParameters 객체
	 * @exception com.normerio.hsjpki.crypto.CryptoException3
	 *                매개변수 없음
	 */
	public AlgorithmParameters getCipher(String spi) throws CryptoException3 {
		AlgorithmParameters cipher = null;

		try {
			// Parameters are required here; CryptoException2 and IOException raised while creating
			// or initialising them become unchecked RuntimeException.
			if (parameters == null) {
				throw new CryptoException3("알고리즘 매개변수가 없습니다.");
			}
			else {
				cipher = AlgorithmParameters.getInstance(spi, "hsjpki");
				cipher.init(DERCoder.encode(parameters));
			}
		}
		catch (CryptoException2 e) {
			throw new RuntimeException(e.toString());
		}
		catch (IOException e) {
			throw new RuntimeException(e.toString());
		}

		return cipher;
	}

	/**
	 * 알고리즘 매개변수를 설정한다.
	 * 
	 * @param cipher
	 *            초기화된 AlgorithmParameters 객체
	 */
	public void setParametersFrom(AlgorithmParameters cipher) {
		try {
			// Replaces the parameters with the decoded root of the cipher's encoded form. Checked
			// failures become RuntimeException.
			parameters = new ASN1Info(cipher.getEncoded()).getRoot();
		}
		catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		catch (ASN1Exception e) {
			throw new RuntimeException(e.toString());
		}
	}


	public void setParameters(ASN1 parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * 현 식별자 OID의 이름을 반환한다.
	 * 
	 * @return OID의 이름
	 */
	public String getOid()
	{
		// Returns the ObjectID's name, not its getOid() value; getAlgorithmName returns that.
		return objectId.getName();
	}

	/**
	 * 같은 OID의 식별자인지 비교한다.
	 * 
	 * @param o 비교할 AlgorithmID 객체
	 * @return OID 비교 결과
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof AlgorithmID))
			return false;

		// Equality compares the OID only; parameters are ignored, so the same algorithm with
		// different parameters is equal.
		return objectId.equals(((AlgorithmID) o).objectId);
	}

	/**
	 * 식별자의 이름을 변환한다.
	 * 
	 * @return 식별자에 대한 String
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(objectId.getName());
		// NULL parameters count as absent, so only real parameters add the marker.
		if (parameters != null
				&& !(parameters.matchesType(ASN1Type.NULL))) {
			result.append("(매개변수 포함)");
		}

		return result.toString();
	}
}
