/*
 * Holds the parts of a token request and encodes them as a four-element UtilPlainText sequence, in
 * one of two forms. The full form nests the encoded ApplicationID and DeviceID; the hash form puts
 * two Base64 hash strings in their place. Both forms start with the device type and the encrypted
 * client nonce, and each has a matching parse method that refills the fields from bytes. A reader
 * must use the parse method that matches the writer's form, since both produce four elements.
 */
package com.aldetor.app.security.aaplus.message;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

public class TokenRequest extends MessageBase {
	
	private String deviceType = null;
	private byte[] encClientNonce = null;
	private ApplicationID applicationID = null;
	private DeviceID deviceID = null;
	/**
	 * Used only by the hash form, while applicationID and deviceID are used only by the full form.
	 */
	private String applicationIDHashB64 = null;
	private String deviceIDHashB64 = null;
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getDeviceType() {
		return this.deviceType;
	}
	
	public void setEncClientNonce(byte[] encClientNonce) {
		this.encClientNonce = encClientNonce;
	}
	
	public byte[] getEncClientNonce() {
		return this.encClientNonce;
	}
	
	
	public void setApplicationID(ApplicationID applicationID) {
		this.applicationID = applicationID;
	}
	
	public ApplicationID getApplicationID() {
		return this.applicationID;
	}
	
	
	public void setApplicationIDHashB64(String applicationIDHashB64) {
		this.applicationIDHashB64 = applicationIDHashB64;
	}
	
	public String getApplicationIDHashB64() {
		return this.applicationIDHashB64;
	}	
	
	public void setDeviceID(DeviceID deviceID) {
		this.deviceID = deviceID;
	}
	
	public DeviceID getDeviceID() {
		return this.deviceID;
	}
	
	public void setDeviceIDHashB64(String deviceIDHashB64) {
		this.deviceIDHashB64 = deviceIDHashB64;
	}
	
	public String getDeviceIDHashB64() {
		return this.deviceIDHashB64;
	}
	
	
	/**
	 * Element order is fixed as deviceType, encClientNonce, ApplicationID, DeviceID, and readers
	 * index by position. A missing object is replaced by an empty instance that stays in the
	 * field, so the sequence always has four entries.
	 */
	public byte[] toASN1Object() {
		UtilPlainText output = new UtilPlainText();
		
		output.add(deviceType);
		output.add(encClientNonce);
		
		if(applicationID == null) {
			applicationID = new ApplicationID();
		}
		output.add(applicationID.toASN1Object());
		
		if(deviceID == null) {
			deviceID = new DeviceID();
		}
		output.add(deviceID.toASN1Object());
				
		return output.toASN1Object().getBuffer();
	}

	/**
	 * Writes the same first two elements, then the two hash strings; a null hash becomes the empty
	 * string and is written back to its field.
	 */
	public byte[] toASN1ObjectHash() {
		UtilPlainText output = new UtilPlainText();
		
		output.add(deviceType);
		output.add(encClientNonce);
		
		if(applicationIDHashB64 == null) {
			applicationIDHashB64 = "";
		}
		output.add(applicationIDHashB64);
		
		if(deviceIDHashB64 == null) {
			deviceIDHashB64 = "";
		}
		output.add(deviceIDHashB64);
				
		return output.toASN1Object().getBuffer();
	}
	
	/**
	 * Returns 1 when the outer sequence fails to parse, 2 unless it has exactly four elements, and
	 * 3 when either nested object fails. Element 2 is passed on as a parsed object and element 3
	 * as raw bytes. An existing ApplicationID or DeviceID instance is reused and refilled.
	 */
	public int fromASN1Object(byte[] raw) {
		UtilPlainText input = new UtilPlainText();
		int rc = input.fromASN1Object(new ByteArray(raw));
		if (rc != 0) {
			setErrorDesc(String.format("TokenRequest parsing error. fromASN1Object error=%d", rc));
			return 1;
		}
		if (input.count() != 4) {
			setErrorDesc(String.format("TokenRequest parsing error. count error(def.4)=%d", input.count()));
			return 2;
		}
		
		deviceType = new String(input.getBytes(0));
		encClientNonce = input.getBytes(1);
		
		if(applicationID == null) {
			applicationID = new ApplicationID();
		}
		rc = applicationID.fromASN1Object(input.get(2));
		if (rc != 0) {
			setErrorDesc(String.format("TokenRequest parsing error. applicationID.fromASN1Object error=%d", rc));
			return 3;
		}
		
		if(deviceID == null) {
			deviceID = new DeviceID();
		}
		rc = deviceID.fromASN1Object(input.getBytes(3));
		if (rc != 0) {
			setErrorDesc(String.format("TokenRequest parsing error. deviceID.fromASN1Object error=%d", rc));
			return 3;
		}
		  
		return 0;
	}
	
	/**
	 * Reads the hash form, which has no nested parsing, so its only failure codes are 1 and 2.
	 * Text fields are decoded with the platform default charset.
	 */
	public int fromASN1ObjectHash(byte[] raw) {
		UtilPlainText input = new UtilPlainText();
		int rc = input.fromASN1Object(new ByteArray(raw));
		if (rc != 0) {
			setErrorDesc(String.format("TokenRequest parsing error. fromASN1Object error=%d", rc));
			return 1;
		}
		if (input.count() != 4) {
			setErrorDesc(String.format("TokenRequest parsing error. count error(def.4)=%d", input.count()));
			return 2;
		}
		
		deviceType = new String(input.getBytes(0));
		encClientNonce = input.getBytes(1);
		
		applicationIDHashB64 = new String(input.getBytes(2));
		deviceIDHashB64 = new String(input.getBytes(3));
		
		return 0;
	}
	
}
