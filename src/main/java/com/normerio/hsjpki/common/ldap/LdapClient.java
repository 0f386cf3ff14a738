package com.normerio.hsjpki.common.ldap;

import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPRebind;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSocketFactory;

/**
 * LDAP 연결을 담당하는 클래스
 */
public class LdapClient {
	
	protected LDAPConnection connection;
	protected String host;
	// initialize port value
	protected int port = 389;
	
	protected String baseDn;
	protected static final int SCOPE_ONE = 1;
	protected static final int SCOPE_SUB = 2;
	
	private static String DEFAULT_BIND_DN = "cn=manager,c=kr";
	private static String DEFAULT_BIND_PASSWORD = "<password>";

	protected String rootDn;

	public String getRootDn() {
		return this.rootDn;
	}
	/***
	 * 어떠한 데이터도 셋팅되지 않은 객체를 만든다.
	 */
	public LdapClient() {

	}
	/**
	 * LDAP URL 에서 host, port, baseDn 을 읽어 접속한다.
	 * @param ldapUrl
	 * @throws Exception
	 */
	public LdapClient(String ldapUrl)
			throws LDAPException, Exception {
		String url = ldapUrl;
		boolean isSetPort = true;
		
		if (!(url.toLowerCase()).regionMatches(true, 0, "ldap://", 0, 7)) {
			throw new LDAPException("Be not LDAP Protocol.");
		}
		
		
		try {
			this.host = url.substring(url.indexOf("://") + 3, url.lastIndexOf(":"));
		} catch (StringIndexOutOfBoundsException pe) {
		//PortNumber 가 없는 경우
			this.host = url.substring(url.indexOf("://") + 3, url.lastIndexOf("/"));
			isSetPort = false;
		}

		//baseDn
		if (url.substring(url.lastIndexOf("/") + 1).lastIndexOf("?") > -1) {
			this.baseDn = url.substring(url.lastIndexOf("/") + 1, url
					.lastIndexOf("?"));
		} else {
			this.baseDn = url.substring(url.lastIndexOf("/") + 1);
		}
		//port Number
		if (isSetPort) {
			this.port = Integer.parseInt(url.substring(url.lastIndexOf(":") + 1
					, url.lastIndexOf("/")));
		}

		try {
			
			connect(this.host, this.port);
			
		} catch (Exception ce) {
			throw new Exception("Connect error:" + this.host + ":" + this.port, ce);
		}
	}
	/**
	 * URL 에서 baseDn 과 port 를 읽고, 지정한 host 로 접속한다.
	 * @param ldapUrl
	 * @param ldapHost
	 */
	public LdapClient(String ldapUrl, String ldapHost)
	throws LDAPException, Exception {
		
		String url = ldapUrl;
		boolean isSetPort = true;
		
		if (!url.regionMatches(true, 0, "ldap://", 0, 7)) {
			throw new LDAPException("LDAP Protocol 이 아닙니다.");
		}
		
		// The port is read from the URL only when it carries ":port" after "://".
		isSetPort = url.lastIndexOf(":") > url.indexOf("://");
		try {
		//host 정보 설정 
			this.host = ldapHost;
		} catch (StringIndexOutOfBoundsException pe) {
		//PortNumber 가 없는 경우
			this.host = ldapHost;
			isSetPort = false;
		}
		
		//baseDn
		if ((url.substring(url.lastIndexOf("/") + 1)).lastIndexOf("?") > -1) {
			this.baseDn = url.substring(url.lastIndexOf("/") + 1, url
					.lastIndexOf("?"));
		} else {
			this.baseDn = url.substring(url.lastIndexOf("/") + 1);
		}
		
		//port Number
		if (isSetPort) {
			this.port = Integer.parseInt(url.substring(url.lastIndexOf(":") + 1,
					url .lastIndexOf("/")));
		}
		try {
			connect(this.host, this.port);
		} catch (Exception ce) {
			throw ce;
		}
	}
	
