/*
 * Abstract hooks that a provider implements to handle algorithm parameters: set them from a spec
 * object or from encoded bytes, with or without a named format, then read them back as a spec of a
 * requested class, as encoded bytes or as a text description.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;

import java.io.IOException;

/**
 * spi (Services Provider Interface) 클래스 및 메소드를 제공한다.
 * 
 */
public abstract class AlgorithmParametersSpi 
{
    protected abstract void initialize(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException;

    protected abstract void initialize(byte[] params)
    throws IOException;

    protected abstract void initialize(byte[] params, String format)
    throws IOException;

    protected abstract AlgorithmParameterSpec
    getParameterSpec(Class spec)
    throws InvalidParameterSpecException;	

    protected abstract byte[] getEncoded()
    throws IOException;

    protected abstract byte[] getEncodedAs(String format)
    throws IOException;

    protected abstract String describe();
}
