package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * This class provides the functionality of a "Message Authentication Code"
 * (MAC) algorithm.
 */
public class Mac implements Cloneable
{
	private MacSpi spi;

	private ProviderInfo provider;

	/**
	 * Every update and doFinal call checks this flag; only the init methods set it.
	 */
	private boolean initialized;

	private String algorithm;

	// Constructor
	protected Mac(MacSpi macSpi, ProviderInfo provider, String algorithm)
	{
		this.spi = macSpi;
		this.provider = provider;
		this.algorithm = algorithm;
		this.initialized = false;
	}

	/**
	 * Returns the algorithm name of this <code>Mac</code> object.
	 * 
	 * <p>
	 * This is the same name that was specified in one of the
	 * <code>getInstance</code> calls that created this <code>Mac</code>
	 * object.
	 * 
	 * @return the algorithm name of this <code>Mac</code> object.
	 */
	public final String getAlgorithm(){ return this.algorithm; }

	/**
	 * Returns a <code>Mac</code> object that implements the specified MAC
	 * algorithm.
	 * 
	 * <p>
	 * This method traverses the list of registered security Providers,
	 * starting with the most preferred Provider. A new Mac object
	 * encapsulating the MacSpi implementation from the highest priority
	 * Provider supporting a MAC object for the specified algorithm is
	 * returned.
	 * 
	 * <p>
	 * Note that the list of registered providers may be retrieved via the
	 * {@link Providers#getProviders() Providers.getProviders()} method.
	 * 
	 * @param algorithm
	 *            the standard name of the requested MAC algorithm.
	 * 
	 * @return the new <code>Mac</code> object
	 */
	public static final Mac getInstance(String algorithm)
	throws CryptoException3
	{
		// Without a provider name, CryptoException2 cannot arise from lookup, so it is turned into
		// an unchecked error.
		try
		{
			return getInstance(algorithm,null);
		}
		catch( CryptoException2 e )
		{
			e.printStackTrace();
			throw new RuntimeException("내부 오류 발생!");
		}
	}

	/**
	 * Returns a <code>Mac</code> object that implements the specified MAC
	 * algorithm.
	 * 
	 * @param algorithm
	 *            the standard name of the requested MAC algorithm.
	 * 
	 * @param provider
	 *            the name of the provider.
	 * 
	 * @return the new <code>Mac</code> object
	 */
	public static final Mac getInstance(String algorithm, String provider)
	throws CryptoException3, CryptoException2
	{
		// Uses the "Mac" service type, so providers must register "Mac.<algorithm>" or an alias of
		// it.
		ServiceInstantiator s = new ServiceInstantiator(algorithm, "Mac",provider);
		
		MacSpi macSpi = (MacSpi)s.newInstance();
		return new Mac(macSpi,s.getProvider(),algorithm);
	}

	/**
	 * Returns the provider of this <code>Mac</code> object.
	 * @return the provider of this <code>Mac</code> object.
	 */
	public final ProviderInfo getProvider() 
	{
		return this.provider;
	}

	/**
	 * Returns the length of the MAC in bytes.
	 * 
	 * @return the MAC length in bytes.
	 */
	public final int getMacLength() 
	{
		return spi.engineGetMacLength();
	}

	/**
	 * Initializes this <code>Mac</code> object with the given key.
	 * 
	 * @param key
	 *            the key.
	 * 
	 * @exception CryptoParameterException
	 *                if the given key is inappropriate for this MAC.
	 */
	public final void init(Key key)	throws CryptoParameterException
	{
		try
		{
			// Passes null parameters; an implementation that needs them raises
			// InvalidAlgorithmParameterException.
			spi.engineInit(key,null);
		}
		catch( InvalidAlgorithmParameterException e )
		{
			//파라미터 없이 초기화할 수 없는 구현이면 키 예외로 알린다.
			throw new CryptoParameterException("현재 Mac에는 AlgorithmParameterSpec이 필요합니다.");
		}
		// Set only after engineInit returns normally, so a failed init leaves the object unusable.
		this.initialized = true;
	}

	/**
	 * Initializes this <code>Mac</code> object with the given key and
	 * algorithm parameters.
	 * 
	 * @param key
	 *            the key.
	 * @param params
	 *            the algorithm parameters.
	 * 
	 * @exception CryptoParameterException
	 *                if the given key is inappropriate for this MAC.
	 * @exception InvalidAlgorithmParameterException
	 *                if the given parameters are inappropriate for this MAC.
	 */
	public final void init(Key key, AlgorithmParameterSpec params)
	throws CryptoParameterException, InvalidAlgorithmParameterException
	{
		// If engineInit throws, the flag keeps its earlier value.
		this.spi.engineInit(key,params);
		this.initialized = true;
	}