	public LdapClient(String ldapUrl, String ldapHost, int ldapPort)
			throws LDAPException, Exception {
		
		// The URL supplies only the base DN. The host and port always come from the arguments.
		if (!ldapUrl.regionMatches(true, 0, "ldap://", 0, 7)) {
			throw new LDAPException("LDAP Protocol 아님 : "+ldapUrl);
		}
		
		try {
			this.host = ldapHost;
		} catch (StringIndexOutOfBoundsException pe) {
			this.host = ldapHost;
		}
		
		//baseDn
		if ((ldapUrl.substring(ldapUrl.lastIndexOf("/") + 1)).lastIndexOf("?") > -1) {
			this.baseDn = ldapUrl.substring(ldapUrl.lastIndexOf("/") + 1
					, ldapUrl.lastIndexOf("?"));
		} else {
			this.baseDn = ldapUrl.substring(ldapUrl.lastIndexOf("/") + 1);
		}
		
		this.port = ldapPort;

		try {
			connect(this.host, this.port);
		} catch (Exception ce) {
			throw ce;
		}
	}
	/**
	 * ldap 접속 
	 * @param ldapHost
	 * @param port
	 * @throws Exception
	 */
	public LdapClient(String ldapHost, int port) throws Exception {
		// This constructor leaves host, port and baseDn unset, so a null dn passed to the lookup
		// methods stays null.
		try {
			connect(ldapHost, port);
		} catch (Exception ce) {
			throw ce;
		}
	}

