package com.normerio.hsjpki.crypto.spec;

/**
 * Marker interface for all algorithm parameter specifications.
 */
public interface AlgorithmParameterSpec
{
}
