package com.normerio.hsjpki.crypto.collection;

/**
 * A general collection of objects.
 */
public interface Collection extends OIDSet
{
}
