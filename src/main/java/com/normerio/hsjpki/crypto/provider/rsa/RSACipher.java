/*
 * RSA encryption and decryption behind the CipherSpi contract, with either raw RSA or PKCS #1 v1.5
 * style padding. setPadding and setMode store the padding kind and an optional explicit block
 * type. engineInit then resolves the key into exactly one of publicKey or privateKey and checks
 * that key against that block type, so both setters should run before engineInit. All work happens
 * in one engineDoFinal call, because update is rejected. With padding, encryption splits the input
 * into modulus-sized blocks and runs each through doRsa; decryption runs doRsa per block and
 * strips the padding.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.AlgorithmParameters;
import com.normerio.hsjpki.crypto.BadDataException;
import com.normerio.hsjpki.crypto.BufferException;
import com.normerio.hsjpki.crypto.CipherSpi;
import com.normerio.hsjpki.crypto.CryptoException3;
import com.normerio.hsjpki.crypto.CryptoParameterException;
import com.normerio.hsjpki.crypto.Key;
import com.normerio.hsjpki.crypto.PaddingException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SecretKey;
import com.normerio.hsjpki.crypto.interfaces.RSAPrivateKeyParams;
import com.normerio.hsjpki.crypto.interfaces.RSAPublicKeyParams;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.pki.encoding.Codecs;
import com.normerio.hsjpki.pki.encoding.ByteArrays;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * This class implements CipherSpi Class for RSA cipher.
 */
public class RSACipher extends CipherSpi {
    // 1 = PKCS1Padding, 2 = NoPadding
    private int padding = 1;

    // The current mode of this Cipher:
    // Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
    private int opmode;

    // The key to use to do RSA.
    private RSAPublicKey publicKey;
    /**
     * After engineInit, at most one of publicKey and privateKey is non-null. Which one is set
     * decides the RSA direction in doRsa, the modulus source, and the inferred block type.
     */
    private RSAPrivateKey privateKey;
    // The block type, if any was set.
    private int blockType = -1;
    // The source of random bits for the padding.
    private SecureRandom random;

    // Operation modes passed to engineInit
    private static final int ENCRYPT_MODE = 1;
    /**
     * Compared against opmode. Any opmode other than ENCRYPT_MODE takes the decrypt branches in
     * engineInit and engineDoFinal.
     */
    private static final int DECRYPT_MODE = 2;

    public RSACipher() {
    }

    // @see
    // com.normerio.hsjpki.crypto.CipherSpi#engineInit(int, com.normerio.hsjpki.crypto.Key,
    // com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec, java.security.SecureRandom)
    @Override
    public void engineInit(final int opmode, final Key key, final AlgorithmParameterSpec params, final SecureRandom random) throws CryptoParameterException {
        // The parameter spec is ignored; only the key and random source matter.
        engineInit(opmode, key, random);
    }

