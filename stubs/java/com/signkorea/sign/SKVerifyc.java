/*
 * Stand-in for the vendor's signed-data verification library (com.signkorea.sign), which no
 * package registry serves. Written from its caller, com.minevo.security.CertVerifier, with only
 * the members that caller uses. The vendor's verifier asks a service at the given address; this
 * stand-in does the work locally with BouncyCastle's CMS classes instead: it verifies every
 * signer of the PKCS#7 SignedData it is handed against the signer certificate carried inside it,
 * and returns the signed content and the first signer certificate's details. It contacts no server and
 * checks no revocation status.
 */
package com.signkorea.sign;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Verifies a PKCS#7 SignedData and reports its content and signer.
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
			// the data is a bare SignedData, which CMSSignedData reads inside a ContentInfo
			CMSSignedData sd = new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData,
					SignedData.getInstance(Base64.getMimeDecoder().decode(in.signed_data))));
			Object content = sd.getSignedContent() == null ? null : sd.getSignedContent().getContent();
			if (!(content instanceof byte[]))
				throw new Exception("no content in the SignedData (detached signature)");
			if (sd.getSignerInfos().size() < 1)
				throw new Exception("no signer in the SignedData");
			X509Certificate first = null;
			for (SignerInformation si : sd.getSignerInfos().getSigners()) {
				X509Certificate cert = verifySigner(sd, si);
				if (first == null)
					first = cert;
			}
			fill(out, first);
			in.plaintext = (byte[]) content;
			return 0;
		} catch (Exception e) {
			in.errmsg = e.toString();
			return 1;
		}
	}

	/**
	 * Finds the signer's certificate in sd by issuer and serial number, checks the signer's
	 * signature with its public key and returns the certificate.
	 */
	private X509Certificate verifySigner(CMSSignedData sd, SignerInformation si) throws Exception {
		Iterator<X509CertificateHolder> certs = sd.getCertificates().getMatches(si.getSID()).iterator();
		if (!certs.hasNext())
			throw new Exception("signer certificate not found in the SignedData");
		X509Certificate cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(certs.next());
		if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert.getPublicKey())))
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
