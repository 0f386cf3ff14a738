/*
 * Stand-in for the storage and message side of the roaming server, shared by
 * RoamingServer (HTTP, for com.aldetor.app.security.RoamingClientServiceV3) and RoamingSocketServer
 * (raw socket, for com.aldetor.app.security.RoamingService). It answers the MakeRoamingMessage
 * payloads with the project's own classes: "GETCERT" gets a self-signed server certificate made at
 * start; an upload is opened with the server key (RSA, then SEED-CBC) and kept in memory under its
 * authIdHash; a download finds the record by the hash and seals PT[cert, key] under SEED-CBC with
 * the key and IV derived from the uploaded authId (the roaming password or user ID) and the nonce.
 */
package stubs.roaming;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.crypto.provider.rsa.RSACipher;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.process.UtilPlainText;

/** Server key, uploaded records and the answers to the roaming messages. */
final class RoamingStore {

	private final PrivateKey2 serverKey;
	private final byte[] serverCert;
	/** authIdHash -> { authId, cert, key } as uploaded. */
	private final Map<String, byte[][]> records = new ConcurrentHashMap<String, byte[][]>();

	RoamingStore() throws Exception {
		HsjpkiProvider.initMobile();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "hsjpki");
		gen.initialize(2048);
		// KeyPair's accessors are crosswise: getPublic() holds the private key.
		KeyPair kp = gen.generateKeyPair();
		serverKey = kp.getPublic();
		Name name = new Name();
		name.addAttribute(ObjectID.commonName, "Roaming stand-in");
		Date now = new Date();
		X509Certificate c = new X509Certificate();
		c.setSerialNumber(BigInteger.ONE);
		c.setIssuerDN(name);
		c.setSubjectDN(name);
		c.setNotBefore(now);
		c.setNotAfter(new Date(now.getTime() + 86400000L));
		c.setPublicKey(kp.getPrivate());
		c.sign(AlgorithmID.SHA256_WITH_RSA, serverKey);
		serverCert = c.getEncoded();
	}

	/** Answers one request message (a PlainText SEQUENCE) with a PlainText reply. */
	byte[] answer(byte[] msg) {
		UtilPlainText in = new UtilPlainText();
		UtilPlainText out = new UtilPlainText();
		try {
			if (in.fromASN1Object(new ByteArray(msg)) != 0)
				throw new Exception("not a PlainText message");
			if (in.count() == 1 && "GETCERT".equals(new String(in.getBytes(0)))) {
				out.add(serverCert);
			} else if (in.count() == 2 && in.get(1).getLength() == 20) {
				download(new String(in.getBytes(0)), in.getBytes(1), out);
			} else if (in.count() == 2) {
				upload(in.getBytes(0), in.getBytes(1), out);
			} else {
				throw new Exception("unknown request of " + in.count() + " items");
			}
		} catch (Exception e) {
			out.clear();
			out.add("1");
			out.add("roaming stand-in: " + e.getMessage());
		}
		return out.toASN1Object().getBuffer();
	}

	/** Step 2 of an upload: PT[RSA(K16|IV16), SEED-CBC(PT[authIdHash, authId, cert, key])]. */
	private void upload(byte[] wrapped, byte[] sealed, UtilPlainText out) throws Exception {
		RSACipher rsa = new RSACipher();
		rsa.engineInit(2, serverKey, new SecureRandom());
		byte[] kiv = rsa.engineDoFinal(wrapped, 0, wrapped.length);
		if (kiv == null || kiv.length != 32)
			throw new Exception("bad session key");
		UtilCipher cipher = new UtilCipher();
		cipher.setInfo("SEED", "CBC", "PKCS5PADDING", Arrays.copyOfRange(kiv, 0, 16), Arrays.copyOfRange(kiv, 16, 32));
		byte[] plain = cipher.decryptByte2Byte(sealed);
		UtilPlainText m = new UtilPlainText();
		if (plain == null || m.fromASN1Object(new ByteArray(plain)) != 0 || m.count() != 4)
			throw new Exception("bad upload message");
		records.put(new String(m.getBytes(0)), new byte[][] { m.getBytes(1), m.getBytes(2), m.getBytes(3) });
		out.add("0");
		out.add("stored");
	}

	/** Download: PT[authIdHash, nonce20] -> PT["0", SEED-CBC(K, IV, PT[cert, key])] or PT[code, text]. */
	private void download(String authIdHash, byte[] nonce, UtilPlainText out) throws Exception {
		byte[][] rec = records.get(authIdHash);
		if (rec == null) {
			out.add("1");
			out.add("no roaming data for this ID");
			return;
		}
		byte[] pw8 = Arrays.copyOf(rec[0], 8);
		SHA1 sha1 = new SHA1();
		byte[] k = Arrays.copyOf(sha1.digest(concat(pw8, nonce)), 16);
		byte[] iv = Arrays.copyOf(sha1.digest(concat(nonce, pw8)), 16);
		UtilPlainText keyCert = new UtilPlainText();
		keyCert.add(rec[1]);
		keyCert.add(rec[2]);
		UtilCipher cipher = new UtilCipher();
		cipher.setInfo("SEED", "CBC", "PKCS5PADDING", k, iv);
		out.add("0");
		out.add(cipher.encryptByte2Byte(keyCert.toASN1Object().getBuffer()));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
