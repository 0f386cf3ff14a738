/*
 * Keeps objects in a Vector in the order added; getEntries returns a new array each call, so later
 * adds leave it unchanged.
 */
package com.normerio.hsjpki.crypto.collection;

import java.util.Vector;

/**
 * A {@link Collection} kept in a Vector.
 */
public class SimpleCollection implements Collection
{
	private final Vector entries = new Vector();

	public void add(Object o)
	{
		entries.addElement(o);
	}

	public int size()
	{
		return entries.size();
	}

	public Object[] getEntries()
	{
		return entries.toArray();
	}
}
