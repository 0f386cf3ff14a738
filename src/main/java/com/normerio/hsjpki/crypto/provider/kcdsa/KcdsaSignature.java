/*
 * Produces KCDSA-style signatures: the message hash starts with a 64-byte block built from the
 * public value Y, the commitment r is SHA-1 of G^k mod P, and z = X·(k − e) mod Q where e = (r XOR
 * H) mod Q. An init method (engineInitSign, engineInitVerify or setKey) must run first. It stores
 * the key in holder, builds paddedY and primes the digest field with it. engineUpdate then feeds
 * message bytes, and engineSign finishes the hash, primes it again and returns the DER-encoded
 * SignatureValue. signRaw and verifyValue do the same arithmetic on an input given in one call,
 * returning or checking r and z directly.
 */
package com.normerio.hsjpki.crypto.provider.kcdsa;

import com.normerio.hsjpki.crypto.CryptoIllegalArgumentException;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.Signature2;
import com.normerio.hsjpki.crypto.SignatureVerifyException;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.toolkit.HSJUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * KCDSA 서명
 */
public class KcdsaSignature extends Signature2 implements KcdsaEngine {
    /**
     * Holds a PrivateKeyParams after a signing init and a PublicKey2 after a verifying init;
     * signing and verifying methods cast it to their own type, so mixing them throws
     * ClassCastException.
     */
    ParamsHolder holder;
    SecureRandom random;
    private byte[] buffered;

    /**
     * Running message hash; every init resets it and feeds the 64-byte Y block first, so hashes
     * cover paddedY followed by the message. It must already be non-null when an init method runs.
     */
    protected MessageDigestSpi digest;
    // 공개값 Y를 64바이트로 맞춘 블록
    private byte[] paddedY;

    /**
     * For signing, Y is recomputed from the private key as G^(X^-1 mod Q) mod P; for verifying, it
     * is read from the public key.
     */
    public void setKey(boolean forSigning, Object key) {
        byte[] byteY;
        if (forSigning) {
            random = new SecureRandom();
            holder = (PrivateKeyParams) key;
            BigInteger exponent = new BigInteger(((PrivateKeyParams) holder).getX().modInverse(holder.getParams().getQ()).toString(16), 16);
            byteY = toUnsignedBytes(holder.getParams().getG().modPow(exponent, holder.getParams().getP()));
        } else {
            holder = (PublicKey2) key;
            byteY = toUnsignedBytes(((PublicKey2) holder).getY());
        }
        // Fits Y into exactly 64 bytes: a shorter Y is right-aligned behind zeros (60 bytes gives
        // destPos 4), and a longer one keeps only its last 64 bytes (70 bytes gives srcPos 6).
        paddedY = new byte[64];
        int srcPos = byteY.length <= 64 ? 0 : byteY.length - 64;
        int destPos = byteY.length <= 64 ? (64 - byteY.length) : 0;
        int maxLength = (byteY.length <= 64 ? byteY.length : 64);
        System.arraycopy(byteY,srcPos,paddedY,destPos,maxLength);
        digest.reset();
        digest.update(paddedY);
    }

    /**
     * KCDSA sign
     */
    private KcdsaSignature() {
        super("KCDSA Signature");

    }

    private AlgorithmID algorithmId;

    protected KcdsaSignature(AlgorithmID algorithmId) {
        super(algorithmId.getOid() + "/RSA");
        this.algorithmId = algorithmId;
    }

    /**
     * Finishes the hash over the primed Y block plus input, then draws k until k < Q and repeats
     * until z is nonzero; returns r's unsigned bytes and z.
     */
    public Object[] signRaw(byte[] input) {
        DomainParams params = holder.getParams();
        BigInteger message = hashMessage(input);
        BigInteger k;
        int bit = params.getQ().bitLength();
        for (;;) {
            k = new BigInteger(bit,random);
            if (k.compareTo(params.getQ()) < 0) {
                BigInteger r = hashCommit(k,params);
                BigInteger z = computeZ(k,xorDigest(r, message, params),((PrivateKeyParams)holder).getX(),params);
                if (z.compareTo(BigInteger.valueOf(0)) != 0)
                    return new Object[] {toUnsignedBytes(r),z};
            }
        }
    }

