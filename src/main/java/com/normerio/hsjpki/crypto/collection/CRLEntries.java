package com.normerio.hsjpki.crypto.collection;

/**
 * A plain collection of objects (certificates, CRL entries, OIDs), read as an array.
 */
public interface CRLEntries
{
	/**
	 * @return the number of entries.
	 */
	public int size();

	/**
	 * @return the entries, in the order they were added.
	 */
	public Object[] getEntries();
}
