/*
 * Stand-in for the roaming V3 HTTP server (S2 in gaps-apps) that
 * com.aldetor.app.security.RoamingClientServiceV3 (and its facade
 * com.zalvara.client.roaming.RoamingServiceV3) posts to: every path takes a form body
 * "param=<hex of a roaming message>" and answers "OK:{<hex of the reply>}", or "ER:{<text>}" when
 * the body cannot be read. The messages are handled by RoamingStore, which keeps what was uploaded.
 * Plain HTTP on the loopback address only.
 */
package stubs.roaming;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.normerio.hsjpki.toolkit.HSJUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Roaming V3 HTTP stand-in; {@code main(port)} or {@link #start(int)} (0 = a free port). */
public final class RoamingServer {

	private final HttpServer http;
	private final RoamingStore store;

	private RoamingServer(HttpServer http, RoamingStore store) {
		this.http = http;
		this.store = store;
	}

	/** Starts the server on 127.0.0.1:port with a new server key and an empty store. */
	public static RoamingServer start(int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		RoamingServer s = new RoamingServer(http, new RoamingStore());
		http.createContext("/", s::handle);
		http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
			int at = body.indexOf("param=");
			if (at < 0)
				throw new Exception("no param");
			String hex = body.substring(at + 6);
			if (hex.indexOf('&') >= 0)
				hex = hex.substring(0, hex.indexOf('&'));
			reply = "OK:{" + HSJUtil.bin2str(store.answer(HSJUtil.str2bin(hex.trim()))) + "}";
		} catch (Exception e) {
			reply = "ER:{" + e + "}";
		}
		byte[] out = reply.getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** args[0] = port (0 = a free port). */
	public static void main(String[] args) throws Exception {
		RoamingServer s = start(Integer.parseInt(args[0]));
		System.out.println("roaming HTTP stand-in on 127.0.0.1:" + s.getPort());
	}
}