    /**
     * Appends input to whatever the digest already holds, normally paddedY, and completes the
     * hash.
     */
    private BigInteger hashMessage(byte[] input) {
        digest.update(input);
        return new BigInteger(1,digest.digest());

    }

    /**
     * G^k mod P is left-padded to P's byte length before SHA-1; for a 1024-bit P, toByteArray
     * gives 129 bytes including a sign byte, so the hashed block is 128 bytes.
     */
    private BigInteger hashCommit(BigInteger exponent,DomainParams params) {
        BigInteger r = params.getG().modPow(exponent,params.getP());

        byte[] k = toFixedLength(trimmedLength(params.getP().abs().toByteArray()),r);
        SHA1 sha = new SHA1();
        r = new BigInteger(1,sha.digest(k));
        return r;
    }

    /**
     * toByteArray emits a leading zero only when the next byte has its high bit set, so dropping
     * it leaves the magnitude: 255 gives {0x00, 0xFF} and returns {0xFF}; zero stays one zero
     * byte.
     */
    private byte[] toUnsignedBytes(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0 && bytes[1] >= (byte) 0x80) {
            byte[] temp = new byte[bytes.length-1];
            System.arraycopy(bytes,1,temp,0,bytes.length-1);
            return temp;
        }
        return bytes;
    }

    /**
     * Both values are padded to the digest field's output length and XORed byte by byte, then
     * reduced mod Q; the parameter named digest shadows the field, hence this.digest for the
     * length.
     */
    private BigInteger xorDigest(BigInteger digest,BigInteger message,DomainParams params) {
        byte[] msgDigest = toFixedLength(this.digest.getDigestLength(), message);

        byte[] md = msgDigest;

        byte[] k = toFixedLength(md.length, digest);

        try {
            System.out.println("TOBESIGN:["+HSJUtil.bin2str(md)+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] xored = new byte[md.length];
        for (int i = 0; i < xored.length; i++) {
            xored[i] = (byte)(k[i]^md[i]);
        }
        digest = new BigInteger(1,xored);
        digest = digest.mod(params.getQ());
        return digest;
    }

    /**
     * BigInteger.mod never returns a negative result, so k < e works: with Q = 11, X = 3, k = 2
     * and e = 5, 3·(−3) = −9 becomes 2.
     */
    private BigInteger computeZ(BigInteger k,BigInteger digest,BigInteger xKey,DomainParams params) {
        return xKey.multiply(k.subtract(digest)).mod(params.getQ());

    }

    /**
     * Computes Y^z·G^e mod P and reads it back from its encoding at P's byte length.
     */
    private BigInteger computeVerifyValue(BigInteger y,BigInteger z,BigInteger digest,DomainParams params) {
        BigInteger v = (y.modPow(z,params.getP()).multiply(params.getG().modPow(digest, params.getP()))).remainder(params.getP());
        byte[] ev = toFixedLength(trimmedLength(params.getP().abs().toByteArray()),v);
        v = new BigInteger(ev);
        return v;
    }

    /**
     * The reset discards the Y-block prefix, so an init must prime the digest again before it
     * hashes another message.
     */
    private boolean checkHash(BigInteger v,BigInteger r) {
        byte[] ev = toUnsignedBytes(v);
        digest.reset();
        v = new BigInteger(1,digest.digest(ev));
        return v.equals(r);
    }

    /**
     * r must be exactly the digest length, and one extra leading zero byte is tolerated (21 bytes
     * starting 0x00 count as 20 for a 20-byte digest); s must satisfy 0 < s < Q. Anything else
     * returns false without hashing.
     */
    public boolean verifyValue(byte[] input, byte[] r, BigInteger s) {
        DomainParams params = holder.getParams();

        if (signedLength(r,digest.getDigestLength()) != digest.getDigestLength())
            return false;
        BigInteger zero = BigInteger.valueOf(0);
        if (zero.compareTo(s) < 0 && params.getQ().compareTo(s) > 0) {
            BigInteger rr = new BigInteger(1,r);
            BigInteger z = xorDigest(rr, hashMessage(input),params);
            return checkHash(computeVerifyValue(((PublicKey2)holder).getY(),s,z,params),rr);
        }
        return false;
    }

    private int signedLength(byte[] bytes,int defaultLength) {
        if (bytes.length - 1 == defaultLength && bytes[0] == 0 && bytes[1]>= (byte)0x80) {
            return bytes.length - 1;
        }
        return bytes.length;
    }
    /**
     * Reads bytes[1] whenever bytes[0] is zero, so it needs at least two bytes in that case.
     */
    private int trimmedLength(byte[] bytes) {
        if (bytes[0] == 0 && bytes[1]>= (byte)0x80)
            return bytes.length-1;
        return bytes.length;
    }
    /**
     * Left-pads the unsigned value to length bytes: an 18-byte value with length 20 gets two
     * leading zeros. An equal length returns the converted array itself, and a longer value yields
     * an all-zero array.
     */
    private byte[] toFixedLength(int length,BigInteger value) {
        byte[] bytes = toUnsignedBytes(value);
        byte[] temp = new byte[length];
        int lx = trimmedLength(bytes);
        if (length == lx)
            temp = bytes;
        else if (length > lx)
            System.arraycopy(bytes,bytes.length-lx,temp,length-lx,lx);
        return temp;
    }


    /**
     * 매개변수 조회는 지원하지 않으며 항상 예외를 던집니다.<br>
     * @param name String
     * @return Object
     */
    @Override
    protected Object getParameter(String name) throws CryptoIllegalArgumentException {
        throw new CryptoIllegalArgumentException("부적당한 매개변수입니다.");
    }

    /**
     * Signs the SHA-1 of the platform-default bytes of "tobesign" with the current key and random
     * and prints the encoding; it needs engineInitSign first and leaves the digest field alone.
     */
    protected void selfTest() {
        SHA1 sha = new SHA1();

        SHA1 sha1 = new SHA1();
        byte[] messageDigest = new SHA1().digest("tobesign".getBytes());
        int bit = messageDigest.length;
        BigInteger x = ((PrivateKeyParams)holder).getX();
        BigInteger p = holder.getParams().getP();
        BigInteger q = holder.getParams().getQ();
        BigInteger g = holder.getParams().getG();
        BigInteger k;
        BigInteger r, z;

        for (;;) {
            k = new BigInteger(q.bitLength(),random);
            if (k.compareTo(q) < 0){

                break;
            }
        }

        r = g.modPow(k, p);

        BigInteger y = null;

        byte[] b = sha.digest(toUnsignedBytes(r));
        byte[] rHashed = b;
        r  = new BigInteger(1,rHashed);
        // xored, b and rHashed are one array, so the loop below also changes the bytes later given
        // to SignatureValue.
        byte[] xored = b;

        for (int i = 0; i < 20; i++) {
            xored[i] ^= messageDigest[i];

        }

        BigInteger value = new BigInteger(1,xored);

        z = (x.multiply(k.subtract(value.mod(q)))).mod(q);

        SignatureValue sigValue = new SignatureValue(rHashed,z);
        try {
            byte[] mySig = (sigValue.toAsn1().getEncoded());
            System.out.println("MYSIG:["+HSJUtil.bin2str(mySig)+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void engineInitSign(PrivateKey2 key) throws CryptoParameterException {
        // Mirrors setKey(true, ...): it stores the key, derives Y from X, and primes the digest
        // with Y's 64-byte block.
        random = new SecureRandom();
        holder = (PrivateKeyParams) key;
        BigInteger x = ((PrivateKeyParams)holder).getX();
        BigInteger p = holder.getParams().getP();

        BigInteger q = holder.getParams().getQ();
        BigInteger g = holder.getParams().getG();

        System.out.println("key_P:"+p);
        System.out.println("key_Q:"+q);
        System.out.println("key_G:"+g);

        // Y = G^(X^-1 mod Q) mod P
        BigInteger zz= g.modPow(new BigInteger(x.modInverse(q).toString(16),16), p);
        byte byteP[]= toUnsignedBytes(zz);
        try {
            System.out.println("calcY  : ["+HSJUtil.bin2str(byteP)+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Y mod 2^512 keeps the low 512 bits and toFixedLength left-pads them to 64 bytes,
        // matching the block setKey builds by copying.
        byte []  byteZ2 = toFixedLength(64, zz.mod(new BigInteger("2").pow(512)));
        System.out.println("byteZ length="+ byteZ2.length);
        paddedY = byteZ2;

        digest.reset();
        /*개인키의 경우*/
        digest.update(byteZ2,0,byteZ2.length);
    }

    @Override
    protected void engineUpdate(byte[] buff, int off, int len) throws SignatureVerifyException {
        // buffered keeps a reference to the whole array passed, whatever off and len are, and only
        // the latest one.
        digest.update(buff,off,len);
        System.out.println("enginUpdate b,off,len:"+len);
        this.buffered = buff;
    }

    @Override
    protected byte[] engineSign() throws SignatureVerifyException {

        selfTest();

        /*x, Q 등*/
        BigInteger x = ((PrivateKeyParams)holder).getX();
        BigInteger q = holder.getParams().getQ();

        DomainParams params = holder.getParams();
        int bit = q.bitLength();
        BigInteger k, r, z;
        // Finishing yields H(paddedY || message); paddedY is fed again right after, so the next
        // message signed with this key starts from the same prefix.
        BigInteger digest = new BigInteger(1,this.digest.digest());
        this.digest.update(paddedY, 0, paddedY.length);
        BigInteger message = new BigInteger(1, buffered);


        // k gets Q's bit length and is redrawn until k < Q; a zero z also forces a new k.
        for (;;) {
            k = new BigInteger(bit,random);
            if (k.compareTo(q) < 0) {
                r = hashCommit(k,params);
                /* r = SHA1(G^k mod P), z = X*(k - e) mod Q */
                z = computeZ(k, xorDigest(r,digest, params),x,params);
                if (z.compareTo(BigInteger.valueOf(0)) != 0){
                    // r goes in as a BIT STRING and z as an INTEGER; an encoding failure becomes
                    // SignatureVerifyException.
                    SignatureValue sigValue = new SignatureValue(toUnsignedBytes(r),z);
                    try {
                        return sigValue.toAsn1().getEncoded();
                    } catch (ASN1Exception e) {
                        e.printStackTrace();
                        throw new SignatureVerifyException("KCDSASigatureValue encoding.");
                    }

                }

            }
        }
    }



    @Override
    protected void engineUpdate(byte b) throws SignatureVerifyException {
        digest.update(b);
        System.out.println("enginUpdate byte");
    }

    @Override
    protected void engineInitVerify(SecretKey pubkey) throws CryptoParameterException {
        // Pads the public Y to 64 bytes exactly as setKey does for verifying, then primes the
        // digest with it.
        this.holder = (PublicKey2)pubkey;
        byte byteZ[]= toUnsignedBytes(((PublicKey2)holder).getY());
        paddedY = new byte[64];
        int srcPos = byteZ.length <= 64 ? 0 : byteZ.length - 64;
        int destPos = byteZ.length <= 64 ? (64 - byteZ.length) : 0;
        int maxLength = (byteZ.length <= 64 ? byteZ.length : 64);
        System.arraycopy(byteZ,srcPos,paddedY,destPos,maxLength);

        digest.reset();
        digest.update(paddedY,0,paddedY.length);
    }

    @Override
    protected boolean engineVerify(byte[] signature) throws SignatureVerifyException {
        // 검증은 구현되어 있지 않아 항상 false를 반환합니다.
        return false;
    }

    @Override
    protected void setParameter(String param, Object value) throws CryptoIllegalArgumentException {
        // Every parameter name and value is rejected, as in getParameter.
        throw new CryptoIllegalArgumentException("부적당한 매개변수입니다.");
    }

}
