/*
 * Base class for message digest engines that doubles as their public API. Subclasses supply the
 * engine methods, and the public update, digest and reset calls forward to them. getInstance
 * builds a subclass instance from an installed provider through Providers. getDigestLength falls
 * back to digesting a clone when the engine reports zero, so it depends on clone(), which works
 * only if the subclass implements Cloneable.
 */
package com.normerio.hsjpki.crypto;

/**
 * 메세지 다이제스트 API와 Security Service Provider Interface간 중개역할을 수행한다.
 */
public abstract class MessageDigestSpi
{
	private String algorithm;

	protected MessageDigestSpi(String algorithm) 
	{
		this.algorithm = algorithm;
	}

	protected abstract int engineDigestLength();

	protected abstract void engineUpdate(byte input);

	protected abstract void engineUpdate(byte[] input, int offset, int len);

	protected abstract byte[] engineDigest();

	protected abstract void engineReset();

	/**
	 * Identical references match at once, and arrays of different length never match. Otherwise
	 * every byte is compared without stopping at the first difference, so the loop always runs the
	 * full length.
	 */
	public static boolean isEqual(byte[] digesta, byte[] digestb) 
	{
		if (digesta == digestb) return true;
		if (digesta.length != digestb.length) 
		{
			return false;
		}

		int len = digesta.length;
		int result = 0;
		for (int i = 0; i < len; i++) 
		{
			if( digesta[i] != digestb[i] ) result = 1;
		}
		if( result == 0 ) return true;
		else return false;

		
	}

	/**
	 * Passing a null provider makes the lookup search all providers, which cannot raise the
	 * provider-not-installed error, so that case is treated as internal.
	 */
	public static MessageDigestSpi getInstance(String algorithm)
		throws CryptoException3 
	{
		try 
		{
			return getInstance(algorithm, null);
		} 
		catch (CryptoException2 e) 
		{
			//이 클래스의 구현으로부터 발생 될 수 없는 예외이다. 
			//만약 이 예외가 발생할 경우 이는 Internal Error이다.
			throw new CryptoException3("Internal Error");
		}
	}

	public static MessageDigestSpi getInstance(String algorithm, String provider)
		throws CryptoException3, CryptoException2
	{
		return Providers.createMessageDigest(algorithm, provider);
	}

	public final String getAlgorithm() 
	{
		return this.algorithm;
	}

	/**
	 * Cloning keeps the running digest of this object untouched: digest() on the copy consumes its
	 * state, not this one's.
	 */
	public final int getDigestLength() 
	{
		int retval = engineDigestLength();
		if( retval == 0 ) 
		{
			//엔진 레벨에서 0을 반환할 때는 복제본으로 다이제스트를 직접 계산하여 그 길이를 구한다.
			try 
			{
				MessageDigestSpi md = (MessageDigestSpi)this.clone();
				return md.digest().length;
			} 
			catch (CloneNotSupportedException e)
			{
				//복제할 수 없으면 엔진이 반환한 값을 그대로 반환한다.
				return retval;
			}
		}
		else 
			return retval;
	}

	public void update(byte input) 
	{
		engineUpdate(input);
	}

	public void update(byte[] input) 
	{
		engineUpdate(input, 0, input.length);
	}

	public void update(byte[] input, int offset, int len) 
	{
		engineUpdate(input, offset, len);
	}

	public byte[] digest() 
	{
		return engineDigest();
	}

	public byte[] digest(byte[] input) 
	{
		update(input);
		return digest();
	}


	public void reset() 
	{
		engineReset();
	}

	public Object clone() throws CloneNotSupportedException 
	{
		if (this instanceof Cloneable) 
			return super.clone();
		else 
			throw new CloneNotSupportedException("This class does not implement the Cloneable interface.");
	}
}