    // @see
    // com.normerio.hsjpki.crypto.CipherSpi#engineInit(int, com.normerio.hsjpki.crypto.Key,
    // java.security.SecureRandom)
    @Override
    public void engineInit(final int opmode, final Key key, final SecureRandom random) throws CryptoParameterException {
        this.opmode = opmode;
        this.random = random;

        // Both keys are cleared first, so re-initialising with the other kind of key cannot leave
        // the previous key active. doRsa checks publicKey before privateKey.
        publicKey = null;
        privateKey = null;

        try {
            if (key instanceof RSAPublicKey) {
                publicKey = (RSAPublicKey) key;
            } else if (key instanceof RSAPrivateKey) {
                privateKey = (RSAPrivateKey) key;
            } else if (key instanceof RSAPrivateKeySpec) {
                privateKey = new RSAPrivateKey((RSAPrivateKeySpec) key);
            } else if (key instanceof RSAPrivateKeyParams) {
                privateKey = new RSAPrivateKey((RSAPrivateKeyParams) key);
            } else if (key instanceof RSAPublicKeySpec) {
                publicKey = new RSAPublicKey((RSAPublicKeySpec) key);
            } else if (key instanceof RSAPublicKeyParams) {
                publicKey = new RSAPublicKey((RSAPublicKeyParams) key);
            } else if (key instanceof PrivateKey2) {
                // Encoded forms: a PrivateKey2 is rebuilt from its encoding as a private key, and
                // a SecretKey's encoding is parsed as an RSA public key.
                privateKey = new RSAPrivateKey(key.getEncoded(), null);
            } else if (key instanceof SecretKey) {
                publicKey = new RSAPublicKey(key.getEncoded());
            } else {
                throw new CryptoParameterException("RSA 키가 아닙니다." + "(NOT RSA KEY)");
            }
        } catch (final CryptoParameterException e) {
            // Rethrown unchanged so the specific message is kept instead of being wrapped by the
            // generic handler below.
            throw e;
        } catch (final Exception e) {
            throw new CryptoParameterException("RSA 키를 초기화할 수 없습니다" + "(RSA KEY Initailize error): " + e.toString());
        }

        // This check runs only for PKCS1Padding with an explicit block type. Type 2 must encrypt
        // with a public key and decrypt with a private key; types 0 and 1 need the opposite
        // pairing.
        if (padding == 1 && blockType != -1) {
            if (opmode == ENCRYPT_MODE) {
                if (blockType == 2) {
                    if (privateKey != null) {
                        throw new CryptoParameterException("블럭 타입 2의 암호화는 공개키를 사용해야 합니다.(RSA ERROR001)");
                    }
                } else {
                    if (publicKey != null) {
                        throw new CryptoParameterException("블럭 타입 0 또는 1의 암호화는 개인키를 사용해야 합니다.(RSA ERROR002)");
                    }
                }
            } else {
                if (blockType == 2) {
                    if (publicKey != null) {
                        throw new CryptoParameterException("블럭 타입 2의 복호화는 개인키를 사용해야 합니다.(RSA ERROR003)");
                    }
                } else {
                    if (privateKey != null) {
                        throw new CryptoParameterException("블럭 타입 0 또는 1의 복호화는 공개키를 사용해야 합니다.(RSA ERROR004)");
                    }
                }
            }
        }
    }

