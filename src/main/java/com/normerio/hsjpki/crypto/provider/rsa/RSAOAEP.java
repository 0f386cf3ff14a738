/*
 * Encrypts and decrypts byte arrays with RSA under OAEP padding, splitting long input into blocks
 * the size of the modulus. engineInit stores the mode, the random source and either a public or a
 * private key. It turns specs, params and encoded keys into RSAPublicKey or RSAPrivateKey.
 * engineDoFinal then sends mode 1 to oaepEncode and any other mode to oaepDecode. Both paths mask
 * data with mgf1 over the shared SHA1 digest and run the raw RSA step through rawRsa. engineInit
 * must run before engineDoFinal, since the key and mode come only from it.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.CipherSpi;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.interfaces.RSAPublicKeyParams;
import com.normerio.hsjpki.crypto.interfaces.RSAPrivateKeyParams;
import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.BufferException;
import com.normerio.hsjpki.crypto.MessageDigestSpi;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.pki.encoding.ByteArrays;
import com.normerio.hsjpki.pki.encoding.Codecs;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * RSAEP 및 RSADP 암호화 프리미티브 위에 OAEP 패딩이 구현된 암호화 스킴입니다.
 */
public class RSAOAEP extends CipherSpi {
    /**
     * At most one of publicKey and privateKey is set after engineInit; rawRsa and getModulusSize
     * test publicKey first and otherwise use privateKey.
     */
    private RSAPublicKey publicKey;
    private RSAPrivateKey privateKey;
    /**
     * The digest is reused by every mgf1 call; hashLength must equal its output size because mgf1
     * copies exactly hashLength bytes per round.
     */
    private MessageDigestSpi digest;
    private int keyLength;
    private int padding;
    /**
     * Value 1 selects encryption in engineDoFinal; every other value decrypts.
     */
    private int mode;
    private SecureRandom random;

    private int hashLength;

    /**
     * Fixed value of hashLength bytes, copied into the front of every data block when encoding and
     * compared byte by byte when decoding.
     */
    private byte labelHash[] =
    { (byte) 0xda, (byte) 0x39, (byte) 0xa3, (byte) 0xee
            , (byte) 0x5e, (byte) 0x6b, (byte) 0x4b, (byte) 0x0d
            , (byte) 0x32, (byte) 0x55, (byte) 0xbf, (byte) 0xef
            , (byte) 0x95, (byte) 0x60, (byte) 0x18, (byte) 0x90
            , (byte) 0xaf, (byte) 0xd8, (byte) 0x07, (byte) 0x09
    };

    private byte[] label = null;

    private static final int OAEP_PADDING = 3;

    /**
     * 기본 생성자입니다(PKCS #1 v2.0, SHA-1 사용)
     */
    public RSAOAEP() {
        // hashLength of 20 sets every block layout in oaepEncode, oaepDecode and mgf1, so it has
        // to match the SHA1 output length.
        digest = new SHA1();
        hashLength = 20;
        label = null;
        padding = OAEP_PADDING;
        keyLength = -1;
    }

    /**
     * 참고 : 이 메소드는 AlgorithmParameterSpec 이 무시됩니다.
     */
    @Override
    public void engineInit(int mode, Key key,
            AlgorithmParameterSpec spec, SecureRandom random) throws CryptoParameterException {
        // Delegates so that all three init forms share one key-conversion routine.
        engineInit(mode, key, random);
    }

