package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParameterGenerator;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.provider.cipher.SEED;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;

import java.security.SecureRandom;

/**
 * PasswordBasedEncryption의 암호화를 구현한 클래스.
 * 기본적인 PasswordBasedEncryption 클래스로서 비밀번호와 Salt를 결합한 값에 HAS160 해쉬를 유도횟수만큼 반복하여
 * SEED의 비밀키와 IV를 얻는 단순한 PasswordBasedEncryption을 사용한다.
 */
public class PBEWithHAS160AndSEED extends SEED {
	/** PasswordBasedEncryption 레이어에서 공통으로 사용하는 매개변수 */
	private AlgorithmParameters parameters;

	/** 기본생성자로서 SEED 암호가 CBC 방식 및 PKCS5Padding, PasswordBasedEncryption 매개변수 등을 정의한다.
	 * @see com.normerio.hsjpki.crypto.provider.cipher.SEED#SEED()
	 */
	public PBEWithHAS160AndSEED() throws CryptoException3, PaddingException {
		// SEED의 기본 public 생성자 호출
		super();
		// Cipher의 Padding 방식을 설정
		super.setPadding("PKCS5Padding");
		// Cipher의 동작 Mode를 설정
		super.setMode("CBC");
		// 해쉬를 이용한 키 유도에서 필요한 매개변수를 생성
		try {
			// Padding and mode are set through super above because the overrides below ignore
			// changes. This PBE object stays empty until an init call fills or replaces it.
			this.parameters = AlgorithmParameters.getInstance("PBE", "hsjpki");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 현재 사용되는 PBE 매개변수를 반환한다.
	 * @return PBE 매개변수
	 */
	@Override
	public AlgorithmParameters getParameters() {
		return this.parameters;
	}
	
	/**
	 * 난수생성기를 이용하여 PBE 매개변수를 새로 생성한 후 Cipher 클래스를 초기화한다.
	 * @param mode ENCRYPT_MODE 또는 DECRYPT_MODE
	 * @param key RAW 포맷인 비밀번호(비밀정보)
	 * @param random 난수생성기
	 * @throws CryptoParameterException 매개변수 생성 또는 초기화 중 오류가 발생한 경우
	 */
	@Override
	public void init(int mode, Key key, SecureRandom random)
		throws CryptoParameterException
	{
		// AlgorithmParameters를 만든다.
		try {
			AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("PBE", "hsjpki");
			// Every call draws new parameters, so after an encrypting init getParameters() must be
			// saved, because decryption needs the same salt and count.
			apg.init(16, random);
			this.parameters = apg.generateParameters();
			this.initKeyAndIv(mode, key);
		} catch (Exception e) {
			throw new CryptoParameterException(e.getMessage());
		}
	}
	
	/**
	 * 주어진 PBE 매개변수를 이용하여 Cipher 클래스를 초기화한다.
	 * @param mode ENCRYPT_MODE 또는 DECRYPT_MODE
	 * @param key RAW 포맷인 비밀번호(비밀정보)
	 * @param params 비밀번호와 함께 비밀키의 유도를 위한 매개변수 정보로서 PBEParameters이어야 한다.
	 * @throws CryptoParameterException 키가 적합하지 않은 경우
	 * @throws InvalidAlgorithmParameterException PBEParameters가 아닌 경우
	 */
	@Override
	public void init(int mode, Key key, AlgorithmParameters params, SecureRandom random) 
		throws CryptoParameterException, InvalidAlgorithmParameterException
	{
		// check params
		if (params != null && "PBE".equals(params.getAlgorithm())) {
			// Only the algorithm name is checked, and the caller's object is kept by reference.
			this.parameters = params;
		} else {
			throw new InvalidAlgorithmParameterException(
				"매개변수는 PBEParameters 타입이 되어야 합니다.");
		}
		this.initKeyAndIv(mode, key);
	}
	
	/**
	 * 매개변수 명세를 이용하여 Cipher 클래스를 초기화한다.
	 * 매개변수가 null인 경우 새 매개변수를 생성하며, PBEParamSpec 또는 PBEGenParameterSpec을 받는다.
	 * @param mode ENCRYPT_MODE 또는 DECRYPT_MODE
	 * @param key RAW 포맷인 비밀번호(비밀정보)
	 * @param params PBEParamSpec 또는 PBEGenParameterSpec
	 * @throws CryptoParameterException 매개변수 생성 오류 또는 키가 적합하지 않은 경우
	 * @throws InvalidAlgorithmParameterException 매개변수가 적합하지 않은 경우
	 */
	@Override
	public void init(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) 
		throws CryptoParameterException, InvalidAlgorithmParameterException
	{
		// check params
		if (params == null) {
			// Key setup runs inside this call and then runs again at the end of this method.
			init(mode, key, random);
		} else if (params instanceof PBEParamSpec) {
			try {
				// Reinitialises the current parameters object in place, and that object may be one
				// the caller passed in earlier.
				this.parameters.init(params);
			} catch (InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("알고리즘 매개변수 설정 오류.");
			}
		} else if (params instanceof PBEGenParameterSpec) {
			try {
				AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("PBE", "hsjpki");
				apg.init(params);
				this.parameters = apg.generateParameters();
			} catch (Exception e) {
				throw new CryptoParameterException("알고리즘 매개변수 설정 오류.");
			}
		} else {
			throw new InvalidAlgorithmParameterException(
				"매개변수는 PBEParameterSpec 또는 PBEGenParameterSpec의 인스턴스가 되어야 합니다.");
		}
		this.initKeyAndIv(mode, key);
	}

	/** 
	 * Padding은 PKCS5Padding으로 고정되므로 변경하지 않는다.
	 * @see com.normerio.hsjpki.crypto.provider.cipher.SEED#setPadding(String)
	 */
	@Override
	public void setPadding(String name) {}

	/** 
	 * 동작 Mode는 CBC로 고정되므로 변경하지 않는다.
	 * @see com.normerio.hsjpki.crypto.provider.cipher.SEED#setMode(String)
	 */
	@Override
	public void setMode(String name) {}
    
	/**
	 * 전달된 Password와 매개변수의 Salt를 결합하여 유도횟수만큼 HAS160 해쉬를 반복하고,
	 * 그 결과에서 SEED의 비밀키(0번째부터 16바이트)와 IV(3번째부터 16바이트)를 취하여 초기화한다.
	 * @param mode 동작 Cipher.MODE
	 * @param key RAW 포맷의 PBE 비밀번호
	 * @throws CryptoParameterException RAW 포맷의 PBEKey가 아니거나 HAS160 해쉬를 얻을 수 없는 경우
	 * @throws InvalidAlgorithmParameterException 매개변수를 얻을 수 없거나 Salt가 8바이트보다 작은 경우
	 */
    private void initKeyAndIv(int mode, Key key)
    	throws CryptoParameterException, InvalidAlgorithmParameterException
    {
		// initialize key generator and parameters
		if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals("RAW"))
			throw new CryptoParameterException("RAW 포맷의 PBEKey 타입이 되어야 합니다.");
		byte[] password = key.getEncoded(); 
		byte[] salt;
		int iterationCount;
		try {
			PBEParamSpec spec = (PBEParamSpec)this.parameters.getParameterSpec(
				PBEParamSpec.class);
			salt = spec.getSalt();
			iterationCount = spec.getIterationCount();
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
		// check params
		if (salt.length < 8) 
			throw new InvalidAlgorithmParameterException("첨가문은 8 바이트 이상의 길이가 되어야 합니다.");

		// 비밀번호와 Salt를 결합한 후 HAS160 해쉬를 반복한다.
		byte[] raw = new byte[password.length + salt.length];
		// raw is the password followed by the salt. For example, a 5-byte password and an 8-byte
		// salt give 13 bytes before hashing.
		System.arraycopy(password, 0, raw, 0, password.length);
		System.arraycopy(salt, 0, raw, password.length, salt.length);
		MessageDigestSpi ha;
		try {
			ha = MessageDigestSpi.getInstance("HAS160", "hsjpki");
			// Each round hashes the previous output, so after the first round raw is a single
			// 20-byte HAS-160 digest. An iterationCount of 0 or less skips hashing, and the key
			// and IV are then cut straight from the password and salt.
			for (int i = 0; i < iterationCount; i++) raw = ha.digest(raw);
		} catch (CryptoException3 e) {
			// A failed HAS160 lookup is reported as CryptoParameterException.
			throw new CryptoParameterException(e.toString());
		} catch (CryptoException2 e) {
			throw new CryptoParameterException(e.toString());
		}

		// initialize the SEED engine
		super.init(mode, new RawSecretKey(raw, 0, 16, "RAW"), new IvParameterSpec(raw, 3, 16), null);
	}
}
