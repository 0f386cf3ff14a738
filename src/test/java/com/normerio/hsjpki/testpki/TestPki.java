package com.normerio.hsjpki.testpki;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Date;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.provider.md.SHA256;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AccessDescription;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DistributionPoint;
import com.normerio.hsjpki.pki.asn1.GeneralName;
import com.normerio.hsjpki.pki.asn1.GeneralNames;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.PolicyInfo;
import com.normerio.hsjpki.pki.asn1.PolicyQualifierInfo;
import com.normerio.hsjpki.pki.asn1.PrintableString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.UTF8String;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.RevokedCertificate;
import com.normerio.hsjpki.pki.x509.UnknownExtension;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.pki.x509.exts.AuthorityInfoAccess;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.CRLDistributionPoints;
import com.normerio.hsjpki.pki.x509.exts.CertificatePolicies;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;

/**
 * Shared test PKI, made once per JVM through the toolkit's own classes: a self-signed CA, a user
 * RSA signing certificate whose subjectAltName carries the VID hash of {@link #ID_NUMBER} and the
 * R value, the user's key encrypted under PBEWithSHA1AndSEED with {@link #PASSWORD} (R value kept
 * as its PKCS#8 attribute), CRLs signed by the CA, and files of these in a temp folder.
 */
public final class TestPki {

	/**
	 * Hashed with R into the user certificate's VID.
	 */
	public static final String ID_NUMBER = "8001011234567";
	public static final String PASSWORD = "test1234!";
	public static final String USER_CN = "Test User()0001";
	public static final String CA_CN = "Test CA";
	/** Policy OID of the user certificate (known to the toolkit's ObjectID table). */
	public static final ObjectID USER_POLICY = ObjectID.finPersonalCommon;
	/** PKCS#8 attribute that holds the R value (randomNum). */
	public static final ObjectID RANDOM_NUM = new ObjectID("1.2.410.200004.10.1.1.3", "randomNum");

	/**
	 * Filled from the crosswise KeyPair accessors. caKey and userKey hold private keys, caPublic
	 * and userPublic the public ones.
	 */
	private static PrivateKey2 caKey, userKey;
	private static SecretKey caPublic, userPublic;
	private static byte[] caCert, userCert, userKeyEnc, rValue;
	private static Date notBefore, notAfter;
	/**
	 * Issued serials start at 1000, so they never clash with the CA's serial 1. Incremented only
	 * inside synchronized methods that share the class lock.
	 */
	private static long nextSerial = 1000;
	private static Path dir;

	private TestPki() {
	}

	/**
	 * Lazy setup, at most once per JVM. It is synchronized so that parallel tests build a single
	 * PKI, and it returns at once when caCert is already set.
	 */
	private static synchronized void init() {
		if (caCert != null)
			return;
		try {
			HsjpkiProvider.initMobile();
			KeyPair ca = newKeyPair();
			KeyPair user = newKeyPair();
			// getPublic() holds the private key and getPrivate() the public key, as in newKeyPair.
			caKey = ca.getPublic();
			caPublic = ca.getPrivate();
			userKey = user.getPublic();
			userPublic = user.getPrivate();
			// Truncated to whole seconds and moved an hour back. Encoded times hold only seconds,
			// so parsed dates compare equal, and the certificates are already valid when used.
			notBefore = new Date((System.currentTimeMillis() / 1000 - 3600) * 1000);
			// 365L keeps the product in long: 365 * 86400000 = 31,536,000,000, beyond int range.
			notAfter = new Date(notBefore.getTime() + 365L * 86400000L);

			// Serial 1, subject and issuer the same CA name, signed by caKey: self-signed. It ends
			// one day after the user certificates.
			caCert = makeCaCert(BigInteger.ONE, caName(), new Date(notAfter.getTime() + 86400000L), caPublic, null);

			// R must exist before the user certificate is made, because its VID hash covers R.
			rValue = new byte[20];
			new SecureRandom().nextBytes(rValue);
			userCert = makeUserCert(null, null, caName(), caKey);

			// The key keeps R as its only attribute: SET { BIT STRING R } (PrivateKeyInfo.fromASN1).
			RSAPrivateKey withR = (RSAPrivateKey) userKey;
			// Added after the certificate is signed. Only the encrypted key carries R.
			withR.addAttribute(new Attribute(RANDOM_NUM, new ASN1[] { new BitString(rValue) }));
			EncPrivateKeyInfo enc = new EncPrivateKeyInfo(withR);
			// A new SecureRandom each run, so the encrypted bytes differ between runs.
			enc.encrypt(PASSWORD.toCharArray(), AlgorithmID.PBE_WITH_SHA1_AND_SEED, new SecureRandom());
			userKeyEnc = enc.getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException("test PKI: " + e, e);
		}
	}

