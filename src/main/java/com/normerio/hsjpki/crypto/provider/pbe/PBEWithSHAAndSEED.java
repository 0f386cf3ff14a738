/*
 * Provides a password-based cipher on the inherited SEED engine, fixed to CBC with PKCS5Padding,
 * with SHA-1 key derivation. Each engineInit overload settles the PBE parameters in the parameters
 * field and then calls initWithRawKey. That method hashes password and salt repeatedly, takes 16
 * key bytes from the result and derives a 16-byte IV by hashing four further bytes. Opmode 9 is
 * mapped to decryption with a fixed IV built in code; other modes go to the SEED engineInit
 * unchanged.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParameterGenerator;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.provider.cipher.SEED;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;

import java.security.SecureRandom;

/*
 * PBE와 SEED 알고리즘에 관한 클래스 구현
 */
 
public class PBEWithSHAAndSEED extends SEED {
	
	/**
	 * Created empty by the constructor, replaced by generated or caller-supplied objects, or
	 * filled in place from a PBEParamSpec; initWithRawKey reads whatever the last init left here.
	 */
	private AlgorithmParameters parameters;
	
	/**
	 * 생성자
	 */
	public PBEWithSHAAndSEED() throws CryptoException3, PaddingException {
		// Uses super because this class's own setters ignore their input; padding and mode are
		// fixed here.
		super.engineSetPadding("PKCS5Padding");
		super.engineSetMode("CBC");			
		
		try{
			parameters = AlgorithmParameters.getInstance("PBE", 
									"hsjpki");
		}catch (Exception e){
			// A lookup failure becomes an unchecked exception keeping only the message.
			throw new RuntimeException( e.getMessage() );	
		}
	}

	@Override
	public AlgorithmParameters engineGetParameters() {
		return this.parameters;
	}

	@Override
	public void engineInit(int opmode, Key key, SecureRandom random)
		throws CryptoParameterException {
			
		try{
			AlgorithmParameterGenerator paramGen = 
				AlgorithmParameterGenerator.getInstance("PBE", "hsjpki");
				
			// The generator is initialised with 16 and the caller's random; failures in generation
			// or derivation, including a rejected key, all come out as CryptoParameterException
			// with the original message.
			paramGen.init(16, random);
			parameters = paramGen.generateParameters();
			
			initWithRawKey(opmode, key);
			
		}catch (Exception e){
			throw new CryptoParameterException( e.getMessage() );	
		}
		
	}

	@Override
	public void engineInit(
		int opmode,
		Key key,
		AlgorithmParameters params,
		SecureRandom random)
		throws CryptoParameterException, InvalidAlgorithmParameterException {
		
		// Only the algorithm name is checked; extraction of salt and count is attempted later in
		// initWithRawKey.
		if( params == null 
			|| !"PBE".equals(params.getAlgorithm()) ){
			
			throw new InvalidAlgorithmParameterException("매개변수는 "
				+ "PBEParameters 타입이 되어야 합니다.");	
		}
		
		this.parameters = params;
		initWithRawKey(opmode, key);
			
	}

	@Override
	public void engineInit(
		int opmode,
		Key key,
		AlgorithmParameterSpec params,
		SecureRandom random)
		throws CryptoParameterException, InvalidAlgorithmParameterException {
			
		if( params == null ){
			
			// After this fallback returns, control still continues to the derivation call at the
			// end of the method.
			engineInit(opmode, key, random);	
			
		}else if( params instanceof PBEParamSpec ){
			
			try{
				// Reinitializes the existing parameters object in place.
				parameters.init( params );
				
			}catch (InvalidParameterSpecException e){
				throw new InvalidAlgorithmParameterException("알고리즘 "
					+ "매개변수 설정 오류.");	
			}
			
		}else if( params instanceof PBEGenParameterSpec ){
			
			try{

				AlgorithmParameterGenerator paramGen = 
					AlgorithmParameterGenerator.getInstance(
						"PBE", "hsjpki");
					
				// The generator gets the spec without the caller's random.
				paramGen.init(params);
				parameters = paramGen.generateParameters();
				
			}catch (Exception e){
				throw new CryptoParameterException("알고리즘 "
							+ "매개변수 설정 오류.");	
			}
			
		}else{
			throw new InvalidAlgorithmParameterException("매개변수는 "
				+ "PBEParameterSpec 또는 "
				+ "PBEGenParameterSpec"
				+ "의 인스턴스가 되어야 합니다.");
		}
		
		// Reached from all three accepted branches; the final else throws first.
		initWithRawKey(opmode, key);
				
	}
	
