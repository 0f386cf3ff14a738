/*
 * Verifies and assembles X.509 certificate chains ordered from the end-entity certificate at index
 * 0 up toward a root. verifyChain walks the array, checking name linkage, signatures and
 * extensions, and stops as soon as the abstract isTrusted accepts a certificate. checkExtensions
 * enforces CA and path-length rules by each certificate's position in the chain. buildChain
 * produces such an array by repeatedly finding the issuer of the last certificate among the
 * supplied CA certificates.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.exts.AuthorityKeyID;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.CRLDistributionPoints;
import com.normerio.hsjpki.pki.x509.exts.CRLNumber;
import com.normerio.hsjpki.pki.x509.exts.CertificatePolicies;
import com.normerio.hsjpki.pki.x509.exts.ExtendedKeyUsage;
import com.normerio.hsjpki.pki.x509.exts.IssuerAltName;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;
import com.normerio.hsjpki.pki.x509.exts.PolicyConstraints;
import com.normerio.hsjpki.pki.x509.exts.PolicyMappings;
import com.normerio.hsjpki.pki.x509.exts.ReasonCode;
import com.normerio.hsjpki.pki.x509.exts.SubjectAltName;
import com.normerio.hsjpki.pki.x509.exts.SubjectKeyID;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ChainVerifier
{
	protected ChainVerifier()
	{
	}

	abstract public boolean isTrusted(X509Certificate2 cert)
		throws CertificateException2;

	public boolean verify(X509Certificate[] certs)
		throws CertificateException2
	{
		return verifyChain(certs, false, true);
	}

	/**
	 * Rules depend on position: index 0 must not be a CA, and every higher index must be one with
	 * keyCertSign. An extension outside the handled and listed OIDs fails only when marked
	 * critical.
	 */
	protected void checkExtensions(X509Certificate[] certs,
		int idx) throws CertificateException2
	{
		// A null entry is not an instance, so it is skipped here.
		if (!(certs[idx] instanceof X509Certificate))
			return;
	
		Enumeration exts = certs[idx].getExtensionOIDEnumeration();
		if (exts == null)
			return;

		while (exts.hasMoreElements()) {
			X509BasicExtension extension = (X509BasicExtension) exts
					.nextElement();
	
			ObjectID eobj = extension.getObjectID();
	
			if (eobj.equals(BasicConstraints.basicConstraintsOid)) {
				BasicConstraints constraints = (BasicConstraints) extension;
	
				if (constraints.getCa()) {
					if (idx == 0) {
						throw new CertificateException2(
								"확장필드 오류: 인덱스 0의 인증서가 CA 인증서로 표시되어 있습니다.");
					} else {
						// A value of -1 means no limit. Example: at idx 3, pathLen 1 fails because
						// 1 < 2, while pathLen 2 passes.
						int pathLen = constraints.getPathLenConstraint();
						if (pathLen != -1 && pathLen < (idx - 1)) {
							throw new CertificateException2(
									"확장필드 오류: 경로 길이(pathLenConstraint)가 잘못 되었습니다.");
						}
					}
				} else if (idx != 0) {
					throw new CertificateException2(
							"확장필드 오류: 인덱스 " + idx
									+ "의 인증서가 CA 인증서가 아닌 것으로 표시되어 있습니다.");
				}
			} else if (eobj.equals(KeyUsage.keyUsageOid)) {
				KeyUsage usage = (KeyUsage) extension;
	
				// 0x20: keyCertSign
				if (idx > 0 && (usage.getKeyUsage() & 0x20) == 0) {
					throw new CertificateException2(
							"확장필드 오류: 키 용도(keyUsage)에 인증서 서명이 허용되지 않았습니다.");
				}
			} else if ((!eobj.equals(AuthorityKeyID.authorityKeyIdOid))
					&& (!eobj.equals(CRLDistributionPoints.crlDistributionPointsOid))
					&& (!eobj.equals(CRLNumber.crlNumberOid))
					&& (!eobj.equals(ExtendedKeyUsage.extendedKeyUsageOid))
					&& (!eobj.equals(IssuerAltName.issuerAltNameOid))
					&& (!eobj.equals(PolicyMappings.oid))
					&& (!eobj.equals(ReasonCode.oid))
					&& (!eobj.equals(PolicyConstraints.oid))
					&& (!eobj.equals(SubjectAltName.oid))
					&& (!eobj.equals(SubjectKeyID.oid))
					&& (!eobj.equals(CertificatePolicies.certificatePoliciesOid))) {
	
				if (extension.isCritical()) {
					throw new CertificateException2(
							"처리할 수 없는 주요(CRITICAL) 확장필드: " + extension.getObjectID());
	
				}
			}
		}
	}
	/**
	 * Returns true when some certificate is trusted and false when the array is exhausted. Every
	 * exception, including this class's own, is rewrapped into a single CertificateException2.
	 */
	public boolean verifyChain(X509Certificate[] certs,
		boolean reverse,
		boolean checkDates)
		throws CertificateException2
	{
		int len = certs.length;

		/*
		 * 인증서 체인이 올바른지 확인한다.
		 */
		if (reverse) {
			// Reversing lets callers pass root-first arrays, because the loop assumes leaf-first
			// order.
			X509Certificate[] nc = new X509Certificate[len];

			for (int i = 0; i < len; i++) {
				nc[i] = certs[len - i - 1];
			}
			certs = nc;
		}

		try {
			for (int i = 0; i < len; i++) {
				if (i > 0) {
					if (!certs[i].getSubjectDN().equals(certs[i - 1].getIssuerDN())) {
						throw new CertificateException2("인증서 체인이 손상되어 제대로 연결할 수 없습니다.");
					}

					// The previous certificate's signature must verify under the public key of its
					// issuer, which is at the current index.
					certs[i - 1].verify(certs[i].getPublicKey());
				}

				if (certs[i].getIssuerDN().equals(certs[i].getSubjectDN())) {
					certs[i].verify(certs[i].getPublicKey());
				}

				checkExtensions(certs, i);

				// Returning here skips the date check for the trusted certificate itself and
				// ignores any later entries.
				if (isTrusted(certs[i])) {
					return true;
				}

				if (checkDates) {
					certs[i].checkValidity();
				}
			}
		} catch (Exception exc) {
			throw new CertificateException2("인증서 체인 오류 발생!\n" + exc.toString());
		}
		return false;
	}

	public static X509Certificate[] buildChain(X509Certificate cert,
		X509Certificate[] caCerts)
		throws CertificateException2
	{
		// Entries are nulled as they are used, so each CA is matched at most once and the caller's
		// array stays untouched.
		X509Certificate[] tmpArray = (X509Certificate[]) caCerts.clone();

		Vector check = new Vector();
		check.addElement(cert);

		// Vector's enumeration also sees elements added during the loop, so each newly found
		// issuer is examined next.
		Enumeration enu = check.elements();

		while (enu.hasMoreElements()) {
			X509Certificate cc = (X509Certificate) enu.nextElement();

			Named issuerDN = cc.getIssuerDN();
			Named subjectDN = cc.getSubjectDN();

			// A self-issued certificate ends the chain.
			if (issuerDN.equals(subjectDN)) {
				break;
			}

			int i;

			for (i = 0; i < tmpArray.length; i++) {
				if ((tmpArray[i] != null) && (tmpArray[i].getSubjectDN().equals(issuerDN))) {
					check.addElement(tmpArray[i]);
					tmpArray[i] = null;

					break;
				}
			}

			if (i == caCerts.length) {
				throw new CertificateException2("인증서 체인이 불완전합니다. 발급자 " + subjectDN
						+ "에 대한 인증서를 찾을 수 없습니다.");
			}
		}

		X509Certificate[] chain = new X509Certificate[check.size()];
		check.copyInto(chain);

		return chain;
	}
}
