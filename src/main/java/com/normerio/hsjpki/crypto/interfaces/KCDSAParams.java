package com.normerio.hsjpki.crypto.interfaces;

import java.math.BigInteger;

/**
 * The KCDSA domain parameters p, q and g.
 */
public interface KCDSAParams
{
	/**
	 * In KCDSA, q divides p - 1 and g has order q modulo p.
	 */
	public BigInteger getP();

	public BigInteger getQ();

	public BigInteger getG();
}