	/**
	 * Padding and mode were fixed in the constructor, so these requests are ignored.
	 */
	@Override
	public void engineSetPadding(String padding) {
		
		// do nothing
		
	}

	@Override
	public void engineSetMode(String mode) {
		// do nothing
	}
	
	/*
	 * 비밀번호와 첨가문을 이어 붙여 반복 횟수만큼 SHA-1로 해시한 뒤,
	 * 앞 16바이트를 키로, 나머지 4바이트의 해시값을 IV로 사용한다.
	 */
	private void initWithRawKey(int opmode, Key key) 
		throws CryptoParameterException, 
			InvalidAlgorithmParameterException {
		
		// The key must report algorithm PBE and format RAW; its encoded bytes are the password.
		if( key == null 
			|| !key.getAlgorithm().equals("PBE") 
			|| !key.getFormat().equals("RAW") ){
				
			throw new CryptoParameterException("RAW 포맷의 "
				+ "PBEKey 타입이 되어야 합니다.");
		}
		
		byte[] pwd = key.getEncoded();
		
		byte[] salt = null;
		int iteration = 0;
		
		try{

			PBEParamSpec paramSpec = (PBEParamSpec)
				parameters.getParameterSpec(PBEParamSpec.class);
				
			salt = paramSpec.getSalt();
			iteration = paramSpec.getIterationCount();
		
		}catch (InvalidParameterSpecException e){
			throw new InvalidAlgorithmParameterException( e.getMessage() );
		}
		
		// Salts shorter than 8 bytes are rejected before any hashing.
		if( salt.length < 8 ){
			throw new InvalidAlgorithmParameterException("첨가문은 "
				+ "8 바이트 이상의 길이가 되어야 합니다.");	
		}
		
		// Password bytes come first, then salt, e.g. 10 + 8 bytes give an 18-byte input.
		byte[] tmp = new byte[pwd.length + salt.length];
		System.arraycopy(pwd, 0, tmp, 0, pwd.length);
		System.arraycopy(salt, 0, tmp, pwd.length, salt.length);

		MessageDigestSpi md;
		
		try{
			md = MessageDigestSpi.getInstance("SHA-1", "hsjpki");
		}catch (CryptoException3 e){
			throw new CryptoParameterException( e.toString() );	
		}catch (CryptoException2 e){
			throw new CryptoParameterException( e.toString() );
		}
		
		// Each round hashes the previous output, so after at least one round tmp is a 20-byte
		// SHA-1 digest, which the fixed indexes 16 to 19 below read.
		for(int i=0; i<iteration; i++){
			tmp = md.digest(tmp);
		}
		
		// Bytes 0-15 of the final digest form the SEED key.
		RawSecretKey sKey = new RawSecretKey(tmp, 0, 16, "RAW");
		
		byte[] tmpIV = {tmp[16], tmp[17], tmp[18], tmp[19]};
		
		// Reuses the same digest object; the 20-byte result is cut to its first 16 bytes by the
		// IvParameterSpec below.
		tmpIV = md.digest( tmpIV );
		
		AlgorithmParameterSpec params = new IvParameterSpec(tmpIV, 0, 16);
		
		// opmode 9 는 고정 IV 로 복호화 모드(2) 초기화한다.
		if( opmode == 9){
			
			// Positions 0-9 get bytes 0x30 to 0x39 and positions 10-15 get 0x30 to 0x35; the
			// derived IV computed above is not used on this path.
			tmpIV = new byte[16];
			
			int index = 0;
			
			for(int i=0; i<10; i++){
				tmpIV[i] = (byte)(0x30 + i);
			}
			
			for(int i=10; i<16; i++){
				tmpIV[i] = (byte)(0x30 + i - 10);	
			}
			
			super.engineInit(2, sKey,
				new IvParameterSpec(tmpIV, 0, 16), null);
			
		}else{
			// Every other opmode is passed through unchanged with the derived IV and no random
			// source.
			super.engineInit(opmode, sKey, params, null);		
		}
	}
	
}
