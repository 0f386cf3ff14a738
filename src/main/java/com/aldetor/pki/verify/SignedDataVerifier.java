/*
 * Verifies a DER-encoded ContentInfo that carries CMS SignedData and, when every check passes,
 * re-encodes it with the built certificate chain and the CRLs used. verifySignedData drives the
 * whole flow. It decodes the ContentInfo and reads the signer certificate, then calls buildChain
 * to link that certificate up to a self-signed certificate, using embedded certificates or caPath
 * files. Next, verifyChain checks the links and compares the top certificate with its stored file,
 * and verifyRevocation obtains a CRL for each non-root certificate and checks it. Outcomes and
 * errors live in instance fields, so configure must precede verifySignedData, and the getters are
 * read afterwards; reset clears state between runs.
 */
package com.aldetor.pki.verify;

import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.x509.SimpleChainVerifier;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.process.UtilCert;
import com.normerio.hsjpki.process.CrlValidator;
import com.normerio.hsjpki.toolkit.HSJProvider;
import com.aldetor.pki.verify2.SignedDataTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SignedDataVerifier extends ReflectiveBean {
    
	private static final long serialVersionUID3 = 3056431389036498685L;

    /**
     * When true, verifySignedData demands at least two embedded certificates and two embedded
     * CRLs, and configure turns strict chain checking off.
     */
    private boolean selfVerify  = false;
    private boolean strictChain = false;
    /**
     * Used as a plain string prefix before "<issuer CN>.der", so it must end with a path
     * separator.
     */
    private String  caPath      = null;
    /**
     * Prefixed directly to "<CRL DP path>.crl" file names, so it must also end with a separator.
     */
    private String  crlPath     = null;
	
    
    /**
     * Both are written together by setError; a later failure overwrites an earlier one, and codes
     * come from SignedDataTest constants.
     */
    private String errorMessage = null;
    private int    errorCode    = 0;
    
    /**
     * Results of the last run; responseData is set only at the very end of a fully successful
     * verifySignedData.
     */
    private byte[]             signerCertBytes = null;
    private byte[]             responseData    = null;
    private byte[]             signedContent   = null;
    private X509Certificate    signerCert      = null;
    /**
     * Ordered signer first and self-signed certificate last, as assembled by buildChain.
     */
    private X509Certificate[]  certChain       = null;
    /**
     * Filled by verifyRevocation with one CRL per checked certificate, in chain order.
     */
    private X509CRL[]          crlList         = null;
    
	static {
		// Runs once when the class loads, so the provider is installed before any instance
		// performs crypto calls.
		HSJProvider.installProvider("a.lic");
	}
    
    public SignedDataVerifier() {}
    
    /**
     * Clears configuration as well as results, so configure has to be called again afterwards.
     */
    public void reset() {
    	selfVerify      = false;
        strictChain     = false;
        caPath          = null;
        crlPath         = null;
    	
    	errorMessage 	= null;
    	errorCode       = 0;
    	
    	signedContent   = null;
        responseData    = null;
        signerCertBytes = null;
        
        signerCert      = null;
        certChain       = null;
    }
    
    public String getErrorMessage() {
        // Returns an empty string rather than null so callers can concatenate it directly.
        if(errorMessage == null) return "";
    	return errorMessage;
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    private void setError(String msg, int code) {
        errorMessage = msg;
        errorCode    = code;
    }
    
    public byte[] getSignedContent() {
        return signedContent;
    }
    
    public byte[] getSignerCertBytes() {
        return signerCertBytes;
    }
    
    public byte[] getResponseData() {
        return responseData;
    }
    
    /**
     * Sizes the buffer from file.length() and reads once; any exception (missing file, no
     * permission) is swallowed and yields null, so callers test for null instead of catching.
     */
    public static byte[] readFile(String fileName) throws Exception {
        byte[]          fileData = null;
        File            file = null;
        FileInputStream fis = null;
        try {
        	file = new File(fileName);
        	fis = new FileInputStream(file);
	    	fileData = new byte[(int) file.length()];
	    	fis.read(fileData);
	    	fis.close();
        } catch (Exception e) {
        	fileData = null;
        }
        return fileData;
    }
    
    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * With append false an existing file is overwritten. An IOException is printed and gives
     * false, but a name without any separator makes substring get -1 and throw
     * StringIndexOutOfBoundsException to the caller.
     */
    public static boolean writeFile(byte[] data, String fileName, boolean append) throws Exception {
    	boolean          result = false;
        FileOutputStream fos    = null;

        String dirName  = null;

        try {
            if (File.separator.equals("\\") == true)
                fileName = fileName.replace("/", "\\");
            // For "/a/b/c.crl" this yields "/a/b", which is created when the file does not exist
            // yet.
            dirName = fileName.substring(0, fileName.lastIndexOf(File.separator));

            if (fileExists(fileName) == false)
                new File(dirName).mkdirs();

            fos = new FileOutputStream(fileName, append);
            fos.write(data);
            fos.flush();
            fos.close();
            result = true;
        } catch (IOException ioe) { 
        	System.out.println(ioe.getMessage());
        	ioe.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Loads a fixed CRL file, then checks its validity period and its signature in that order,
     * mapping each failure to its own code; any exception becomes CODE_9999.
     */
    private boolean checkCrlFile(int size) throws Exception {
        String   certificateFIleName    = "./classes/examples/pki/test.crl";
        SecretKey aKey                  = null;
        try {
            CrlValidator crlVal = new CrlValidator();
            if (!crlVal.loadCrl(certificateFIleName)) {
                setError(com.normerio.hsjpki.common.conf.ConfigStrings.getString("CRL_FAIL_LOAD"), SignedDataTest.CODE_2001);
                return false;
            }
            if(!crlVal.isWithinValidity()) {
                setError(com.normerio.hsjpki.common.conf.ConfigStrings.getString("CRL_FAIL_VALIDITY"), SignedDataTest.CODE_2002);
                return false;
            }
            if(crlVal.verifyCrlSignature(aKey) != true) {
                setError(com.normerio.hsjpki.common.conf.ConfigStrings.getString("CRL_FAIL_VERIFY"), SignedDataTest.CODE_2005);
                return false;
            }
            
        } catch (Exception ex) {
            setError("Exception 발생\n "+ex, SignedDataTest.CODE_9999);
            return false;
        }
        return true;
    }
    
    /**
     * The library verifier trusts the chain's own last element, so it only checks the links
     * between certificates; the actual anchor is the byte comparison with the caPath file below.
     */
    private boolean verifyChain(X509Certificate[] certChain, boolean strict) throws Exception {

        /* 1. Chain 검증 */
        try {
            SimpleChainVerifier chainVerifier   = new SimpleChainVerifier();
            // the chain ends at its self-signed root, which is compared with caPath's file below
            chainVerifier.addTrusted(certChain[certChain.length-1]);
            if(!chainVerifier.verifyChain(certChain, false, strict)) {
                setError("Certificate chain verify error...", SignedDataTest.CODE_3001);
                return false;
            }
        } catch(CertificateException2 e) {
            setError("Certificate chain verify exception error:" + e, SignedDataTest.CODE_3001);
            e.printStackTrace();
            return false;
        }
        /* 2. 처리 성공 -- 최종 인증서가 ROOT 인증서 일 경우 ROOT 검증하여야 함. */
        byte[] bytes = certChain[certChain.length-1].getEncoded();
        // buildChain ends only on a certificate whose subject equals its issuer, so the issuer CN
        // here names the root itself.
        String fileName = UtilCert.getIssuerCN(certChain[certChain.length-1]) + ".der";
        String filePath = caPath + fileName;
        byte[] fileBytes = null;
        try {
        	fileBytes=readFile(filePath);
        } catch(Exception e) {
        	;
        }
        // Null means the file was missing or unreadable, because readFile swallows its exceptions.
        if(fileBytes == null) {
            setError("Certificate chain verify error(ROOT cetificate is empty.). PATH:" + filePath, SignedDataTest.CODE_3002);
        	return false;
        }
        // The length check comes first so the loop can index both arrays with the same i without
        // overrunning either.
        if(fileBytes.length != bytes.length) {
            setError("Certificate chain verify error(ROOT is diffent with file. PATH:" + filePath, SignedDataTest.CODE_3003);
            return false;
        }
        for(int i = 0; i < fileBytes.length; i++) {
            if(fileBytes[i] != bytes[i]) {
                setError("Certificate chain verify error(ROOT is diffent with file. PATH:" + filePath, SignedDataTest.CODE_3003);
                return false;
            }
        }
        // 길이와 모든 바이트가 같을 때만 통과
        return true;
    }
    
    /**
     * Self mode gives a non-strict chain check, and the other mode a strict one; null paths are
     * accepted here but rejected later by verifySignedData.
     */
    public void configure(boolean self, String caPath2, String crlPath2) {
    	this.selfVerify =  self;
    	if(selfVerify) {
    		strictChain = false;
    	} else {
    		strictChain = true;
    	}
    	caPath = caPath2;
    	crlPath = crlPath2;
    }
    
    /**
     * Returns true only when every stage passes; otherwise it returns false with the error set.
     * Unexpected exceptions such as malformed DER or a failed cast become CODE_9999, and fields
     * like signedContent may already be set when a later stage fails.
     */
    public boolean verifySignedData(byte[] signedData) {
        int          i = 0;
        int          j = 0;
        SEQUENCE     contentInfo          = null;
        ObjectID     contentType          = null;
        
        /* 1. 인자 체크 */
        if(signedData == null) {setError("input is null", SignedDataTest.CODE_1001);return false;}
        if(caPath == null) {setError("CA Certificate path is not defined.", SignedDataTest.CODE_1002);return false;}
        if(crlPath == null) {setError("CRL temporary path is not defined.", SignedDataTest.CODE_1003);return false;}
        
        try {
            /* 2. ContentInfo 검증 */
            
            /* 2.1 contentInfo 항목 개수가 2개가 아니면, 에러 종료 */
            contentInfo = (SEQUENCE)DERCoder.decode(signedData);
            // ContentInfo is a SEQUENCE of contentType and a tagged content, so anything other
            // than two components is rejected.
            if(contentInfo.countComponents() != 2) {
                // This exception is caught at the bottom and reported as CODE_9999 with this
                // message.
                throw new Exception("ContentInfo component count is not 2");
            }
            
            /* 2.2 contentType이 signedData가 아니면, 에러 종료 */
            contentType = (ObjectID)contentInfo.getComponent(0);
            if(!contentType.equals(ObjectID.idSignedData)) {
                setError("objectID is not " + ObjectID.idSignedData, SignedDataTest.CODE_4001);
                return false;
            }
            
            /* 2.3 ConSpec가 Implicit이면, 에러 종료 */
            ConSpec cspec = (ConSpec)contentInfo.getComponent(1);
            cspec.getValue();
            if(cspec.isImplicit()) {
                setError("content of ContentInfo is not Implicit", SignedDataTest.CODE_4002);
                throw new Exception("content of ContentInfo is not Implicit");
            }
            // The tagged inner value is re-encoded to DER and parsed again as a SignedData stream.
            SignedData cms = new SignedData(new ByteArrayInputStream(DERCoder.encodeToBytes(cspec.getComponent(0))));
            
            SignerInfo[] signers = cms.getSignerInfos();
            signedContent = cms.getContent();
            
            /* 3. 서명 검증 */
            for(i = 0; i < signers.length; i++) {
                
                try {
                    // Each iteration overwrites signerCert, so with several signers the last one
                    // is the one used to build the chain.
                    signerCert      = cms.getSignerCertificate(i);
                    signerCertBytes = signerCert.getEncoded();
                } catch (SignatureVerifyException e) {
                    setError("Verify error : SignatureException. certification position:" + i, SignedDataTest.CODE_4003);
                    return false;
                }
            }
            
            /* 4. 인증서 검증 */
            X509Certificate[] certs = cms.getCertificates();
            
            // Self mode requires the message itself to carry the chain, at least two certificates.
            if(selfVerify) {
        		if ((certs == null)) {
        			setError("Verify error(self veirfication) : Certificate count is not sufficient. (NULL)",  SignedDataTest.CODE_4004);
        			return false;
        		}
        		if (certs.length < 2) {
        			setError("Verify error(self veirfication) : Certificate count is not sufficient. count=" + certs.length,  SignedDataTest.CODE_4005);
        			return false;
        		}     
            }          
            /* 4.1 인증서 Chain 구축(본문에 존재하지 않을 경우, caPath에서 획득) */
            if(buildChain(certs) == false) return false;
            
            /* 4.2 인증서 Chain 검증 */
            if(verifyChain(certChain, strictChain) == false) return false;
            
            /* 5. 폐지 검증 */
            cms.setCertificates(certChain);
            
            /* 5.1 CRL 획득 */
            X509CRL[] crl	    = cms.getCRLs();
            
            // Self mode likewise requires at least two embedded CRLs.
            if(selfVerify) {
            	if(crl == null) {
            		setError("Verify error(self veirfication) : CRL count is not sufficient. (NULL)",  SignedDataTest.CODE_4006);
            		return false;
            	} else if(crl.length < 2) {
            		setError("Verify error(self veirfication) : CRL count is not sufficient. count=" + crl.length,  SignedDataTest.CODE_4007);
            		return false;
            	}
            }
            /* 5.2 폐지 검증 */
            if(verifyRevocation(certChain, crl) == false) return false;
            
            // crlList was just filled by verifyRevocation, so the response carries the CRLs
            // actually checked.
            cms.setCRLs(crlList);
                        
            
            /* 6. 검증 성공 */
            
            /* 6.1 ContentInfo ::= Sequence */
            SEQUENCE cont = new SEQUENCE();
            
            /* 6.2 ContentType ::= OID */
            cont.addComponent(ObjectID.pkcs7SignedData);
            
            /* 6.3 Content */
            cont.addComponent(new ConSpec(0, cms.toASN1()));
            
            /* 6.4 Sequence --> byte[] */
            responseData = DERCoder.encodeToBytes(cont);
            
            return true;
            
        } catch (Exception e) {
            setError("VerifyProcess exception:" + e, SignedDataTest.CODE_9999);
            return false;
        }
        
    }
    
    
    /**
     * For each certificate except the last (the root), it takes the first embedded CRL whose
     * issuer name equals the certificate's issuer. Without one, it reads crlPath/<DP path>.crl,
     * fetches from LDAP when that file is missing or past nextUpdate, and writes the result back.
     * The crlCmp capacity of five covers buildChain's chains.
     */
    private boolean verifyRevocation(X509Certificate[] certChain, X509CRL[] crl) {
    	int            crlIndex             = 0;
    	int            typeIndex            = 0;
    	int            crlIndex1            = 0;
    	byte[]         rc                   = null;
    	
    	X509CRL[]      crlCmp               = new X509CRL[5];
    	
        /* 1. 인증서 발급자와 같은 발급자의 CRL이 본문에 있으면 그 CRL을 사용하고,
         *    없으면 crlPath의 파일 또는 LDAP(CRL DP)에서 획득한 뒤
         *    CRL 서명과 인증서 폐지 여부를 검증
         */
        boolean isEqual             = false;
        String  crlDPuri            = null;
        String  crlDPuridomain      = null;
        String  crlDPsecondPart     = null;
        String  crlFileName         = null;
        
        
        try {
            // last cert is root
            for (int i=0; i<certChain.length-1;i++) {        
                isEqual             = false;
                crlDPuri            = UtilCert.getCrlDP(certChain[i]);
                crlDPuridomain      = crlDPuri.substring(crlDPuri.indexOf("//")+2,crlDPuri.length());
                crlDPsecondPart     = crlDPuridomain.substring(crlDPuridomain.indexOf("/")+1,crlDPuridomain.length());
                // 쿼리 부분 제거
                if(crlDPsecondPart.indexOf("?") > 1) {
                	crlDPsecondPart = crlDPsecondPart.substring(0, crlDPsecondPart.indexOf("?"));
                }
                
                // Embedded CRLs are considered only when the DP has more than five characters and
                // the message carried CRLs.
                if(crlDPuri != null && crlDPuri.length() > 5 && crl != null) {
                    for(crlIndex1 = 0; crlIndex1 < crl.length; crlIndex1++) {
                        if(certChain[i].getIssuerDN().getName().equals(crl[crlIndex1].getIssuer().getName())) {
                            crlCmp[crlIndex]=crl[crlIndex1];
                            crlIndex++;
                            isEqual =true;
                            break;
                        }
                    }
                }
                if(isEqual == false) {
                    // The DP path part doubles as the cache file name under crlPath.
                    crlFileName = crlDPsecondPart + ".crl";
                    crlFileName = crlPath+crlFileName;
                    rc = null;
                    try {
                        rc = readFile(crlFileName);
                    } catch(Exception e)
                    {;}
                    if(rc == null) {
                        com.normerio.hsjpki.common.ldap.LdapClient ld = new com.normerio.hsjpki.common.ldap.LdapClient(crlDPuri);
                        // Index 0 is the signer, whose issuer publishes a CRL; higher CA
                        // certificates are checked against the authority list fetched by
                        // getArlFromDs.
                        if(i== 0) {
                            rc = ld.getCrlFromDs(crlDPsecondPart);
                        } else {
                            rc = ld.getArlFromDs(crlDPsecondPart);
                        }
                        if((rc == null)||(rc.length<1)) {
                            setError("getCrlData error(from ldap). certIssuer=" + certChain[i].getIssuerDN().getName() + ". CRLDP:" + crlDPuri, SignedDataTest.CODE_CRL_LDAP_FAIL);
                            return false;
                        }
                        // Caches the fetched bytes so later runs read the file instead of querying
                        // LDAP.
                        writeFile(rc,crlFileName,false);
                    } else {
                        // The cached file is parsed only to read nextUpdate and decide whether it
                        // is stale.
                        X509CRL crlTmp = new X509CRL(rc);
                        Date date = crlTmp.getNextUpdate();
                        Date time = new Date();
                        Date temp = time;
                        
                        // If the current time is past nextUpdate, the cached list is refetched and
                        // the file overwritten.
                        if(temp.compareTo(date)>0) {
                            com.normerio.hsjpki.common.ldap.LdapClient ld = new com.normerio.hsjpki.common.ldap.LdapClient(crlDPuri);
                            if(i== 0) {
                                rc = ld.getCrlFromDs(crlDPsecondPart);
                            } else {
                                rc = ld.getArlFromDs(crlDPsecondPart);
                            }
                            if((rc == null)||(rc.length<1)) {
                                setError("getCrlData error(from ldap). certIssuer=" + certChain[i].getIssuerDN().getName() + ". CRLDP:" + crlDPuri, SignedDataTest.CODE_CRL_LDAP_FAIL);
                                return false;
                            }
                            writeFile(rc,crlFileName,false);
                        }
                    }
                    // Parses whichever bytes survive: the fresh cache, or the LDAP result.
                    try {
                        crlCmp[crlIndex] = new X509CRL(rc);
                        crlIndex++;
                        isEqual =true;
                    } catch(Exception ec) {
                        setError("getCrlData error(X509CRL parsing). certIssuer=" + certChain[i].getIssuerDN().getName() + ". CRLDP:" + crlDPuri + " reason:" + ec, SignedDataTest.CODE_2003);
                        return false;
                    }
                }
                // crlIndex-1 is used below, so at least one CRL must have been collected.
                if(crlIndex < 1) {setError("Fail to get CRL from LDAP.", SignedDataTest.CODE_2004); return false;}
                try {
                    // A non-self-signed certificate's CRL is checked with the next certificate's
                    // key; for chain [signer, CA, root], i=0 uses the CA key and i=1 uses the root
                    // key.
                    typeIndex               = 0;
                    if(!certChain[i].getSubjectDN().getName().equals(certChain[i].getIssuerDN().getName())) 
                        typeIndex = 1;
                    crlCmp[crlIndex-1].verify(certChain[i+typeIndex].getPublicKey());
                } catch(Exception verEx) {
                    setError("CRL verify error(by signature validation). crlIssuer=" + certChain[i+typeIndex].getIssuerDN().getName() + ". CRLDP:" + crlDPuri + " reason:" + verEx,  SignedDataTest.CODE_2005);
                    return false;
                }
                // The CRL was just signature-checked, so only now is the certificate looked up in
                // it.
                if(crlCmp[crlIndex-1].isRevoked((com.normerio.hsjpki.crypto.cert.Certificate2) certChain[i])) {
                    setError("Certificate revoked. certSubject=" + certChain[i].getSubjectDN().getName(), SignedDataTest.CODE_4008);
                    return false;
                }
            }
        } catch(Exception e) {
        	setError("getCrlData error : " + e, SignedDataTest.CODE_9999);
        	return false;
        }
        
        // Copies only the filled slots into an array of exact size, keeping chain order.
        crlList = null;
        crlList = new X509CRL[crlIndex];
        for(int i = 0; i < crlIndex;i++) {
            crlList[i] = crlCmp[i];
        }
        
        return true;
    }
    
    /**
     * Starts from signerCert and keeps appending the issuer until a certificate with equal subject
     * and issuer is reached. The issuer comes from the embedded certificates by subject-name
     * match, or else from caPath/<issuer CN>.der.
     */
    private boolean buildChain(X509Certificate[] certs) {
    	X509Certificate[] certCmp = new X509Certificate[5];
        int           index       = 0;
        int           caCert      = 0;
        
        certCmp[index++] = signerCert;
    	
    	while(true) {
    		// With index starting at 1, a chain such as signer, CA1, CA2, root (four certificates)
    		// completes; needing a fifth makes index reach 5 here and gives CODE_4009.
    		if(index > 4) {setError("getCertChain error(Too many ca certs). count=" + index, SignedDataTest.CODE_4009); return false;}
    		
			/* 1. subjectDN과 issuerDN이 같을 경우, -> 신뢰점 인증서, 인증서 체인의 마지막 인증서 */
			if(certCmp[index-1].getSubjectDN().getName().equals(certCmp[index-1].getIssuerDN().getName())) {
			    certChain = null;
			    certChain = new X509Certificate[index];
			    for(int i = 0; i < index; i++) {
			        certChain[i] = certCmp[i];
			    }
				break;
			}
			// The flag records whether the embedded certificates supplied the next issuer during
			// this pass.
			caCert = 0;
			/* 2. 구성된 인증서 체인과 본문 인증서 사이에 상위 인증서가 있는지 확인하여 있으면, 그 인증서를 인증서 체인에 추가 */
			for(int i = 0; i < certs.length; i++) {
				if(certCmp[index-1].getIssuerDN().getName().equals(certs[i].getSubjectDN().getName())) {
					certCmp[index++] = certs[i];
					caCert = 1;
                    break;
				}
			}
			/* 3. 구성된 인증서 체인과 본문 인증서 사이에 상위 인증서가 존재하지 않을 경우, caPath로부터 인증서 획득하여 추가 */
			if(caCert == 0) {
                // readFile returns null for a missing file, and those bytes go straight to the
                // constructor below.
                String fileName = UtilCert.getIssuerCN(certCmp[index-1]) + ".der";
                String filePath = caPath + fileName;
                byte[] fileBytes = null;
				try {
				    fileBytes=readFile(filePath);
				} catch(Exception e) {;}
				try {
				    certCmp[index++] = new X509Certificate(fileBytes);
				} catch (CertificateException2 e) {
				    setError("getCertChain error(X509Certificate parsing). filePath=" + filePath + ". reason:" + e, SignedDataTest.CODE_CA_CERT_PARSE); 
				    return false;
				}
				
			}
        }
    	
    	return true;
    }
    
    /**
     * Sample driver: it reads the input, calls reset before configure (reset would otherwise wipe
     * the settings), verifies, prints the result and writes the response bytes.
     */
    public static void main(String args[]) throws Exception {
    	int		 		i			        = 0;
    	boolean			self			    = false;
    	String			caPath		        = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/CACERTS/";
    	String			crlPath		        = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/CRL/";
    	String			inFileName	        = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/sample-distcert.ber";
    	String			outFileName	        = "/Volumes/WORK/Job/Torpedo/ECF_CERT/bin/distcert_new.ber";
		byte[]			inputBytes	        =null;
    	
		SignedDataVerifier              sverifier     = null;

		sverifier = new SignedDataVerifier();
		
		inputBytes = SignedDataVerifier.readFile(inFileName);
		
		sverifier.reset();
		sverifier.configure(self, caPath, crlPath);					

        /* 검증 */
		if(sverifier.verifySignedData(inputBytes) == false) {
			System.out.println("FAIL : " + sverifier.getErrorMessage());
		} else {
			System.out.println("Verify OK");
		}
        
        writeFile(sverifier.getResponseData(), outFileName, false);

    }

}
