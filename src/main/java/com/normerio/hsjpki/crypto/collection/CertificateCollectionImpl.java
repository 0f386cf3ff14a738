package com.normerio.hsjpki.crypto.collection;

/**
 * A {@link CertificateCollection} kept in a Vector.
 */
public class CertificateCollectionImpl extends SimpleCollection implements CertificateCollection
{
}
