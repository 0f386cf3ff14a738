package com.normerio.hsjpki.crypto.provider.mac;

import com.normerio.hsjpki.crypto.provider.md.SHA1;

/**
 * HMAC (RFC 2104) over SHA-1, the "Mac.HmacSHA" engine.
 */
public class HmacSHA1 extends Hmac {

	public HmacSHA1() {
		// SHA-1 gives 20 bytes from 64-byte blocks, so HMAC pads keys to 64.
		super(new SHA1());
	}
}