    @Override
    public void engineInit(int mode, Key key, SecureRandom random) throws CryptoParameterException {
        // Mode and random are stored before the key is examined, so they are updated even when key
        // conversion throws.
        this.mode = mode;
        this.random = random;

        // Clearing both keys first means a key from an earlier init cannot remain when the new key
        // is of the other kind.
        publicKey = null;
        privateKey = null;

        try {
            // Concrete RSA key classes are taken as they are and specs or params are wrapped.
            // PrivateKey2 and SecretKey keys are rebuilt from key.getEncoded(), the first as a
            // private key and the second as a public key.
            if (key instanceof RSAPublicKey)
                publicKey = (RSAPublicKey) key;
            else if (key instanceof RSAPrivateKey)
                privateKey = (RSAPrivateKey) key;
            else if (key instanceof RSAPrivateKeySpec)
                privateKey = new RSAPrivateKey((RSAPrivateKeySpec) key);
            else if (key instanceof RSAPrivateKeyParams)
                privateKey = new RSAPrivateKey((RSAPrivateKeyParams) key);
            else if (key instanceof RSAPublicKeySpec)
                publicKey = new RSAPublicKey((RSAPublicKeySpec) key);
            else if (key instanceof RSAPublicKeyParams)
                publicKey = new RSAPublicKey((RSAPublicKeyParams) key);
            else if (key instanceof PrivateKey2)
                privateKey = new RSAPrivateKey(key.getEncoded(), null);
            else if (key instanceof SecretKey)
                publicKey = new RSAPublicKey(key.getEncoded());
            else
                throw new CryptoParameterException("RSA 키가 아닙니다.");
        }
        catch (CryptoParameterException ex) {
            // Rethrown unchanged so the "not an RSA key" message is not wrapped again by the
            // generic handler below.
            throw ex;
        }
        catch (Exception ex) {
            // Any other failure while building a key from its spec or encoding becomes a
            // CryptoParameterException carrying the cause's text.
            throw new CryptoParameterException("RSA 키를 초기화할 수 없습니다: " + ex.toString());
        }

        if (padding == OAEP_PADDING && keyLength != -1) {
            // 1: 암호화 모드
            if (mode == 1) {
                if (publicKey != null)
                    throw new CryptoParameterException("RSAES-OAEP의 암호화는 공개키를 사용해야 합니다.");
            }
            else
                if (privateKey != null)
                    throw new CryptoParameterException("RSAES-OAEP의 복호화는 개인키를 사용해야 합니다.");
        }
    }

    @Override
    public void engineInit(int mode, Key key,
            AlgorithmParameters params, SecureRandom random) throws CryptoParameterException {
        // AlgorithmParameters are dropped as well; only mode, key and random are used.
        engineInit(mode, key, random);
    }

    @Override
    public AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    public void setPadding(String padding) throws PaddingException {
        // Matching is case-insensitive; any other name throws and leaves the current padding
        // unchanged.
        if (padding.equalsIgnoreCase("OAEP"))
            this.padding = OAEP_PADDING;
        else
            throw new PaddingException(padding + "은 알 수 없는 패딩입니다.");
    }

    @Override
    public void setMode(String mode) throws CryptoException3 {
        // 아무 역할 없음
    }

