package com.normerio.hsjpki.crypto;

public abstract class Signature2
{
	/**
	 * Lifecycle states: NONE until initSign or initVerify is called, and re-initializing switches
	 * the state.
	 */
	protected static final int SIGN_STATE_NONE	= 0;
	protected static final int SIGN_STATE  	  	= 1;
	protected static final int VERIFY_STATE 	= 2;

	/**
	 * 현재 상태 
	 */
	protected int state;
	
	/**
	 * 이 객체의 암호화 알고리즘.
	 */
	private String algorithm;

	/**
	 * 지정된 알고리즘을 사용하는 Signature 객체를 생성한다.
	 */
	protected Signature2(String algorithm)
	{
		this.algorithm	= algorithm;
		this.state 		= SIGN_STATE_NONE;
	}

	/**
	 * 복제 가능한 객체라면 복제본을 반환.
	 * @return 이 객체의 복제본 
	 * @exception CloneNotSupportedException 이 객체가 Cloneable을 구현하지 않은 경우.
	 */	
	public Object clone() throws CloneNotSupportedException
	{
		// A subclass opts into cloning by implementing Cloneable; otherwise this always throws.
		if(this instanceof Cloneable)
			return super.clone();

		throw new CloneNotSupportedException("This class does not implement the Cloneable interface.");
	}

	/**
	 * Signature 객체의 암호화 알고리즘을 반환한다.
	 * @return 이 객체의 암호화 알고리즘.
	 */
	public final String getAlgorithm()
	{
		return algorithm;
	}

	public static Signature2 getInstance(String algorithm) throws CryptoException3
	{
		try
		{
			// A null provider means no named provider can be missing, so CryptoException2 is
			// turned into CryptoException3.
			return getInstance(algorithm, null);
		}
		catch(CryptoException2 e)
		{
			// 있을 수 없는 에러
			throw new CryptoException3("Internal Error!");
		}
	}

	public static Signature2 getInstance(String algorithm, String provider)
					 throws CryptoException2, CryptoException3
	{
		return Providers.createSignature(algorithm, provider);
	}

	/**
	 * 지정된 개인키를 사용해 서명할 수 있도록 객체를 초기화한다.
	 * @param privateKey 초기화에 사용할 개인키.
	 */
	public final void initSign(PrivateKey2 privateKey) throws CryptoParameterException
	{
		engineInitSign(privateKey);
		// The state is set only after the engine accepts the key, so a rejected key keeps the
		// earlier state.
		state = SIGN_STATE;
	}

	/**
	 * 지정된 공개키를 사용해 서명 검증을 할 수 있도록 객체를 초기화한다.
	 * @param publicKey 초기화에 사용할 공개키.
	 */
	public final void initVerify(SecretKey publicKey) throws CryptoParameterException
	{
		engineInitVerify(publicKey);
		state = VERIFY_STATE;
	}

	/**
	 * 초기화시 지정된 개인키와 알고리즘으로 지금까지 update()로 전달된 데이터를 서명한다.
	 * @return 서명된 데이터.
	 * @exception SignatureVerifyException 객체가 SIGN_STATE가 아닐때 발생한다.
	 */
	public final byte[] sign() throws SignatureVerifyException
	{
		if(state == SIGN_STATE)
			return engineSign();
		else
			throw new SignatureVerifyException("Not in signing state.");
	}

	/**
	 * 초기화에 사용할 단일 바이트들을 데이터에 추가한다.
	 * @param b 추가할 바이트.
	 * @exception SignatureVerifyException 객체가 SIGN_STATE_NONE 상태일때 발생한다.
	 */
	public final void update(byte b) throws SignatureVerifyException
	{
		// Update is allowed in both the sign and verify states; only the uninitialized state is
		// refused.
		if(state != SIGN_STATE_NONE)
			engineUpdate(b);
		else
			throw new SignatureVerifyException("Not initialized.");
	}

