/*
 * Stand-in for the vendor's signed-data verification library (com.signkorea.sign), which no
 * package registry serves. Written from its caller, com.minevo.security.CertVerifier, with only
 * the members that caller uses. The vendor's verifier asks a service at the given address; this
 * stand-in does the work locally with bcprov and the JDK instead: it verifies every signer of the
 * PKCS#7 SignedData it is handed against the signer certificate carried inside it, and returns
 * the signed content and the first signer certificate's details. It contacts no server and
 * checks no revocation status.
 */
package com.signkorea.sign;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Verifies a PKCS#7 SignedData (RSA signers) and reports its content and signer.
 */
public class SKVerifyc {
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * Verifies in.signed_data. addr and port name the vendor's service, which is not contacted;
	 * in.opcode is not read.
	 *
	 * @return 0 when every signer's signature verifies (in.plaintext and out are then set),
	 *         1 when the data cannot be read or a signature does not verify (in.errmsg says why)
	 */
	public int verifySignExt(String addr, int port, SKSignedDataInfo in, SKVerifyExtInfo out) {
		try {
			SignedData sd = SignedData.getInstance(Base64.getMimeDecoder().decode(in.signed_data));
			ASN1Encodable body = sd.getContentInfo().getContent();
			if (body == null)
				throw new Exception("no content in the SignedData (detached signature)");
			byte[] content = ASN1OctetString.getInstance(body).getOctets();
			ASN1Set signers = sd.getSignerInfos();
			if (signers.size() < 1)
				throw new Exception("no signer in the SignedData");
			X509Certificate first = null;
			for (int i = 0; i < signers.size(); i++) {
				X509Certificate cert = verifySigner(sd, SignerInfo.getInstance(signers.getObjectAt(i)), content);
				if (first == null)
					first = cert;
			}
			fill(out, first);
			in.plaintext = content;
			return 0;
		} catch (Exception e) {
			in.errmsg = e.toString();
			return 1;
		}
	}

	/**
	 * Finds the signer's certificate in sd by issuer and serial number, checks the signer's
	 * signature over content and returns the certificate.
	 */
	private X509Certificate verifySigner(SignedData sd, SignerInfo si, byte[] content) throws Exception {
		IssuerAndSerialNumber id = si.getIssuerAndSerialNumber();
		ASN1Set certs = sd.getCertificates();
		X509Certificate cert = null;
		for (int i = 0; certs != null && i < certs.size() && cert == null; i++) {
			Certificate c = Certificate.getInstance(certs.getObjectAt(i));
			if (c.getIssuer().equals(id.getName()) && c.getSerialNumber().equals(id.getCertificateSerialNumber()))
				cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(c.getEncoded()));
		}
		if (cert == null)
			throw new Exception("signer certificate not found in the SignedData");

		String digestOid = si.getDigestAlgorithm().getAlgorithm().getId();
		MessageDigest md = MessageDigest.getInstance(digestOid, BC);
		byte[] digest = md.digest(content);
		ASN1Set attrs = si.getAuthenticatedAttributes();
		if (attrs != null) {
			// with authenticated attributes the signature covers their SET, which must hold the content digest
			byte[] attrDigest = null;
			for (int i = 0; i < attrs.size(); i++) {
				Attribute a = Attribute.getInstance(attrs.getObjectAt(i));
				if (a.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest))
					attrDigest = ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets();
			}
			if (!Arrays.equals(digest, attrDigest))
				throw new Exception("content digest does not match the messageDigest attribute");
			digest = md.digest(attrs.getEncoded());
		}

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		rsa.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
		DigestInfo di = DigestInfo.getInstance(rsa.doFinal(si.getEncryptedDigest().getOctets()));
		if (!di.getAlgorithmId().getAlgorithm().getId().equals(digestOid) || !Arrays.equals(di.getDigest(), digest))
			throw new Exception("signature does not verify");
		return cert;
	}

	/** Sets the details of cert into out. */
	private void fill(SKVerifyExtInfo out, X509Certificate cert) {
		out.Serial = cert.getSerialNumber().toString(16);
		out.Issuer = cert.getIssuerX500Principal().getName();
		out.Subject = cert.getSubjectX500Principal().getName();
		out.From = cert.getNotBefore().toString();
		out.To = cert.getNotAfter().toString();

		byte[] ext = cert.getExtensionValue(Extension.certificatePolicies.getId());
		out.policy = ext == null ? "" : CertificatePolicies.getInstance(ASN1OctetString.getInstance(ext).getOctets())
				.getPolicyInformation()[0].getPolicyIdentifier().getId();

		StringBuilder points = new StringBuilder();
		ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext != null) {
			for (DistributionPoint dp : CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getDistributionPoints()) {
				DistributionPointName name = dp.getDistributionPoint();
				if (name == null || name.getType() != DistributionPointName.FULL_NAME)
					continue;
				for (GeneralName n : GeneralNames.getInstance(name.getName()).getNames())
					points.append(points.length() > 0 ? "," : "").append(n.getName());
			}
		}
		out.distributionPoints = points.toString();

		out.publicKey = HexFormat.of().formatHex(cert.getPublicKey().getEncoded());
	}
}