	/**
	 * Processes the given byte.
	 * 
	 * @param input
	 *            the input byte to be processed.
	 * 
	 * @exception IllegalStateException
	 *                if this <code>Mac</code> has not been initialized.
	 */
	public final void update(byte input) throws IllegalStateException 
	{
		if( !initialized ) throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
		else spi.engineUpdate(input);
	}

	/**
	 * Processes the given array of bytes.
	 * 
	 * @param input
	 *            the input byte array.
	 * 
	 * @exception IllegalStateException
	 *                if this <code>Mac</code> has not been initialized.
	 */
	public final void update(byte[] input) throws IllegalStateException 
	{
		if( !initialized ) throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
		else spi.engineUpdate(input,0,input.length);
	}

	/**
	 * Processes the first <code>len</code> bytes in <code>input</code>,
	 * starting at <code>offset</code> inclusive.
	 * 
	 * @param input
	 *            the buffer.
	 * @param offset
	 *            the offset in <code>input</code> where the input starts.
	 * @param len
	 *            the number of bytes to process.
	 * 
	 * @exception IllegalStateException
	 *                if this <code>Mac</code> has not been initialized.
	 */
	public final void update(byte[] input, int offset, int len)
	throws IllegalStateException
	{
		if( !initialized ) throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
		else spi.engineUpdate(input,offset,len);
	}

	/**
	 * Finishes the Mac operation.
	 * 
	 * @return the MAC result.
	 * 
	 * @exception IllegalStateException
	 *                if this <code>Mac</code> has not been initialized.
	 */
	public final byte[] doFinal() throws IllegalStateException
	{
		if( !initialized ) throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
		else return spi.engineDoFinal();
	}

	/**
	 * Finishes the Mac operation.
	 * 
	 * @param output
	 *            the array to hold the MAC result.
	 * @param outOffset
	 *            offset into <code>output</code> where the MAC should be stored.
	 * 
	 * @exception BufferException
	 *                if the given output buffer is too small to hold the result.
	 * @exception IllegalStateException
	 *                if this <code>Mac</code> has not been initialized.
	 */
	public final void doFinal(byte[] output, int outOffset)
	throws BufferException , IllegalStateException
	{
		if( !initialized ) throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
		else
		{
			// The MAC is computed before the buffer is checked, so a too-small buffer still
			// finishes the operation and the result is lost.
			byte[] rv = spi.engineDoFinal();

			try 
			{
				// A null output, a bad offset, or too little room all show up as BufferException.
				// For example, a 20-byte MAC needs output.length - outOffset >= 20.
				System.arraycopy(rv, 0, output, outOffset, rv.length);
				return;
			} catch( Exception e ) 
			{
				throw new BufferException(e.toString());
			}
		}
	}

	/**
	 * Processes the given byte array and finishes the Mac operation.
	 * 
	 * @param input
	 *            data in bytes.
	 * @return the MAC result.
	 * 
	 * @exception IllegalStateException
	 *                if this <code>Mac</code> has not been initialized.
	 */
	public final byte[] doFinal(byte[] input) throws IllegalStateException 
	{
		if( !initialized ) throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
		else
		{
			// Any earlier update input is included in the MAC.
			this.spi.engineUpdate(input,0,input.length);
			return this.spi.engineDoFinal();
		}
	}

	/**
	 * Resets this <code>Mac</code> object.
	 */
	public final void reset()
	{
		// Does not check the initialized flag and does not clear it, so the key stays in effect.
		spi.engineReset();
	}

	/**
	 * Clones this Mac object.
	 * 
	 * @return the cloned Mac object.
	 * 
	 * @exception CloneNotSupportedException
	 *                if the Mac does not support cloning
	 */
	public final Object clone() throws CloneNotSupportedException 
	{
		// The copy shares the provider and algorithm name and keeps the initialized flag, so the
		// clone continues from the same state.
		if( spi instanceof Cloneable )
		{
			MacSpi s = (MacSpi)spi.clone();
			Mac m = new Mac(s,provider,algorithm);
			m.initialized = this.initialized;
			return m;
		}
		else throw new CloneNotSupportedException();
	}

}
