/*
 * Part of the stand-in servers: the HTTP scaffolding shared by the stand-ins for the roaming V3
 * server (stubs.roaming.RoamingServer), the E2E key registration page (stubs.e2e.KeyRegistServer)
 * and a CA's OCSP responder (stubs.ocsp.OcspResponder). The JDK's HTTP server on loopback only.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** An HTTP server on 127.0.0.1 that hands every request, on any path, to {@link #handle}. */
public abstract class LoopbackHttpServer {
	private HttpServer http;

	/** Answers one request. */
	protected abstract void handle(HttpExchange ex) throws IOException;

	/** Binds the loopback port (0 = a free one) and starts serving. */
	protected static <T extends LoopbackHttpServer> T listen(T s, int port) throws IOException {
		LoopbackHttpServer b = s;
		b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.http.createContext("/", b::handle);
		b.http.start();
		return s;
	}

	/** Sends the answer with its status and, when not null, its Content-Type. */
	protected static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null)
			ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}
}
