/*
 * Builds PKCS#7/CMS messages and reads them back: it signs data (a plain SignedData and an
 * Adobe-style variant), envelopes data for one recipient certificate, signs and envelopes deflated
 * data, and parses incoming messages to check signatures or decrypt content with a
 * password-protected private key. Results are kept in instance fields rather than returned, so the
 * getters hold meaningful values only after the matching operation runs. payload holds the content
 * from the last verify, open or decrypt call. The envelope fields are filled by genEnvelopedData.
 * verifyData and verifyRFC3852 put a fresh certificate set in place before any checking starts.
 * Most methods catch the library exceptions they expect, record a message through setLastError,
 * and return null or false; other exceptions reach the caller.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.conf.ConfigStrings;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.LicenseInfo;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.cert.CertificateException2;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.encoding.Base64FormatException;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.pkcs.EncryptedContentInfo;
import com.normerio.hsjpki.pki.pkcs.EnvelopedData;
import com.normerio.hsjpki.pki.pkcs.IssuerAndSerialNumber;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.normerio.hsjpki.pki.pkcs.RFC3852EnvelopedData;
import com.normerio.hsjpki.pki.pkcs.RecipientInfo;
import com.normerio.hsjpki.pki.pkcs.SignedAndEnvelopedData;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignedDataAdobe;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.pkcs.SignerInfoAdobe;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public class PKCS7Processor {
	/**
	 * Only overwritten, never cleared on success, so after a successful call it may still hold the
	 * message from an earlier failure; read it only when a method returns null or false.
	 */
	private String  lastError;
    private byte[] payload; //signedData와 envelopedData에서 필요함.
    /**
     * This and the next two fields are assigned only at the end of a successful genEnvelopedData,
     * so a failed call leaves the values from the previous one.
     */
    private byte[] encryptedContent;
    private byte[] sessionKey;
    private String encryptionAlgorithm;
    private byte[] cachedBytes;
    /**
     * Raw set of the signer certificates that passed checking; it stays null until verifyData or
     * verifyRFC3852 creates it.
     */
    private Set verifiedCertificates;

	/**
	 * Compresses with the highest compression level, using the zlib wrapper of the default
	 * Deflater; inflate relies on that same wrapper to undo it, and signAndEnvelope applies this
	 * before encrypting.
	 */
	private byte[] deflate(byte[] raw) throws Exception{
        byte[] tmp = new byte[raw.length];
        java.util.zip.Deflater d = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION);
        d.setInput(raw);
        // Calling finish marks the end of the input, so deflate keeps returning output until the
        // stream is complete and then returns 0, which ends the loop.
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // keep deflating so output larger than the buffer is not cut off
        int r;
        while ((r = d.deflate(tmp)) > 0) {
            out.write(tmp, 0, r);
        }
        return out.toByteArray();
    }

    /**
     * Reverses deflate for content opened by openSignedAndEnvelopedData; the loop ends when
     * inflate produces no more bytes from the input already set.
     */
    private byte[] inflate(byte[] zipped) throws Exception {
        byte[] tmp = new byte[10240];
        java.util.zip.Inflater i = new java.util.zip.Inflater();
        i.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // keep inflating so content larger than the buffer is not cut off
        int r;
        while ((r = i.inflate(tmp)) > 0) {
            out.write(tmp, 0, r);
        }
        return out.toByteArray();
    }

	/**
	 * The signing key comes in as an object, and the signer certificate is embedded in the
	 * message. The result is wrapped as a ContentInfo SEQUENCE holding the signed-data OID and the
	 * content under context tag [0]. Crypto and PKCS errors give null with lastError set.
	 */
	public byte[] signData(PrivateKey2 pk,byte[] certDer, byte[] data) throws Exception{
		byte[] ret=null;
		try {
			SignedData sd = new SignedData(data, 1);
            X509Certificate[] certs = new X509Certificate[] {new X509Certificate(certDer)};
            sd.setCertificates(certs);

            // The digest follows the certificate's own signature algorithm name. For example,
            // "SHA256withRSA" contains "SHA2" and selects SHA-256 with SHA256_WITH_RSA, while
            // "SHA1withRSA" falls back to SHA_DEFAULT. Any name containing "SHA2", SHA224
            // included, takes the SHA-256 branch.
            String sigalg = certs[0].getSigAlgName();
            int algorithm = 1;
            if(sigalg.indexOf("SHA2")>-1){
                algorithm = 2;
            }
            IssuerAndSerialNumber iaas = new IssuerAndSerialNumber(certs[0]);
            SignerInfo si = null;
            if( algorithm==1){
                si = new SignerInfo(iaas, AlgorithmID.SHA_DEFAULT, pk);
            }else{
                si = new SignerInfo(iaas,AlgorithmID.SHA256,AlgorithmID.SHA256_WITH_RSA,pk);
            }
            sd.addSignerInfo(si);

            // This layout (OID, then [0] content) is the one verifyRFC3852 takes apart again.
            SEQUENCE top = new SEQUENCE();
            top.addComponent(ObjectID.idSignedData);
            top.addComponent(new ConSpec(0, sd.toASN1()));
            ret = DERCoder.encode(top);
		}catch (CryptoException3 ca) {
            setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
            ca.printStackTrace();
        } catch (PKCSException pe) {
            setLastError(ConfigStrings.getString("INVALID_PKCS7"));
            pe.printStackTrace();
        }
        return ret;
	}

	/**
	 * The content given to SignedDataAdobe is null; the data to sign goes to the SignerInfoAdobe
	 * instead. The two extra certificates are embedded only when both are non-null, in the order
	 * certDer2, certDer3, certDer. If only one of them is given, it is ignored.
	 */
	public byte[] signAdobeData(PrivateKey2 pk,byte[] certDer, byte[] data, byte[] certDer2, byte[] certDer3) throws Exception{
		byte[] ret=null;
		try {
			SignedDataAdobe sda = new SignedDataAdobe(null,1);
            X509Certificate[] certs = null;
            if( certDer2 != null && certDer3 != null)
            {
	            certs = new X509Certificate[] {new X509Certificate(certDer2),new X509Certificate(certDer3),new X509Certificate(certDer)};
            }
            else
            {
	            certs = new X509Certificate[] {new X509Certificate(certDer)};
            }
            sda.setCertificates(certs);

            // The signer is always the last certificate, which is certDer in both layouts, so
            // IssuerAndSerialNumber names the key holder and not a chain certificate.
            int signerIndex = certs.length - 1;
            IssuerAndSerialNumber iaas = new IssuerAndSerialNumber(certs[signerIndex]);
            sda.addSignerInfo(new SignerInfoAdobe(data,iaas,AlgorithmID.SHA256,pk));

            SEQUENCE top = new SEQUENCE();
            top.addComponent(ObjectID.idSignedData);
            top.addComponent(new ConSpec(0, sda.toASN1()));
            ret = DERCoder.encode(top);
		}catch (CryptoException3 ca) {
            setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
            ca.printStackTrace();
        } catch (PKCSException pe) {
            setLastError(ConfigStrings.getString("INVALID_PKCS7"));
            pe.printStackTrace();
        }
        return ret;
	}

	/**
	 * Same digest choice as signData, but the key comes in as raw RSA private key bytes. In the
	 * SHA-2 branch the SignerInfo is built without an explicit signature algorithm. The output is
	 * the encoding of sd.toASN1() with no extra OID and [0] wrapper added here.
	 */
	public byte[] signWithKey(byte[] pk, String password, byte[] signer, byte[] data) throws Exception{
		byte[] ret=null;
		try {
			SignedData sd = new SignedData(data, 1);
            X509Certificate[] certs = new X509Certificate[] {new X509Certificate(signer)};
            sd.setCertificates(certs);

            String sigalg = certs[0].getSigAlgName();
            int algorithm = 1;
            if(sigalg.indexOf("SHA2")>-1){
                algorithm = 2;
            }
            IssuerAndSerialNumber iaas = new IssuerAndSerialNumber(certs[0]);
            RSAPrivateKey pri = new RSAPrivateKey(pk, null);
            SignerInfo si = null;
            if( algorithm==1){
                si = new SignerInfo(iaas, AlgorithmID.SHA_DEFAULT, pri);
            }else{
                si = new SignerInfo(iaas,AlgorithmID.SHA256,pri);
            }
            sd.addSignerInfo(si);

            ret = new ASN1Info(sd.toASN1()).getEncoded();
		}catch (CryptoException3 ca) {
            setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
            ca.printStackTrace();
        } catch (CryptoParameterException cpe) {
            // A key that RSAPrivateKey cannot parse ends up here, giving null with the INVAILD_KEY
            // message.
            setLastError(ConfigStrings.getString("INVAILD_KEY"));
            cpe.printStackTrace();
        } catch (PKCSException pe) {
            setLastError(ConfigStrings.getString("INVALID_PKCS7"));
            pe.printStackTrace();
        }
        return ret;
	}

	public String signWithKeyB64(byte[] pk, String password, byte[] signer, byte[] data) throws Exception{
		return HSJUtil.encodeB64(signWithKey(pk, password, signer, data));
	}

	public byte[] getEncryptedContent()
    {
        return encryptedContent;
    }

	public byte[] getSessionKey()
    {
        return sessionKey;
    }

	public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

	/**
	 * The algorithm code picks the content cipher: 0 selects SEED-CBC and 2 selects 3DES-CBC. Any
	 * other value, 1 included, throws before the null checks run. The session key is sent to the
	 * recipient with RSA, and the result is a DER ContentInfo with the enveloped-data OID.
	 */
	public byte[] genEnvelopedData(byte[] recipientCert, byte[] tobeEnveloped,int algorithm) throws Exception{
		AlgorithmID algid = null;
        if (algorithm == 0) {
            algid = AlgorithmID.SEED_CBC;
        } else if (algorithm == 2) {
            algid = AlgorithmID.DESEDE3_CBC;
        } else {
            throw new Exception("unsuppeted algorithm");
        }

		if(recipientCert==null){
			 throw new Exception("genEnvelopedData : recipientCert = null");
		}

		if(tobeEnveloped==null){
			 throw new Exception("genEnvelopedData : tobeEnveloped = null");
		}

		RecipientInfo ri = null;
        RFC3852EnvelopedData signedData= null;
        try
        {
            signedData= new RFC3852EnvelopedData(tobeEnveloped,algid);

            try
            {
                // Certificate parsing failures are rethrown as a plain Exception carrying the
                // cause text, so a bad recipient certificate always throws instead of returning
                // null.
                ri = new RecipientInfo(new X509Certificate(recipientCert),
                                                  AlgorithmID.RSA);
            }
            catch (Exception e)
            {
                throw new Exception("genEnvelopedData : "+
                                           "RecipeintCertificate(수신자 인증서) error : " +
                                           e.toString());
            }
            signedData.addRecipient(ri);

            SEQUENCE top = new SEQUENCE();
            top.addComponent(ObjectID.idEnvelopedData);
            top.addComponent(new ConSpec(0, signedData.toASN1()));
            byte[] result = DERCoder.encode(top);
            // These are read from the envelope object only after encoding succeeds, so the getters
            // never see values from a half-built message.
            encryptedContent=signedData.getEncodedContent();
            sessionKey=signedData.getContentBytes();
            encryptionAlgorithm = signedData.getContentType2();
            return result;
        }catch(CryptoException3 nsae){
            throw new Exception("genEnvelopedData : " +
                                        "NoSuchAlgorithmException : " +nsae.toString());
        }catch (CertificateException2 ce) {
            throw new Exception("genEnvelopedData : " +
                                        "CertificateException:RecipeintCertificate(수신자 인증서) error : " +
                                        ce.toString());
	    }
    }

	public String genEnvelopedDataB64(byte[] recipientCert, byte[] tobeEnveloped,int algorithm) throws Exception{
		return HSJUtil.encodeB64(genEnvelopedData(recipientCert,tobeEnveloped,algorithm));
	}

	/**
	 * The data is deflated first, then signed with SHA_DEFAULT and encrypted with 3DES-CBC. The
	 * same certificate serves as both signer and recipient, so only the holder of the matching
	 * private key can open the result. openSignedAndEnvelopedData inflates the content after
	 * decryption.
	 */
	public byte[] signAndEnvelope(byte[] pk, byte[] cert, byte[] data) throws Exception{
		byte[] ret=null;
		try {
			byte[] z = deflate(data);
			SignedAndEnvelopedData sed = new SignedAndEnvelopedData(z, AlgorithmID.DESEDE3_CBC);
            X509Certificate[] certs = new X509Certificate[] {new X509Certificate(cert)};
            sed.setCertificates(certs);

            IssuerAndSerialNumber iaas = new IssuerAndSerialNumber(certs[0]);
            RSAPrivateKey pri = new RSAPrivateKey(pk, null);
            sed.addSignerInfo(new SignerInfo(iaas, AlgorithmID.SHA_DEFAULT, pri));
            sed.addRecipientInfo(new RecipientInfo(new X509Certificate(cert),
									  AlgorithmID.RSA));

            // The encoding of sed.toASN1() is returned with no OID and [0] wrapper added here,
            // which matters to callers feeding the result to verifyRFC3852.
            ret = new ASN1Info(sed.toASN1()).getEncoded();
		}catch (CryptoException3 ca) {
            setLastError(ConfigStrings.getString("NOSUCH_ALGORITHM"));
            ca.printStackTrace();
        }  catch (CertificateException2 ce) {
            setLastError(ConfigStrings.getString(""));
            ce.printStackTrace();
        } catch (PKCSException pe) {
            setLastError(ConfigStrings.getString(""));
            pe.printStackTrace();
        }catch (ASN1Exception ae) {
        	ae.printStackTrace();
		} 
        return ret;
	}

	public String signAndEnvelopeB64(byte[] pk, byte[] cert, byte[] data) throws Exception{
		return HSJUtil.encodeB64(signAndEnvelope(pk,cert,data));
	}

	/**
	 * Input text may be Base64 or hex. Parsing tries EnvelopedData, then SignedAndEnvelopedData,
	 * then SignedData in mode 2, and the first that parses supplies the content type. The matching
	 * handler then parses the raw bytes again. If the last attempt also fails, its exception
	 * reaches the caller, and an unrecognised content type returns false.
	 */
	public boolean verifyData(String data, byte[] privateKeyInfo, String password) throws Exception{
		boolean result = false;
		verifiedCertificates = new HashSet();

		// The license flag is checked first, so without it nothing is decoded and the call always
		// throws.
		if(!LicenseInfo.getInstance().rfc3852){
			throw new Exception("a");
		}

		try {
			byte[] rfc3852Data = null;
			// The string is turned into bytes with the platform default charset before the Base64
			// test; hex decoding is used for anything that test rejects.
			if(HSJUtil.isBase64(data.getBytes())){
				rfc3852Data = Codecs.decodeBase64(data.getBytes());
			}else{
				rfc3852Data = Codecs.hexToBytes(data);
			}

			ContentInfo ci = null;
			try {
				ci = new ContentInfo(new EnvelopedData(new ByteArrayInputStream(rfc3852Data)));
			} catch (Exception e) {
				try {
					ci = new ContentInfo(new SignedAndEnvelopedData(new ByteArrayInputStream(rfc3852Data)));
				} catch (Exception e1) {
					ci = new ContentInfo(new SignedData(rfc3852Data,2));
				}
			}

			ObjectID oid = ci.getContent().getContentType();

			if(oid.equals(ObjectID.pkcs7SignedData))
			{
				result = verifySignedData(rfc3852Data);
			}
			else if(oid.equals(ObjectID.pkcs7EnvelopedData))
			{
				result = openEnvelopedData(rfc3852Data,privateKeyInfo,password);
			}
			else if(oid.equals(ObjectID.pkcs7SignedAndEnvelopedData))
			{
				result = openSignedAndEnvelopedData(rfc3852Data,privateKeyInfo,password);
			}
		}catch(Base64FormatException be)
        {
            setLastError(ConfigStrings.getString("INVALID_BASE64"));
            be.printStackTrace();
        }

		return result;
	}

	/**
	 * Takes DER bytes that must be a ContentInfo SEQUENCE. The key and password are required even
	 * for signed-only data, because all eight checks run before the content type is known.
	 */
	public boolean verifyRFC3852(byte[] rfc3852Data, byte[] p8PriKey, String passwd) throws Exception {
		boolean result = false;
		verifiedCertificates = new HashSet();
		// 파라미터 체크 S
		if(rfc3852Data == null) throw new Exception("RFC3852Process verify() error. Input(rfc3852Data) is null.");
		if(rfc3852Data.length < 1) throw new Exception("RFC3852Process verify() error. Input(rfc3852Data) size is zero.");
		// 0x30 is the DER tag byte of a SEQUENCE, so this rejects Base64 or hex text passed in by
		// mistake.
		if(rfc3852Data[0] != (byte) 0x30) throw new Exception("RFC3852Process verify() error. Input(rfc3852Data) is not start with ASN.1 SEQUENCE.["+rfc3852Data[0]+"]");
		if(p8PriKey == null) throw new Exception("RFC3852Process verify() error. Input(p8PriKey) is null.");
		if(p8PriKey.length < 1) throw new Exception("RFC3852Process verify() error. Input(p8PriKey) size is zero.");
		if(p8PriKey[0] != (byte) 0x30) throw new Exception("RFC3852Process verify() error. Input(p8PriKey) is not start with ASN.1 SEQUENCE.[" + p8PriKey[0] + "]");
		if(passwd == null) throw new Exception("RFC3852Process verify() error. Input(passwd) is null.");
		if(passwd.length() < 1) throw new Exception("RFC3852Process verify() error. Input(passwd) size is zero.");
		// 파라미터 체크 E

		try {
			SEQUENCE top = (SEQUENCE) DERCoder.decode(rfc3852Data);

			int componentCount = top.countComponents();
			// A ContentInfo needs exactly its OID and its tagged content; with one component,
			// getComponent(1) below would fail.
			if (componentCount != 2) {
				throw new Exception("ContentInfo component count is not 2");
			}

			ObjectID contentType = (ObjectID) top.getComponent(0);
			ConSpec cs = (ConSpec) top.getComponent(1);
			cs.getType();
			boolean implicit = cs.isImplicit();
			// An implicitly tagged [0] is rejected, so the inner structure can be taken whole as
			// component 0 below.
			if (implicit) {
				throw new Exception("content of ContentInfo is not Implicit");
			}
			// The inner content is encoded back to standalone DER, because each handler parses its
			// own byte input.
			byte[] content = DERCoder.encode(cs.getComponent(0));

			if (contentType.equals(ObjectID.pkcs7SignedData))
			{
				result = verifySignedData(content);
			}
			else if (contentType.equals(ObjectID.pkcs7EnvelopedData))
			{
				result = openEnvelopedData(content, p8PriKey, passwd);
			}
			else if (contentType
					.equals(ObjectID.pkcs7SignedAndEnvelopedData))
			{
				result = openSignedAndEnvelopedData(content, p8PriKey, passwd);
			}
		}// Try E
		catch (Base64FormatException be)
		{
			setLastError(ConfigStrings.getString("INVALID_BASE64"));
			be.printStackTrace();
		}
		return result;
	}

	public byte[] getPayload(){
        return payload;
    }

	/**
	 * payload takes the signed content before any signature is checked, so it is set even when
	 * false is returned. getSignerCertificate(i) raises SignatureVerifyException for a signer that
	 * fails, and the first such failure stops the loop.
	 */
	public boolean verifySignedData(byte[] signedData){
		boolean flag=false;

		try {
			SignedData sed = new SignedData(new ByteArrayInputStream(signedData));
			SignerInfo[] si = sed.getSignerInfos();
			payload = sed.getContent();
			System.out.println("signer cert.length="+si.length);
		    for (int i = 0; i < si.length; i++) {
		        try {
		            X509Certificate signerCert = sed.getSignerCertificate(i);
		            // The null guard lets this public method run directly, before verifyData or
		            // verifyRFC3852 has created the set; in that case certificates are checked but
		            // not kept.
		            if (verifiedCertificates != null) {
		                verifiedCertificates.add(signerCert);
		            }
		        }
		        catch (SignatureVerifyException sne) {
		        	setLastError("Verify error : SignatureException. certification position:"+i);
		            return false;
		        }
		    }
		    flag=true;
		}catch(Exception e){
			setLastError("verifySignedData Exception:"+e.toString());
			e.printStackTrace();
		}

	    return flag;
	}

	/**
	 * The password decrypts the PKCS#8 EncPrivateKeyInfo, and the key is then used for recipient
	 * index 0 only, so it must belong to the first recipient. A non-RSA key fails the cast and is
	 * caught, giving false.
	 */
	private boolean openEnvelopedData(byte[] processedData,byte[] encryptedPrivateKey, String password){
		boolean flag=false;
		try {
			EnvelopedData envelopedData = new EnvelopedData(new ByteArrayInputStream(processedData));
			RecipientInfo[] recipients = envelopedData.getRecipients();

			for(int i=0; i<recipients.length; i++){
	    		// recipients are not inspected
	    	}

			EncPrivateKeyInfo myEncPK = new EncPrivateKeyInfo(encryptedPrivateKey);
			RSAPrivateKey myPriv = (RSAPrivateKey)myEncPK.decrypt(new ByteArray(password).toChar());

			envelopedData.unwrapKey(myPriv, 0);
			payload = envelopedData.getEncryptedContent2();
			flag=true;
		} catch (Exception e) {
			setLastError(ConfigStrings.getString("FAIL_VERIFY_ENVELOPEDDATA"));
			e.printStackTrace();
		}
		return flag;
	}

    /**
     * Clears payload, then decrypts a DER EncryptedContentInfo using a raw key and algorithm name.
     * It returns true only when the plaintext itself decodes as DER. When it does not, false is
     * returned but payload keeps the decrypted bytes. Errors in the input or the key are thrown,
     * not recorded.
     */
    public boolean decryptContent(byte[] encptedData,byte[] sessionkey,String algorithm) throws Exception {
		this.payload = null;
		EncryptedContentInfo content = new EncryptedContentInfo(DERCoder.decode(encptedData));
	    RawSecretKey sk = new RawSecretKey(sessionkey,algorithm);

        content.initDecryptFromAlgorithm(sk);
        payload = content.getContent();
        if(payload ==null){
        	return false;
        }
        else{
        	try{
                DERCoder.decode(payload);
                return true;
            }catch(Exception e){
                return false;
            }
        }
    }
    /**
     * The key is loaded through UtilKey and used for recipient index 0. The decrypted content is
     * inflated to undo the compression signAndEnvelope applied. Signatures are checked only after
     * decryption, so payload is already set when a signature failure returns false.
     */
    private boolean openSignedAndEnvelopedData(byte[] processedData,byte[] keyData, String password){
		boolean flag=false;
		try {
			SignedAndEnvelopedData signedAndEnvelopedData =  new SignedAndEnvelopedData(new ByteArrayInputStream(processedData));
			SignerInfo[] si = signedAndEnvelopedData.getSignerInfos();

			UtilKey util = new UtilKey();
	        if(util.loadKey(keyData,password))
	        {
	            signedAndEnvelopedData.decryptWithRecipient(util.getPrivateKey(),0);
		    	payload=inflate(signedAndEnvelopedData.getContent());
	        }
	        else
	        {
	            payload = null;
	            setLastError(ConfigStrings.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
	            return false;
	        }



			for(int idx=0;idx<si.length;idx++){
				try {
					X509Certificate xx = signedAndEnvelopedData.getSignerCertificate(idx);
					// No null check here; both public entry points create verifiedCertificates
					// before dispatching to this method.
					verifiedCertificates.add(xx);
					System.out.println("송신자 ["+xx.getSubjectDN()+"]의 서명 검증 OK");

				}catch(SignatureVerifyException e){
					System.out.println("서명 검증 오류 발생");
					setLastError("Verify error : SignatureException. certification position:"+idx);
					return false;
				}
			}

		    flag=true;
		}catch(Exception e){
			setLastError(ConfigStrings.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
			e.printStackTrace();
		}

		return flag;
	}

    /**
     * 복호화된 평문정보를 리턴한다.
     */
    public byte[] getPayloadCopy(){
    	// Returns the stored array itself, the same reference as getPayload, so changes the caller
    	// makes affect what later calls see.
    	return payload;
    }

    /**
     * 검증된 인증서를 리턴한다.
     * @return Verified Certificates
     */
    public Set getVerifiedCertificates(){
    	// Returns the live set. The next verifyData or verifyRFC3852 call replaces it with a new
    	// set rather than clearing this one.
    	return verifiedCertificates;
    }

    public String getLastError(){
        return lastError;
    }

    private void setLastError(String error){
        this.lastError=error;
    }
}
