/*
 * Converts password-based key specs to PBEKey objects and back. A PBEKey gives back a spec holding
 * its password, and any secret key can be rebuilt as a PBEKey from its encoded bytes.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.KeyFactorySpi2;
import com.normerio.hsjpki.crypto.SecretKey2;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.PBEKeySpec;

public final class PKCS5KeyFactory extends KeyFactorySpi2 {
  @Override
  protected SecretKey2 generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
    if (keySpec instanceof PBEKeySpec) {
      return new PBEKey((PBEKeySpec) keySpec);
    } else {
      throw new InvalidKeySpecException("PBEKeySpec만 허용됩니다.");
    }
  }

  @Override
  protected KeySpec getKeySpec(SecretKey2 key, Class keySpecType) throws InvalidKeySpecException {
    if (key instanceof PBEKey) {
      // Accepts PBEKeySpec or any subclass as the requested type, but the result is always a plain
      // PBEKeySpec.
      if (PBEKeySpec.class.isAssignableFrom(keySpecType)) {
        return new PBEKeySpec(((PBEKey) key).getPassword());
      } else {
        throw new InvalidKeySpecException("키를 KeySpec으로 변환할 수 없습니다.");
      }
    } else {
      throw new InvalidKeySpecException("PBEKey만 변환할 수 있습니다.");
    }
  }

  @Override
  protected SecretKey2 translateKey(SecretKey2 key) throws CryptoParameterException {
    // new String(byte[]) decodes the bytes with the platform default charset, so non-ASCII bytes
    // can give a different password on another platform.
    return new PBEKey((new String(key.getEncoded())).toCharArray());
  }
}
