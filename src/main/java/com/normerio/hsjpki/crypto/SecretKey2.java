package com.normerio.hsjpki.crypto;

/**
 * Groups the symmetric (secret) keys under the {@link Key} interface.
 */
public interface SecretKey2 extends Key
{
}
