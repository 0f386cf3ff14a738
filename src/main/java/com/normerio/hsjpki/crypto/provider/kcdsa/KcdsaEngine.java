package com.normerio.hsjpki.crypto.provider.kcdsa;

/**
 * KCDSA 서명 엔진의 원시 연산 (KcdsaSignature: setKey, signRaw, verifyValue); nothing calls them
 * through this type.
 */
public interface KcdsaEngine {
}
