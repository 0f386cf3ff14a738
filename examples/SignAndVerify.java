/*
 * Builds a 2048-bit RSA key pair and a one-day self-signed certificate, reads it back through
 * CertParser, and signs a message as PKCS#7 SignedData with the key and certificate DER. It then
 * parses the SignedData and checks it twice: first as produced, then with one bit flipped. The
 * key, the certificate bytes and the SignedData bytes pass from step to step in that order.
 */
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import com.aldetor.app.security.CertParser;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.PKCS7Processor;

/**
 * Example: make an RSA key and a self-signed certificate, parse the certificate, sign a message
 * as PKCS#7 SignedData and verify it. Runs on the provider's "mobile" mode (no licence file).
 */
public class SignAndVerify {

	public static void main(String[] args) throws Exception {
		// Runs before any getInstance call so that the "hsjpki" provider is set up when it is
		// looked up.
		HsjpkiProvider.initMobile();

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
		gen.initialize(2048);
		KeyPair kp = gen.generateKeyPair();
		// KeyPair's accessors are crosswise: getPublic() holds the private key
		PrivateKey2 privateKey = (PrivateKey2) kp.getPublic();

		// Issuer and subject get the same Name, which makes the certificate self-signed.
		Name name = new Name();
		name.addAttribute(ObjectID.countryName, "KR");
		name.addAttribute(ObjectID.commonName, "Example Signer");
		X509Certificate cert = new X509Certificate();
		cert.setSerialNumber(BigInteger.valueOf(1));
		cert.setIssuerDN(name);
		cert.setSubjectDN(name);
		cert.setNotBefore(new Date());
		// 86400000 ms is 24 hours, so the certificate is valid from now until a day later.
		cert.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		cert.setPublicKey(kp.getPrivate());
		cert.sign(AlgorithmID.SHA256_WITH_RSA, privateKey);
		byte[] certDer = cert.getEncoded();

		CertParser parser = new CertParser();
		parser.parseCertData(certDer);
		System.out.println("subject CN: " + parser.getSubjectCN() + ", valid to " + parser.getNotAfterJustDate());

		byte[] message = "message to sign".getBytes(StandardCharsets.UTF_8);
		PKCS7Processor p7 = new PKCS7Processor();
		// certDer goes into the SignedData with the signature, so a verifier can take the signer
		// certificate from it.
		byte[] signedData = p7.signData(privateKey, certDer, message);
		System.out.println("SignedData: " + signedData.length + " bytes");

		// getSignerCertificate checks the signer's signature and throws SignatureVerifyException if it fails
		SignedData sd = (SignedData) new ContentInfo(new ByteArrayInputStream(signedData)).getContent();
		// Index 0 is the first signer, the only one this SignedData has.
		X509Certificate signer = sd.getSignerCertificate(0);
		System.out.println("verified, signer serial " + signer.getSerialNumber() + ", content: "
				+ new String(sd.getContent(), StandardCharsets.UTF_8));

		// XOR with 1 flips the lowest bit of the final byte in place, so the second parse reads
		// changed bytes.
		signedData[signedData.length - 1] ^= 1; // spoil the signature
		try {
			((SignedData) new ContentInfo(new ByteArrayInputStream(signedData)).getContent()).getSignerCertificate(0);
			System.out.println("changed SignedData verified: wrong");
		} catch (SignatureVerifyException e) {
			System.out.println("changed SignedData refused: " + e.getClass().getSimpleName());
		}
	}
}
