/*
 * Registers a cryptographic service provider that maps algorithm names to implementation classes,
 * and keeps it registered only while a signed license checks out. Each public entry point first
 * adds the provider, then recovers license fields from a file or from a hex string with an RSA
 * public-key operation, storing them in static fields by position. validateLicense checks those
 * statics against the clock, the local host name and the local IP addresses. Whenever reading,
 * validation or option parsing fails, the entry point removes the provider again. The fields are
 * process-wide statics, so each load overwrites what an earlier one set.
 */
package com.normerio.hsjpki.common.util;

import com.normerio.hsjpki.common.conf.ConfigAccessor;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.Providers;
import com.normerio.hsjpki.crypto.ProviderInfo;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Every instance carries the same name, version and algorithm table, so the static methods create
 * throwaway instances just to read the name they pass to Providers.removeProvider.
 */
public final class HsjpkiProvider extends ProviderInfo {

	/**
	 * Also passed to Cipher2.getInstance when decrypting a license, which is why the provider must
	 * be registered before any license is read.
	 */
	private static final String providerName = "hsjpki";
	private static final double providerVersion = 1.0;
	private static final String providerInfo = "Acme Java PKI 보안 제공자  버전 1.0";
	private ConfigAccessor config = new ConfigAccessor();

	private static final String hexKey = "00bd144c3ee152d847513cc9c1a1cbd57063944552d9e2abfbbde3fda7d33847d2a4919c7bf0ace873289e4bed6a23feccf1d5810bbd6add83b0b659ca8e7e8230b540b25ac792bf2e23e552bdae87d509ea13b3a2a241e06872e8f8671f033beaea518ef8f0621c8c9b6ed41ecb3b1ea4a62922e5cf2d3f3bbc77117390";
	/**
	 * Fields parsed from the decrypted license, filled by position; each stays null, or keeps its
	 * earlier value, when its token does not split into exactly one key and one value.
	 */
	private static String licenseId = null;
	private static String product = null;
	private static String hostName = null;
	private static String allowedIps = null;
	private static String expiryDate = null;
	private static String licenseType = null;
	private static String checksum = null;
	/**
	 * Read and set only by initMobile, so repeated initMobile calls register the provider just
	 * once; loadLicense and verifyLicense neither read nor set it.
	 */
	private static boolean licenseLoaded = false;

	
	/**
	 * Registers the provider without reading or checking any license.
	 */
	public static void initMobile() {
		
		if(licenseLoaded == false) {
			HsjpkiProvider.printProviderInfo("mobile", false);
			licenseLoaded = true;
		}
	}

	/**
	 * Loads a license from a file, with the provider already registered by the first call. An
	 * unreadable or undecryptable file removes the provider and throws RuntimeException. A failed
	 * validation or option parse removes it without throwing.
	 */
	public static void loadLicense(String licenseFilePath) {

		HsjpkiProvider.printProviderInfo(licenseFilePath, false);
		
		// The special path "mobile" stops here, leaving the provider registered with no license
		// read; a null path throws NullPointerException at this point.
		if( licenseFilePath.equals("mobile") == true ){
			return;
		}
		else if (HsjpkiProvider.loadLicenseFile(licenseFilePath) == false) {
			Providers.removeProvider(new HsjpkiProvider().getName());
			throw new RuntimeException(new String("License loading"));
		}
		else if (HsjpkiProvider.validateLicense() == false) {
			Providers.removeProvider(new HsjpkiProvider().getName());
			return;
		}

		// Reached only after validation passed; the seventh parsed field goes to SystemUtil before
		// parseLicenseOptions runs.
		SystemUtil.setLicenseText(checksum);

		if (SystemUtil.parseLicenseOptions() == false) {
			Providers.removeProvider(new HsjpkiProvider().getName());
			return;
		}
		else{
			SystemUtil.printLicenseInfo(expiryDate, hostName);
		}
		
	}

