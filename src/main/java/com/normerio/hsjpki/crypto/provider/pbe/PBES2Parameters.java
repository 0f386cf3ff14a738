package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParametersSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * PBES2 (Password Based Encryption Schemes #2)를 위한 매개변수 정의 클래스.
 * PBES2에 사용되는 매개변수 및 인코딩/디코딩 기능을 제공한다.
 * Password 기반의 암호화를 수행하는 PBES의 기본 버전에 키유도함수를 적용
 * Salt와 유도 횟수가 키유도함수의 매개변수인 PBES2ParamSpec에 추가 되었으며, 이외에 암호화 알고리즘에 필요한 Initial Vector를 포함한다.
 */

public class PBES2Parameters extends AlgorithmParametersSpi
{
	/** Salt(PBESalt) */
	private byte salt[];
	/** 유도횟수 */
	private int iterationCount;
	/** 초기화 벡터 */
	private byte iv[] = null;
	
	/**
	 * 매개변수를 DER로 인코딩하여 반환한다.
	 *
	 * @return 인코딩된 데이터
	 *
	 * @exception java.io.IOException on encoding errors.
	 */
	@Override
	protected byte[] getEncoded() throws java.io.IOException {
		// Layout: SEQUENCE { AlgorithmID(idPbkdf2, SEQUENCE { salt, iterationCount }),
		// AlgorithmID(SEED_CBC, OCTET STRING iv) }. No key length field is written.
		SEQUENCE seq1 = new SEQUENCE();
			SEQUENCE seq2 = new SEQUENCE();
			seq2.addComponent(new OctetString(this.salt));
			seq2.addComponent(new INTEGER(BigInteger.valueOf((long)this.iterationCount)));
			AlgorithmID id1 = new AlgorithmID(ObjectID.idPbkdf2, seq2);
			// SEED_CBC is cloned so that setting the IV below does not change the shared constant.
			AlgorithmID id2 = (AlgorithmID)AlgorithmID.SEED_CBC.clone(); // copy
			id2.setParameters(new OctetString(this.iv));
		seq1.addComponent(id1.encode());
		seq1.addComponent(id2.encode());
		return DERCoder.encode(seq1);
	}

	@Override
	protected byte[] getEncodedAs(String format) throws java.io.IOException {
		return getEncoded();
	}

	/**
	 * 매개변수로 구성된 AlgorithmParameterSpec 객체를 반환한다.
	 *
	 * @return 매개변수 명세(Specification)
	 */
	@Override
	protected AlgorithmParameterSpec getParameterSpec(Class paramspec) throws InvalidParameterSpecException {
		PBES2ParamSpec spec = new PBES2ParamSpec(this.salt, this.iterationCount, this.iv);
		// Only PBES2ParamSpec or one of its subclasses passes this check. Any other requested
		// class is rejected.
		if (!(spec.getClass().isAssignableFrom(paramspec)))
				throw new InvalidParameterSpecException("클래스 "+
					paramspec.getName()+"로 변환할 수 없습니다.");
		return spec;
	}

	/**
	 * AlgorithmParameterSpec 객체를 이용하여 매개변수를 초기화 한다.
	 *
	 * @param paramSpec
	 *            AlgorithmParameterSpec 객체
	 *
	 * @exception InvalidParameterSpecException
	 *                AlgorithmParameterSpec이 다른 경우
	 */
	@Override
	protected void initialize(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		if (paramSpec instanceof PBES2ParamSpec) {
			this.salt = ((PBES2ParamSpec)paramSpec).getSalt();
			this.iterationCount = ((PBES2ParamSpec)paramSpec).getIterationCount();
			// The arrays from the spec are stored as returned, without copying here.
			this.iv = ((PBES2ParamSpec)paramSpec).getIv();
		}
		else {
			throw new InvalidParameterSpecException("매개변수는 PBES2ParamSpec이어야 합니다.");
		}
	}

   /**
	 * DER 인코딩된 데이터로부터 매개변수를 초기화 한다.
	 *
	 * @param params 인코딩된 매개변수
	 *
	 * @exception
	 *	              java.io.IOException 디코딩 오류 또는 지원되지 않는 알고리즘 식별자인 경우
	 */
	@Override
	protected void initialize(byte[] params)
		throws java.io.IOException 
	{
		try {
			int start = 0;
			ASN1 seq1 = DERCoder.decode(params);
			ASN1 seq2 = (new AlgorithmID(seq1.getComponent(start))).getParameters();
			this.salt = (byte[])seq2.getComponent((start)).getValue();
			// iterationCount is read only when the PBKDF2 parameters hold two or three components.
			// Otherwise it keeps its earlier value.
			if (seq2.countComponents() == 2)
				this.iterationCount = ((BigInteger)seq2.getComponent(start+1).getValue()).intValue();
			if (seq2.countComponents() == 3) {
				this.iterationCount = ((BigInteger)seq2.getComponent(start+1).getValue()).intValue();
				if (seq2.getComponent(start+2) instanceof INTEGER) {
					int keyLength = ((BigInteger)seq2.getComponent(start+2).getValue()).intValue();
				}
			}
			AlgorithmID seq1_1 = new AlgorithmID(seq1.getComponent(start+1));
			// Only SEED-CBC is accepted as the encryption scheme. Anything else ends in the
			// IOException below.
			if (!seq1_1.equals(AlgorithmID.SEED_CBC)) 
				throw new ASN1Exception("지원되지 않는 알고리즘 식별자입니다.");
			// The IV comes from the OCTET STRING parameters of the SEED-CBC identifier.
			this.iv = ((OctetString)seq1_1.getParameters()).toByteArray();
		} catch (ASN1Exception e) {
			throw new java.io.IOException("DER 복호화 오류: " + e.toString());
		}
	}

	@Override
	protected void initialize(byte[] params, String format)
		throws java.io.IOException
	{
		initialize(params);
	}

	@Override
	protected String describe() {
	    StringBuffer description = new StringBuffer();
		description.append("첨가문(salt): "+Codecs.toColonHex(this.salt)+"\n");
		description.append("반복회수(iteration count): "+this.iterationCount+"\n");
		description.append("초기화벡터(IV): "+Codecs.toColonHex(this.iv)+"\n");
		return description.toString();
	}

}
