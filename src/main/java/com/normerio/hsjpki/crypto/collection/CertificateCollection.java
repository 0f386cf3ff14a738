package com.normerio.hsjpki.crypto.collection;

/**
 * A collection of certificates or CRLs.
 */
public interface CertificateCollection extends CRLEntries
{
}
