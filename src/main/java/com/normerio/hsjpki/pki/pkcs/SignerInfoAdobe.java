/*
 * Builds, encodes and decodes a PKCS#7-style SignerInfo: version, issuer and serial, digest
 * algorithm, optional [0] authenticated attributes, signature algorithm, signature bytes and
 * optional [1] unauthenticated attributes. The constructors choose the signature algorithm from
 * the private key's type and may preload content-type, signing-time and message-digest attributes.
 * encode() does not sign; it leaves empty OctetStrings registered with this object under notifier
 * tags 1 and 2. When notified, fillValue supplies the content digest (tag 1) or the signature (tag
 * 2). Both tags read the package-level digestProvider, which must be set before the value is
 * filled. The signature is cached in encryptedDigest, so it is computed at most once per instance.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.crypto.CryptoException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.Cipher2;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.provider.kcdsa.KcdsaPrivateKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.KeyFormatException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Notifier;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.asn1.UTCTime;
import com.normerio.hsjpki.process.CryptoConstants;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.math.BigInteger;
import java.util.Date;

/**
 * Acts as both the ASN.1 structure and the notifier for the placeholders it creates, so those
 * placeholders call back into this same instance for their values.
 */
public class SignerInfoAdobe implements ASN1Structure, ASN1Notifier {

	// SequenceOf<SignerInfo> SignerInfo ::= SEQUENCE {
	//	    version			Version
	//	    issuerAndSerialNumber	IssuerAndSerialNumber
	//	    digestAlgorithm	DigestAlgorithmIdentifier
	//	    authenticatedAttributes [0] SetOfAttribute EXPLICIT OPTIONAL
	//	    digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier
	//	    encryptedDigest		EncryptedDigest
	//	    unauthenticatedAttributes [1] UnauthenticatedAttributes OPTIONAL
	// }
	
	DigestProvider digestProvider;
	//integer(value=1)
	private int version;
	//issuer
	private IssuerAndSerialNumber issuerAndSerialNumber;
	//algorithm
	private AlgorithmID digestAlgorithm;
	//attrs
	private Attribute[] authenticatedAttributes;
	//algorithm
	private AlgorithmID digestEncryptionAlgorithm;
	//sig
	byte[] encryptedDigest;
	/**
	 * Optional; encoded as [1] whenever non-null, even if empty, and decoded only when a component
	 * follows the encrypted digest.
	 */
	private Attribute[] unauthenticatedAttributes;
	
	/**
	 * Read only by fillValue case 2; the no-argument and decoding constructors leave it null.
	 */
	private PrivateKey2 signingKey;
	/**
	 * True only when the three- or four-argument constructors receive an RSA key. It selects the
	 * Signature2 RSA path in fillValue; when false with a non-KCDSA key, the DigestInfo is
	 * encrypted directly with Cipher2 instead.
	 */
	private boolean rsaSigning = false;
	
	
	/**
	 * Defaults that every other constructor applies first through this() and may then override.
	 */
	public SignerInfoAdobe() {
		this.version = 1;
		this.digestAlgorithm = AlgorithmID.defaultDigest;
		this.digestEncryptionAlgorithm = AlgorithmID.rsaEncryption;
	}

	/**
	 * Only a KCDSA key changes the signature algorithm id. rsaSigning stays false and no
	 * attributes are set, so an RSA key here takes the raw cipher path over a DigestInfo of the
	 * content digest.
	 */
	public SignerInfoAdobe(IssuerAndSerialNumber issuerAndSerialNumber, PrivateKey2 signingKey) {
		this();
		
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.signingKey = signingKey;
		
		if( signingKey instanceof KcdsaPrivateKey )	{
			this.digestEncryptionAlgorithm = AlgorithmID.kcdsa;
		}
	}
	
