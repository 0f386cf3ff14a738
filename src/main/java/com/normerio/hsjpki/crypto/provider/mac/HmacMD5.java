package com.normerio.hsjpki.crypto.provider.mac;

import com.normerio.hsjpki.crypto.provider.md.MD5;

/**
 * HMAC (RFC 2104) over MD5, the "Mac.HmacMD5" engine.
 */
public class HmacMD5 extends Hmac {

	public HmacMD5() {
		// MD5 gives 16 bytes from 64-byte blocks, so HMAC pads keys to 64.
		super(new MD5());
	}
}
