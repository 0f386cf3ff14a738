package com.normerio.hsjpki.crypto.spec;

/**
 * Marker interface for all key specifications.
 */
public interface KeySpec
{
}
