/*
 * Configures a block cipher through UtilCipher and encrypts or decrypts a whole byte array in one
 * call, always using PKCS5 padding.
 */
package com.normerio.hsjpki.process;

public class SeedCipher {
	public static final String ALGORITHM  = "SEED";
	public static final String MODE       = "CBC" ;

	public static final int ENCRYPT_MODE  = 1;
	public static final int DECRYPT_MODE  = 2;
     
	private int operation = ENCRYPT_MODE;
	private String algorithm = ALGORITHM;
	private String mode = MODE;
    private UtilCipher    cipher  = null;
    private byte[] iv  = "".getBytes();
    private byte[] key = "".getBytes();

    public SeedCipher(String algorithm,String mode){
    	this.algorithm = algorithm;
    	this.mode = mode;
    	cipher = new UtilCipher();
    }

    public void setParams(int operation,byte[] iv,byte[] key){
    	this.operation = operation;
    	this.iv = iv;
    	this.key = key;
    }

    /**
     * The current algorithm, mode, iv and key are passed to UtilCipher on every call, so a
     * setParams change takes effect on the next process; any operation value other than
     * ENCRYPT_MODE decrypts.
     */
    public byte[] process(byte[] bindata) throws Exception{
    	cipher.setInfo(algorithm, mode, "PKCS5Padding", iv, key);
    	if(operation==ENCRYPT_MODE) {
    		return cipher.encryptByte2Byte(bindata);
    	}else {
    		return cipher.decryptByte2Byte(bindata);
    	}
    }
}
