/*
 * Builds, reads and writes a PKCS#7 enveloped-data structure made of a version, a set of recipient
 * infos and an encrypted content info. On the sending side, the stream-and-algorithm constructor
 * wraps the data and generates a content key. When the structure is written, toASN1 has every
 * recipient encrypt that key, so recipients must be added before writing. On the receiving side,
 * parse fills all three parts. After that, unwrapKey or setDecryptionKey must run before
 * getEncryptedContent is read.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class EnvelopedDataStream implements ContentStream {

	
	/**
	 * Stays 0 unless parse reads a value; it is written as the first INTEGER of the structure.
	 */
	int version;
	
	protected Vector recipients = new Vector();
	/**
	 * Set only by the stream-and-algorithm constructor; when it is non-null, toASN1 encrypts it
	 * for each recipient.
	 */
	protected SecretKey2 secretKey;
	
	private EncryptedContentInfoStream contentInfo;
	
	/**
	 * Leaves contentInfo null, so parse or a subclass must set it before toASN1 or describe is
	 * used.
	 */
	protected EnvelopedDataStream(){
		
	}
	
	public EnvelopedDataStream(InputStream data, AlgorithmID alg) throws CryptoException3 {
		
		contentInfo = new EncryptedContentInfoStream(ObjectID.pkcs7Data, data);
		secretKey = contentInfo.generateKey(alg);
		
	}
	
	/**
	 * secretKey stays null here, so toASN1 writes these recipients without encrypting any key for
	 * them.
	 */
	public EnvelopedDataStream(RecipientInfo[] recips, EncryptedContentInfoStream data) {
		recipients = Codecs.toVector(recips);
		contentInfo = data;
	}
	
	public EnvelopedDataStream(InputStream in) throws PKCSException, IOException {
		
		parse(in);
		
	}
	
	public void parse(InputStream in) throws IOException, PKCSException {
		
		

		// An existing DERInputStream is used as it is; any other stream is wrapped so the DER
		// reads below work.
		if(!(in instanceof DERInputStream))
			in = new DERInputStream(in);
		
		// The fields inside the outer SEQUENCE must be read in order: version, recipient set, then
		// encrypted content info.
		DERInputStream din = ((DERInputStream)in).readSequence();
		
		version = din.readInteger().intValue();
		
		try {
			// The whole recipient SET is decoded as one element and turned into RecipientInfo
			// objects; an ASN.1 failure becomes a PKCSException.
			recipients = Codecs.toVector((RecipientInfo[])SEQUENCE.decodeArray(DERCoder.decode(din), RecipientInfo.class));
		} catch (ASN1Exception e) {
			throw new PKCSException("수신자 정보 파싱 오류 발생!");
		}
		
		contentInfo = new EncryptedContentInfoStream(din);
	}

	/** Reads this content from the stream; the same as parse. */
	public void readFrom(InputStream in) throws IOException, PKCSException {
		parse(in);
	}

	
	public ObjectID getContentType() {
		return ObjectID.pkcs7EnvelopedData;
	}

	/**
	 * @param recipients the recipients to set
	 */
	public void setRecipients(RecipientInfo[] recipients) {
		this.recipients = Codecs.toVector(recipients);
	}
	
	public void addRecipient(RecipientInfo recip){
		recipients.addElement(recip);
	}
	
	/**
	 * index counts recipients in the order they were parsed or added. An index outside the list
	 * makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public void unwrapKey(PrivateKey2 priv, int index) throws PKCSException, CryptoException3, CryptoParameterException{
		
		SecretKey2 key = ((RecipientInfo)recipients.elementAt(index)).decrypt(priv);
		
		contentInfo.initDecryptFromAlgorithm(key);
		
	}
	
	/**
	 * Skips the recipient lookup and uses a content key the caller already holds.
	 */
	public void setDecryptionKey(Key key) throws PKCSException, CryptoException3, CryptoParameterException {
		contentInfo.initDecryptFromAlgorithm(key);
	}
	
	/**
	 * Returns the underlying stream of encrypted data. Reading from this
	 * stream results in decryption.
	 * 
	 * @return the decrypted data stream
	 */
	public InputStream getEncryptedContent(){
		return contentInfo.getDecryptedStream();
	}
	
	public int getVersion() {
		return version;
	}

	public RecipientInfo[] getRecipients() {
		return (RecipientInfo[])Codecs.toArray(recipients, RecipientInfo.class);
	}

	public Object getContentInfo() {
		return contentInfo;
	}
	
	public ASN1 toASN1() throws PKCSException {
		return toASN1(-1);
	}
	
	protected ASN1 toASN1(int chunkSize) throws PKCSException {
		
		// Only a null list fails here; an empty recipient list is still encoded as an empty SET.
		if(recipients == null) throw new PKCSException("수신자가 명시되지 않았습니다.");

		// This runs on every call, so writing twice encrypts the key for each recipient again.
		if(secretKey != null){
			Enumeration e = recipients.elements();
			while(e.hasMoreElements()){
				RecipientInfo rec = (RecipientInfo)e.nextElement();
				rec.encrypt(secretKey);
			}
		}
		
		// Set before contentInfo.toAsn1 is called, so the chunk size reaches the encoded content.
		contentInfo.setChunkSize(chunkSize);
		
		SEQUENCE content = new SEQUENCE(true);
		
		try {
			content.addComponent(new INTEGER(version));
			content.addComponent(new SET(recipients));
			content.addComponent(contentInfo.toAsn1());
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
		
		return content;
	}
	
	/**
	 * Turns a PKCSException into an IOException so that callers handle a single stream-style
	 * error.
	 */
	public void writeTo(OutputStream out) throws IOException {
		try {
			DERCoder.encodeTo(toASN1(), out);
		} catch (PKCSException e) {
			throw new IOException(e.toString());
		}
	}
	
	public void writeTo(OutputStream out, int chunkSize) throws IOException {
		try {
			DERCoder.encodeTo(toASN1(chunkSize), out);
		} catch (PKCSException e) {
			throw new IOException(e.toString());
		}
	}
	
	@Override
	public String toString(){
		return describe(false);
	}
	
	public String describe(boolean detailed){
		
		StringBuffer buf = new StringBuffer();

		buf.append("버전: ").append(version).append('\n');
		
		// Detailed output numbers each recipient from 1; the short form gives only the count.
		if(detailed){
			for(int i = 0; i < recipients.size(); i++){
				buf.append('\n').append("수신자 정보 ").append(i + 1).append(": {\n");
				buf.append(((RecipientInfo)recipients.elementAt(i)).toString());
				buf.append("\n}");
			}
		} else {
			buf.append("\n수신자 정보: ").append(recipients.size()).append("\n");
		}
		
		buf.append("\n암호화된 내용 정보: {\n");
		buf.append(contentInfo.toString()).append('}');
		
		return buf.toString();
	}
}
