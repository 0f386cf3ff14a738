/*
 * Provides a password-based cipher on top of the inherited Triple DES engine, fixed to CBC with
 * PKCS5Padding. Each engineInit overload settles the PBE parameters in the parameters field and
 * then calls initWithRawBmpKey. That method takes the salt and iteration count from the field and
 * runs two provider key generators, PKCS#12 for a 24-byte key and PKCS#12-IV for 8 IV bytes, both
 * over the same password, salt and count. It then passes key, IV and the caller's random to the
 * TripleDES engineInit.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParameterGenerator;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.KeyGenerator;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.provider.cipher.TripleDES;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;
import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.security.SecureRandom;

/*
 * PBE와 3DES 알고리즘에 관한 클래스 구현
 */

public class PBEWithSHAAnd3DES extends TripleDES {

	/**
	 * Starts empty from the constructor; generated or caller-supplied objects replace it, and the
	 * PBEParamSpec path fills it in place, so derivation reads whatever the last init left here.
	 */
	private AlgorithmParameters parameters;
	
	/**
	 * 생성자.
	 */
	public PBEWithSHAAnd3DES() throws 
		CryptoException3, PaddingException {
		
		// Uses super because the overrides below ignore these calls; this is where padding and
		// mode get fixed.
		super.engineSetPadding("PKCS5Padding");
		super.engineSetMode("CBC");			
		
		try{
			parameters = AlgorithmParameters.getInstance("PBE", 
									"hsjpki");
		}catch (Exception e){
			// A lookup failure becomes an unchecked exception with only the original message.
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
				
			// Fresh parameters come from the caller's random; every failure in generation or
			// derivation is rethrown as CryptoParameterException with just the message.
			paramGen.init(8, random);
			this.parameters = paramGen.generateParameters();
			
			initWithRawBmpKey(opmode, key, random);
		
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

		// Only the algorithm name is checked; whether a PBEParamSpec can be extracted is found out
		// in initWithRawBmpKey.
		if( params == null 
			|| !"PBE".equals(params.getAlgorithm()) ){
			
			throw new InvalidAlgorithmParameterException("매개변수는 "
				+ "PBEParameters 타입이 되어야 합니다.");	
		}
		
		this.parameters = params;
		initWithRawBmpKey(opmode, key, random);
		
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
					
		} else if( params instanceof PBEParamSpec ){
			
			try{
				// Reinitializes the existing parameters object rather than replacing it.
				parameters.init(params);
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
				this.parameters = paramGen.generateParameters();
					
			}catch (Exception e){
		
				// Any generator failure surfaces as InvalidAlgorithmParameterException with a
				// fixed message.
				throw new InvalidAlgorithmParameterException("알고리즘 "
							+ "매개변수 설정 오류.");
			}
			
		}else{
		
			throw new InvalidAlgorithmParameterException("매개변수는 "
					+ "PBEParameterSpec 또는 "
					+ "PBEGenParameterSpec"
					+ "의 인스턴스가 되어야 합니다.");	
		}

		// Reached from all three accepted branches; the final else throws first.
		initWithRawBmpKey(opmode, key, random);

	}
	
	/**
	 * Padding and mode are set once in the constructor; later requests have no effect.
	 */
	@Override
	public void engineSetPadding(String pad) throws PaddingException {
		// do nothing	
	}

	@Override
	public void engineSetMode(String mode) throws CryptoException3 {
		// do nothing	
	}

	/*
	 * PKCS#12 방식으로 24바이트 키와 8바이트 IV를 생성하여 초기화한다.
	 */
	private void initWithRawBmpKey(int opmode, Key key, 
		SecureRandom random) 
			throws CryptoParameterException, 
				InvalidAlgorithmParameterException {
		
		// The key must report algorithm PBE and format RAW_BMP; its encoded bytes are passed
		// unchanged as the password.
		if( key == null 
			|| !key.getAlgorithm().equals("PBE") 
			|| !key.getFormat().equals("RAW_BMP") ){
				
			throw new CryptoParameterException("RAW_BMP 포맷의 "
									+ "PBEKey 타입이 되어야 합니다.");
		}
		
		byte[] pwd = key.getEncoded();
		
		PBEKeyParameterSpec keyParamSpec = null;
		
		PBEParamSpec paramSpec;
		try{

			paramSpec = (PBEParamSpec)
				parameters.getParameterSpec( PBEParamSpec.class );
			
			// Requests 24 bytes of key material, built from the salt and count held in the
			// parameters field.
			keyParamSpec = new PBEKeyParameterSpec(
							pwd,
							paramSpec.getSalt(),
							paramSpec.getIterationCount(),
							24);
		
		}catch (InvalidParameterSpecException e){
			throw new InvalidAlgorithmParameterException( e.getMessage() );
		}
		
		try{
			
			KeyGenerator keyGen = KeyGenerator.getInstance(
											"PKCS#12", "hsjpki");
			
			keyGen.init(keyParamSpec);
			SecretKey2 skey = keyGen.generateKey();
			
			
			// A separate generator run over the same password, salt and count, with length 8,
			// yields the IV bytes.
			keyGen = KeyGenerator.getInstance(
										"PKCS#12-IV", "hsjpki");
			
			keyGen.init(new PBEKeyParameterSpec(
										pwd,
										paramSpec.getSalt(),
										paramSpec.getIterationCount(),
										8));
			
			SecretKey2 ivKey = keyGen.generateKey();
			
			// The caller's random is passed through to the TripleDES init.
			super.engineInit(opmode, skey, new IvParameterSpec(
										ivKey.getEncoded() ), 
										random);
		
		}catch (Exception e){
			// Any failure in key generation or engine init is wrapped as EncodingException; since
			// the method does not declare it, it is unchecked and escapes past callers expecting
			// the declared types.
			throw new EncodingException(e);	
		}
	}
}
