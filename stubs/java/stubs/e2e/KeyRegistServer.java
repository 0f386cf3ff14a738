/* Stand-in for the E2E key registration page of process.E2EClientCrypto. */
package stubs.e2e;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.provider.cipher.AES;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.sun.net.httpserver.HttpExchange;

import stubs.LoopbackHttpServer;

/**
 * Stand-in for the E2E key registration page that process.E2EClientCrypto posts to
 * (form-encoded, any path). KEY_REGIST=hex("CID:cid#KEY:hex(RSA(key||iv))") is opened with the
 * server's private key and kept under the cid (32 bytes: SEED key and IV, 48: AES-256 key and IV);
 * the answer is the cid. KEY_CHECK=cid answers OK when a key is kept. enc_param="CID:cid#DATA:hex"
 * (the client's data message) is opened with the cid's key and answered with the opened text
 * encrypted again under that key, as hex.
 */
public class KeyRegistServer extends LoopbackHttpServer {
	private final PrivateKey2 privateKey;
	private final Map<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();

	private KeyRegistServer(PrivateKey2 privateKey) throws Exception {
		HsjpkiProvider.initMobile();
		this.privateKey = privateKey;
	}

	/** Starts the server on the loopback port (0 = a free one). */
	public static KeyRegistServer start(int port, PrivateKey2 privateKey) throws Exception {
		return listen(new KeyRegistServer(privateKey), port);
	}

	protected void handle(HttpExchange ex) {
		int status = 200;
		String reply;
		try {
			String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			String regist = param(form, "KEY_REGIST"), check = param(form, "KEY_CHECK"), data = param(form, "enc_param");
			if (regist != null) {
				String[] parts = new String(HSJUtil.str2bin(regist)).split("#");
				String cid = parts[0].substring("CID:".length());
				Cipher2 rsa = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
				rsa.init(2, privateKey);
				byte[] keyIv = rsa.doFinal(HSJUtil.str2bin(parts[1].substring("KEY:".length())));
				if (keyIv.length != 32 && keyIv.length != 48)
					throw new Exception("key and iv are " + keyIv.length + " bytes");
				keys.put(cid, keyIv);
				reply = cid;
			} else if (check != null) {
				reply = keys.containsKey(check) ? "OK" : "NO_KEY";
			} else if (data != null) {
				String[] parts = data.split("#");
				byte[] keyIv = keys.get(parts[0].substring("CID:".length()));
				if (keyIv == null)
					throw new Exception("no key for " + parts[0]);
				byte[] plain = cipher(false, keyIv, HSJUtil.str2bin(parts[1].substring("DATA:".length())));
				reply = HSJUtil.bin2str(cipher(true, keyIv, plain));
			} else {
				throw new Exception("no KEY_REGIST, KEY_CHECK or enc_param");
			}
		} catch (Exception e) {
			status = 400;
			reply = "ER:" + e;
		}
		try {
			send(ex, status, null, reply.getBytes("UTF-8"));
		} catch (Exception e) {
			System.out.println("KeyRegistServer: " + e);
		}
	}

	/** SEED-CBC for a 16+16 byte key and IV, AES-256-CBC for 32+16, as the client does. */
	private static byte[] cipher(boolean encrypt, byte[] keyIv, byte[] in) throws Exception {
		int k = keyIv.length - 16;
		byte[] key = java.util.Arrays.copyOf(keyIv, k), iv = java.util.Arrays.copyOfRange(keyIv, k, k + 16);
		if (k == 32) {
			AES aes = new AES();
			aes.init(key, iv);
			return encrypt ? aes.encrypt(in) : aes.decrypt(in);
		}
		UtilCipher seed = new UtilCipher();
		seed.setInfo("SEED", "CBC", "PKCS5Padding", key, iv);
		return encrypt ? seed.encryptByte2Byte(in) : seed.decryptByte2Byte(in);
	}

	private static String param(String form, String name) throws Exception {
		for (String pair : form.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		return null;
	}

	/** Usage: KeyRegistServer port encKeyFile keyPassword (the key of the certificate the clients get). */
	public static void main(String[] args) throws Exception {
		HsjpkiProvider.initMobile();
		KeyRegistServer s = start(Integer.parseInt(args[0]), KeyCertLoader.loadRsaPrivateKeyFile(args[1], args[2]));
		System.out.println("KeyRegistServer listening on 127.0.0.1:" + s.getPort());
	}
}
