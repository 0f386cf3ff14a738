/*
 * Declares a single event-listener callback, onEndOfFile, which may throw IOException.
 */
package com.normerio.hsjpki.pki.pkcs;

import java.io.IOException;
import java.util.EventListener;

interface EOFListener
  extends EventListener
{
  public abstract void onEndOfFile()
    throws IOException;
}
