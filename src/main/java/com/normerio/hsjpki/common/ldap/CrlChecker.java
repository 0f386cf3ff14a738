/*
 * Checks X.509 certificates against certificate revocation lists that are cached as files under a
 * directory and refreshed from LDAP distribution points. checkRevocation parses one certificate,
 * can check its validity window, gets CRL bytes through getCrlDataForCert and asks the parsed CRL
 * whether the certificate is listed. fetchCrlChain walks a certificate chain; for each link it
 * takes a CRL from the caller, the file cache or LDAP, verifies the CRL's signature and checks
 * revocation, then keeps the CRLs for getCrls. On failure a method returns false or null and
 * records a message and code through setValueAndCode, which getErrorMessage and getErrorCode read
 * back.
 */
package com.normerio.hsjpki.common.ldap;

import com.normerio.hsjpki.common.ReflectiveBase;
import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilCert;
import com.aldetor.app.security.StringUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CrlChecker extends ReflectiveBase {
	private static final long serialVersionUID2 = -4114841471148008295L;
	
	/**
	 * Prefix for cached CRL files; the CRL name and ".crl" are appended to it directly, so
	 * "/var/crl/" with name "cn=CA1" gives "/var/crl/cn=CA1.crl". It stays null until
	 * setCrlDirectory is called, and getCrlDataForCert then fails with ERR_CRL_PATH_NULL.
	 */
	private String crlDirectory = null;
	
	/**
	 * CRLs gathered by the last successful fetchCrlChain, in chain order; a failing call leaves
	 * the previous array in place.
	 */
	private X509CRL[] crls = null;

	/**
	 * Codes stored with a message through setValueAndCode; after a false or null result,
	 * getErrorCode returns the one set last.
	 */
	public final static int ERR_CERT_PARSE = 1001;
	public static int ERR_CRL_FILE = 1002;
	public static int ERR_CRL_PATH_NULL = 1003;
	public final static int ERR_CRL_DATA = 1004;
	public static int ERR_CRL_LOAD = 2001;
	public static int ERR_CRL_LOAD_FILE = 2002;
	public static int ERR_CRL_LDAP = 2003;
	public static int ERR_NO_CRL_FROM_LDAP = 2004;
	public static int ERR_CRL_VERIFY = 2005;
	public static int ERR_CRL_UPDATE = 3001;
	public static int ERR_CRL_INVALID = 3002;
	public static int ERR_CRL_SIGNATURE = 3003;
	public static int ERR_CRL_STATE = 4001;
	public static int ERR_CRL_EXPIRED = 4002;
	public static int ERR_CRL_ISSUER = 4003;
	public static int ERR_CRL_DISTRIBUTION_POINT = 4004;
	public static int ERR_CRL_SERIAL  = 4005;
	public static int ERR_CRL_ENCODE = 4006;
	public static int ERR_CRL_DECODE = 4007;
	public static int ERR_CRL_DOWNLOAD = 4008;
	public final static int ERR_CERT_REVOKED = 4009;
	public static int ERR_CRL_CACHE	= 5001;
	public static int ERR_CRL_PARSE = 5002;
	public final static int ERR_CERT_VALIDITY = 6001;
	public final static int ERR_GENERIC = 9999;
	
	
	public void setCrlDirectory(String crlDirectory) {
		this.crlDirectory = crlDirectory;
	}

	/** Same as setCrlDirectory(String). */
	public void setCaPath(String crlDirectory) {
		setCrlDirectory(crlDirectory);
	}

	/** Same as checkRevocation(byte[], boolean). */
	public boolean check(byte[] certData, boolean validityCheck) {
		return checkRevocation(certData, validityCheck);
	}

	/** Same as getValue(): the message of the last error. */
	public String getErrorMessage() {
		return getValue();
	}

	/** Same as getCode(): the code of the last error. */
	public int getErrorCode() {
		return getCode();
	}
	

	
	/**
	 * The array is sized from File.length(). Any exception, including a missing file, gives null
	 * rather than a throw, and callers treat null as a cache miss.
	 */
	public byte[] readFile(String strFilePath) throws Exception {
		byte[] bReadData = null;
		try {
			File iFile = new File(strFilePath);
			FileInputStream iFileStream = new FileInputStream(iFile);
			bReadData = new byte[(int) iFile.length()];
			iFileStream.read(bReadData);
			iFileStream.close();
		} catch (Exception e) {
			bReadData = null;
		}
		return bReadData;
	}

	private boolean fileExists(String strFilePath) {
		File file = new File(strFilePath);
		return file.exists();
	}

	private boolean isInCrlDirectory(String strFilePath) {
		try {
			// Appending "x" and taking the parent of the canonical file gives the directory the
			// prefix really names: "/var/crl/" becomes "/var/crl/x", whose parent is "/var/crl",
			// and the separator is then added back. A candidate passes only if its canonical path
			// starts with that base, so a name such as "../x" that resolves elsewhere is rejected.
			String base = new File(crlDirectory + "x").getCanonicalFile().getParent();
			if(base == null) return false;
			if(!base.endsWith(File.separator)) base += File.separator;
			return new File(strFilePath).getCanonicalPath().startsWith(base);
		} catch(IOException e) {
			return false;
		}
	}

	/**
	 * bOverwrite is passed as FileOutputStream's append flag, so the false that callers pass
	 * truncates and replaces an existing file.
	 */
	private boolean writeFile(byte[] InputData, String strFilePath, boolean bOverwrite) throws Exception {
		boolean bSuccess = false;
		try {
			// Forward slashes are turned into backslashes on Windows so that
			// lastIndexOf(File.separator) below finds the directory part.
			if(File.separator.equals("\\")) {
				strFilePath = strFilePath.replace("/", "\\");
			} 
			String strDirPath = strFilePath.substring(0,strFilePath.lastIndexOf(File.separator));
			
			File iDirectory = null;
			// Parent directories are created only when the target file does not exist yet.
			if (!fileExists(strFilePath))  {
				iDirectory= new File(strDirPath);
				iDirectory.mkdirs();
			}
			FileOutputStream iFileStream = new FileOutputStream(strFilePath, bOverwrite);
			iFileStream.write(InputData);
			iFileStream.flush();
			iFileStream.close();
			bSuccess = true;
		} catch (IOException ioe) {
			// Only IOException is caught here and turned into a false result; other exceptions
			// reach the caller.
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
		}
		return bSuccess;
	}
	
	public X509CRL[] getCrls() {
		return crls;
	}

	/**
	 * Returns true only when the certificate parses, lies within its validity window if
	 * validityCheck is set, a CRL is obtained and parses, and the certificate is not listed in it.
	 */
	public boolean checkRevocation(byte[] certData, boolean validityCheck) {
		if(certData != null) {
			X509Certificate cert = new X509Certificate();
			try {
				cert.readFrom(new ByteArrayInputStream(certData));
			} catch(Exception e) {
				e.printStackTrace();
				this.setValueAndCode("getCrlDataByCertData error(X509Certificate.decode)", ERR_CRL_DATA);
				return false;
			}
			
			if(validityCheck) {
				Date nf = cert.getNotAfter();
				Date nt = cert.getNotBefore();
				Date today = new Date();
				// nf holds notAfter and nt holds notBefore; the certificate is rejected when now
				// is before notBefore or after notAfter, and times exactly on either bound pass.
				if(today.getTime() < nt.getTime() || today.getTime() > nf.getTime()) {
					this.setValueAndCode("Validity error : notAfter="+ nf.toString() + ",notBefore="+nt.toString()+",current="+today.toString(), ERR_CERT_VALIDITY);
					return false;
				}
			}
			
			byte[] crlData = this.getCrlDataForCert(cert);
			if(crlData == null) {
				// getCrlDataForCert has already recorded its own error, so that message is kept as
				// a suffix before the code is replaced with ERR_CRL_DATA.
				String oldMessage = this.getValue();
				this.setValueAndCode("CRL data is null. Before ERROR:"+oldMessage, ERR_CRL_DATA);
				return false;
			}
			com.normerio.hsjpki.pki.x509.X509CRL crl = null;
			try {
				crl = new X509CRL(crlData);
			} catch(CRLException e) {
				this.setValueAndCode("CRL data is abnormal. ERROR:"+e.toString(), ERR_GENERIC);
				return false;
			}
			
			boolean revoked = false;
			revoked = crl.isRevoked((Certificate2) cert);
			if(revoked) {
				this.setValueAndCode("Certificate revoked. certSubject="+cert.getSubjectDN().getName() +"certSN="+StringUtility.bin2str(cert.getSerialNumber().toByteArray()), ERR_CERT_REVOKED);
				return false;
			} else {
				return true;
			}
		}
		this.setValueAndCode("getCrlDataByCertData error. input is null.", ERR_CRL_DATA);
		return false;
	}
	
	
	
	/**
	 * certs run from the end entity toward the root. The loop stops before the last entry, which
	 * then only supplies a key for verification. crlLines has five slots, so a chain of more than
	 * six certificates overflows it, and the outer catch reports ERR_GENERIC.
	 */
	public boolean fetchCrlChain(X509Certificate[] certs, X509CRL[] savedcrls) {
		int nEECACount = 0;
		int nRedunCACount = 0;
		int nSubCACount = 0;
		int nCrossCACount = 0;
		X509CRL[] crlLines = new X509CRL[5];

		try {
			for(int i=0;i<certs.length-1;i++) {
				boolean findCRL = false;
				
				String strCRLURL = UtilCert.getCrlDP(certs[i]);
				String strLDAPURL = strCRLURL.substring(strCRLURL.indexOf("//") + 2, strCRLURL.length());
				String strCrlName = strLDAPURL.substring(strLDAPURL.indexOf("/") + 1, strLDAPURL.length());
				int endPosition = strCrlName.indexOf("?");
				// The query part is cut only when "?" sits at index 2 or later; with the example
				// above, index 10 gives "cn=CA1,o=X".
				if(endPosition > 1) {
					strCrlName = strCrlName.substring(0, endPosition);
				}
				
				// prefer a CRL supplied by the caller
				if(strCRLURL != null && strCRLURL.length() > 5 && savedcrls != null) {
					// The first caller-supplied CRL whose issuer name equals the certificate's
					// issuer name is used as it is, with no nextUpdate check.
					for(int j=0;j<savedcrls.length;j++) {
						if( (certs[i].getIssuerDN().getName().equals(
								savedcrls[j].getIssuer().getName()))) {
							crlLines[nSubCACount] = savedcrls[j];
							nSubCACount++;
							findCRL = true;
							break;
						}
					}
				}
				
				if(!findCRL) {
					String strFilePath = crlDirectory + strCrlName + ".crl";
					if(!isInCrlDirectory(strFilePath)) {
						this.setValueAndCode("CRL file path is out of the CRL directory. CRLDP:"+strCRLURL, ERR_CRL_FILE);
						return false;
					}
					byte[] readbyte = null;
		        	try {
		        		readbyte = readFile(strFilePath);
		        	} catch(Exception e) {
		        		readbyte = null;
		        	}
		        	
		        	if(readbyte == null) {
				    	LdapClient ldapClient = new LdapClient(strCRLURL);
				    	// The first link in the chain asks LDAP for a CRL and every later link
				    	// asks for an ARL.
				    	if(i == 0)
		    				readbyte = ldapClient.getCrlFromDs(strCrlName);
				    	else
		    	    		readbyte = ldapClient.getArlFromDs(strCrlName);
		    	    
		    	    	if(readbyte == null || readbyte.length < 1) {
		    	    		this.setValueAndCode("getCrlData error(from ldap). certIssuer="+certs[i].getIssuerDN().getName() +". CRLDP:"+strCRLURL, ERR_CRL_LDAP);
		    	    		return false;
		    	    	}
		    	    	// The write result is ignored, so the downloaded bytes are still used if
		    	    	// caching fails.
		    	    	writeFile(readbyte, strFilePath, false);
		        	} else {
						Date nextUpdate = new X509CRL(readbyte).getNextUpdate();
						// the cached CRL is outdated: download it again
						if (new Date().compareTo(nextUpdate) > 0) {
					    	LdapClient ldapClient = new LdapClient(strCRLURL);
					    	if(i == 0)
			    				readbyte = ldapClient.getCrlFromDs(strCrlName);
					    	else
			    	    		readbyte = ldapClient.getArlFromDs(strCrlName);
			    	    
			    	    	if(readbyte == null || readbyte.length < 1) {
			    	    		this.setValueAndCode("getCrlData error(from ldap). certIssuer="+certs[i].getIssuerDN().getName() +". CRLDP:"+strCRLURL, ERR_CRL_LDAP);
			    	    		return false;
			    	    	}
			    	    	writeFile(readbyte, strFilePath, false);
						}
		        	}
		    		
					try {
						crlLines[nSubCACount] = new X509CRL(readbyte);
						nSubCACount++;
						findCRL = true; 
					} catch(Exception e) {
						this.setValueAndCode("getCrlData error(X509CRL parsing). certIssuer="+certs[i].getIssuerDN().getName() +". CRLDP:"+strCRLURL +" reason:"+e, ERR_CRL_PARSE); 
						return false;
					}
				}
				
				if(nSubCACount < 1) {
					this.setValueAndCode("Fail to get CRL from LDAP.", ERR_NO_CRL_FROM_LDAP);
					return false;
				}
		    
				// a self-signed certificate verifies its own CRL, otherwise the next certificate in the chain does
				int arrayparam = 0;
				// Subjects and issuers are compared as name strings: for a self-signed certificate
				// the CRL is verified with its own key, certs[i], and otherwise with the next
				// certificate's key, certs[i + 1].
				if(!(certs[i].getSubjectDN().getName().equals(certs[i].getIssuerDN().getName()))) {
					arrayparam = 1;
				}
				try {
					crlLines[nSubCACount - 1].verify(certs[i + arrayparam].getPublicKey());
				} catch(Exception e) {
					this.setValueAndCode("CRL verify error(by signature validation). crlIssuer="+certs[i + arrayparam].getIssuerDN().getName() +". CRLDP:"+strCRLURL +" reason:"+e, ERR_CRL_VERIFY); 
					return false;
				}
				
				
				boolean revoked = false;
				// Revocation is checked only after the CRL's signature has verified.
				revoked = crlLines[nSubCACount - 1].isRevoked((Certificate2) certs[i]);
				
				if(revoked) {
					this.setValueAndCode("Certificate revoked. certSubject="+certs[i].getSubjectDN().getName(), ERR_CERT_REVOKED);
					return false;
				}			
			}
		} catch(Exception e) {
			this.setValueAndCode("getCrlData error : "+e, ERR_GENERIC);
			return false;
		} 
				
		// Only the filled slots of crlLines are copied, so the array length equals the number of
		// links checked.
		this.crls = null;
		this.crls = new X509CRL[nSubCACount];
		for(int i=0;i<nSubCACount;i++) {
			this.crls[i] = crlLines[i];
		}
		
		return true;
	}

	
	/**
	 * Parses DER or PEM bytes as read by X509Certificate.readFrom, then defers to
	 * getCrlDataForCert; a null input or a parse failure gives null with ERR_CRL_DATA.
	 */
	public byte[] getCrlDataFromBytes(byte[] certData) {
		if(certData != null) {
			X509Certificate cert = new X509Certificate();
			try {
				cert.readFrom(new ByteArrayInputStream(certData));
			} catch(Exception e) {
				e.printStackTrace();
				this.setValueAndCode("getCrlDataByCertData error(X509Certificate.decode)", ERR_CRL_DATA);
				return null;
			}

			return this.getCrlDataForCert(cert);
		}
		this.setValueAndCode("getCrlDataByCertData error. input is null.", ERR_CRL_DATA);
		return null;
	}

	// Returns the cached CRL while it is current, otherwise downloads it from the distribution point and caches it.
	public byte[] getCrlDataForCert(X509Certificate cert) {

		if(crlDirectory == null) {
			this.setValueAndCode("CRL path is null.", ERR_CRL_PATH_NULL);
			return null;
		}
		
		boolean isARL = false;
		byte crlData[] = null;
		String caUrl = "";
		String strCrlFilePath = "";
		String strCrlName;
		try {
			caUrl = UtilCert.getCrlDP(cert);
			// A basic-constraints value above -1 selects the ARL lookup instead of the CRL lookup.
			if(cert.getBasicConstraints() > -1) isARL = true;
			
			String strLDAPURL = caUrl.substring(caUrl.indexOf("//") + 2, caUrl.length());
			strCrlName = strLDAPURL.substring(strLDAPURL.indexOf("/") + 1, strLDAPURL.length());
			int endPosition = strCrlName.indexOf("?");
			// As in fetchCrlChain, a "?" at index 0 or 1 is kept in the name.
			if(endPosition > 1) {
				strCrlName = strCrlName.substring(0, endPosition);
			}
			
		} catch(Exception e) {
			this.setValueAndCode("getCrlDataByX509Certificate error(UtilCert.getCrlDP). certIssuer="+cert.getIssuerDN().getName() +". CRLDP:"+caUrl, ERR_CRL_DATA);
			return null;
		}
		
		strCrlFilePath = crlDirectory + strCrlName + ".crl";
		// The same containment check as in fetchCrlChain, made before the cache is read or
		// written.
		if(!isInCrlDirectory(strCrlFilePath)) {
			this.setValueAndCode("CRL file path is out of the CRL directory. CRLDP:"+caUrl, ERR_CRL_FILE);
			return null;
		}
		try {
			crlData = this.readFile(strCrlFilePath);
		} catch (Exception e) {
			crlData = null;
		}
		
		if(crlData != null) {
			try {
				Date nextUpdate = new com.normerio.hsjpki.pki.x509.X509CRL(crlData).getNextUpdate();
			
				// The cached bytes are returned while the current time is at or before the CRL's
				// nextUpdate.
				if (new Date().compareTo(nextUpdate) <= 0) {
					System.out.println("getCrlDataByX509Certificate caompareDate OK. Use saved crl.");
					return crlData;
				}
				
				// The cached CRL is out of date, so it is downloaded again and replaces the file.
				LdapClient client = new LdapClient(caUrl);
				if(!isARL) {
					crlData = client.getCrlFromDs(strCrlName);
				} else {
					crlData = client.getArlFromDs(strCrlName);
				}
				
				if(crlData == null || crlData.length < 1) {
					this.setValueAndCode("getCrlDataByX509Certificate error(from ldap). certIssuer="+cert.getIssuerDN().getName() +". CRLDP:"+caUrl, ERR_CRL_LDAP);
					return null;
				}
				try {
					// writeFile reports an IOException as false, which is not checked here, so the
					// fresh bytes are still returned; the catch handles other exceptions.
					this.writeFile(crlData, strCrlFilePath, false);
					return crlData;
				} catch(Exception e) {
					this.setValueAndCode("getCrlDataByX509Certificate exception error(write crl data). strCrlFilePath="+strCrlFilePath, ERR_CRL_LDAP);
				}
				return null;
					
			} catch (Exception e) {
				e.printStackTrace();
				// A cached file that fails to parse ends here with ERR_CRL_LDAP, and no download
				// is attempted.
				this.setValueAndCode("getCrlDataByX509Certificate error(compare date). certIssuer="+cert.getIssuerDN().getName() +". CRLDP:"+caUrl, ERR_CRL_LDAP);
				return null;
			}
		}
		
		try {
			// Without a cached file the CRL or ARL is fetched from LDAP, then written to the
			// cache.
			LdapClient client = new LdapClient(caUrl);
			if(!isARL) {
				crlData = client.getCrlFromDs(strCrlName);
				
			} else {
				crlData = client.getArlFromDs(strCrlName);

			}
			
			if(crlData == null || crlData.length < 1) {
				this.setValueAndCode("getCrlDataByX509Certificate error(from ldap). certIssuer="+cert.getIssuerDN().getName() +". CRLDP:"+caUrl, ERR_CRL_LDAP);
				return null;
			}
		} catch(Exception e) {
			this.setValueAndCode("getCrlDataByX509Certificate exception error(from ldap). certIssuer="+cert.getIssuerDN().getName() +". CRLDP:"+caUrl, ERR_CRL_LDAP);
			return null;
		}
	
		try {
			this.writeFile(crlData, strCrlFilePath, false);
			return crlData;
		} catch(Exception e) {
			this.setValueAndCode("getCrlDataByX509Certificate exception error(write crl data). strCrlFilePath="+strCrlFilePath, ERR_CRL_LDAP);
			return null;
		}
	}
	
}