	/**
	 * Same sequence as loadLicense, but the signed license arrives as hex text instead of a file
	 * path, and there is no "mobile" shortcut.
	 */
	public static void verifyLicense(String licenseText) {

		HsjpkiProvider.printProviderInfo(licenseText, false);
		
		if (HsjpkiProvider.verifyLicenseData(licenseText) == false) {
			Providers.removeProvider(new HsjpkiProvider().getName());
			throw new RuntimeException(new String("License loading"));
		}
		else if (HsjpkiProvider.validateLicense() == false) {
			Providers.removeProvider(new HsjpkiProvider().getName());
			return;
		}

		SystemUtil.setLicenseText(checksum);

		if (SystemUtil.parseLicenseOptions() == false) {
			Providers.removeProvider(new HsjpkiProvider().getName());
			return;
		}
		else{
			SystemUtil.printLicenseInfo(expiryDate, hostName);
		}

	}

	/**
	 * Adds a fresh provider instance on each call. With showVerbose true it also prints JVM and OS
	 * system properties and each registered provider's name, version and table keys. Every caller
	 * here passes false, so only the closing blank line is printed.
	 */
	private static void printProviderInfo(String licenseText, boolean showVerbose){
		Providers.addProvider(new HsjpkiProvider());
		
		if (showVerbose == true) {

			System.out.println("=====================================================");
			System.out.println("Globex Java PKI ver3 보안 제공자가 설치되었습니다.");
			System.out.println("=====================================================\n");

			Properties p = System.getProperties();
			System.out.println("자바 버전: " + p.get("java.version"));
			System.out.println("자바 컴파일러: " + p.get("java.compiler"));
			System.out.println("자바 벤더: " + p.get("java.vendor"));
			System.out.println("자바 벤더 URL: " + p.get("java.vendor.url"));
			System.out.println("자바 설치 디렉토리: " + p.get("java.home"));
			System.out.println("자바 클래스 포맷 버전: " + p.get("java.class.version"));
			System.out.println("자바 클래스 경로: " + p.get("java.class.path"));
			System.out.println("OS 명칭: " + p.get("os.name"));
			System.out.println("OS 구조: " + p.get("os.arch"));
			System.out.println("OS 버전: " + p.get("os.version"));
			System.out.println();
			System.out.println("설치된 보안 제공자:");
			ProviderInfo providers[] = Providers.getProviders();
			for (int i = 0; i < providers.length; i++) {
				ProviderInfo p2 = providers[i];
				System.out.println("[" + (i + 1) + "] " + p2.getName() + " 버전: " + p2.getVersion());
			}

			System.out.println("설치된 보안 제공자:");
			try
			{
				// The second listing catches any exception and prints it, so a failure while
				// walking the keys only cuts the listing short.
				providers = Providers.getProviders();
				for ( int i = 0 ; i < providers.length ; i++ )
				{
					System.out.println(providers[i]);
					Enumeration e = providers[i].keys();
					while ( e.hasMoreElements() )
					{
						System.out.println("\t"+e.nextElement());
					}
				}
			}
			catch ( Exception e )
			{
				System.out.println(e);
			}
		}
		System.out.println();
	}

