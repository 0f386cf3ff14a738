/*
 * Represents a SEQUENCE of an AlgorithmID and a digest octet string. decode reads the digest from
 * inside a ConSpec in component 1, while encode adds a plain OctetString as the second component.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.Codecs;

/*
SEQUENCE {
	algorithmIdentifier	AlgorithmIdentifier Specification,
	vIDGenerated	OCTET STRING
 	}
 */

public class VirtualID implements ASN1Structure {
	private AlgorithmID algorithmId;
	private byte[] digest;
	
	public VirtualID() {
	}

	public VirtualID(AlgorithmID algorithmId, byte[] digest) {
		this.algorithmId = algorithmId;
		this.digest = digest;

	}

	public VirtualID(ASN1 asn1) throws ASN1Exception {
		decode(asn1);

	}

	public void decode(ASN1 asn1) throws ASN1Exception {
		try {
			this.algorithmId = new AlgorithmID(asn1.getComponent(0));
			OctetString osComp = (OctetString) ((ConSpec) asn1
					.getComponent(1)).getComponent(0);
			this.digest = osComp.toByteArray();

		} catch (Exception ex) {
			// Any failure, including a bad cast or a missing component, is rethrown as an
			// ASN1Exception that carries only the original exception's text.
			throw new ASN1Exception(ex.toString());
		}

	}

	public ASN1 encode() {
		SEQUENCE vidSeq = new SEQUENCE();
		vidSeq.addComponent(algorithmId.encode());
		vidSeq.addComponent(new OctetString(this.digest));

		return vidSeq;
	}

	public AlgorithmID getAlgorithmId() {
		return algorithmId;
	}

	public byte[] getDigest() {
		return this.digest;
	}

	public String toString() {
		return Codecs.toColonHex(digest);
	}

}
