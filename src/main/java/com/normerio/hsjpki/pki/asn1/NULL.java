/*
 * Represents the ASN.1 NULL type: it carries no value, ignores setValue, writes and reads zero
 * content bytes, and prints as the base text followed by null.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.InputStream;
import java.io.OutputStream;

public class NULL
  extends ASN1
{
  public NULL()
  {
    type = ASN1Type.NULL;
  }
  
  @Override
  public Object getValue()
  {
    return null;
  }
  
  @Override
  public void setValue(Object newValue) {}
  
  @Override
  protected void writeContent(OutputStream out)
  {
    return;
  }
  
  @Override
  protected void decodeContent(InputStream content, int length)
  {
    return;
  }
  
  @Override
  public String toString()
  {
    return super.toString() + "null";
  }
}