	/**
	 * Checks run in order: expiry, then two fixed test-license cases that skip host and IP checks,
	 * then host name, then IP addresses. Every failure, including the RuntimeExceptions thrown
	 * inside and the NullPointerException from a field that was never parsed, is caught, printed
	 * and turned into false.
	 */
	public static boolean validateLicense() {
		try {
			Vector<String> localAddrs = SystemUtil.getLocalIpAddresses();
			byte[] allowedIpsByte = allowedIps.getBytes();
			String hostNameInSystem = null;
			String[] allowedIpList = new String(allowedIpsByte).split(",");
			Iterator<String> localAddrsIter = localAddrs.iterator();

			// The value "99999999" skips the expiry check. Otherwise "235959" is appended to the
			// eight-character date, so the license lasts through the final second of that day; a
			// negative result from getMillisBetween is treated as expired.
			if( expiryDate.equals(new String("99999999"))  == false ) {
				String dateTimeString = new String(expiryDate + "235959");
				long expiryTime = DateUtil.getMillisBetween(DateUtil.getCurrentTimestamp(), dateTimeString);
	
				if (expiryTime < 0) {
					throw new RuntimeException(new String("V " + expiryDate));
				}
			}
	
			LicenseInfo licInfo = LicenseInfo.getInstance();
	
			// First test case: all four fields match, and the static hostName is replaced by a
			// fixed two-line display string that later goes into LicenseInfo and printLicenseInfo.
			if (allowedIps.equals(new String("0.0.0.0")) == true && HsjpkiProvider.product.equals(new String("HSJPKI_KWIC")) == true && HsjpkiProvider.hostName.equals(new String("TestSystem")) == true && HsjpkiProvider.licenseType.equals(new String("TemporaryLicense")) == true) {
				licInfo.validity = allowedIps;
				hostName = "가나다테크 솔루션 Embedded JavaPKI";
				hostName += "\n              다른 용도의 사용을 금합니다.";
				licInfo.licensee = hostName;
				licInfo.licenseKey = licenseType;
	
				return true;
	
			} else if (allowedIps.equals(new String("0.0.0.0")) == true && HsjpkiProvider.hostName.equals(new String("TestSystem")) == true && HsjpkiProvider.licenseType.equals(new String("TemporaryLicense")) == true) {
				licInfo.validity = allowedIps;
				licInfo.licensee = hostName;
				licInfo.licenseKey = licenseType;
	
				return true;
			} 
			else {
				hostNameInSystem = SystemUtil.getHostName();
	
				// A null hostName skips the host check; otherwise it must equal the system host
				// name exactly.
				if (hostName != null && hostName.equals(hostNameInSystem) == false) {
					throw new RuntimeException(new String("H [" + hostName + "],[" + hostNameInSystem + "]"));
				} 
				else{
					// One iterator over the local addresses is shared by all allowed entries. For
					// each entry, addresses are consumed until one equals the entry either as text
					// or in its hex form (accept), or fully matches the entry as a regular
					// expression (move on to the next entry with the addresses still unread).
					// Example: for one entry A and local addresses X then A, X is skipped and A is
					// accepted. Running out of addresses throws, which ends in false.
					for (int i = 0; i < allowedIpList.length; i++) {
						while (true) {
							if (localAddrsIter.hasNext() == false) {
								throw new RuntimeException(new String("IP " + allowedIpsByte));
							}
							String ip = localAddrsIter.next();
							// Spaces and tabs are removed from both the entry and the hex form
							// before comparing, so "a, b" in the license works like "a,b".
							String allowedIp = allowedIpList[i].replaceAll("[ \t]+", ""); // 공백 제거
							String ipHex = SystemUtil.toHexCodes(ip).replaceAll("[ \t]+", "");
							
							if(ip.equals(allowedIp) == true || ipHex.equals(allowedIp) == true) {
								return true;
							}
							else if (Pattern.matches(allowedIp, ip)) {
								break;
							}
						}
					}
				}
			}
		}
		catch( Exception e) {
			  System.out.println( e.toString() );
		}
		return false;
	}

