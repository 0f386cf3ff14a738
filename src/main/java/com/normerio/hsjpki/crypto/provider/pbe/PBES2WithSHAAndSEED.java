package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParameterGenerator;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.KeyGenerator;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.provider.cipher.SEED;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;
import com.normerio.hsjpki.crypto.CryptoCheckedException;

import java.security.SecureRandom;

/**
 * PBES2의 암호화를 구현한 클래스.
 * Password 기반의 키유도를 지원하는 암호화 기법. 키유도와 seed 암호화에 대한 PBES2를 지원한다.
 */
public class PBES2WithSHAAndSEED extends SEED {
	/** PBES2 레이어에서 공통으로 사용하는 매개변수 */
	private AlgorithmParameters parameters;

	/**
     * 기본생성자로서 SEED 암호가 CBC 방식 및 PKCS5Padding, PBES2 매개변수 등을 정의한다.
     * @see com.normerio.hsjpki.crypto.provider.cipher.SEED#SEED()
     */
	public PBES2WithSHAAndSEED() throws CryptoException3, PaddingException {
		// SEED의 기본 public 생성자 호출
		super();
		// Cipher의 Padding 방식을 설정
		super.setPadding("PKCS5Padding");
		// Cipher의 동작 Mode를 설정
		super.setMode("CBC");
		// 해쉬를 이용한 키 유도에서 필요한 매개변수를 생성
		try {
			// Padding and mode are set through super above because the overrides below ignore
			// changes. These parameters stay empty until an init call fills or replaces them.
			this.parameters = AlgorithmParameters.getInstance("PBES2", "hsjpki");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 현재 사용되는 PBES2 매개변수를 반환한다.
	 * @return PBES2 매개변수
	 */
	@Override
	public AlgorithmParameters getParameters() {
		return this.parameters;
	}
	
	/**
	 * 난수생성기를 이용하여 PBES2 매개변수를 새로 생성한 후 Cipher 클래스를 초기화한다.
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
			AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("PBES2", "hsjpki");
			// 16 is passed as the size argument. Every call produces fresh parameters, so after an
			// encrypting init getParameters() must be saved, because decryption needs those same
			// parameters.
			apg.init(16, random);
			this.parameters = apg.generateParameters();
			this.initKeyAndIv(mode, key);
		} catch (Exception e) {
			// Any failure, including a rejected key from initKeyAndIv, is reported as
			// CryptoParameterException with only its message kept.
			throw new CryptoParameterException(e.getMessage());
		}
	}
	
	/**
	 * 주어진 PBES2 매개변수를 이용하여 Cipher 클래스를 초기화한다.
	 * @param mode ENCRYPT_MODE 또는 DECRYPT_MODE
	 * @param key RAW 포맷인 비밀번호(비밀정보)
	 * @param params 비밀번호와 함께 비밀키의 유도를 위한 매개변수 정보로서 PBES2Parameters이어야 한다.
	 * @throws CryptoParameterException 키가 적합하지 않은 경우
	 * @throws InvalidAlgorithmParameterException PBES2Parameters가 아닌 경우
	 */
	@Override
	public void init(int mode, Key key, AlgorithmParameters params, SecureRandom random) 
		throws CryptoParameterException, InvalidAlgorithmParameterException
	{
		// check params
		if (params != null && "PBES2".equals(params.getAlgorithm())) {
			// Only the algorithm name is checked, and the caller's object is kept by reference.
			this.parameters = params;
		} else {
			throw new InvalidAlgorithmParameterException(
				"매개변수는 PBES2Parameters 타입이 되어야 합니다.");
		}
		this.initKeyAndIv(mode, key);
	}

	/**
	 * 매개변수 명세를 이용하여 Cipher 클래스를 초기화한다.
	 * 매개변수가 null인 경우 새 매개변수를 생성하며, PBES2ParamSpec 또는 PBEGenParameterSpec을 받는다.
	 * @param mode ENCRYPT_MODE 또는 DECRYPT_MODE
	 * @param key RAW 포맷인 비밀번호(비밀정보)
	 * @param params PBES2ParamSpec 또는 PBEGenParameterSpec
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
		} else if (params instanceof PBES2ParamSpec) {
			try {
				// Reinitialises the current parameters object in place. If that object came from a
				// caller through the AlgorithmParameters init, the caller's object changes too.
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
				"매개변수는 PBES2ParamSpec 또는 PBEGenParameterSpec의 인스턴스가 되어야 합니다.");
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
	 * 전달된 Password와 매개변수의 Salt, 유도횟수로부터 PKCS#5 키유도를 통해 16바이트 비밀키를 생성하고 IV와 함께 SEED 엔진을 초기화한다.
	 * @param mode 동작 Cipher.MODE
	 * @param key RAW 포맷의 PBE 비밀번호
	 * @throws CryptoParameterException RAW 포맷의 PBEKey가 아닌 경우
	 * @throws InvalidAlgorithmParameterException 매개변수를 얻을 수 없거나 Salt가 8바이트, IV가 16바이트보다 작은 경우
	 */
    private void initKeyAndIv(int mode, Key key)
    	throws CryptoParameterException, InvalidAlgorithmParameterException
    {
		// get key generator
		KeyGenerator kg = null;
		try {
			// The key generator is looked up before the key is checked, so a missing PKCS#5
			// generator is reported even when the key is also unsuitable.
			kg = KeyGenerator.getInstance("PKCS#5", "hsjpki");
		} catch (Exception e) {
			throw new CryptoParameterException(e.toString());
		}

		// initialize key generator and parameters
		if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals("RAW"))
			throw new CryptoParameterException("RAW 포맷의 PBEKey 타입이 되어야 합니다.");
		byte[] password = key.getEncoded(); 
		byte[] salt, IV;
		int iterationCount;
		try {
			PBES2ParamSpec spec = (PBES2ParamSpec)this.parameters.getParameterSpec(
				PBES2ParamSpec.class);
			salt = spec.getSalt();
			iterationCount = spec.getIterationCount();
			IV = spec.getIv();
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
		// check params
		if (salt.length < 8) 
			throw new InvalidAlgorithmParameterException("첨가문은 8 바이트 이상의 길이가 되어야 합니다.");
		// Both length checks run before key derivation, so a short salt or IV fails before the
		// SEED engine is touched.
		if (IV.length < 16) 
			throw new InvalidAlgorithmParameterException("IV는 16 바이트 이상의 길이가 되어야 합니다.");
		// generate a key and IV
		PBEKeyParameterSpec params = new PBEKeyParameterSpec(password, salt, iterationCount, 16);
		// 16 bytes is the SEED key size requested from the PKCS#5 derivation.
		kg.init(params, null);
		Key secretKey = kg.generateKey();
		// initialize the SEED engine
		super.init(mode, secretKey, new IvParameterSpec(IV), null);
	}
}