	/**
	 * RSA keys get only a content-type attribute; encode then appends a messageDigest placeholder.
	 * KCDSA keys also get a signing time. Any other key type leaves the attributes null and
	 * rsaSigning false.
	 */
	public SignerInfoAdobe( IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmID digestAlgorithm, PrivateKey2 signingKey ) {
		this();

		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.digestAlgorithm = digestAlgorithm;
		this.signingKey = signingKey;
		
		if( signingKey instanceof RSAPrivateKey )	{
			this.rsaSigning = true;
			this.digestEncryptionAlgorithm = AlgorithmID.rsaEncryption;
			
			Attribute[] attrs = new Attribute[1];
			attrs[0] = new Attribute(ObjectID.contentType, new ASN1[]{ new ObjectID( "1.2.840.113549.1.7.1" ) });
			setAuthenticatedAttributes(attrs);
		}
		else if( signingKey instanceof KcdsaPrivateKey )	{
			this.digestEncryptionAlgorithm = AlgorithmID.kcdsa;
			Attribute[] attrs = new Attribute[2];
			attrs[0] = new Attribute( ObjectID.contentType, new ASN1[]{ new ObjectID( "1.2.840.113549.1.7.1" ) });

			// Formats the current instant in UTC with a four-digit year, then drops the first two
			// digits and appends Z, giving the two-digit-year YYMMDDHHMMSSZ form that UTCTime
			// carries.
			final String S = DateUtil.formatDateUtc(new Date(), "yyyyMMddHHmmss" );
			String utc = S.substring( 2 ) + "Z";
			attrs[1] = new Attribute( ObjectID.signingTime, new ASN1[]{ new UTCTime( utc ) });
			
			setAuthenticatedAttributes(attrs);
		}
	}
	
	/**
	 * In the RSA branch the caller's digest is attached as the messageDigest attribute. encode
	 * therefore finds it and adds no tag-1 placeholder, so digestProvider is not asked to hash the
	 * content for that attribute.
	 */
	public SignerInfoAdobe( byte[] digest, IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmID digestAlgorithm,  PrivateKey2 signingKey ) {
		this();

		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.digestAlgorithm = digestAlgorithm;
		this.signingKey = signingKey;
		
		if( signingKey instanceof RSAPrivateKey )	{
			this.rsaSigning = true;
			this.digestEncryptionAlgorithm = AlgorithmID.rsaEncryption;
			
			Attribute[] attrs = new Attribute[3];
			attrs[0] = new Attribute(ObjectID.contentType, new ASN1[]{ new ObjectID( "1.2.840.113549.1.7.1" ) });
			
			final String S = DateUtil.formatDateUtc(new Date(), "yyyyMMddHHmmss" );
			String utc = S.substring( 2 ) + "Z";
			attrs[1] = new Attribute( ObjectID.signingTime, new ASN1[]{ new UTCTime( utc ) } );			
			
			// 메시지 다이제스트 속성으로 전달받은 원문의 해시를 첨부한다.
			attrs[2] = new Attribute( ObjectID.messageDigest, new ASN1[]{ new OctetString( digest ) } );
			
			setAuthenticatedAttributes(attrs);
		}
		else if( signingKey instanceof KcdsaPrivateKey )	{
			this.digestEncryptionAlgorithm = AlgorithmID.kcdsa;
			Attribute[] attrs = new Attribute[2];
			attrs[0] = new Attribute( ObjectID.contentType, new ASN1[]{ new ObjectID( "1.2.840.113549.1.7.1" ) });

			final String S = DateUtil.formatDateUtc(new Date(), "yyyyMMddHHmmss" );
			String utc = S.substring( 2 ) + "Z";
			attrs[1] = new Attribute( ObjectID.signingTime, new ASN1[]{ new UTCTime( utc ) });
			
			setAuthenticatedAttributes(attrs);
		}
	}
	
	/**
	 * Sets no attributes and leaves rsaSigning false. fillValue therefore signs with KCDSA if the
	 * key is a KcdsaPrivateKey, and otherwise uses the raw cipher path, whatever algorithm id was
	 * passed.
	 */
	public SignerInfoAdobe( IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmID digestAlgorithm, AlgorithmID digestEncryptionAlg, PrivateKey2 signingKey ) {
		this();
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.digestAlgorithm = digestAlgorithm;
		this.digestEncryptionAlgorithm = digestEncryptionAlg;
		this.signingKey = signingKey;
	}
	
	/**
	 * The decoded instance has no signing key, so it is meant for reading fields such as the
	 * encrypted digest.
	 */
	public SignerInfoAdobe( ASN1 signerInfoASN )
	throws ASN1Exception {
		this();
		decode( signerInfoASN );
	}

