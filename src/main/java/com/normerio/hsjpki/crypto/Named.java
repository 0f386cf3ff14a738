/*
 * Contract for objects that carry a name, restating the Object identity methods.
 */
package com.normerio.hsjpki.crypto;

public interface Named 
{
	String getName();
	int hashCode();
	String toString();
	boolean equals(Object obj);
}
