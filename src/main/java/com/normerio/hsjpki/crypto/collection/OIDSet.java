package com.normerio.hsjpki.crypto.collection;

/**
 * A collection of object identifiers (e.g. the critical extension OIDs of a certificate).
 */
public interface OIDSet extends CRLEntries
{
}
