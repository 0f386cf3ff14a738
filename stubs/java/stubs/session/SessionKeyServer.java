/* Stand-in for the session key server that SessionManager.initData talks to. */
package stubs.session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.common.util.RandomBytes;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.Mac;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.hsjpki.process.UtilCipher;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.toolkit.HSJUtil;

import stubs.LoopbackSocketServer;

/**
 * Stand-in for the session key server that SessionManager.initData talks to: length-framed
 * TCP (4-byte big-endian length, then the payload). Per connection it answers "REQ CERT" with its
 * certificate, a per-connection token and the HMAC of the certificate, opens the RSA-wrapped
 * registration [token, keyString, key, iv] with its private key, refuses a wrong token, and sends
 * its own key string SEED-CBC encrypted under the client's key and IV; the client compares it with
 * the keyString it sent.
 */
public class SessionKeyServer extends LoopbackSocketServer {
	private final byte[] certDer;
	private final PrivateKey2 privateKey;
	private final String keyString;

	private SessionKeyServer(byte[] certDer, PrivateKey2 privateKey, String keyString) throws Exception {
		HsjpkiProvider.initMobile();
		this.certDer = certDer;
		this.privateKey = privateKey;
		this.keyString = keyString;
	}

	/** Starts the server on the loopback port (0 = a free one) in a daemon thread. */
	public static SessionKeyServer start(int port, byte[] certDer, PrivateKey2 privateKey, String keyString) throws Exception {
		return listen(new SessionKeyServer(certDer, privateKey, keyString), port);
	}

	protected void serve(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		UtilPlainText req = new UtilPlainText();
		req.fromASN1Object(new ByteArray(read(in)));
		if (req.count() != 2 || !"REQ CERT".equals(new String(req.getBytes(1)))) {
			write(out, answer("1", "unknown request".getBytes()));
			return;
		}
		byte[] token = RandomBytes.randomBytesOfLength(16);
		Mac mac = Mac.getInstance("HmacSHA", "hsjpki");
		// Same MAC key as the client's CertRegistMessage.
		mac.init(new PBEKey("MAC_KEY_PLACEHOLDER"));
		UtilPlainText body = new UtilPlainText();
		body.add(token);
		body.add(certDer);
		body.add(mac.doFinal(certDer));
		write(out, answer("0", body.toASN1Object().getBuffer()));

		Cipher2 rsa = Cipher2.getInstance("RSA/2/PKCS1Padding", "hsjpki");
		rsa.init(2, privateKey);
		UtilPlainText regist = new UtilPlainText();
		regist.fromASN1Object(new ByteArray(rsa.doFinal(read(in))));
		if (regist.count() != 4 || !Arrays.equals(token, regist.getBytes(0))) {
			write(out, answer("2", "registration does not carry this connection's token".getBytes()));
			return;
		}
		UtilCipher seed = new UtilCipher();
		seed.setInfo("SEED", "CBC", "PKCS5Padding", regist.getBytes(2), regist.getBytes(3));
		write(out, answer("0", seed.encryptByte2Byte(keyString.getBytes())));
	}

	private static byte[] answer(String result, byte[] body) {
		UtilPlainText pt = new UtilPlainText();
		pt.add(result);
		pt.add(body);
		return pt.toASN1Object().getBuffer();
	}

	private static byte[] read(DataInputStream in) throws Exception {
		byte[] msg = new byte[in.readInt()];
		in.readFully(msg);
		return msg;
	}

	private static void write(DataOutputStream out, byte[] msg) throws Exception {
		out.writeInt(msg.length);
		out.write(msg);
		out.flush();
	}

	/** Usage: SessionKeyServer port certDerFile encKeyFile keyPassword keyString */
	public static void main(String[] args) throws Exception {
		HsjpkiProvider.initMobile();
		SessionKeyServer s = start(Integer.parseInt(args[0]), HSJUtil.readFile(args[1]),
				KeyCertLoader.loadRsaPrivateKeyFile(args[2], args[3]), args[4]);
		System.out.println("SessionKeyServer listening on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