	/**
	 * ASN1Structure interface.
	 */
	public void decode( ASN1 signedDataASN )
    throws ASN1Exception {
		try {
			ASN1 ASN;
			BigInteger I;
			
			// Running component index. Each read advances it, so the optional [0] field shifts the
			// position of every later field by one.
			int v = 0;
			
			ASN = signedDataASN.getComponent( v++ );
			I = (BigInteger) (ASN).getValue();
			this.version = I.intValue();
			
			ASN = signedDataASN.getComponent( v++ );
			this.issuerAndSerialNumber = new IssuerAndSerialNumber( ASN );
			
			ASN = signedDataASN.getComponent( v++ );
			this.digestAlgorithm = new AlgorithmID( ASN );
			
			ASN = signedDataASN.getComponent( v++ );
		
			// After the digest algorithm, a context-specific component can only be the [0]
			// attributes. It is consumed and the next component is read as the signature
			// algorithm; otherwise the component just read is already that algorithm. With
			// attributes present and no [1], the fields occupy indexes 0 to 5.
			if( ASN.matchesType( ASN1Type.CONTEXT_SPECIFIC ) ){
				((ConSpec)ASN).resolveType( ASN1Type.SEQUENCE );
				Attribute[] attrAry = (Attribute[]) SEQUENCE.decodeArray(
					(ASN1) ASN.getValue(), Attribute.class
				);
				this.authenticatedAttributes = attrAry;
				
				ASN = signedDataASN.getComponent( v++ );
			}
			
			this.digestEncryptionAlgorithm = new AlgorithmID( ASN );
			
			ASN = signedDataASN.getComponent( v++ );
			this.encryptedDigest = (byte[]) ASN.getValue();
			
			// Any component left after the encrypted digest is treated as the [1] unauthenticated
			// attributes; components beyond that are not read.
			if( v < signedDataASN.countComponents() ) {
				ASN = (ConSpec)signedDataASN.getComponent( v++ );	// overwrite
				((ConSpec)ASN).resolveType( ASN1Type.SEQUENCE );
				
				Attribute[] attrAry = (Attribute[]) SEQUENCE.decodeArray(
					(ASN1) ASN.getValue(), Attribute.class 
				);
				this.unauthenticatedAttributes = attrAry;
			}
		}
		catch ( Exception ae ) {
			// Every failure, including bad casts and missing components, surfaces as ASN1Exception
			// carrying only the cause's toString text.
			throw new ASN1Exception( ae.toString() );
		}
	}
	
	/**
	 * ASN1Structure interface.
	 */
	public ASN1 encode()
    throws ASN1Exception {
		//R                    SEQUENCE    WRAPPER
		//RR version           INTEGER
		//RR issuerAndSerialNumber          IssuerAndSerialNumber
		//RR digestAlgorithm                DigestAlgorithmIdentifier
		//RRR authenticatedAttributes      [0] SEQUENCE OF Attribute OPTIONAL
		//RR digestEncryptionAlgorithm      DigestEncryptionAlgorithmIdentifier
		//RR encryptedDigest                EncryptedDigest
		
		//RRR unauthenticatedAttributes     [1] OPTIONAL
		
		ASN1 ASN;
		SEQUENCE signerInfoASN = new SEQUENCE();
		
		try {
			signerInfoASN.addComponent( new INTEGER(this.version) );
			signerInfoASN.addComponent( this.issuerAndSerialNumber.toASN1() );
			signerInfoASN.addComponent( this.digestAlgorithm.encode() );

			// A null or empty attribute array omits the [0] field entirely, and the signature is
			// then computed over the plain content digest.
			if( authenticatedAttributes != null && authenticatedAttributes.length > 0 ) {
				boolean found_dgst = false;
				OctetString ostring = new OctetString();
				int i = 0;

				// When no match is found, the loop ends with i equal to the array length. The copy
				// of length i + 1 then has exactly one free last slot. Example: 2 attributes give
				// i = 2, a copy of length 3, and the placeholder goes at index 2.
				for ( i = 0, found_dgst = false;  i < authenticatedAttributes.length;  i++ ) {
					if ( authenticatedAttributes[i].getAttrType().equals( ObjectID.messageDigest ) ) {
						found_dgst = true;
						break;
					}
				}
				
				// without a message digest attribute, append one whose value is filled in later
				if ( found_dgst == false ) {
					// Tag 1 makes fillValue put the content digest from digestProvider into this
					// OctetString.
					ostring.addNotifier( this, 1 );
					// Reassigns the field, so the placeholder attribute persists. A later encode
					// finds it and appends nothing, and fillValue's attribute SET includes it.
					authenticatedAttributes = (Attribute[]) Codecs.copyOfArray( authenticatedAttributes, i + 1  );
					authenticatedAttributes[i] = new Attribute ( ObjectID.messageDigest, new ASN1[] { ostring } );	
				}

				ASN = new SET( authenticatedAttributes );
				signerInfoASN.addComponent( new ConSpec( 0, ASN, true ) );
			}
			
			signerInfoASN.addComponent( this.digestEncryptionAlgorithm.encode() );
			
			// Tag 2 makes fillValue put the signature here. This placeholder is added on every
			// encode; only its value is cached.
			OctetString ostring = new OctetString();
			ostring.addNotifier( this, 2 );
			signerInfoASN.addComponent( ostring );
			
			if( unauthenticatedAttributes != null ) {
				ASN = new SET( unauthenticatedAttributes );
				signerInfoASN.addComponent( new ConSpec( 1, ASN, true ) );
			}
		}
		catch ( Exception ae ) {
			throw new ASN1Exception( ae.toString() );
		}
		
		return signerInfoASN;
	
	}
	