	public void connect(String ldapHost, int port) throws Exception {
		try {
			// Each call builds a new connection and replaces any earlier one without disconnecting
			// it. The socket read timeout is SOCKET_TIMEOUT_MS (3000 ms).
			connection = new LDAPConnection(new TimeoutSocketFactory(SOCKET_TIMEOUT_MS));
			this.connection.connect(ldapHost, port);
			this.connection.setConnectTimeout(30000);
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * LDAP에서 연결 종료할 때
	 */
	
	public void disconnect() throws Exception {
		// Calling this when there is no connection, or when it is already closed, does nothing.
		if (connection != null && connection.isConnected()) {
			try {
				connection.disconnect();
			} catch (LDAPException e) {
				throw e;
			} 
		}
	}

	/**
	 * 사용자 인증서 조회
	 * @param dn : 사용자 DN 정보
	 * @return
	 * @throws Exception
	 */
	public byte[] getUserCertificate(String dn) throws Exception {
		byte[] rByte = (byte[]) null;
		try {
			// Any exception from the ";binary" search, including a missing attribute, triggers a
			// retry with the plain attribute name. Only the second failure reaches the caller.
			rByte =  searchAttribute(dn, "(objectclass=*)", "usercertificate;binary");
		} catch (Exception e) {
			try {
				rByte =  searchAttribute(dn, "(objectclass=*)", "usercertificate");
			} catch (Exception e2) {
				throw e2;
			}
		}
		return rByte;
	}
	
	/**
	 * CA 인증서 조회
	 * @param dn : CA DN 정보
	 * @return
	 * @throws Exception
	 */
	
	public byte[] getCaCertificate(String dn) throws Exception {
		byte[] rByte = (byte[]) null;
		try {
			rByte = searchAttribute(dn, "(objectclass=*)", "cacertificate;binary");
		} catch (Exception e) {
			try {
				rByte = searchAttribute(dn, "(objectclass=*)", "cacertificate");
			} catch (Exception e2) {
				throw e2;
			}
		}
		return rByte;
	}
	
	/**
	 * crl을 조회하는 메소드
	 * @param dn : 기관의 dn
	 * @return
	 * @throws Exception
	 */
	public byte[] getCrlFromDs(String dn) throws Exception {
		System.out.println("getCRLFromDS. DN:"+dn);

		// A null dn falls back to the base DN parsed from the URL.
		if (dn == null) dn = baseDn;

		byte[] rByte = (byte[]) null;
		
		try {
			//결과 값이 crl이라는 보장이 없으므로 crl이 아닌경우 -> 길이가 작다. 길이를 체크하자 
			rByte = searchAttribute(dn, "(objectclass=*)", "certificateRevocationList;binary");
			
		} catch (Exception e) {
			try {
				rByte = searchAttribute(dn, "(objectclass=*)", "certificateRevocationList");
			} catch (Exception e2) {
				throw new Exception("getCRLFromDS:getContentFromDS error:"+e2);
			}
		}
		System.out.println("getCRLFromDS. return value size:"+rByte.length);
		return rByte;
	}
	
	/**
	 * 소유한 Binary Attribute 요청을 처리하기 위해 정의한 함수 
	 * 조회 중 오류가 나면 null 을 돌려준다.
	 * @param dn
	 * @param attribyteName
	 * @return
	 * @throws Exception
	 */
	public byte[] getContentFromDs(String dn, String attribyteName) throws Exception {
		
		if (dn == null)
			dn = baseDn;

		byte[] rByte = (byte[]) null;
		try {
			// Every failure is swallowed, so null means either an error or that no value was
			// found.
			rByte = searchAttribute(dn, "(objectclass=*)", attribyteName);
		} catch (Exception e) {
		}
		return rByte;
	}	
	
	public static void main(String[] args) throws Exception {
		
		LdapClient ld = new LdapClient(
				"ldap://ds.yessign.or.kr:389/ou=dp3p55383,ou=AccreditedCA,o=yessign,c=kr?certificateRevocationList"
			);
		
		byte[] crl = ld.getCrlFromDs("ou=dp3p55383,ou=AccreditedCA,o=yessign,c=kr");

		int length = crl.length;
		length++;
	}
	
	public byte[] getArlFromDs(String dn) throws Exception {
		if (dn == null)
			dn = baseDn;

		byte[] rByte = (byte[]) null;
		try {
			rByte = searchAttribute(dn, "(objectclass=*)", "authorityrevocationlist;binary");
		} catch (Exception e) {
			try {
				rByte = searchAttribute(dn, "(objectclass=*)", "authorityrevocationlist");
			} catch (Exception e2) {
				throw new Exception("getARLFromDS:getContentFromDS error:"+e2);
			}
		}
		return rByte;
	}
	
	public byte[] getArlFromDsFiltered(String dn, boolean arl) throws Exception {
		if (dn == null)
			dn = baseDn;

		byte[] rByte = (byte[]) null;
		try {
			// The arl flag makes each value be parsed as a revocation list and matched on its issuer
			// DN. If both attribute names fail, null is returned instead of an exception.
			rByte = searchCertificate(dn, "(objectclass=*)", "authorityrevocationlist;binary", arl);
		} catch (Exception e) {
			try {
				rByte = searchCertificate(dn, "(objectclass=*)", "authorityrevocationlist", arl);
			} catch (Exception e2) {
				// 두 번째 조회도 실패하면 null 을 돌려준다.
				return rByte;
			}
		}
		return rByte;
	}
	/**
	 * subtree 검색처럼 search를 하고 
	 * subEntry를 가져와야 할 경우는 LDAPSearchConstraint가 필요한 경우이다. 
	 * @param dn
	 * @param filter
	 * @param attribute
	 * @param arl : true 이면 값의 DN 과 조회 dn 을 비교하여 일치하는 값을 돌려준다
	 * @return
	 * @throws Exception
	 */
	public byte[] searchCertificate(String dn, String filter,
		String attribute, boolean arl) throws Exception {

		LDAPSearchConstraints ldc = null;
		LDAPSearchResults searchRes = null;
		LDAPEntry entry = null;
		LDAPAttribute ldapAttr = null;
		Enumeration enumBytes = null;
		byte[] value = (byte[]) null;

		boolean checkIssuer = arl;

		try {
			// (int msLimit, int hops, int timeLimit, int serverTimeLimit,
			// boolean referrals, int batchSize, LDAPRebind rebind, int maxBackoff)
			ldc = new LDAPSearchConstraints(30000, 30, 0, 0,
				false, 1, (LDAPRebind) null, 5);

			// Only the first entry of a subtree search is examined. The search has a 30000 ms
			// limit, up to 30 hops, no referrals, and a batch size of 1.
			searchRes = connection.search(dn, SCOPE_SUB, filter, null,
				false, ldc);
			entry = searchRes.next();
			ldapAttr = entry.getAttribute(attribute);
			enumBytes = ldapAttr.getByteValues();

			// Names containing "cacertificate" (case-sensitive) always force the issuer match,
			// whatever arl says.
			if (attribute.indexOf("cacertificate") >= 0) {
				checkIssuer = true;
			}

			while (enumBytes.hasMoreElements()) {
				value = (byte[]) enumBytes.nextElement();
	
				if (checkIssuer) {
					X509Certificate cert;
					String issuerDn = null;
					try {
						cert = new X509Certificate(value);
						issuerDn = cert.getSubjectDN().getName();
					} catch (Exception ce) {
						// 인증서로 해석되지 않는 값은 폐지 목록(ARL)으로 보고 발급자 DN 을 비교한다
						try {
							issuerDn = new X509CRL(value).getIssuer().getName();
						} catch (Exception crle) {
							// 폐지 목록으로도 해석되지 않는 값은 건너뛴다
						}
					}
					// The issuer DN must equal dn exactly as a string, so differences in spacing
					// or case do not match.
					if (issuerDn != null && issuerDn.equals(dn)) {
						return value;
					}
				} else if (value.length > 4) {
					return value;
				}
			}
		} catch (LDAPException e) {
			e.getLDAPResultCode();
			throw e;
		}
		return value;
	}

	/**
	 * 특수 attribute를 검색할 수 있다.
	 * Binary attribute를 처리하기 위한 함수
	 * @param dn
	 * @param filter
	 * @param attribute
	 * @return
	 * @throws Exception
	 */
	public byte[] searchAttribute(String dn, String filter, String attribute) throws Exception {
		LDAPSearchConstraints ldc = null;
		LDAPSearchResults searchRes = null;
		LDAPEntry entry = null;
		LDAPAttribute ldapAttr = null;
		Enumeration enumBytes = null;
		byte[] value = (byte[]) null;

		boolean checkIssuer = false;

		try {
			// (int msLimit, int hops, int timeLimit, int serverTimeLimit,
            // boolean referrals, int batchSize, LDAPRebind rebind, int maxBackoff)
			ldc = new LDAPSearchConstraints(30000, 30, 0, 0, 
								false, 1, (LDAPRebind) null, 5);

			searchRes = connection.search(dn, SCOPE_SUB, filter, null, 
							false, ldc);
			entry = searchRes.next();
			ldapAttr = entry.getAttribute(attribute);
			enumBytes = ldapAttr.getByteValues();

			// Issuer matching applies only to names containing "cacertificate". Any other
			// attribute returns its first value longer than 4 bytes.
			if (attribute.indexOf("cacertificate") >= 0) {
				checkIssuer = true;
			}

			while (enumBytes.hasMoreElements()) {
				value = (byte[]) enumBytes.nextElement();
	
				if (checkIssuer) {
					X509Certificate cert;
					String issuerDn = null;
					try {
						cert = new X509Certificate(value);
						issuerDn = cert.getSubjectDN().getName();
					} catch (Exception ce) {
						// 인증서로 해석되지 않는 값은 건너뛴다
					}
					if (issuerDn != null && issuerDn.equals(dn)) {
						return value;
					}
				} else if (value.length > 4) {
					return value;
				}
			}
		} catch (LDAPException e) {
			e.getLDAPResultCode();
			throw e;
		}
		return value;
	}

	public String getBaseDn() {
		return baseDn;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
	
	private static final int SOCKET_TIMEOUT_MS = 3000;

	private class TimeoutSocketFactory implements LDAPSocketFactory {

        private int timeout = 0;

        public TimeoutSocketFactory(int timeout) {
               this.timeout = timeout;
        }

        /**
         * On any socket failure the error is printed and null is returned instead of an exception.
         */
        public Socket makeSocket(String host, int port) {
               Socket socket = null;

               try {
            	   
                           socket = new Socket(host, port);
                           socket.setSoTimeout(this.timeout);

	               } catch (UnknownHostException e) {
	                   e.printStackTrace();
	               } catch (SocketException e) {
	                  e.printStackTrace();
	               } catch (IOException e) {
	                   e.printStackTrace();
	               }

               return socket;
        }
	}

}
