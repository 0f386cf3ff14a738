/*
 * Stand-in for the older roaming socket server that
 * com.aldetor.app.security.RoamingService talks to through com.normerio.network.SocketClient: each
 * message in either direction is a 4-byte big-endian length and the roaming message itself; a
 * connection may carry several request/reply pairs (an upload sends both steps on one). The
 * messages are handled by RoamingStore, which keeps what was uploaded. Loopback address only.
 */
package stubs.roaming;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;

import stubs.LoopbackSocketServer;

/** Roaming socket stand-in; {@code main(port)} or {@link #start(int)} (0 = a free port). */
public final class RoamingSocketServer extends LoopbackSocketServer {

	private final RoamingStore store;

	private RoamingSocketServer() throws Exception {
		store = new RoamingStore();
	}

	/** Starts the server on 127.0.0.1:port with a new server key and an empty store. */
	public static RoamingSocketServer start(int port) throws Exception {
		return listen(new RoamingSocketServer(), port);
	}

	protected void serve(Socket sock) throws Exception {
		sock.setSoTimeout(30000);
		DataInputStream in = new DataInputStream(sock.getInputStream());
		DataOutputStream out = new DataOutputStream(sock.getOutputStream());
		while (true) {
			int n;
			try {
				n = in.readInt();
			} catch (EOFException e) {
				break;
			}
			if (n < 1 || n > 100 * 1024)
				break;
			byte[] msg = new byte[n];
			in.readFully(msg);
			byte[] reply = store.answer(msg);
			out.writeInt(reply.length);
			out.write(reply);
			out.flush();
		}
	}

	/** args[0] = port (0 = a free port). */
	public static void main(String[] args) throws Exception {
		RoamingSocketServer s = start(Integer.parseInt(args[0]));
		System.out.println("roaming socket stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