	/** ASN1Notifier: called before encoding; the same as fillValue. */
	public void beforeEncode( ASN1 ASN, int tag ) throws ASN1Exception {
		fillValue( ASN, tag );
	}
	
	/**
	 * Takes care of filling in values for the digest and for the signature.
	 */
	public void fillValue( ASN1 ASN, int tag ) throws ASN1Exception {
		try {
			// Tags other than 1 and 2 fall through without setting a value.
			switch ( tag ) {
				case 1: // Attribute: digest of content
					ASN.setValue( this.digestProvider.computeDigest( this.digestAlgorithm ) );
					break;

				case 2: // Attribute: Encrypt Digest with Key
				{
					// Signs only once; later calls reuse the stored bytes even if attributes or
					// keys have changed since. A decoded instance already has bytes and never
					// reaches the key.
					if ( this.encryptedDigest == null ) {
						byte[] digest = null;
						// Without attributes, the digest is taken over the content; with
						// attributes, over the DER encoding of their SET, so the signature covers
						// the attributes, including the message digest.
						if ( this.authenticatedAttributes == null )
							digest = this.digestProvider.computeDigest( this.digestAlgorithm );
						else {
							MessageDigestSpi md = MessageDigestSpi.getInstance( 
								this.digestAlgorithm.getName(), "hsjpki" );
														
							ASN1 SETattrs = new SET( this.authenticatedAttributes );
							digest = md.digest( DERCoder.encode( SETattrs ) );
						}

						// The encoded DigestInfo is the data signed on the raw cipher path, and on
						// the Signature2 paths when there are no attributes.
						DigestInfo digestInfo = new DigestInfo( this.digestAlgorithm, digest );
						
						if( this.signingKey instanceof KcdsaPrivateKey )	{
							Signature2 sig = null;
							// KCDSA takes the digest names "SHA", "SHA1", "SHA2" and "SHA256"
							// (the name of AlgorithmID.SHA256).
							String sigAlg = this.digestAlgorithm.getName();
							
							// KCDSA recognises the digest names SHA, SHA1, SHA2 and SHA256 and
							// maps them to SHA-1 or SHA-256 transformations.
							if( sigAlg.equals( "SHA" ) ) {
								sig = Signature2.getInstance( "SHA-1/KCDSA", CryptoConstants.defaultProvider );
							}
							else if( sigAlg.equals( "SHA1" ) ) {
								sig = Signature2.getInstance( "SHA-1/KCDSA", CryptoConstants.defaultProvider );
							}
							else if( sigAlg.equals( "SHA2" ) || sigAlg.equals( "SHA256" ) ) {
								sig = Signature2.getInstance( "SHA-256/KCDSA", CryptoConstants.defaultProvider );
							}
							
							sig.initSign( signingKey );
							
							// With attributes, the signer is fed the DER SET of attributes rather
							// than the digest computed above.
							if ( this.authenticatedAttributes == null )
								sig.update( digestInfo.getEncoded() );
							else {
								ASN1 SETattrs  = new SET( this.authenticatedAttributes );
								sig.update( DERCoder.encode( SETattrs ) );								
							}
							
							this.encryptedDigest = sig.sign();
							String sigStr = HSJUtil.bin2str( this.encryptedDigest );
							System.out.println( "KCDSA SIG=[" + sigStr + "]" );
						}
						else if( this.rsaSigning == false ) {
							// Encrypts the encoded DigestInfo with the PKCS1Padding RSA
							// transformation using the private key, which produces the signature
							// bytes directly.
							Cipher2 cipher = Cipher2.getInstance( "RSA/1/PKCS1Padding", "hsjpki" );

							cipher.init( 1, this.signingKey );
							this.encryptedDigest = cipher.doFinal( digestInfo.getEncoded() );
						}
						else {
							Signature2 sig = null;
							String sigAlg = this.digestAlgorithm.getName();
							
							// SHA-1, SHA and SHA1 select SHA-1/RSA; any other name, including
							// SHA-256, selects SHA-256/RSA.
							if( sigAlg.equals( "SHA-1" ) || sigAlg.equals( "SHA" ) || sigAlg.equals( "SHA1" ) ) {
								sig = Signature2.getInstance( "SHA-1/RSA", CryptoConstants.defaultProvider );
							}
							else if( sigAlg.equals( "SHA-256" ) ) {
								sig = Signature2.getInstance( "SHA-256/RSA", CryptoConstants.defaultProvider );
							}
							else {
								// assume it's SHA-256 for all other cases
								sig = Signature2.getInstance( "SHA-256/RSA", CryptoConstants.defaultProvider );
							}
							
							sig.initSign( signingKey );
							
							if ( this.authenticatedAttributes == null )
								sig.update( digestInfo.getEncoded() );
							else {
								ASN1 SETattrs  = new SET( this.authenticatedAttributes );
								sig.update( DERCoder.encode( SETattrs ) );								
							}
							
							this.encryptedDigest = sig.sign();
						}
						
						// for signed-and-enveloped data the signature is also encrypted with the content key
						if( this.digestProvider instanceof SignedAndEnvelopedData ||
							this.digestProvider instanceof SignedAndEnvelopedDataStream	)	{
							// Both branches take the IV from the octet value of the
							// content-encryption algorithm's parameters. They differ only in which
							// key field they read: contentKey or cipherKey.
							if( this.digestProvider instanceof SignedAndEnvelopedData )	{
								SignedAndEnvelopedData sed = (SignedAndEnvelopedData)this.digestProvider;
								AlgorithmID encAlgID = sed.encryptedContentInfo.getAlgorithm();
								IvParameterSpec iv = new IvParameterSpec(
									(byte[])encAlgID.getParameters().getValue()
								);
								
								Cipher2 c = Cipher2.getInstance( encAlgID.getTransformation(), "hsjpki" );
								c.init( 1, sed.contentKey, iv, null );
								
								this.encryptedDigest = c.doFinal( this.encryptedDigest );
							}
							else	{
								SignedAndEnvelopedDataStream sed = (SignedAndEnvelopedDataStream)this.digestProvider;
								AlgorithmID encAlgID = sed.encryptedContentInfo.getAlgorithm();
								IvParameterSpec iv = new IvParameterSpec(
									(byte[])encAlgID.getParameters().getValue()
								);
								
								Cipher2 c = Cipher2.getInstance( encAlgID.getTransformation(), "hsjpki" );
								c.init( 1, sed.cipherKey, iv, null );
								
								this.encryptedDigest = c.doFinal( this.encryptedDigest );
							}
						}
					}

					// Runs on every call, so a cached signature is written into each new
					// placeholder.
					ASN.setValue( this.encryptedDigest );
					break;
				}
			}

		}
		catch ( Exception ce ) {
            // Wraps every failure, whether crypto, encoding or a cast, with only the cause's
            // message.
            throw new ASN1Exception( "다이제스트를 암호화할 수 없습니다: " + ce.getMessage() );
		}
	}