	/**
	 * Returns false for an unreadable file, an empty decryption result or any exception, which is
	 * printed with a "lic:" prefix. It returns true once the text is split, even if few fields
	 * were found, leaving the missing statics unchanged.
	 */
	public static boolean loadLicenseFile(String licensePath) {
		try {
			byte[] licData = FileUtil.readBytes(licensePath);
			if (licData == null) {
				return false;
			}

			// Modulus and exponent are hex text that str2bin turns into bytes; the leading zero
			// byte keeps BigInteger from reading the modulus as negative.
			ByteArray bytesKey = new ByteArray("00bd144c3ee152d847513cc9c1a1cbd57063944552d9e2abfbbde3fda7d33847d2a4919c7bf0ace873289e4bed6a23feccf1d5810bbd6add83b0b659ca8e7e8230b540b25ac792bf2e23e552bdae87d509ea13b3a2a241e06872e8f8671f033beaea518ef8f0621c8c9b6ed41ecb3b1ea4a62922e5cf2d3f3bbc771173905b4559");
			ByteArray expKey = new ByteArray("010001");

			bytesKey = bytesKey.str2bin();
			expKey = expKey.str2bin();

			BigInteger key = new BigInteger(bytesKey.getBuffer());
			BigInteger exp = new BigInteger(expKey.getBuffer());

			Cipher2 cipher = null;

			RSAPublicKey rsaPublicKey = new RSAPublicKey(key, exp);
			cipher = Cipher2.getInstance("RSA/1/PKCS1Padding", providerName);
			// 2: decrypt mode
			cipher.init(2, rsaPublicKey);

			ByteArray binText = new ByteArray(cipher.doFinal(licData));

			if (binText.getLength() < 1) {
				return false;
			}

			// The decrypted text is '&'-separated key=value pieces read by position: id, product,
			// host, allowed IPs, expiry, type, checksum. The loop stops one short of the piece
			// count, so with eight pieces indices 0 to 6 are read and the eighth is ignored;
			// indices past 6 match no case.
			String[] tokens = new String(binText.getBuffer()).split("&");
			String[] dec = null;

			for (int i = 0; i < tokens.length - 1; i++) {

				switch (i) {
					case (0): {
							// A piece like "k=" splits into one part and "k=a=b" into three, so
							// either leaves the field as it was.
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								licenseId = dec[1];
							}
							break;
					}
					case (1): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								product = dec[1];
							}
							break;
					}
					case (2): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								// With the key UTF8_HOST_NAME the value is hex of UTF-8 bytes,
								// decoded and trimmed; any other key takes the value verbatim.
								if (dec[0].equals(new String("UTF8_HOST_NAME"))) {
									ByteArray b = new ByteArray(dec[1]);
									b = b.str2bin();
									hostName = new String(b.getBuffer(), "UTF-8").toString().trim();
								} 
								else {
									hostName = dec[1];
								}
							}
							break;
					}
					case (3): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								allowedIps = dec[1];
							}
							break;
					}
					case (4): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								expiryDate = dec[1];
							}
							break;
					}
					case (5): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								licenseType = dec[1];
							}
							break;
					}
					case (6): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								checksum = dec[1];
							}
							break;
					}
				}
			}
			return true;
		}
		catch(Exception e) {
			System.out.println("lic:"+e.toString());
		}
	return false;
	}

	/**
	 * Parses the same signed format as loadLicenseFile, but the ciphertext comes in as a hex
	 * string. An empty hex decode, an empty decryption or any exception gives false. Otherwise it
	 * is true after parsing, however many fields were found.
	 */
	public static boolean verifyLicenseData(String licenseData) {
		try {
			ByteArray licenseDataBA = new ByteArray(licenseData);
			licenseDataBA = licenseDataBA.str2bin();

			if (licenseDataBA.getLength() < 1) {
				return false;
			}

			byte[] licData = licenseDataBA.getBuffer();

			ByteArray bytesKey = new ByteArray("00bd144c3ee152d847513cc9c1a1cbd57063944552d9e2abfbbde3fda7d33847d2a4919c7bf0ace873289e4bed6a23feccf1d5810bbd6add83b0b659ca8e7e8230b540b25ac792bf2e23e552bdae87d509ea13b3a2a241e06872e8f8671f033beaea518ef8f0621c8c9b6ed41ecb3b1ea4a62922e5cf2d3f3bbc771173905b4559");
			ByteArray expKey = new ByteArray("010001");

			bytesKey = bytesKey.str2bin();
			expKey = expKey.str2bin();

			BigInteger key = new BigInteger(bytesKey.getBuffer());
			BigInteger exp = new BigInteger(expKey.getBuffer());

			Cipher2 cipher = null;

			RSAPublicKey rsaPublicKey = new RSAPublicKey(key, exp);
			cipher = Cipher2.getInstance("RSA/1/PKCS1Padding", providerName);
			// 2: decrypt mode
			cipher.init(2, rsaPublicKey);

			ByteArray binText = new ByteArray(cipher.doFinal(licData));

			if (binText.getLength() < 1) {
				return false;
			}

			String[] tokens = new String(binText.getBuffer()).split("&");
			String[] dec = null;

			for (int i = 0; i < tokens.length - 1; i++) {

				switch (i) {
					case (0): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								licenseId = dec[1];
							}
							break;
					}
					case (1): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								product = dec[1];
							}
							break;
					}
					case (2): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								if (dec[0].equals(new String("UTF8_HOST_NAME"))) {
									ByteArray b = new ByteArray(dec[1]);
									b = b.str2bin();
									hostName = new String(b.getBuffer(), "UTF-8").toString().trim();
								} 
								else {
									hostName = dec[1];
								}
							}
							break;
					}
					case (3): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								allowedIps = dec[1];
							}
							break;
					}
					case (4): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								expiryDate = dec[1];
							}
							break;
				}
					case (5): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								licenseType = dec[1];
							}
							break;
					}
					case (6): {
							dec = new String(tokens[i].getBytes()).split("=");
							if (dec.length == 2) {
								checksum = dec[1];
							}
							break;
						}
					}
				}
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	return true;
	}

	/**
	 * Table keys follow the standard Java provider pattern: "Type.Algorithm" maps to an
	 * implementation class name and "Alg.Alias.Type.Alias" maps to the canonical algorithm name.
	 */
	public HsjpkiProvider() {
		super(providerName, providerVersion, providerInfo);

		put("MessageDigest.MD5", "com.normerio.hsjpki.crypto.provider.md.MD5");
		put("MessageDigest.SHA-1", "com.normerio.hsjpki.crypto.provider.md.SHA1");
		put("MessageDigest.SHA-256", "com.normerio.hsjpki.crypto.provider.md.SHA256");
		put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
		put("Alg.Alias.MessageDigest.SHA", "SHA-1");
		put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
		put("MessageDigest.HAS160", "com.normerio.hsjpki.crypto.provider.md.HAS160");
		put("Alg.Alias.MessageDigest.HAS-160", "HAS160");

		put("Signature.MD5WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.MD5withRSA");
		put("Alg.Alias.Signature.MD5/RSA", "MD5WithRSA");
		// Aliases keyed by object identifier let a signature be looked up by its OID string as
		// well as by name.
		put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5WithRSA");
		put("Signature.SHA1WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.SHA1withRSA");
		put("Signature.SHA256WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.SHA256withRSA");

		put("Signature.SHA1WithKCDSA", "com.normerio.hsjpki.crypto.provider.kcdsa.SHA1withKCDSA");
		put("Signature.SHA256WithKCDSA", "com.normerio.hsjpki.crypto.provider.kcdsa.SHA256withKCDSA");

		put("Alg.Alias.Signature.SHA/RSA", "SHA1WithRSA");
		put("Alg.Alias.Signature.SHA-1/RSA", "SHA1WithRSA");
		put("Alg.Alias.Signature.SHA-256/RSA", "SHA256WithRSA");
		put("Alg.Alias.Signature.SHA-1/KCDSA", "SHA1WithKCDSA");
		put("Alg.Alias.Signature.SHA-256/KCDSA", "SHA256WithKCDSA");
		put("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA1WithRSA");
		put("Alg.Alias.Signature.1.2.840.113549.1.1.11", "SHA256WithRSA");
		put("Alg.Alias.Signature.1.3.14.3.2.29", "SHA1WithRSA");

		put("Signature.HAS160WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.HAS160withRSA");
		put("Alg.Alias.Signature.HAS160/RSA", "HAS160WithRSA");
		put("KeyPairGenerator.RSA", "com.normerio.hsjpki.crypto.provider.rsa.RSAKeyPairGenerator");

        	put("Cipher.DES", "com.normerio.hsjpki.crypto.provider.cipher.DES");
        	put("Cipher.DESede", "com.normerio.hsjpki.crypto.provider.cipher.TripleDES");
        	put("Alg.Alias.Cipher.3DES", "DESede");
        	put("Alg.Alias.Cipher.TripleDES", "DESede");
        
		put("Cipher.RC4", "com.normerio.hsjpki.crypto.provider.cipher.RC4");
		put("Cipher.SEED", "com.normerio.hsjpki.crypto.provider.cipher.SEED");
		put("Cipher.RSA", "com.normerio.hsjpki.crypto.provider.rsa.RSACipher");
		put("Cipher.RSA-OAEP", "com.normerio.hsjpki.crypto.provider.rsa.RSAOAEP");

		put("Cipher.PBEWithMD5AndDES", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithMD5AndDES");
		put("Alg.Alias.Cipher.PbeWithMD5AndDES_CBC", "PBEWithMD5AndDES");

		put("Cipher.PBEWithHAS160AndSEED", 
		    "com.normerio.hsjpki.crypto.provider.pbe.PBEWithHAS160AndSEED");
		put("Alg.Alias.Cipher.PbeWithHAS160AndSEED_CBC", "PBEWithHAS160AndSEED");
        
		put("Cipher.PBEWithSHAAnd3DES", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithSHAAnd3DES");
		put("Alg.Alias.Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", "PBEWithSHAAnd3DES");
        
		put("Cipher.PBEWithSHAAndSEED", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithSHAAndSEED");
		put("Alg.Alias.Cipher.PBEWithSHA1AndSEED", "PBEWithSHAAndSEED");
		put("Alg.Alias.Cipher.PbeWithSHAAndSEED_CBC", "PBEWithSHAAndSEED");

		put("Cipher.PBES2WithSHAAndSEED","com.normerio.hsjpki.crypto.provider.pbe.PBES2WithSHAAndSEED");
		put("Alg.Alias.Cipher.PBES2", "PBES2WithSHAAndSEED");
		put("Alg.Alias.Cipher.PBES2WithSHAAndSEED_CBC", "PBES2WithSHAAndSEED");

		put("KeyGenerator.SEED", "com.normerio.hsjpki.crypto.provider.key.SEEDKeyGenerator");
		put("KeyGenerator.DES", "com.normerio.hsjpki.crypto.provider.key.DESKeyGenerator");
		put("KeyGenerator.DESede","com.normerio.hsjpki.crypto.provider.key.TripleDESKeyGenerator");
		put("Alg.Alias.KeyGenerator.3DES", "DESede");
		put("Alg.Alias.KeyGenerator.TripleDES", "DESede");

		put("KeyGenerator.PKCS#5", 
		    "com.normerio.hsjpki.pki.pkcs.PBKDF2");
		put("Alg.Alias.PBKDF2", 
		    "com.normerio.hsjpki.pki.pkcs.PKCS#5");

		put("KeyFactory.RSA",  "com.normerio.hsjpki.crypto.provider.rsa.RSAKeyFactory");
		put("KeyFactory.KCDSA", "com.normerio.hsjpki.crypto.provider.kcdsa.KcdsaKeyFactory");
        
		put("SecretKeyFactory.DES", 
		    "com.normerio.hsjpki.crypto.provider.key.DESKeyFactory");
		// DES and DESede secret keys are both built by the same factory class.
		put("SecretKeyFactory.DESede", 
		    "com.normerio.hsjpki.crypto.provider.key.DESKeyFactory");
		put("Alg.Alias.SecretKeyFactory.3DES", "DESede");
		put("Alg.Alias.SecretKeyFactory.TripleDES", "DESede");
		put("SecretKeyFactory.PBE", "com.normerio.hsjpki.pki.pkcs.PKCS5KeyFactory");
		put("Alg.Alias.SecretKeyFactory.PKCS#5", "PBE");

		// The key store type name is registered in lower camel case, so it must be looked up under
		// exactly this spelling unless ProviderInfo ignores case.
		put("KeyStore.hsjpkiKeyStore", "com.normerio.hsjpki.crypto.provider.keystore.hsjpkiKeyStore");

		put("AlgorithmParameterGenerator.PBE","com.normerio.hsjpki.crypto.provider.pbe.PBEParameterGenerator");
		
		put("AlgorithmParameters.PBE", "com.normerio.hsjpki.crypto.provider.pbe.PBEParameters");
		put("AlgorithmParameters.PBES2", "com.normerio.hsjpki.crypto.provider.pbe.PBES2Parameters");

		put("Mac.HmacMD5", "com.normerio.hsjpki.crypto.provider.mac.HmacMD5");
		put("Alg.Alias.Mac.HMAC/MD5", "HmacMD5");
		put("Mac.HmacSHA", "com.normerio.hsjpki.crypto.provider.mac.HmacSHA1");
		put("Alg.Alias.Mac.HmacSHA1", "HmacSHA");
		put("Alg.Alias.Mac.HMAC/SHA", "HmacSHA");
		put("Alg.Alias.Mac.HMAC/SHA1", "HmacSHA");
		put("Mac.HmacHAS160", "com.normerio.hsjpki.crypto.provider.mac.HmacHAS160");
		put("Alg.Alias.Mac.HMAC/HAS160", "HmacHAS160");

		// "X.509" resolves through the alias to the X509 certificate factory.
		put("CertificateFactory.X509", "com.normerio.hsjpki.pki.x509.X509CertificateFactory");
		put("Alg.Alias.CertificateFactory.X.509", "X509");
	}
}
