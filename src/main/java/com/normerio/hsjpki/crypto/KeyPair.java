package com.normerio.hsjpki.crypto;

/**
 * 이 클래스는, 공개키/개인키 쌍들을 다루기 위한 하나의 인터페이스를 제공한다.
 */
public final class KeyPair 
{
	/**
	 * The field names and types are paired the way the constructor receives them; the getters
	 * return them as stored.
	 */
	private SecretKey privateKey;
	private PrivateKey2 publicKey;

    /**
     * Keeps the references it is given without copying them; either may be null.
     */
    public KeyPair(SecretKey privateKey, PrivateKey2 publicKey) {
        super();
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }
	
	/**
	 * Returns a reference to the public key component of this key pair.
	 *
	 * @return a reference to the public key.
	 */
	public PrivateKey2 getPublic() 
	{
		return publicKey;
	}
	
	/**
	 * Returns a reference to the private key component of this key pair.
	 *
	 * @return a reference to the private key.
	 */
	public SecretKey getPrivate() 
	{	
		return privateKey;
	}
	
}