	/**
	 * Sets the authenticated attributes.
	 */
	public void setAuthenticatedAttributes( Attribute[] attrAry ) {
		// Stores the array by reference. encode may later replace the field with a longer copy
		// that ends in a messageDigest placeholder.
		this.authenticatedAttributes = attrAry;
	}
	
	/**
	 * Decrypts the encrypted digest with the given key and returns the digest.
	 */
	public byte[] decryptDigest( SecretKey key )
	throws SignatureVerifyException, CryptoParameterException {
		// Decrypts encryptedDigest with the RSA PKCS1Padding transformation, parses the result as
		// a DigestInfo and returns only its inner digest bytes. Crypto, key-format and parse
		// failures are all rethrown as SignatureVerifyException.
		DigestInfo digestInfo = null;
		try {
			Cipher2 cipher = Cipher2.getInstance( "RSA/1/PKCS1Padding", "hsjpki" );

			cipher.init( 2, key );
			digestInfo = new DigestInfo( DERCoder.decode( cipher.doFinal( this.encryptedDigest ) ) );
		}
		catch( CryptoException3 ce ) {
			throw new SignatureVerifyException( ce.toString() );
		}
		catch ( CryptoException2 ex2 ) {
			throw new SignatureVerifyException( ex2.toString() );
		}
		catch ( KeyFormatException ex2 ) {
			throw new SignatureVerifyException( ex2.toString() );
		}
		catch ( ASN1Exception adx ) {
			throw new SignatureVerifyException( adx.toString() );
		}
	
		return digestInfo.getDigest();
	}
	
