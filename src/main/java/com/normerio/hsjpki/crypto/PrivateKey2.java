package com.normerio.hsjpki.crypto;

/**
 * Groups the private keys of asymmetric algorithms under the {@link Key} interface.
 * The public keys are grouped under {@link SecretKey}, the symmetric keys under {@link SecretKey2}.
 */
public interface PrivateKey2 extends Key
{
}