    @Override
    public byte[] engineUpdate(byte b[], int offset, int len) {
        // Input cannot be fed in pieces; it must be passed whole to engineDoFinal.
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    @Override
    public int engineUpdate(byte b1[], int i, int j, byte b2[], int k) {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    @Override
    public int engineGetOutputSize(int inputLen) {
        return 0;
    }

    @Override
    public byte[] engineGetIV() {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    public AlgorithmParameters getParams() {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    @Override
    public int engineGetBlockSize() {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    @Override
    public int engineDoFinal(byte input[], int inputOffset, int inputLength,
            byte output[], int outputOffset) throws BufferException, BadDataException {
        // Runs the allocating form first, then copies the whole result into the caller's buffer at
        // outputOffset.
        byte result[] = engineDoFinal(input, inputOffset, inputLength);

        try {
            // Any copy failure, such as too little room after outputOffset, is reported as
            // BufferException.
            System.arraycopy(result, 0, output, outputOffset, result.length);
            ByteArrays.zeroize(result);
        }
        catch (Exception ex) {
            throw new BufferException("결과를 갖기에 버퍼가 너무 작습니다.");
        }
        return result.length;
    }

    @Override
    public byte[] engineDoFinal(byte b[], int offset, int len) throws BadDataException {
        // Copies the requested slice so encoding and decoding work on an array that starts at
        // index 0 and holds exactly len bytes.
        byte segment[] = new byte[len];

        System.arraycopy(b, offset, segment, 0, len);
        // 1: 암호화 모드
        if (this.mode == 1) {
            if (random == null) {
                // 난수 생성기가 없으면 기본 SecureRandom을 사용합니다.
                random = new SecureRandom();
            }
            // Encryption output is always a whole number of modulus-sized blocks, which is the
            // form oaepDecode requires.
            return oaepEncode(segment);
        }
        else
            return oaepDecode(segment);

    }

    public int getMode() {
        return mode;
    }

    /**
     * Reads b as an unsigned big-endian integer and applies the public operation when a public key
     * is set, otherwise privateKey.rawPrivate. The result has no fixed width, so callers left-pad
     * it to the modulus length.
     */
    private byte[] rawRsa(byte b[]) {
        // RSA 알고리즘 기초
        byte value[] = null;
        BigInteger temp = new BigInteger(1, b);

        if (this.publicKey != null)
            value = publicKey.encrypt(temp).toByteArray();
        else
            value = privateKey.rawPrivate(temp).toByteArray();

        // 선행(leading) 0 을 제거해야 합니다.
        if (value[0] == 0) {
            // BigInteger.toByteArray adds a 0x00 sign byte when the top bit is set; a 128-byte
            // value with its high bit set comes back as 129 bytes, and dropping that byte restores
            // 128.
            byte original[] = value;
            value = new byte[original.length - 1];
            System.arraycopy(original, 1, value, 0, original.length - 1);
        }
        return value;
    }

    /**
     * Splits source into chunks of at most step bytes, OAEP-encodes and encrypts each one into its
     * own block of modulusLength bytes, and concatenates the blocks in order.
     */
    private byte[] oaepEncode(byte source[]) throws BadDataException {
        int srcLen = source.length;
        int modulusLength = getModulusSize();

        if (modulusLength < (41)) {
            // 오류 : 모듈러스가 너무 작다.
            throw new BadDataException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다.");
        }

        // step is the most message bytes one block can hold, after the masked seed, the label
        // hash, the 0x01 separator and the leading zero; a 256-byte modulus with hashLength 20
        // gives 256 - 40 - 2 = 214.
        int step = modulusLength - 2 * hashLength - 2;
        // Ceiling division: 500 bytes with step 214 gives (500 + 213) / 214 = 3 blocks holding
        // 214, 214 and 72 bytes, while empty input gives 0 iterations and an empty result.
        int iterations = (srcLen + (step - 1)) / step;
        byte result[] = new byte[iterations * modulusLength];

        for (int i = 0; i < iterations; i++) {
            byte src[] = null;

            // Only the last chunk can be short; it takes the final srcLen - step * i bytes, 500 -
            // 428 = 72 in the example above.
            if ((i + 1) == iterations) {
                // 이 경우에는 전체 크기(full size)가 아닐수도 있다.
                int temp = srcLen - (step * i);

                src = new byte[temp];
                System.arraycopy(source, srcLen - temp, src, 0, src.length);
            }
            else {
                src = new byte[step];
                System.arraycopy(source, step * i, src, 0, src.length);

            }
            int len = src.length;
            // Zero bytes fill the gap so every data block is modulusLength - hashLength - 1 long;
            // a 72-byte chunk with a 256-byte modulus gets 256 - 72 - 42 = 142 zeros, for 20 + 142
            // + 1 + 72 = 235 bytes.
            int fillByteCount = modulusLength - len - 2 * hashLength - 2;
            byte paddedMessage[] = new byte[modulusLength];
            byte dataBlock[] = new byte[modulusLength - hashLength - 1];

            if (fillByteCount != 0) {
                byte padding[] = new byte[fillByteCount];

                ByteArrays.zeroize(padding);
                System.arraycopy(padding, 0, dataBlock, hashLength, padding.length);
            }

            // Data block layout is labelHash, fill zeros, 0x01, then the chunk; the decoder finds
            // the chunk by locating that 0x01.
            System.arraycopy(labelHash, 0, dataBlock, 0, hashLength);
            dataBlock[hashLength + fillByteCount] = (byte) 0x01;
            System.arraycopy(src, 0, dataBlock, hashLength + fillByteCount + 1, len);

            byte seed[] = new byte[hashLength];

            // A fresh random seed for each block makes repeated encryption of the same chunk
            // produce different blocks.
            random.nextBytes(seed);
            // Masks the data block with MGF1 of the seed, then masks the seed with MGF1 of the
            // masked block; decoding undoes these two steps in reverse order.
            byte dbMask[] = mgf1(seed, dataBlock.length);
            byte maskedDataBlock[] = new byte[dataBlock.length];

            ByteArrays.xor(dataBlock, dbMask, maskedDataBlock);

            byte maskedSeeds[] = mgf1(maskedDataBlock, hashLength);
            byte nextMaskedSeed[] = new byte[hashLength];

            ByteArrays.xor(seed, maskedSeeds, nextMaskedSeed);

            // 패딩이 완료됨
            paddedMessage[0] = 0;
            // Encoded message is 0x00, the masked seed, then the masked data block, totalling 1 +
            // hashLength + (modulusLength - hashLength - 1) = modulusLength bytes.
            System.arraycopy(nextMaskedSeed, 0, paddedMessage, 1, hashLength);
            System.arraycopy(maskedDataBlock, 0, paddedMessage, hashLength + 1, maskedDataBlock.length);

            byte block[] = rawRsa(paddedMessage);

            // Buffers that held the unmasked chunk are cleared once the RSA step is done.
            ByteArrays.zeroize(paddedMessage);
            ByteArrays.zeroize(dataBlock);
            // A shorter RSA output is right-aligned in a zero-filled buffer so each ciphertext
            // block is exactly modulusLength bytes, as oaepDecode expects.
            if (block.length < modulusLength) {
                byte real[] = new byte[modulusLength];

                System.arraycopy(block, 0, real, modulusLength - block.length, block.length);
                ByteArrays.zeroize(block);
                System.arraycopy(real, 0, result, modulusLength * i, modulusLength);
            }
            else
                System.arraycopy(block, 0, result, modulusLength * i, modulusLength);
        }
        return result;
    }

    /**
     * Decrypts each block of modulusLength bytes, unmasks it and appends the recovered chunk to
     * result; an empty source reads no block and returns null.
     */
    private byte[] oaepDecode(byte source[]) throws BadDataException {
        int srcLen = source.length;
        int modulusLength = getModulusSize();

        // Ciphertext must be a whole number of blocks: 512 bytes with a 256-byte modulus is 2
        // blocks, and 500 bytes is rejected.
        if (srcLen % modulusLength != 0)
            throw new BadDataException("암호화된 메시지가 적절한 길이의 옥텟트를 갖지 않습니다.");
        int iterations = srcLen / modulusLength;
        byte result[] = null;

        for (int i = 0; i < iterations; i++) {
            byte src[] = new byte[modulusLength];

            System.arraycopy(source, modulusLength * i, src, 0, modulusLength);

            byte outputV[] = rawRsa(src);

            // A value wider than the modulus, or a modulus too small for two hashes and two marker
            // bytes, is refused before any unmasking.
            if (outputV.length > modulusLength || modulusLength < 2 * hashLength + 2) {
                ByteArrays.zeroize(outputV);
                throw new BadDataException("PKCS #1 v2.0 OAEP 복호화에 오류가 있습니다.");
            }

            byte veryMessage[] = new byte[modulusLength];

            // Left-padding back to modulusLength puts the leading byte, the masked seed and the
            // masked block at fixed offsets.
            System.arraycopy(outputV, 0, veryMessage, modulusLength - outputV.length, outputV.length);
            ByteArrays.zeroize(outputV);

            int srcLength = veryMessage.length;

            {
                int dataBlockLength = srcLength - hashLength - 1;
                byte maskedSeed[] = new byte[hashLength];
                byte maskedDataBlock[] = new byte[dataBlockLength];

                System.arraycopy(veryMessage, 1, maskedSeed, 0, hashLength);
                System.arraycopy(veryMessage, hashLength + 1, maskedDataBlock, 0, dataBlockLength);

                // Recovers the seed from the masked block first, then the data block from the
                // seed, the reverse of oaepEncode.
                byte seedMask[] = mgf1(maskedDataBlock, hashLength);
                byte seed[] = new byte[hashLength];

                ByteArrays.xor(maskedSeed, seedMask, seed);

                byte dataBlockMask[] = mgf1(seed, dataBlockLength);
                byte dataBlock[] = new byte[dataBlockLength];

                ByteArrays.xor(maskedDataBlock, dataBlockMask, dataBlock);

                // bad gathers every failure as nonzero bits rather than returning early. A nonzero
                // leading byte or any label-hash mismatch both count, and the checks do not branch
                // on the data.
                int bad = veryMessage[0] & 0xff;

                for (int j = 0; j < hashLength; j++)
                    bad |= (dataBlock[j] ^ labelHash[j]) & 0xff;

                int found = 0;
                int invalid = 0;
                int index = 0;

                // Finds the first 0x01 after the label hash without branching. isZero and isOne
                // are 1 when v is 0 or 1, since v - 1 is negative only for v = 0. take is all ones
                // only at the first 0x01, so index keeps it, and any other nonzero byte before it
                // sets invalid.
                for (int j = hashLength; j < dataBlockLength; j++) {
                    int v = dataBlock[j] & 0xff;
                    int isZero = (v - 1) >>> 31;
                    int isOne = ((v ^ 1) - 1) >>> 31;
                    int notFound = 1 - found;
                    int take = -(notFound & isOne);

                    index = (index & ~take) | (j & take);
                    invalid |= notFound & (1 - isZero) & (1 - isOne);
                    found |= isOne;
                }
                // A block without a 0x01 marker is also rejected; a tail of all zeros leaves found
                // at 0 and makes bad 1.
                bad |= invalid | (1 - found);

                // Buffers are cleared before throwing, and every failure gives the same message,
                // so the exception does not show which check failed.
                if (bad != 0) {
                    ByteArrays.zeroize(veryMessage);
                    ByteArrays.zeroize(dataBlock);
                    throw new BadDataException("PKCS #1 v2.0 OAEP 복호화에 오류가 있습니다.");
                }
                else {
                    // The chunk starts just after the 0x01; with the marker at index 162 of a
                    // 235-byte data block the chunk is 235 - 163 = 72 bytes.
                    int oneOffset = index + 1;

                    {
                        byte message[] = new byte[dataBlockLength - oneOffset];

                        System.arraycopy(dataBlock, oneOffset, message, 0, message.length);
                        ByteArrays.zeroize(veryMessage);
                        ByteArrays.zeroize(dataBlock);
                        // Chunks are appended in ciphertext order: result is extended to the
                        // combined length and the new chunk is written at its end.
                        if (result != null) {
                            result = Codecs.copyOf(result, result.length + message.length);
                            System.arraycopy(message, 0, result, result.length - message.length, message.length);
                        }
                        else {
                            result = new byte[message.length];
                            System.arraycopy(message, 0, result, 0, message.length);
                        }
                        continue;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Modulus length in bytes, rounded up: 2048 bits gives (2048 + 7) / 8 = 256, and 2047 bits
     * also gives 256. A key must already be set by engineInit.
     */
    private int getModulusSize() {
        BigInteger modulus;

        if (publicKey != null)
            modulus = publicKey.getModulus();
        else
            modulus = privateKey.getModulus();
        return (modulus.bitLength() + 7) / 8;
    }

    /**
     * MGF1 output is digest(b followed by the counter) for counter 0, 1, and so on, with the last
     * hash cut short so t is exactly length bytes. For length 235 and hashLength 20, 11 full
     * hashes fill 220 bytes and a twelfth supplies the last 15.
     */
    private byte[] mgf1(byte b[], int length) {
        byte t[] = new byte[length];
        byte hash[] = new byte[hashLength];
        byte counter[] = new byte[4];
        int count = 0;

        // MGF1 마스크 생성기 구현
        digest.reset();
        for (count = 0; count < length / hashLength; count++) {

            digest.update(b);
            digest.update(intToBytes4(count));
            System.arraycopy(digest.digest(), 0, t, count * hashLength, hashLength);
        }
        // A partial final hash is added only when length is not a multiple of hashLength.
        if (count * hashLength < length) {
            digest.update(b);
            digest.update(intToBytes4(count));
            System.arraycopy(digest.digest(), 0, t, count * hashLength, t.length - count * hashLength);
        }
        return t;
    }

    /**
     * Big-endian four-byte form of the counter, so 1 becomes 00 00 00 01.
     */
    private byte[] intToBytes4(int length) {
        byte intV[] = new byte[4];

        intV[0] = (byte) (length >> 24);
        intV[1] = (byte) (length >> 16);
        intV[2] = (byte) (length >> 8);
        intV[3] = (byte) (length);
        return intV;
    }
}
