/* Stand-in for the AA+ server: app-ID registration and the device-ID/token answers. */
package stubs.aaplus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.aldetor.app.security.aaplus.message.ApplicationID;
import com.aldetor.app.security.aaplus.message.ApplicationInfo;
import com.aldetor.app.security.aaplus.message.AuthToken;
import com.aldetor.app.security.aaplus.message.AuthTokenInfo;
import com.aldetor.app.security.aaplus.message.DeviceID;
import com.aldetor.app.security.aaplus.message.DeviceRegist;
import com.aldetor.app.security.aaplus.message.ReqDeviceIDInfo;
import com.aldetor.app.security.aaplus.message.TokenRequest;
import com.aldetor.app.security.aaplus.service.ServiceCrypto;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;
import com.normerio.hsjpki.process.KeyCertLoader;
import com.normerio.hsjpki.process.UtilPlainText;
import com.normerio.hsjpki.toolkit.HSJUtil;

import stubs.LoopbackSocketServer;

/**
 * Stand-in for the AA+ server. Over a socket it serves the app-ID registration that
 * RegistToServerApplicationID.regist() sends (POST /server/regist_appid, body
 * PT[service, package, deviceType, url, description]; answer "OK" or an error text) and issues a
 * signed ApplicationID for the package. Its message side, for which the client code has no
 * transport, is called directly: {@link #respond} opens a MakeMessage request and answers a device
 * registration with a signed DeviceID, {@link #token} answers a TokenRequest with a signed
 * AuthToken. Signatures and keys are made with the code's own ServiceCrypto and message classes.
 */
public class AaplusServer extends LoopbackSocketServer {
	private final byte[] publicKeyDer;
	private final SecretKey publicKey;
	private final PrivateKey privateKey;
	private final Map<String, byte[]> applicationIds = new ConcurrentHashMap<String, byte[]>();

	private AaplusServer(byte[] certDer, PrivateKey privateKey) throws Exception {
		HsjpkiProvider.initMobile();
		this.publicKeyDer = KeyCertLoader.parseCertificate(certDer).getPublicKey().getEncoded();
		this.publicKey = new RSAPublicKey(publicKeyDer);
		this.privateKey = privateKey;
	}

	/** Starts the registration socket on the loopback port (0 = a free one) in a daemon thread. */
	public static AaplusServer start(int port, byte[] certDer, PrivateKey privateKey) throws Exception {
		return listen(new AaplusServer(certDer, privateKey), port);
	}

	/** The ApplicationID (DER) issued at the registration of this package, or null. */
	public byte[] applicationId(String packageName) {
		return applicationIds.get(packageName);
	}

	protected void serve(Socket s) throws Exception {
		String answer;
		try {
			answer = regist(readBody(s.getInputStream()));
		} catch (Exception e) {
			answer = "ER:" + e;
		}
		byte[] body = answer.getBytes("UTF-8");
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
		out.write(body);
		out.flush();
	}

	/** Checks the five fields and issues an ApplicationID signed with the server key. */
	private String regist(byte[] body) throws Exception {
		UtilPlainText pt = new UtilPlainText();
		if (pt.fromASN1Object(new ByteArray(body)) != 0 || pt.count() != 5)
			return "ER:request is not PT[service, package, deviceType, url, description]";
		for (int i = 0; i < 5; i++)
			if (pt.getBytes(i) == null)
				return "ER:item " + i + " is empty";
		ApplicationInfo info = new ApplicationInfo();
		info.setServiceName(new String(pt.getBytes(0)));
		info.setPackageName(new String(pt.getBytes(1)));
		info.setGenerationDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		info.setAaplusUrl(new String(pt.getBytes(3)));
		info.setAaplusPublickey(publicKeyDer);
		info.setDescription(new String(pt.getBytes(4)));
		applicationIds.put(info.getPackageName(), new ApplicationID().makeApplicationID(privateKey, info.toASN1Object()));
		return "OK";
	}

