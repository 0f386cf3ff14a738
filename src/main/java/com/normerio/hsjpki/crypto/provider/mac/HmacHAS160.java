package com.normerio.hsjpki.crypto.provider.mac;

import com.normerio.hsjpki.crypto.provider.md.HAS160;

/**
 * HMAC (RFC 2104) over HAS-160, the "Mac.HmacHAS160" engine.
 */
public class HmacHAS160 extends Hmac {

	public HmacHAS160() {
		// HAS-160 gives 20 bytes from 64-byte blocks, so HMAC pads keys to 64.
		super(new HAS160());
	}
}