	/**
	 * 초기화 시 사용될 바이트 배열을 추가한다.
	 * @param data 추가할 바이트 배열.
	 * @exception SignatureVerifyException 객체가 SIGN_STATE_NONE 상태일때
	 *  발생한다.
	 */
	public final void update(byte[] data) throws SignatureVerifyException
	{
		// A null array throws NullPointerException before the state check.
		update(data, 0, data.length);
	}

	/**
	 * 초기화 시 사용될 배열 부분(sub array)을 추가한다.
	 * @param data 추가할 바이트 배열.
	 * @param off data에서 추가될 부분의 시작 오프셋.
	 * @param len 추가할 바이트의 갯수.
	 * @exception SignatureVerifyException 객체가 SIGN_STATE_NONE 상태일때
	 *  발생한다.
	 */
	public final void update(byte[] data,int off,int len) throws SignatureVerifyException
	{
		if(state != SIGN_STATE_NONE)
		{
			engineUpdate(data, off, len);
		}
		else
			throw new SignatureVerifyException("Not initialized.");
	}

	/**
	 * update()를 사용해 제공된 부분을 초기화시 사용된 알고리즘과 공개키로 검증한다.
	 * @param sigBytes 제공된 검증용 부분.
	 * @return 검증이 성공한 경우 true,실패한 경우 false.
	 * @exception SignatureVerifyException 객체가 VERIFY_STATE가 아닌 경우.
	 */
	public final boolean verify(byte[] sigBytes) throws SignatureVerifyException
	{
		// Verify is refused in the sign state even though updates were accepted there.
		if(state == VERIFY_STATE)
			return engineVerify(sigBytes);

		throw new SignatureVerifyException("Not in verify state.");
	}

	/**
	 * 이 객체의 알고리즘에 대한 파라미터값을 얻어온다.
	 * @param parameter 얻을 변수값. 
	 * @return 설정 변수값.
	 */
	protected abstract Object getParameter(String parameter) throws CryptoIllegalArgumentException;

	/**
	 * 지정된 개인키를 사용해 서명할 수 있도록 객체를 초기화한다.
	 * @param privateKey 초기화에 사용할 개인키.
	 */
	protected abstract void engineInitSign(PrivateKey2 privateKey) throws CryptoParameterException;

	/**
	 * 지정된 공개키를 사용해 서명 검증을 할 수 있도록 객체를 초기화한다.
	 * @param publicKey 초기화에 사용할 공개키.
	 */
	protected abstract void engineInitVerify(SecretKey publicKey) throws CryptoParameterException;

	/**
	 * 이 객체의 알고리즘의 특정 파라미터의 값을 설정한다.
	 * @param parameter 설정할 파라미터
	 * @param value 설정할 파라미터의 값.
	 */
	protected abstract void setParameter(String parameter, Object value) throws CryptoIllegalArgumentException;

	/**
	 * 초기화시 지정된 개인키와 알고리즘으로 지금까지 update()로 전달된 데이터를 서명한다.
	 * @return 서명된 데이터.
	 */
	protected abstract byte[] engineSign() throws SignatureVerifyException;

	/**
	 * 초기화 시 사용될 단일 바이트를 추가한다.
	 * @param b 추가할 바이트.
	 */
	protected abstract void engineUpdate(byte b) throws SignatureVerifyException;

	/**
	 * 초기화 시 사용될 배열 부분(sub array)을 추가한다.
	 * @param b 추가할 바이트 배열.
	 * @param off b에서 추가될 부분의 시작 오프셋.
	 * @param len 추가할 바이트의 갯수.
	 */
	protected abstract void engineUpdate(byte[] b, int off, int len) throws SignatureVerifyException;

	/**
	 * 초기화시 지정된 공개키와 알고리즘으로 지금까지 update()로 전달된 부분(signature)을 검증한다.
	 * @param sigBytes 제공된 검증용 부분.
	 * @return 검증이 성공한 경우 true,실패한 경우 false.
	 */
	protected abstract boolean engineVerify(byte[] sigBytes) throws SignatureVerifyException;
}
