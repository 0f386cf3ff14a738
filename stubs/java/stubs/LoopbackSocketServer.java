/*
 * Part of the stand-in servers: the socket scaffolding shared by the stand-ins for the AA+ server
 * (stubs.aaplus.AaplusServer), the session key server (stubs.session.SessionKeyServer) and the
 * roaming socket server (stubs.roaming.RoamingSocketServer). Loopback address only.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server socket on 127.0.0.1 whose accept loop runs in a daemon thread and hands each connection,
 * one at a time, to {@link #serve(Socket)}; the connection is closed afterwards.
 */
public abstract class LoopbackSocketServer {
	private ServerSocket server;

	/** Speaks the stand-in's protocol on one accepted connection. */
	protected abstract void serve(Socket s) throws Exception;

	/** Binds the loopback port (0 = a free one) and starts the accept loop in a daemon thread. */
	protected static <T extends LoopbackSocketServer> T listen(T s, int port) throws IOException {
		LoopbackSocketServer b = s;
		b.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(b::acceptLoop, s.getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(s);
			} catch (Exception e) {
				if (!server.isClosed())
					System.out.println(getClass().getSimpleName() + ": " + e);
			}
		}
	}
}
