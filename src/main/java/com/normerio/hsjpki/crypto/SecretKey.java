package com.normerio.hsjpki.crypto;

/**
 * This interface contains no methods or constants.
 * It groups keys of this type under the {@link Key} interface.
 * Objects which implement the <code>SecretKey</code> interface
 * must provide the methods
 * <code>getAlgorithm</code>, <code>getFormat</code>, and <code>getEncoded</code>
 * defined in the {@link Key} interface.
 * 
 */

public interface SecretKey extends Key {
}