	/**
	 * Opens a MakeMessage request PT["SEED-CBC-128", RSA(key||iv), SEED(PT[nonce, data])], takes
	 * the data as a DeviceRegist and answers PT[SEED(PT[nonce, "0", DeviceID])], or result "1" and
	 * the error text when the registration is refused.
	 */
	public byte[] respond(byte[] request) throws Exception {
		UtilPlainText outer = new UtilPlainText();
		outer.fromASN1Object(new ByteArray(request));
		if (outer.count() != 3 || !"SEED-CBC-128".equals(new String(outer.getBytes(0))))
			throw new Exception("not a SEED-CBC-128 request");
		byte[] keyIv = ServiceCrypto.decryptByPrivateKey(privateKey, outer.getBytes(1));
		UtilPlainText inner = new UtilPlainText();
		inner.fromASN1Object(new ByteArray(ServiceCrypto.decryptWithKeySeedKey(keyIv, 0, outer.getBytes(2))));
		UtilPlainText answer = new UtilPlainText();
		answer.add(inner.getBytes(0));
		try {
			byte[] deviceId = deviceId(inner.getBytes(1));
			answer.add("0");
			answer.add(deviceId);
		} catch (Exception e) {
			answer.add("1");
			answer.add(e.getMessage());
		}
		UtilPlainText response = new UtilPlainText();
		response.add(ServiceCrypto.encryptWithSeedKey(keyIv, 0, answer.toASN1Object().getBuffer()));
		return response.toASN1Object().getBuffer();
	}

	/** A DeviceRegist for a registered package under this server's key gives a signed DeviceID. */
	public byte[] deviceId(byte[] deviceRegist) throws Exception {
		DeviceRegist regist = new DeviceRegist();
		if (regist.fromASN1Object(deviceRegist) != 0)
			throw new Exception(regist.getErrorDesc());
		ReqDeviceIDInfo info = regist.getReqDeviceIDInfo();
		if (applicationId(info.getPackageName()) == null)
			throw new Exception("package not registered: " + info.getPackageName());
		if (!Arrays.equals(publicKeyDer, info.getAaplusPublickey()))
			throw new Exception("request is for another server key");
		DeviceID id = new DeviceID();
		id.setReqDeviceIDInfo(info);
		id.setSignature(ServiceCrypto.makeSignature(privateKey, info.toASN1Object()));
		return id.toASN1Object();
	}

	/**
	 * A TokenRequest whose ApplicationID and DeviceID carry this server's signatures and whose
	 * client nonce opens with its key gives a signed AuthToken (valid one day).
	 */
	public byte[] token(byte[] tokenRequest) throws Exception {
		TokenRequest req = new TokenRequest();
		if (req.fromASN1Object(tokenRequest) != 0)
			throw new Exception(req.getErrorDesc());
		if (!req.getApplicationID().verify(publicKey) || !req.getDeviceID().verify(publicKey))
			throw new Exception("ApplicationID or DeviceID not signed by this server");
		if (ServiceCrypto.decryptByPrivateKey(privateKey, req.getEncClientNonce()).length != 20)
			throw new Exception("client nonce is not 20 bytes");
		ApplicationInfo app = req.getApplicationID().getApplicationInfo();
		ReqDeviceIDInfo dev = req.getDeviceID().getReqDeviceIDInfo();
		byte[] appId = req.getApplicationID().toASN1Object();
		AuthTokenInfo info = new AuthTokenInfo();
		info.setServiceName(app.getServiceName());
		info.setPackageName(app.getPackageName());
		info.setDeviceType(req.getDeviceType());
		info.setAPPHash(ServiceCrypto.calcHashSha1B64(appId));
		info.setAPPLen(Integer.toString(appId.length));
		info.setDeviceUniqueInfo(dev.getDeviceUniqueInfo());
		info.setDeviceUserInfo(dev.getDeviceUserInfo());
		info.setServerNonce(ServiceCrypto.generateUniqueRandom());
		info.setEncClientNonce(req.getEncClientNonce());
		info.setNotAfter(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 86400000L)));
		info.setRandomProcess("SHA1");
		AuthToken token = new AuthToken();
		token.setAuthTokenInfo(info);
		token.setSignature(ServiceCrypto.makeSignature(privateKey, info.toASN1Object()));
		return token.toASN1Object();
	}

	/** Reads an HTTP request up to the end of its Content-Length body and returns the body. */
	private static byte[] readBody(InputStream in) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0)
				throw new Exception("request ends in the header");
			head.write(b);
		}
		int length = 0;
		for (String line : head.toString("ISO-8859-1").split("\r\n"))
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		byte[] body = new byte[length];
		new java.io.DataInputStream(in).readFully(body);
		return body;
	}

	/** Usage: AaplusServer port certDerFile encKeyFile keyPassword */
	public static void main(String[] args) throws Exception {
		HsjpkiProvider.initMobile();
		AaplusServer s = start(Integer.parseInt(args[0]), HSJUtil.readFile(args[1]),
				KeyCertLoader.loadPrivateKey(HSJUtil.readFile(args[2]), args[3]));
		System.out.println("AaplusServer listening on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
