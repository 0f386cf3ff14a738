/*
 * Thin wrapper that forwards every call to one RoamingClientServiceV3 instance, which holds all
 * the state: the error string and the signing and KM certificate and key bytes. The init methods
 * take either in-memory data or file paths for the phone or PC direction. The process methods take
 * a mode and return the client's int result unchanged. The class also publishes a fixed set of
 * numeric error codes.
 */
package com.zalvara.client.roaming;

import com.aldetor.app.security.RoamingClientServiceV3;

public class RoamingServiceV3 {
    /**
     * Created with the wrapper, so each wrapper owns a separate client and none of its state is
     * shared with other wrappers.
     */
    RoamingClientServiceV3 roamingClient = new RoamingClientServiceV3();
	
	/**
	 * Fixed error code values: 1 to 5, 7 to 11, and 99. No constant is assigned 6.
	 */
	public static final int HS_ERR_INPUT_VALUE = 1;
	public static final int HS_ROAMING_ERR_IDN_LENGTH = 2;
	public static final int HS_ROAMING_ERR_GENIDN_PROCESS = 3;
	public static final int HS_ROAMING_ERR_SEND_RECV = 4;
	public static final int HS_ROAMING_ERR_PARSING_RECVDATA = 5;
	public static final int HS_ROAMING_ERR_SERVER_ERROR = 7;
	public static final int HS_ROAMING_ERR_DECRYPT_MESSAGE = 8;;
	public static final int HS_ROAMING_ERR_PARSING_KEYCERT1 = 9;
	public static final int HS_ROAMING_ERR_PARSING_KEYCERT2 = 10;
	public static final int HS_ROAMING_ERR_SAVE_KEY_CERT = 11;
	public static final int HS_ROAMING_ERR_NOT_YET = 99;

	public String getErrorString() {return roamingClient.getErrorString();}
	public void setErrorString(String s) {roamingClient.setErrorString(s);}

	/**
	 * These four getters and the matching setters only delegate, and this class keeps no key or
	 * certificate bytes of its own.
	 */
	public byte[] getSignCertificate() {return roamingClient.getSignCertificate();}
	public byte[] getSignPrivateKey() {return roamingClient.getSignPrivateKey();}
	public byte[] getKMCertificate() {return roamingClient.getKMCertificate();}
	public byte[] getKMPrivateKey() {return roamingClient.getKMPrivateKey();}

	public void setSignCertificate(byte[] signCert) {roamingClient.setSignCertificate(signCert);}
	public void setSignPrivateKey(byte[] signKey) {roamingClient.setSignPrivateKey(signKey);}
	public void setKMCertificate(byte[] kmCert) {roamingClient.setKMCertificate(kmCert);}
	public void setKMPrivateKey(byte[] kmKey) {roamingClient.setKMPrivateKey(kmKey);}

	/**
	 * Only initToPCData returns a value, the client's int. The other init methods return nothing,
	 * so their outcome has to be read from the client, for example through getErrorString.
	 */
	public void initToPhoneData(String idn, int idx, boolean isUseSSL, String serverIP) {roamingClient.initToPhoneData(idn, idx, isUseSSL, serverIP);}
	public void initToPhonePath(String path) {roamingClient.initToPhonePath(path);}
	public int initToPCData(String idn, int idx, boolean isUseSSL, String serverIP, String keyStorePath, byte[] signCert, byte[] signKey, byte[] kmCert, byte[] kmKey, String pwd) {return roamingClient.initToPCData(idn, idx, isUseSSL, serverIP, keyStorePath, signCert, signKey, kmCert, kmKey, pwd);} 
	public void initToPCPath(String inPath, String outPath) {roamingClient.initToPCPath(inPath, outPath);}
	/**
	 * The mode is passed through untouched, and the int result comes straight from the client.
	 */
	public int processRoamingToPhone(int mode) {return roamingClient.processRoamingToPhone(mode);}
	public int processRoamingToPC(int mode) {return roamingClient.processRoamingToPC(mode);}
}