	/**
	 * Sets unauthenticated attributes.
	 */
	public void setUnauthenticatedAttributes( Attribute[] attrAry ) {
		// Stored by reference; a non-null value adds the [1] field on the next encode.
		this.unauthenticatedAttributes = attrAry;
	}
	
	/**
	 * Returns the version.
	 */
	public int getVersion() {
		return this.version;
	}
	
	/**
	 * Returns the IssuerAndSerialNumber object.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return this.issuerAndSerialNumber;		
	}
	
	/**
	 * Returns the algorithm used to create the digest.
	 */
	public AlgorithmID getDigestAlgorithm() {
		return this.digestAlgorithm;		
	}
	
	/**
	 * Returns the authenticated attributes.
	 */
	public Attribute[] getAuthenticatedAttributes() {
		return this.authenticatedAttributes;		
	}
	
	/**
	 * Returns the digest encryption algorithm identifier.
	 */
	public AlgorithmID getDigestEncryptionAlgorithm() {
		return this.digestEncryptionAlgorithm;
	}
	
	/**
	 * Returns the encrypted digest.
	 */
	public byte[] getEncryptedDigest() {
		return this.encryptedDigest;
	}
	
	/**
	 * Returns the unauthenticated attributes.
	 */
	public Attribute[] getUnauthenticatedAttributes() {
		return this.unauthenticatedAttributes;		
	}

	@Override
	public String toString(){
		return describe( false );
	}

	/**
	 * Each line carries a Korean label. The signature is shown as its byte length plus a short
	 * colon-hex range starting at offset 0, so the full bytes are never printed.
	 */
	public String describe( boolean longOutput ) {
		StringBuffer sb = new StringBuffer();
			
		sb.append( "버전: " + this.version + "\n" );
		sb.append( this.issuerAndSerialNumber );
		sb.append( "다이제스트 알고리즘: " + this.digestAlgorithm + "\n" );
		sb.append( "다이제스트 암호화 알고리즘: " + this.digestEncryptionAlgorithm + "\n" );
		
		// The field stays null until fillValue signs or decode reads it, so an unsigned instance
		// prints a not-yet-set notice instead.
		if ( this.encryptedDigest != null ) {
			sb.append( "암호화된 다이제스트: " + this.encryptedDigest.length + " 바이트 [" + 
				Codecs.toColonHexRange( this.encryptedDigest, 0, 5 ) + "...]\n" );			
		}
		else
			sb.append( "암호화된 다이제스트가 아직 설정되지 않았습니다.\n" );
		
		if ( this.authenticatedAttributes != null ) {
			sb.append( "인증 속성:\n" );
			
			for ( int k = 0; k < this.authenticatedAttributes.length; k++ )
				sb.append( this.authenticatedAttributes[k].toString() );
		}

		if ( this.unauthenticatedAttributes != null ) {
			sb.append( "비인증 속성:\n" );
			
			for ( int k = 0; k < this.unauthenticatedAttributes.length; k++ )
				sb.append( this.unauthenticatedAttributes[k].toString() );
		}

		return sb.toString();
	}	
}
