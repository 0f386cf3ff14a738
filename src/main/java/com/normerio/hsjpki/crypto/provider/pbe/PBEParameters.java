package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParametersSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * Password Based Encryption, PKCS #5에 정의된 PBE를 위한
 * 매개변수 정의 클래스.
 * 키 유도에 사용된 Salt와 유도 횟수가 정의되어 있다.
 */

public class PBEParameters extends AlgorithmParametersSpi {
	/** Salt(PBESalt) */
	private byte salt[];
	/** 유도횟수 */
	private int iterationCount = 1;
	
	/**
	 * 매개변수를 DER로 인코딩하여 반환한다.
	 * @return 인코딩된 데이터
	 */
	@Override
	protected byte[] getEncoded() throws java.io.IOException {
		// Encodes SEQUENCE { OCTET STRING salt, INTEGER iterationCount }, the same order that
		// initialize(byte[]) reads back.
		SEQUENCE pbe = new SEQUENCE();
		pbe.addComponent(new OctetString(this.salt));
		pbe.addComponent(new INTEGER(BigInteger.valueOf((long)this.iterationCount)));
		return DERCoder.encode(pbe);
	}

	@Override
	protected byte[] getEncodedAs(String format) throws java.io.IOException {
		// The format name is ignored, so DER is always produced.
		return getEncoded();
	}

	/**
	 * 매개변수로 구성된 AlgorithmParameterSpec 객체를 반환한다.
	 * 
	 * @return the (transparent) specification of this parameters.
	 */
	@Override
	protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		// The requested class is not checked, so a PBEParamSpec is returned whatever was asked
		// for.
		return new PBEParamSpec(this.salt, this.iterationCount);
	}

	/**
	 * AlgorithmParameterSpec 객체를 이용하여 매개변수를 초기화 한다.
	 * 
	 * @param paramSpec
	 *            an AlgorithmParameterSpec 객체
	 * @throws InvalidParameterSpecException
	 *             AlgorithmParameterSpec이 잘못된 경우
	 */
	@Override
	protected void initialize(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException {
		if (paramSpec instanceof PBEParamSpec) {
			this.salt = ((PBEParamSpec)paramSpec).getSalt();
			this.iterationCount = ((PBEParamSpec)paramSpec).getIterationCount();
		} else if (paramSpec instanceof PBEKeyParameterSpec) {
			// A PBEKeyParameterSpec is accepted too. Only its salt and iteration count are kept;
			// the password and key size are dropped.
			this.salt = ((PBEKeyParameterSpec)paramSpec).getSalt();
			this.iterationCount = ((PBEKeyParameterSpec)paramSpec).getIterationCount();
		} else {
			throw new InvalidParameterSpecException("매개변수는 PBEParameterSpec이어야 합니다.");
		}
	}

   /**
	 * DER 인코딩된 데이터로부터 매개변수를 초기화 한다.
	 *
	 * @param params the encoded parameters.
	 *
	 * @exception java.io.IOException on decoding errors.
	 */
	@Override
	protected void initialize(byte[] params) throws java.io.IOException {
		try {
			int start = 0;
			ASN1 pbe = DERCoder.decode(params);
			this.salt = (byte[])pbe.getComponent(start).getValue();
			// With any count other than two components, only the salt is taken. iterationCount
			// then keeps its earlier value, which is 1 if it was never set.
			if (pbe.countComponents() != 2) return;
			this.iterationCount = ((BigInteger)pbe.getComponent(start+1).getValue()).intValue();
		} catch (ASN1Exception e) {
			// ASN.1 decoding failures surface only as IOException, as this method declares.
			throw new java.io.IOException("DER 복호화 오류: " + e.toString());
		}
	}

	@Override
	protected void initialize(byte[] params, String format)
		throws java.io.IOException {
		initialize(params);
	}

	@Override
	protected String describe() {
	    StringBuffer description = new StringBuffer();
		description.append("첨가문(s): "+Codecs.toColonHex(this.salt)+"\n");
		description.append("반복회수(ic): "+this.iterationCount+"\n");
		return description.toString();
	}

}
