/*
 * Checks that a DER X.509 certificate was signed by one of a set of loaded CA certificates. CA
 * certificates arrive as file paths, Base64 strings or raw DER. The path and Base64 loaders decode
 * to DER and pass it to loadCaFromDer, which parses each certificate into a CaInfo row of a static
 * table. The user-certificate entry points likewise lead into verifyUserCert, which finds the CA
 * whose subject DN matches the issuer DN and checks the signature over the TBS bytes with that
 * CA's public key. The table is static, so one load serves every instance, and a load must come
 * before any verification.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;
import com.aldetor.servertoolkit.HSJProvider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

public class CertVerifierWithCA
{
	/**
	 * Prefixed to each exception message thrown here and to the success text, so output can be
	 * traced to this class.
	 */
	private final String logPrefix = "CertVerifyWithCA:";
	
	/**
	 * Shared by all instances and replaced whole by each loadCaFromDer call, so a later load
	 * discards earlier CAs instead of adding to them; null until a load reaches the allocation
	 * step.
	 */
	private static CaInfo[] caInfos = null;
	
	/**
	 * Per-instance and set only when verifyUserCert succeeds, so it stays empty after a failed
	 * first call and keeps the last success text after a later failure.
	 */
	private String verifyResult = "";
	
	public String getVerifyResult()
    {
    	return verifyResult;
    }
	
    /**
     * True as soon as loadCaFromDer has allocated the table, even if parsing an entry then threw.
     */
    public static boolean hasCaInfos()
    {
        if( caInfos == null ) return false;
        return true;
    }

    /** Same as getVerifyResult(). */
    public String getVerifyInfo()
    {
    	return getVerifyResult();
    }

    /** Same as hasCaInfos(). */
    public static boolean hasCACerts()
    {
        return hasCaInfos();
    }

    /** Same as loadCaFromPaths(String[]). */
    public void loadCACertsFromPaths( String paths[] ) throws Exception
    {
        loadCaFromPaths(paths);
    }

    /** Same as loadCaFromB64(String[]). */
    public void loadCACertsB64( String b64Data[] ) throws Exception
    {
        loadCaFromB64(b64Data);
    }

    /** Same as verifyUserCert(byte[]). */
    public void verify( byte[] der ) throws Exception
    {
        verifyUserCert(der);
    }

    /**
     * Reads every file before any parsing, so an unreadable path aborts with the CA table
     * unchanged; the read exception is replaced by one naming the index and path.
     */
    public void loadCaFromPaths( String paths[] ) throws Exception
    {
		if( paths == null )
		{
		    throw new Exception(logPrefix+"SetCAInfosByPath() input is null.");
		}
		int iCount = paths.length;
		if( iCount < 1 )
		{
		    throw new Exception(logPrefix+"SetCAInfosByPath() input length is 0.");
		}

		byte [][] dataContents = new byte[iCount][];

		for( int i = 0; i < iCount ; i++ )
		{
		    try
		    {
		    	dataContents[i] = HSJUtil.readFile(paths[i]);
		    }
		    catch( Exception e )
		    {
		        throw new Exception(logPrefix+"SetCAInfosByPath() idx="+i+" readFile error. PATH="+paths[i]);
		    }
		}

		loadCaFromDer(dataContents);
    }

    /**
     * Decodes all entries first, so a bad Base64 string leaves the current CA table as it was.
     */
    public void loadCaFromB64(  String b64Data[] ) throws Exception
    {
    	if( b64Data == null )
    	{
    		throw new Exception(logPrefix+"SetCAInfosByB64() input is null.");
    	}
    	int iCount = b64Data.length;
    	if( iCount < 1 )
    	{
    		throw new Exception(logPrefix+"SetCAInfosByB64() input length is 0.");
    	}

    	byte [][] dataContents = new byte[iCount][];

    	for( int i = 0; i < iCount ; i++ )
    	{
    		try
    		{
    			dataContents[i] = HSJUtil.decodeB64(b64Data[i]);
    		}
    		catch( Exception e )
    		{
    			throw new Exception(logPrefix+"SetCAInfosByPath() idx="+i+" decodeB64 error. B64_DATA="+b64Data[i]);
    		}
    	}

    	loadCaFromDer(dataContents);
    }

    /**
     * Needs at least one entry; a null or empty array throws before the shared table changes.
     */
    public void loadCaFromDer( byte[][] dataContents ) throws Exception
    {
        if( dataContents == null )
        {
            throw new Exception(logPrefix+"SetCAInfosByDer() input is null.");
        }
        int iCount = dataContents.length;
        if( iCount < 1 )
        {
            throw new Exception(logPrefix+"SetCAInfosByDer() input length is 0.");
        }

        // The table is replaced here, before any entry is parsed. If entry i then fails, entries
        // from i on keep null fields, and findCaIndex never matches them because
        // equalsIgnoreCase(null) is false.
        caInfos = new CaInfo[iCount];
        for( int i = 0; i < iCount ; i++ ) caInfos[i] = new CaInfo();

        for( int i = 0; i < iCount ; i++ )
        {
        	if( dataContents[i] == null )
        	{
                throw new Exception(logPrefix+"SetCAInfosByDer() idx="+i+" is null");
        	}

            // 2. 인증서 기본 필드 정보 읽기
            X509Certificate cert = new X509Certificate();
            try
            {
            	cert.readFrom(new ByteArrayInputStream( dataContents[i] ));
            }
            catch( Exception e )
            {
                e.printStackTrace();
                throw new Exception(logPrefix+"SetCAInfosByDer() idx="+i+" decode() exception:"+e.toString());
            }

            try
            {
                caInfos[i].publicKey = cert.getPublicKey();
                caInfos[i].subjectDn = cert.getSubjectDN().getName();
                BigInteger bi = cert.getSerialNumber();
                // toByteArray is two's complement, so a serial of 0x80 yields the two bytes 0x00
                // 0x80 and the leading zero is passed on to bin2str; verifyUserCert builds its
                // serial string the same way.
                byte[] serialBytes = bi.toByteArray();
        		ByteArray byteArray = new ByteArray(serialBytes);
                caInfos[i].serialNumber = byteArray.bin2str().toString().toUpperCase();
                // Used only in the printed summary; nothing here compares it with the current
                // date.
                caInfos[i].notAfter = DateUtil.formatDate( cert.getNotAfter(), "yyyyMMdd");
            }
            catch( Exception e )
            {
                e.printStackTrace();
                throw new Exception(logPrefix+"SetCAInfosByDer() idx="+i+" parsing() exception:"+e.toString());
            }
        }

        // Prints every loaded CA to standard output after each successful load.
        System.out.println( "\n****************** CA CERTS INFO START ("+iCount+") ******************\n" );
        for( int i = 0; i < iCount ; i++ )
        {
        	System.out.println( " [ "+i+" ] SERIAL="+caInfos[i].serialNumber );
        	System.out.println( " [ "+i+" ] SUBJECT="+caInfos[i].subjectDn );
        	System.out.println( " [ "+i+" ] NOT_AFTER="+caInfos[i].notAfter );
        	System.out.println( " " );
        }
        System.out.println( "****************** CA CERTS INFO END   ("+iCount+") ******************" );
    }

    /**
     * Read errors are rewrapped with the path; parsing and verification are left to
     * verifyUserCert.
     */
    public void verifyUserCertByPath( String path ) throws Exception
    {
        if( path == null )
        {
            throw new Exception( logPrefix+"verifyUserCertByPath() input is null." );
        }

        byte[] der = null;

        try{ der = HSJUtil.readFile( path ); }
        catch( Exception e )
        {
            throw new Exception(logPrefix+"verifyUserCertByPath() read file error. Path="+path+". Exception="+e.toString());
        }

        verifyUserCert( der );
    }

    /**
     * Decoding errors are rewrapped with the input text; the rest is left to verifyUserCert.
     */
    public void verifyUserCertByB642( String b64Data ) throws Exception
    {
        if( b64Data == null)
        {
            throw new Exception(logPrefix+"verifyUserCertByB64() input is null.");
        }

        byte[] der = null;

        try { der = HSJUtil.decodeB64(b64Data);  }
        catch( Exception e )
        {
            throw new Exception(logPrefix+"verifyUserCertByB64() base64 decoding error. DATA="+b64Data+". Exception="+e.toString());
        }

        verifyUserCert( der );
    }

    /**
     * Each failure throws. Success means returning normally, with verifyResult set to the new
     * text.
     */
    public void verifyUserCert( byte[] der ) throws Exception
    {
        if( der == null )
        {
            throw new Exception(logPrefix+"verifyUserCert() input is null.");
        }

        X509Certificate cert = new X509Certificate();
        try
        {
        	cert.readFrom( new ByteArrayInputStream( der ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new Exception(logPrefix+"verifyUserCert() Certificate decode() exception:"+e.toString());
        }

        byte[] signVal = cert.getSignature();
        byte[] tbsVal = cert.getTBSCertificate();
        String sigAlg = cert.getSigAlgName();

        byte[] serialBytes = cert.getSerialNumber().toByteArray();
        String serialNumber = new ByteArray(serialBytes).bin2str().toString();

        String IssuerDN = cert.getIssuerDN().getName();
        String subjectDN = cert.getSubjectDN().getName();

        serialNumber = serialNumber.toUpperCase();

        // Matches the whole issuer DN string against loaded CA subject DNs, ignoring case; the
        // first matching row wins when DNs repeat.
        int iCaIdx = findCaIndex( IssuerDN );
        if( iCaIdx < 0 )
        {
            throw new Exception(logPrefix+"verifyUserCert() not found in caInfos. SUBJECT_DN="+subjectDN+",ISSUER_DN="+IssuerDN);
        }

        // Only the prefix is tested, so sha256withrsa becomes SHA256WithRSA. Names with neither
        // prefix are passed to Signature2 unchanged.
        String signatureAlg = sigAlg.toLowerCase();
        if( signatureAlg.startsWith("sha256") )
        {
        	sigAlg = "SHA256WithRSA";
        }
        else if( signatureAlg.startsWith("sha1") )
        {
        	sigAlg = "SHA1WithRSA";
        }
        
        // A mismatched signature comes back as false and is turned into an exception here; crypto
        // errors have already been thrown by verifySignature.
        if( verifySignature(sigAlg, caInfos[iCaIdx].publicKey, tbsVal, signVal ) == false )
        {
            throw new Exception(logPrefix+"verifyWithPubKey() return false. subjectDN="+subjectDN+",SN="+serialNumber);
        }

		verifyResult = logPrefix+"verifyWithPubKey() OK. subjectDN=["+subjectDN+"],SN="+serialNumber+
		" BY CA_DN=["+caInfos[iCaIdx].subjectDn+"]";
    }

    /**
     * Returns -1 both when nothing is loaded and when no subject DN matches, and prints which case
     * occurred.
     */
    private int findCaIndex( String dn)
    {
        if( caInfos == null )
        {
            System.out.println( logPrefix+"findCA error. caInfos is null." );
            return -1;
        }

        int iCount = caInfos.length;

        for( int i = 0; i < iCount ; i++ )
        {
            if( dn.equalsIgnoreCase(caInfos[i].subjectDn) ) return i;
        }

        System.out.println( logPrefix+"findCA error. Issuer DN not found in caInfos.("+dn+")" );
        return -1;
    }

    /**
     * Feeds the TBS bytes through a single update before verify. Each library exception type is
     * rewrapped with its own label, and the last catch rewraps anything else.
     */
    private boolean verifySignature( String method, SecretKey publicKey, byte[] tbsVal, byte[] signVal ) throws Exception
    {
    	boolean blResult = false;

    	try
    	{
    		Signature2 sig = Signature2.getInstance( method, CryptoConstants.defaultProvider );

    		sig.initVerify( publicKey );
    		sig.update( tbsVal );

    		blResult = sig.verify( signVal );
    	}
    	catch( CryptoException3 cnse )
    	{
    		throw new Exception( logPrefix+"NoSuchAlgorithmException:"+method+":"+cnse.toString() );
    	}
    	catch( CryptoParameterException ike )
    	{
    		throw new Exception( logPrefix+"InvalidKeyException:"+ike.toString() );
    	}
    	catch( SignatureVerifyException se )
    	{
    		throw new Exception( logPrefix+"SignatureException:"+se.toString() );
    	}
    	catch( Exception e )
    	{
    		throw new Exception( logPrefix+"Exception:"+e.toString() );
    	}

    	return blResult;
    }

    /**
     * Loads CAs on one instance and verifies on a second, which works only because caInfos is
     * static. Load errors are printed and the run goes on; if no table was ever loaded,
     * verification then throws a not-found exception.
     */
    public static void runSample(String[] args)
    {
    	HSJProvider.installProvider("/Users/developer/Downloads/HSJPKI_TestSystem_0.0.0.0.lic");
    	
    	// [ 1. CA인증서로 교차검증용 DB설정 ]
    	String strCACertPaths[] = new String[3];
    	strCACertPaths[0] = "/Volumes/WORK/DEV_APP/MobilePKI_LAST/SERVER/neojpki/chainverify/ca/TradeSignCA2.der";
    	strCACertPaths[1] = "/Volumes/WORK/DEV_APP/MobilePKI_LAST/SERVER/neojpki/chainverify/ca/yessignCAClass1.der";
    	strCACertPaths[2] = "/Volumes/WORK/DEV_APP/MobilePKI_LAST/SERVER/neojpki/chainverify/ca/yessignCA.der";

    	CertVerifierWithCA c = new CertVerifierWithCA();
    	try
    	{
    		c.loadCaFromPaths(strCACertPaths);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    	// [ 2. Cert를 검증해서 진위여부를 확인한다.]
    	String strCertPath = "/Volumes/WORK/DEV_APP/MobilePKI_LAST/SERVER/neojpki/chainverify/user/testuser.der";

    	CertVerifierWithCA c2 = new CertVerifierWithCA();
    	try
    	{
    		c2.verifyUserCertByPath(strCertPath);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

	/**
	 * One row per loaded CA; the fields stay null until loadCaFromDer fills them.
	 */
	private class CaInfo
	{
	    public String serialNumber = null;
	    public String subjectDn = null;
	    public String notAfter = null;
	    public SecretKey publicKey = null;
	}
}
