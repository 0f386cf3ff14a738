/*
 * Stand-in for a certification authority's LDAP directory that serves CRLs at the CRL
 * distribution point of its certificates (ldap://host:port/<dn>), as read by
 * com.normerio.hsjpki.common.ldap.LdapClient: anonymous bind, a search under <dn>, and the
 * attribute certificateRevocationList;binary (getCrlFromDs) or authorityRevocationList;binary
 * (getArlFromDs, a CA certificate's list); each CRL is published under both. The work is done by unboundid-ldapsdk's in-memory
 * directory server on loopback; schema checking is off so the ";binary" name is kept as written.
 */
package stubs.ldap;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * In-memory LDAP directory on 127.0.0.1 holding CRLs under the attribute LdapClient reads.
 */
public final class CrlDirectoryServer {

	/** Attribute under which an end-entity CRL is published and read. */
	public static final String CRL_ATTRIBUTE = "certificateRevocationList;binary";

	/** Attribute under which a CA certificate's revocation list (ARL) is published and read. */
	public static final String ARL_ATTRIBUTE = "authorityRevocationList;binary";

	private CrlDirectoryServer() {
	}

	/**
	 * Starts a directory for entries under baseDn on 127.0.0.1:port (0 = a free port); the port
	 * taken is given by getListenPort(). Stop it with shutDown(true).
	 */
	public static InMemoryDirectoryServer start(int port, String baseDn) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add(new Entry(baseDn));
		server.startListening();
		return server;
	}

	/** Publishes the CRL at entryDn (under the base DN) as both CRL and ARL, replacing what was there. */
	public static void putCrl(InMemoryDirectoryServer server, String entryDn, byte[] crl) throws LDAPException {
		Entry entry = new Entry(entryDn);
		entry.addAttribute("objectClass", "top", "cRLDistributionPoint");
		entry.addAttribute(CRL_ATTRIBUTE, crl);
		entry.addAttribute(ARL_ATTRIBUTE, crl);
		if (server.getEntry(entryDn) != null)
			server.delete(entryDn);
		server.add(entry);
	}

	/** Usage: CrlDirectoryServer PORT BASE_DN [ENTRY_DN CRL_FILE]... ; runs until killed. */
	public static void main(String[] args) throws Exception {
		if (args.length < 2 || args.length % 2 != 0) {
			System.err.println("usage: CrlDirectoryServer PORT BASE_DN [ENTRY_DN CRL_FILE]...");
			System.exit(2);
		}
		InMemoryDirectoryServer server = start(Integer.parseInt(args[0]), args[1]);
		for (int i = 2; i < args.length; i += 2)
			putCrl(server, args[i], Files.readAllBytes(Paths.get(args[i + 1])));
		System.out.println("CRL directory on ldap://127.0.0.1:" + server.getListenPort() + "/" + args[1]);
	}
}
