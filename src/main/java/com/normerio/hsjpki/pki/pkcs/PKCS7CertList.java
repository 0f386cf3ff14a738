/*
 * Holds certificates and CRLs in a PKCS #7 SignedData wrapped in a ContentInfo. Parsing builds the
 * SignedData from a ContentInfo. Writing, getEncoded and Java serialization all wrap the current
 * SignedData in a new ContentInfo and DER-encode it, so the serialized form is just that DER
 * encoding.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class PKCS7CertList implements Serializable {
  /**
   * Every getter and setter delegates here, and parsing replaces it whole.
   */
  private SignedData signedData;

  public PKCS7CertList() {
    // Starts with no certificates or CRLs, using the pkcs7Data content type, until the setters
    // fill it.
    signedData = new SignedData(ObjectID.pkcs7Data);
  }

  public PKCS7CertList(InputStream stream) throws IOException, PKCSException {
    ContentInfo contentInfo = new ContentInfo(stream);
    // The parsed content must be SignedData, or this cast throws ClassCastException.
    signedData = ((SignedData) contentInfo.getContent());
  }

  public X509Certificate[] getCertificates() {
    return signedData.getCertificates();
  }

  public X509CRL[] getCRLs() {
    return signedData.getCRLs();
  }

  public void setCertificates(X509Certificate[] certificates) {
    signedData.setCertificates(certificates);
  }

  public void setCRLs(X509CRL[] crls) {
    signedData.setCRLs(crls);
  }

  public void writeTo(OutputStream stream) throws IOException {
    try {
      // A PKCSException is rethrown as IOException carrying only its text, so stream callers
      // handle a single exception type.
      DERCoder.encodeTo(new ContentInfo(signedData).toAsn1(), stream);
    } catch (PKCSException e) {
      throw new IOException(e.toString());
    }
  }

  public byte[] getEncoded() throws PKCSException {
    return new ContentInfo(signedData).encode();
  }

  @Override
  public String toString() {
    return signedData.describe(true);
  }

  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    // Takes the place of default field reading: the stream holds only the DER ContentInfo that
    // writeObject wrote.
    readEncoded(stream);
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {
    writeEncoded(stream);
  }

  // Reads the list back from a DER-encoded ContentInfo.
  private void readEncoded(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    try {
      ContentInfo contentInfo = new ContentInfo(stream);
      signedData = ((SignedData) contentInfo.getContent());
    } catch (PKCSException e) {
      throw new IOException(e.toString());
    }
  }

  // Writes the list as a DER-encoded ContentInfo.
  private void writeEncoded(ObjectOutputStream stream) throws IOException {
    try {
      stream.write(getEncoded());
    } catch (PKCSException e) {
      throw new IOException(e.toString());
    }
  }
}