    // @see
    // com.normerio.hsjpki.crypto.CipherSpi#engineInit(int, com.normerio.hsjpki.crypto.Key,
    // com.normerio.hsjpki.crypto.AlgorithmParameters, java.security.SecureRandom)
    @Override
    public void engineInit(final int opmode, final Key key, final AlgorithmParameters params, final SecureRandom random) throws CryptoParameterException {
        engineInit(opmode, key, random);
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#engineGetParameters()
    @Override
    public AlgorithmParameters engineGetParameters() {
        // No algorithm parameters exist for this cipher, so callers get null.
        return null;
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#setPadding(java.lang.String)
    @Override
    public void setPadding(final String padding) throws PaddingException {
        // padding이 둘 중 하나가 아니면 에러
        if (padding.equalsIgnoreCase("PKCS1Padding")) {
            // Matching ignores case, so "pkcs1padding" is accepted.
            this.padding = 1;
        } else if (padding.equalsIgnoreCase("NoPadding")) {
            this.padding = 2;
        } else {
            throw new PaddingException(padding + "은 알 수 없는 패딩입니다." + "(UNKOWN PADDING)");
        }
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#setMode(java.lang.String)
    @Override
    public void setMode(final String mode) throws CryptoException3 {
        // "ECB" clears any explicit block type, and the type is then inferred from the key at
        // padding time. Any other string must parse as 0, 1 or 2. For example, "2" sets type 2,
        // "3" fails the range check and "CBC" fails parsing.
        if (mode.equals("ECB")) {
            blockType = -1;
            return;
        }

        int b;

        try {
            b = Integer.parseInt(mode);
        } catch (final NumberFormatException e) {
            throw new CryptoException3("PKCS1Padding에 맞지 않는 블럭 타입입니다.(PADDING ERROR)");
        }

        if (b != 0 && b != 1 && b != 2) {
            throw new CryptoException3("블럭 타입은 0, 1, 2 중 하나가 되어야 합니다.(BLOCK TYPE ERROR-NOT 0,1,2)");
        }

        blockType = b;
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#engineUpdate(byte[], int, int)
    @Override
    public byte[] engineUpdate(final byte[] arg0, final int arg1, final int arg2) {
        // No streaming is supported. The whole message must be passed to a single engineDoFinal
        // call.
        throw new RuntimeException("지원되지 않는 메소드입니다." + "(NOT SUPPORTED-engineUpdate)");
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#engineUpdate(byte[], int, int, byte[], int)
    @Override
    public int engineUpdate(final byte[] arg0, final int arg1, final int arg2, final byte[] arg3, final int arg4) {
        throw new RuntimeException("지원되지 않는 메소드입니다." + "(NOT SUPPORTED-enginUpdate2)");
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#engineGetOutputSize(int)
    @Override
    public int engineGetOutputSize(final int inputLen) {
        return 0;
    }

    // @see com.normerio.hsjpki.crypto.CipherSpi#engineGetIV()
    @Override
    public byte[] engineGetIV() {
        throw new RuntimeException("지원되지 않는 메소드입니다." + "(NOT SUPPORTED-engineGetIV)");
    }

    public AlgorithmParameters getParameterSpec() {
        throw new RuntimeException("지원되지 않는 메소드입니다." + "(NOT SUPPORTED-getParameters)");
    }

    @Override
    public int engineGetBlockSize() {
        throw new RuntimeException("지원되지 않는 메소드입니다." + "(NOT SUPPORTED-getParameters)");
    }

    @Override
    public int engineDoFinal(final byte[] input, final int input_offset, final int input_len, final byte[] output, final int output_offset) throws BufferException, BadDataException {
        // The result is produced in full before copying, so an output buffer that is too short
        // only shows up as an arraycopy failure.
        final byte[] tmpresult = engineDoFinal(input, input_offset, input_len);
        final byte[] result = tmpresult;

        try {
            System.arraycopy(result, 0, output, output_offset, result.length);
            ByteArrays.clear(tmpresult);
        } catch (final Exception e) {
            // Any copy failure, including a null output array, is reported as a buffer size
            // problem.
            throw new BufferException("결과를 갖기에 버퍼가 너무 작습니다.(BUFFER SIZE)");
        }

        return result.length;
    }

    @Override
    public byte[] engineDoFinal(final byte[] in, final int off, final int len) throws BadDataException {
        // Works on a private copy of the requested range, so the caller's array is never modified.
        final byte[] input = new byte[len];
        System.arraycopy(in, off, input, (int) 0, input.length);

        if (padding == 2) {
            // NoPadding performs one raw RSA operation on the whole input without splitting or
            // length checks.
            return doRsa(input);
        }

        if (opmode == ENCRYPT_MODE) {
            // block type 2 (explicit, or implied by a public key) needs random padding bytes
            if (((blockType == 2) || ((blockType == -1) && (publicKey != null))) && (random == null)) {
                // Random padding bytes are needed only for block type 2, whether explicit or
                // inferred from a public key. If none was supplied, a SecureRandom is created
                // here.
                random = new SecureRandom();
            }

            return padPkcs1(input);
        } else {
            return unpad(input);
        }
    }

    public int getOpmode() {
        return opmode;
    }

    private byte[] doRsa(final byte[] input) {
        // The bytes are read as an unsigned big-endian integer; signum 1 keeps a set top bit from
        // making it negative.
        final BigInteger input_int = new BigInteger((int) 1, input);
        byte[] result = null;

        if (publicKey != null) {
            // A public key applies the public exponent and a private key applies rawPrivate, so
            // the same helper serves encryption, decryption and block types 1 and 2.
            result = publicKey.encrypt(input_int).toByteArray();
        } else {
            result = privateKey.rawPrivate(input_int).toByteArray();
        }

        // BigInteger.toByteArray prepends a zero sign byte when the top bit is set, and that byte
        // is removed here. Leading zeros of the value are also absent, so the result can be
        // shorter than the modulus.
        if (result[0] == 0) {
            final byte[] tmp = new byte[result.length - 1];
            System.arraycopy(result, 1, tmp, 0, result.length - 1);
            return tmp;
        }

        return result;
    }

    private byte[] padPkcs1(final byte[] input) throws BadDataException {
        final int inputLen = input.length;
        final int modulusLen = getModulusBytes();
        byte blockType;

        // PKCS #1 needs 11 bytes of overhead, so a modulus under 41 bytes is rejected.
        if (modulusLen < 41) {
            throw new BadDataException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다." + "(MODULUS ERROR)");
        }

        // usableLen leaves room for 00, the type byte, at least 8 padding bytes and the 00
        // separator. A 128-byte modulus carries 117 data bytes per block.
        final int usableLen = modulusLen - 11;
        int k;
        int i;
        // This is a ceiling division. For 300 input bytes and 117 usable bytes, (300 + 116) / 117
        // gives 3 blocks and a 384-byte output. Empty input gives zero blocks and an empty array.
        final int bufLen = modulusLen * ((inputLen + (usableLen - 1)) / usableLen);
        byte[] result;
        byte[] output = new byte[bufLen];

        // With no explicit type, a public key implies type 2 (random padding) and a private key
        // implies type 1 (0xff padding).
        if (this.blockType == -1) {
            if (publicKey != null) {
                blockType = 2;
            } else {
                blockType = 1;
            }
        } else {
            blockType = (byte) this.blockType;
        }

        for (i = 0; i < (bufLen / modulusLen); i++) {
            byte[] tmp = (byte[]) null;

            // The last block takes whatever remains from the end of the input. In the 300-byte
            // example that is 300 - 234 = 66 bytes.
            if (i + 1 == bufLen / modulusLen) {
                tmp = new byte[inputLen - (usableLen * i)];
                System.arraycopy(input, inputLen - tmp.length, tmp, 0, tmp.length);
            } else {
                tmp = new byte[usableLen];
                System.arraycopy(input, (usableLen * i), tmp, 0, tmp.length);
            }

            final byte[] block = tmp;
            // Padding fills the block to modulusLen as 00, type, padding, 00, data. A 66-byte
            // block under a 128-byte modulus gets 59 padding bytes.
            final int padding = (modulusLen - 3) - block.length;
            result = new byte[modulusLen];
            result[0] = 0;
            result[1] = (byte) blockType;

            if (blockType == 2) {
                for (k = 0; k < padding; k++) {
                    byte b;

                    // Random padding bytes must be non-zero, so the 00 separator is the first zero
                    // after the type byte.
                    do {
                        b = (byte) random.nextInt();
                    } while (b == 0);

                    result[k + 2] = b;
                }
            } else {
                byte filler;

                // Type 0 pads with zeros, so the data cannot start with zero or its start would be
                // indistinguishable from padding. The check reads the first byte of the whole
                // input.
                if (this.blockType == 0) {
                    if (input[0] == 0) {
                        throw new BadDataException("블럭 타입이 0이면 데이터는 0이 아닌 값으로 시작되어야 합니다.");
                    }

                    filler = 0;
                } else {
                    filler = (byte) 0xff;
                }

                for (k = 0; k < padding; k++) {
                    result[k + 2] = filler;
                }
            }

            result[padding + 2] = 0;
            System.arraycopy(block, 0, result, padding + 3, block.length);
            tmp = doRsa(result);
            ByteArrays.clear(result);

            // doRsa drops leading zero bytes, so short results are left-padded with zeros. This
            // keeps every ciphertext block exactly modulusLen bytes and the output layout aligned.
            if (tmp.length < modulusLen) {
                result = new byte[modulusLen];
                System.arraycopy(tmp, 0, result, modulusLen - tmp.length, tmp.length);
                ByteArrays.clear(tmp);
                tmp = result;
                System.arraycopy(tmp, 0, output, (modulusLen * i), modulusLen);
            } else {
                System.arraycopy(tmp, 0, output, (modulusLen * i), modulusLen);
            }
        }

        return output;
    }

    private byte[] padSignature(final byte[] input) throws BadDataException {
        final int length = input.length;
        byte[] result;

        if (getModulusBytes() < 41) {
            throw new BadDataException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다." + "(MODULUS ERROR)");
        }

        result = new byte[getModulusBytes() - 1];
        result[0] = 1;

        for (int i = 1; i != (result.length - input.length) - 1; i++) {
            result[i] = (byte) 0xff;
        }

        result[result.length - length - 1] = 0;
        System.arraycopy(input, 0, result, result.length - length, length);
        final byte[] encrypted = doRsa(result);
        ByteArrays.clear(result);

        return encrypted;
    }

    private byte[] unpad(final byte[] input) throws BadDataException {
        final int inputLen = input.length;
        final int modulusLen = getModulusBytes();

        // Ciphertext must be a whole number of modulus-sized blocks. Empty input passes this
        // check, runs no blocks and returns null.
        if ((inputLen % modulusLen) != 0) {
            throw new BadDataException("암호화된 메시지가 적절한 길이의 옥테트를 갖지 않습니다." + "(BADPADDING EXCEPTION)");
        }

        final int bufLen = inputLen / modulusLen;
        byte[] output = (byte[]) null;

        blockLoop:
        for (int i = 0; i < bufLen; i++) {
            final byte[] block = new byte[modulusLen];
            System.arraycopy(input, i * modulusLen, block, 0, modulusLen);

            // The recovered block comes back without its leading 00, so a well-formed block is at
            // most modulusLen - 1 bytes long and result[0] holds the type byte.
            final byte[] result = doRsa(block);
            final int result_len = result.length;

            // Private-key decryption only accepts type 2, and it is checked by unpadType2. The
            // branches below handle public-key decryption of types 0 and 1.
            if (privateKey != null) {
                final byte[] tmp = unpadType2(result, modulusLen);
                ByteArrays.clear(result);

                if (output != null) {
                    // Output grows by one reallocation per block, and each block's plaintext is
                    // appended in order.
                    output = Codecs.copyOf(output, (int) output.length + tmp.length);
                    System.arraycopy(tmp, 0, output, output.length - tmp.length, tmp.length);
                } else {
                    output = new byte[tmp.length];
                    System.arraycopy(tmp, 0, output, 0, tmp.length);
                }

                ByteArrays.clear(tmp);
                continue;
            }

            // A full-length result means the leading byte of the block was not zero.
            if (result_len >= modulusLen) {
                throw new BadDataException("부적당한 PKCS #1 패딩: 선두 0이 없습니다." + "(PKCS#1 PADDING)");
            }

            // shorter result: block type 0, the data is taken as is
            if (result_len < (modulusLen - 1)) {
                if (privateKey != null) {
                    throw new BadDataException("PKCS #1 블럭 타입 0은 개인키 복호화에 부적당합니다(PKCS#1 BLOCK TYPE).");
                }

                if ((blockType != -1) && (blockType != 0)) {
                    throw new BadDataException("PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.(PKCS#1 PADDING-2)");
                }

                if (output != null) {
                    output = Codecs.copyOf(output, (int) output.length + result.length);
                    System.arraycopy(result, 0, output, output.length - result.length, result.length);
                } else {
                    output = new byte[result.length];
                    System.arraycopy(result, 0, output, 0, result.length);
                }

                continue;
            }

            int j = 0;
            // With the leading zero gone, index 0 is the block type, and the scan for the
            // separator starts at index 1.
            final int type = (int) result[j];

            if (type == 1) {
                if (privateKey != null) {
                    throw new BadDataException("PKCS #1 블럭 타입 1은 개인키 복호화에 부적당합니다." + "(PKCS#1 BLOCK TYPE1)");
                }
            } else if (type == 2) {
                if (publicKey != null) {
                    throw new BadDataException("PKCS #1 블럭 타입 2는 공개키 복호화에 부적당합니다." + "(PKCS#1 BLOCK TYPE2)");
                }
            } else {
                throw new BadDataException("블럭 타입 " + type + "는 PKCS #1 블럭 타입으로 부적당합니다." + "(PKCS#1 BLOCK TYPE ERROR");
            }

            if ((blockType != -1) && (blockType != type)) {
                throw new BadDataException("PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다." + "(PKCS#1 BLOCK TYPE UNKOWN)");
            }

            int pad_byte;

            // The scan looks for the first zero byte. Type 1 requires every byte before it to be
            // 0xff, while type 2 allows any non-zero byte. For example, with result[1..8] = 0xff
            // and result[9] = 0, j is 9, j - 1 = 8 padding bytes passes, and the data starts at
            // index 10.
            do {
                j++;
                pad_byte = (int) result[j] & 0xff;

                if (pad_byte == 0) {
                    if ((j - 1) < 8) {
                        throw new BadDataException("패딩 문자열은 적어도 8 옥테트 길이가 되어야 합니다." + "(OCTET at least 8)");
                    }

                    final byte[] tmp = new byte[result_len - j - 1];
                    System.arraycopy(result, j + 1, tmp, 0, result_len - j - 1);
                    ByteArrays.clear(result);

                    if (output != null) {
                        output = Codecs.copyOf(output, (int) output.length + tmp.length);
                        System.arraycopy(tmp, 0, output, output.length - tmp.length, tmp.length);
                    } else {
                        output = new byte[tmp.length];
                        System.arraycopy(tmp, 0, output, 0, tmp.length);
                    }

                    continue blockLoop;
                } else if (j >= result_len) {
                    throw new BadDataException("암호화 블럭은 부적당한 포맷을 갖고 있습니다." + "(BLOCK ERROR-10)");
                }
            } while ((type != 1) || (pad_byte == 0xff));

            // Reached only for type 1, when a padding byte other than 0xff appears before the
            // separator.
            throw new BadDataException("패딩 바이트 " + pad_byte + "는 " + "블럭 타입 1에 부적당합니다." + "(BLOCK ERROR-11)");
        }

        return output;
    }

    // Checks a block type 2 block without branching on its contents and reports every
    // malformed block with the same error.
    private byte[] unpadType2(final byte[] result, final int modulusLen) throws BadDataException {
        // em is the block without its leading zero, with the result right-aligned to restore
        // dropped leading bytes. With a 128-byte modulus, em is 127 bytes, and a 126-byte result
        // lands in em[1..126], leaving em[0] = 0, which fails the type check.
        final byte[] em = new byte[modulusLen - 1];
        final int copyLen = Math.min(result.length, em.length);
        System.arraycopy(result, result.length - copyLen, em, em.length - copyLen, copyLen);

        // A result longer than em means the block's leading byte was non-zero.
        int bad = (result.length > em.length) ? 1 : 0;
        // The XOR is zero only when em[0] equals 2.
        bad |= (em[0] & 0xff) ^ 2;
        bad |= ((blockType != -1) && (blockType != 2)) ? 1 : 0;

        int found = 0;
        int index = 0;

        for (int k = 1; k < em.length; k++) {
            // A byte value ranges from 0 to 255, so value - 1 is negative, and its shifted sign
            // bit is 1, only for zero.
            final int isZero = (((em[k] & 0xff) - 1) >>> 31) & 1;
            // first is 1 only at the first zero found. -first is then an all-ones mask, so index
            // records that position and later zeros leave it unchanged.
            final int first = isZero & ~found & 1;
            index |= k & -first;
            found |= isZero;
        }

        // A block with no zero separator is malformed.
        bad |= found ^ 1;
        // index - 9 is negative when the separator comes before position 9, meaning fewer than 8
        // padding bytes sit at positions 1 to index - 1.
        bad |= ((index - 9) >>> 31) & 1;

        if (bad != 0) {
            ByteArrays.clear(em);
            throw new BadDataException("암호화 블럭은 부적당한 포맷을 갖고 있습니다." + "(BLOCK ERROR-10)");
        }

        // The data follows the separator. It is empty when the separator is the last byte.
        final byte[] tmp = new byte[em.length - index - 1];
        System.arraycopy(em, index + 1, tmp, 0, tmp.length);
        ByteArrays.clear(em);

        return tmp;
    }

    private int getModulusBytes() {
        BigInteger modulus;

        if (publicKey != null) {
            modulus = publicKey.getModulus();
        } else {
            modulus = privateKey.getModulus();
        }

        // Rounds the bit length up to whole bytes: 1024 bits gives 128 and 1025 bits gives 129.
        return (modulus.bitLength() + 7) / 8;
    }
}
