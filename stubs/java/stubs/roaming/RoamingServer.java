/*
 * Stand-in for the roaming V3 HTTP server that
 * com.aldetor.app.security.RoamingClientServiceV3 (and its facade
 * com.zalvara.client.roaming.RoamingServiceV3) posts to: every path takes a form body
 * "param=<hex of a roaming message>" and answers "OK:{<hex of the reply>}", or "ER:{<text>}" when
 * the body cannot be read. The messages are handled by RoamingStore, which keeps what was uploaded.
 * Plain HTTP on the loopback address only.
 */
package stubs.roaming;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.normerio.hsjpki.toolkit.HSJUtil;
import com.sun.net.httpserver.HttpExchange;

import stubs.LoopbackHttpServer;

/** Roaming V3 HTTP stand-in; {@code main(port)} or {@link #start(int)} (0 = a free port). */
public final class RoamingServer extends LoopbackHttpServer {

	private final RoamingStore store;

	private RoamingServer() throws Exception {
		store = new RoamingStore();
	}

	/** Starts the server on 127.0.0.1:port with a new server key and an empty store. */
	public static RoamingServer start(int port) throws Exception {
		return listen(new RoamingServer(), port);
	}

	protected void handle(HttpExchange ex) throws IOException {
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
		send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.US_ASCII));
	}

	/** args[0] = port (0 = a free port). */
	public static void main(String[] args) throws Exception {
		RoamingServer s = start(Integer.parseInt(args[0]));
		System.out.println("roaming HTTP stand-in on 127.0.0.1:" + s.getPort());
	}
}