	/** A new 2048-bit RSA key pair; its accessors are crosswise: getPublic() holds the private key. */
	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
		gen.initialize(2048);
		return gen.generateKeyPair();
	}

	/** A CA certificate for subject, issued and signed by the CA; crlUrl (a CRL distribution point) may be null. */
	private static byte[] makeCaCert(BigInteger serial, Name subject, Date until, SecretKey publicKey, String crlUrl)
			throws Exception {
		X509Certificate c = new X509Certificate();
		c.setSerialNumber(serial);
		c.setIssuerDN(caName());
		c.setSubjectDN(subject);
		c.setNotBefore(notBefore);
		c.setNotAfter(until);
		c.setPublicKey(publicKey);
		// cA true together with keyCertSign and cRLSign lets this certificate issue certificates
		// and CRLs.
		c.addExtension(new BasicConstraints(true));
		c.addExtension(new KeyUsage(KeyUsage.KEY_CERT_SIGN | KeyUsage.CRL_SIGN));
		if (crlUrl != null)
			c.addExtension(new CRLDistributionPoints(new DistributionPoint(
					new GeneralNames(new GeneralName(GeneralName.URI, crlUrl)))));
		// Always signed with the CA key, so a sub CA made here is issued by the CA.
		c.sign(AlgorithmID.SHA256_WITH_RSA, caKey);
		return c.getEncoded();
	}

	private static Name caName() {
		return caName(CA_CN);
	}

	private static Name caName(String cn) {
		Name n = new Name();
		n.addAttribute(ObjectID.countryName, "KR");
		n.addAttribute(ObjectID.organizationName, "Test Org");
		n.addAttribute(ObjectID.commonName, cn);
		return n;
	}

	/** Subject of the user certificates. */
	public static Name userName() {
		Name n = new Name();
		n.addAttribute(ObjectID.countryName, "KR");
		n.addAttribute(ObjectID.organizationName, "Test Org");
		n.addAttribute(ObjectID.organizationalUnitName, "personal");
		n.addAttribute(ObjectID.commonName, USER_CN);
		return n;
	}

	/** VID hash: SHA-256 twice over DER SEQUENCE { PrintableString idn, BIT STRING r }. */
	public static byte[] vidHash(String idn, byte[] r) {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new PrintableString(idn));
		seq.addComponent(new BitString(r));
		// One instance hashes twice. This relies on digest resetting after each call, which
		// SHA1Test checks.
		SHA256 md = new SHA256();
		return md.digest(md.digest(DERCoder.encode(seq)));
	}

	/**
	 * Synchronized because nextSerial++ is not atomic. It shares the class lock with init and
	 * subCaChain.
	 */
	private static synchronized byte[] makeUserCert(String crlUrl, String ocspUrl, Name issuer, PrivateKey2 issuerKey)
			throws Exception {
		X509Certificate c = new X509Certificate();
		// Each call takes a new serial, so certificates from userCert(String, String) differ from
		// the stored one.
		c.setSerialNumber(BigInteger.valueOf(nextSerial++));
		c.setIssuerDN(issuer);
		c.setSubjectDN(userName());
		c.setNotBefore(notBefore);
		c.setNotAfter(notAfter);
		c.setPublicKey(userPublic);
		c.addExtension(new KeyUsage(KeyUsage.DIGITAL_SIGNATURE | KeyUsage.NON_REPUDIATION));
		// Two qualifiers: a CPS URI and a user notice with explicit text.
		c.addExtension(new CertificatePolicies(new PolicyInfo[] { new PolicyInfo(USER_POLICY,
				new PolicyQualifierInfo[] { new PolicyQualifierInfo("http://127.0.0.1/cps.html"),
						new PolicyQualifierInfo(null, null, "This certificate is issued for tests of the toolkit only.") }) }));
		// otherName [0] { id-kisa-identifyData, [0] { UTF8String name, SEQUENCE { SEQUENCE { id-VID,
		// SEQUENCE { AlgorithmIdentifier sha256 (no parameters), [0] OCTET STRING hash } } } } }
		SEQUENCE alg = new SEQUENCE();
		alg.addComponent(AlgorithmID.SHA256.getObjectId());
		SEQUENCE vid = new SEQUENCE();
		vid.addComponent(alg);
		vid.addComponent(new ConSpec(0, new OctetString(vidHash(ID_NUMBER, rValue))));
		SEQUENCE info = new SEQUENCE();
		info.addComponent(ObjectID.idVid);
		info.addComponent(vid);
		SEQUENCE infos = new SEQUENCE();
		infos.addComponent(info);
		SEQUENCE identify = new SEQUENCE();
		identify.addComponent(new UTF8String(USER_CN));
		identify.addComponent(infos);
		ConSpec other = new ConSpec(0, ObjectID.idKisaIdentifyData);
		other.addComponent(new ConSpec(0, identify));
		SEQUENCE san = new SEQUENCE();
		san.addComponent(other);
		UnknownExtension sanExt = new UnknownExtension(new ObjectID("2.5.29.17"));
		sanExt.setValue(san);
		c.addExtension(sanExt);
		if (crlUrl != null)
			c.addExtension(new CRLDistributionPoints(new DistributionPoint(
					new GeneralNames(new GeneralName(GeneralName.URI, crlUrl)))));
		if (ocspUrl != null)
			c.addExtension(new AuthorityInfoAccess(new AccessDescription[] {
					new AccessDescription(AuthorityInfoAccess.ocspOid, new GeneralName(GeneralName.URI, ocspUrl)) }));
		// The issuer key is a parameter so that a sub CA can sign its own user certificate.
		c.sign(AlgorithmID.SHA256_WITH_RSA, issuerKey);
		return c.getEncoded();
	}

	/**
	 * A sub CA "Test Sub CA" (own key, issued by the CA, CRL distribution point arlUrl) and a user
	 * certificate it issues (CRL distribution point crlUrl): { sub CA certificate, user certificate,
	 * the sub CA's empty CRL, the CA's empty CRL (ARL) }.
	 */
	public static synchronized byte[][] subCaChain(String arlUrl, String crlUrl) throws Exception {
		// init first, since notBefore, notAfter, caKey and nextSerial are used below.
		init();
		Name subName = caName("Test Sub CA");
		KeyPair sub = newKeyPair();
		// Array elements are evaluated left to right, so the sub CA takes its serial before its
		// user certificate does. sub.getPrivate() is the sub CA's public key, and sub.getPublic()
		// signs.
		return new byte[][] {
				makeCaCert(BigInteger.valueOf(nextSerial++), subName, notAfter, sub.getPrivate(), arlUrl),
				makeUserCert(crlUrl, null, subName, sub.getPublic()),
				crl(subName, sub.getPublic(), new Date(System.currentTimeMillis() + 86400000L)), crl() };
	}

	/** DER of the self-signed CA certificate. */
	public static byte[] caCert() {
		init();
		// A copy, so a caller that changes the array cannot alter the shared certificate.
		return caCert.clone();
	}

	public static PrivateKey2 caPrivateKey() {
		init();
		// The shared key object itself, not a copy.
		return caKey;
	}

	public static SecretKey caPublicKey() {
		init();
		return caPublic;
	}

	/** DER of the user signing certificate (no CRL distribution point, no AIA). */
	public static byte[] userCert() {
		init();
		return userCert.clone();
	}

	/**
	 * A new user certificate (same key, VID and subject, next serial) with a CRL distribution point
	 * URI and/or an AIA OCSP URI; either may be null.
	 */
	public static byte[] userCert(String crlDistributionPointUrl, String ocspUrl) {
		init();
		try {
			return makeUserCert(crlDistributionPointUrl, ocspUrl, caName(), caKey);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** DER of the user's EncryptedPrivateKeyInfo (PBEWithSHA1AndSEED, {@link #PASSWORD}). */
	public static byte[] userKeyEnc() {
		init();
		return userKeyEnc.clone();
	}

	/** The user's private key (toolkit RSAPrivateKey, holding the R value attribute). */
	public static PrivateKey2 userPrivateKey() {
		init();
		// The same object that init gave the R attribute.
		return userKey;
	}

	public static SecretKey userPublicKey() {
		init();
		return userPublic;
	}

	/** The R value (20 bytes) held by the key and hashed into the certificate's VID. */
	public static byte[] rValue() {
		init();
		return rValue.clone();
	}

	/** Serial number of a certificate given as DER. */
	public static BigInteger serialOf(byte[] certDer) {
		try {
			return new X509Certificate(certDer).getSerialNumber();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** DER of a CRL signed by the CA (thisUpdate an hour ago, nextUpdate in a day) listing these serials. */
	public static byte[] crl(BigInteger... revokedSerials) {
		// nextUpdate a day ahead. Without serials the CRL is empty.
		return crl(new Date(System.currentTimeMillis() + 86400000L), revokedSerials);
	}

	/** Like {@link #crl(BigInteger...)} but with the given nextUpdate (e.g. a past one, for a stale cached CRL). */
	public static byte[] crl(Date nextUpdate, BigInteger... revokedSerials) {
		init();
		return crl(caName(), caKey, nextUpdate, revokedSerials);
	}

	private static byte[] crl(Name issuer, PrivateKey2 issuerKey, Date nextUpdate, BigInteger... revokedSerials) {
		try {
			X509CRL crl = new X509CRL();
			crl.setIssuer(issuer);
			// thisUpdate and every revocation date are notBefore, taken an hour before init.
			crl.setThisUpdate(notBefore);
			crl.setNextUpdate(nextUpdate);
			for (BigInteger s : revokedSerials)
				crl.addRevoked(new RevokedCertificate(s, notBefore));
			// The algorithm is set before sign, which signs the CRL with it.
			crl.setSigAlgorithm(AlgorithmID.SHA256_WITH_RSA);
			crl.sign(issuerKey);
			return crl.getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the bytes to NAME in this JVM's temp folder (made on first use) and returns its path. */
	public static synchronized Path file(String name, byte[] data) {
		try {
			if (dir == null) {
				// One folder per JVM. A folder is deleted at exit only if empty, and since exit
				// deletions run in reverse order of registration, the files registered later go
				// first.
				dir = Files.createTempDirectory("testpki");
				dir.toFile().deleteOnExit();
			}
			Path p = dir.resolve(name);
			// Writing the same name again overwrites the earlier file.
			Files.write(p, data);
			p.toFile().deleteOnExit();
			return p;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the files the stand-ins' mains read into the folder args[0]: server.der (user certificate),
	 * server.key (its encrypted key), ca.der, ca-key.p8 (CA key, unencrypted PKCS#8), crl.der and
	 * crl1.der (empty CRLs of the CA); prints the key's password.
	 */
	public static void main(String[] args) throws IOException {
		// args[0] is required. A folder that already exists is used as is.
		Path d = Files.createDirectories(Path.of(args[0]));
		Files.write(d.resolve("server.der"), userCert());
		Files.write(d.resolve("server.key"), userKeyEnc());
		Files.write(d.resolve("ca.der"), caCert());
		// The CA key's encoding is written without encryption.
		Files.write(d.resolve("ca-key.p8"), caPrivateKey().getEncoded());
		// Two separately signed empty CRLs of the CA.
		Files.write(d.resolve("crl.der"), crl());
		Files.write(d.resolve("crl1.der"), crl());
		// The password of server.key, printed for the reader of these files.
		System.out.println(PASSWORD);
	}
}
