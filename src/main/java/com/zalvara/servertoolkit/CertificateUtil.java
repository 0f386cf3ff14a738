/*
 * Certificate helper built around a UtilCert parser. loadCertificate stores the raw bytes and
 * parses them. After a successful parse, the accessors forward to the parser. Before one, they
 * return an empty string, an empty array, false or -1 instead. Signature checks go through
 * CertHashVerifier, and static helpers convert DER bytes to and from PEM text.
 */
package com.zalvara.servertoolkit;

import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.toolkit.HSJCertParser;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.app.security.StringUtility;
import java.util.Base64;

public class CertificateUtil {
	private HSJCertParser parser = null;
	private UtilCert util = new UtilCert();
	private boolean loaded = false;
	private byte certData[] = null;
	
	
	public boolean loadCertificate(byte[] rawCert) throws Exception {
		// The bytes are kept even when parsing fails, so verifySignatureWithCert still uses them.
		// A false result does not clear loaded, so after an earlier successful load the accessors
		// keep reading from util.
		certData = rawCert;
		if(util.parseCertData(rawCert)) {
			loaded = true;
			return true;
		} else {
			return false;
		}
		
	}
	
	public String getSubjectDn() {
		if(!loaded) return new String("");
		return util.getSubjectDN().getName();
	}

	public byte[] getSerialNumberBytes() {
		// When not loaded, this returns a zero-length array.
		if(!loaded) return new String("").getBytes();
		return util.getSerialNumberByte();
	}
	
	public String getSerialNumberHex() {
		if(!loaded) return new String("");
		return StringUtility.bin2str(util.getSerialNumberByte());
	}

	public String getIssuerDn() {
		if(!loaded) return new String("");
		return util.getIssuerDN().getName();
	}

	public String getSubjectCommonName() {
		if(!loaded) return new String("");
		return util.getSubjectCN();
	}

	public String getIssuerCommonName() {
		if(!loaded) return new String("");
		return util.getIssuerCN();
	}

	public String getFirstPolicyOid() {
		if(!loaded) return new String("");
		// Index 0 selects the first policy OID that util reports.
		return util.getPolicyOID(0);
	}

	public String getNameFromOid(String oid) {
		if(!loaded) return new String("");
		return util.getNameFromOID(oid);
	}

	public boolean isSignCert() throws Exception {
		if(!loaded) return false;
		return util.isSignCert();
	}

	public String getNotAfterDate() {
		if(!loaded) return new String("");
		return util.getNotAfterJustDate();
	}

	public String getNotBeforeDate() {
		if(!loaded) return new String("");
		return util.getNotBeforeJustDate();
	}

	public String getNotAfterString() {
		if(!loaded) return new String("");
		return util.getNotAfter();
	}

	public String getNotBeforeString() {
		if(!loaded) return new String("");
		return util.getNotBefore();
	}

	public int getExpiryDate() {
		// -1 signals that no certificate has been loaded.
		if(!loaded) return -1;
		return util.getExpiryDate();
	}

	
	/**
	 * Uses the bytes last given to loadCertificate whether or not they parsed. The text is encoded
	 * with the platform default charset, so the signer must have used the same encoding.
	 */
	public boolean verifySignatureWithCert(String org, byte[] sig) throws Exception {
		CertHashVerifier verifier = new CertHashVerifier();
		return verifier.verifyWithCertificate(org.getBytes(), sig, certData);
	}
	
	public static boolean verifySignature(String org, byte[] sig, byte[] cert) throws Exception {
		CertHashVerifier verifier = new CertHashVerifier();
		return verifier.verifyWithCertificate(org.getBytes(), sig, cert);
	}

	
	private final static String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
	private final static String PEM_END = "-----END CERTIFICATE-----";
	private final static int PEM_LINE_LENGTH = 64;
	/**
	 * Example: 100 input bytes give 136 Base64 characters. The regex breaks these into lines of
	 * 64, 64 and 8, each joined by "\r\n", and a final "\r\n" comes before the END marker.
	 */
	public static String toPem(byte[] bin) throws Exception {
		if(bin == null) throw new Exception("CertToPEM error : input is null.");
		String out = PEM_BEGIN + "\r\n";
		String intermid = "";
		try {
			intermid = Base64.getEncoder().encodeToString(bin);
		} catch(Exception e) {
			throw new Exception("CertToPEM BASE64 encoding error. input size="+bin.length);
		}
		// An empty input array encodes to an empty string and ends in the exception below.
		if( (intermid != null) && (intermid.length() >= 1) ) {
			// break the base64 text into lines of PEM_LINE_LENGTH characters
			intermid = intermid.replaceAll("(.{"+PEM_LINE_LENGTH+"})", "$1\r\n");
			out += intermid;
			out += "\r\n";
			out += PEM_END;
			return out;
		} else {
			throw new Exception("CertToPEM BASE64 encoding error. result size=null or 0");
		}
	}

	/**
	 * A null pem fails with NullPointerException at the first replace. After the markers and line
	 * breaks are stripped, the MIME decoder skips any remaining characters outside the Base64
	 * alphabet.
	 */
	public static byte[] fromPem(String pem) throws Exception {
		byte out[] = null;
		String inter = pem;
		inter = inter.replace(PEM_BEGIN, "");
		inter = inter.replace(PEM_END, "");
		inter = inter.replace("\r\n", "");
		inter = inter.replace("\n", "");
		try {
			out = Base64.getMimeDecoder().decode(inter);
		} catch(Exception e) {
			throw new Exception("PEMToCert BASE64 decoding error. pem data=["+pem+"]");
		}
		// A PEM with only markers and no body decodes to zero bytes and is rejected here.
		if(out == null || out.length < 1) {
			throw new Exception("PEMToCert result is null or size 0. pem data=["+pem+"]");
		}
		return out;
	}
	
	
	public static void runSelfTest(String[] args) {
		boolean test_cert = true;
		// The flag is true, so only the OID name lookup runs. The PEM round trip below runs only
		// if it is set to false.
		if(test_cert) {
			CertificateUtil cu = new CertificateUtil();
			System.out.println("1.2.410.200004.5.1.1.9.2="+cu.util.getNameFromOID("1.2.410.200004.5.1.1.9.2"));
			return;
		}
		
		// These 100 ASCII bytes produce the 136-character, three-line PEM traced at toPem, and
		// fromPem should give back the same text.
		byte cert0[] = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes();
		try {
			String temp = toPem(cert0);
			System.out.println("PEM===>\r\n");
			System.out.println("["+temp+"]");
			byte cert1[] = fromPem(temp);
			System.out.println("cert0==>["+new String(cert0)+"]");
			System.out.println("cert1==>["+new String(cert1)+"]");
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("OK\n");
	}

}
