package com.normerio.hsjpki.pki.encoding;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Base64 four characters at a time. CR and LF are skipped, and other characters not in the
 * table throw unless ignoreIllegal is set.
 */
public class Base64InputStream extends FilterInputStream {
    // Base64에서 사용되지 않는 문자인 경우 표시
    private final static int INVALID_MARKER = -1;

    // 공백 등이 읽힌 경우 표시
    private final static int WHITESPACE_MARKER = -2;

    // Padding 입력된 경우 표시
    private final static int PAD_MARKER = -3;

    private boolean ignoreIllegal = false;

    private boolean eof = false;

    /**
     * position counts bytes already returned from the current quartet, from 0 up to validLength.
     */
    private int validLength; // quartet에서 변환된 유효한 바이트 수. 1, 2, 3 중 하나

    private int position; // 읽기 위해 유효한 값들의 위치를 나타낸다

    protected int[] decodeTable;

    private byte[] singleByte = new byte[1];

    private byte[] quartet = new byte[4]; // 4개의 Base64 형식으로 입력된 바이트 저장용

    private byte[] readBuffer = new byte[4]; // 버퍼로부터 읽기 위해

    /**
     * Base64 InputStream 생성자.
     * 
     * @param in 데이터를 읽어올 입력 스트림
     */
    public Base64InputStream(InputStream in) {
        super(in);
        decodeTable = new int[256];
        initDecodeTable(decodeTable);
    }

    public Base64InputStream(InputStream in, boolean ignoreIllegal) {
        super(in);
        this.ignoreIllegal = ignoreIllegal;
        decodeTable = new int[256];
        initDecodeTable(decodeTable);
    }

    private void setIgnoreIllegal(boolean ignoreIllegal) {
        this.ignoreIllegal = ignoreIllegal;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException, Base64FormatException {
        if (eof) {
            return -1;
        }
        int given = 0;
        int read = 0;
        while (true) {
            if (position < validLength) { // 변환된 값 중 쓰지 않은 값이 있는 경우
                // position is increased before decodeByte, whose indexes start at 1.
                buffer[offset + given++] = (byte) decodeByte(quartet, ++position);
                // This check comes only after a byte is stored, so a length of 0 still writes one
                // byte.
                if (given >= length) { // 버퍼가 찬 경우
                    return given;
                }
            } else {
                position = 0;

                // Base64 코드 4개 읽기 시도
                int matches = 0;
                while (matches < 4) {
                    // 버퍼 읽기
                    read = in.read(readBuffer, 0, 4 - matches);
                    if (read == -1) { // 읽힌 항목이 없을 경우
                        // The stream ended partway through a quartet, which makes the length
                        // invalid.
                        if (matches != 0) {
                            throw new Base64FormatException("\uae38\uc774\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                        } else {
                            eof = true; // 스트림 종료
                            // If earlier bytes were already handed out, they are returned now and
                            // the next call returns -1.
                            if (given == 0) {
                                return -1;
                            }
                            return given;
                        }
                    }
                    for (int i = 0; i < read; i++) {
                        int c;
                        c = decodeTable[readBuffer[i] & 0xFF];
                        if (c >= 0) {
                            quartet[matches++] = (byte) c;
                        } else if (c == INVALID_MARKER && !ignoreIllegal) {
                            throw new Base64FormatException("Base64\uc5d0\uc11c \uc0ac\uc6a9\ub418\uc9c0 \uc54a\ub294 \ubb38\uc790 '"
                                    + (char) readBuffer[i] + "'\uac00 \ubc1c\uacac\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                        } else if (c == PAD_MARKER) { // padding을 만난 경우
                            if (matches == 0) {
                                onPadding(readBuffer);
                                break;
                            } else { // 패딩이 예기치 않은 위치에 있는 경우
                                throw new Base64FormatException("Base64\uc5d0\uc11c \uc0ac\uc6a9\ub418\uc9c0 \uc54a\ub294 \ubb38\uc790 '"
                                        + (char) readBuffer[i] + "'\uac00 \ubc1c\uacac\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                            }
                        }
                        // 다른 것은 공백이므로 넘어간다
                    }
                }

                // 디코드 값 64는 패딩을 나타낸다
                if (quartet[2] == 64) {
                    // Padding은 모두 입력되어야 하므로 실패했다면 형식에 맞지 않는 문자열임
                    if (quartet[3] != 64) {
                        throw new Base64FormatException("\ud328\ub529\uc774 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                    }
                    validLength = 1;
                } else if (quartet[3] == 64) {
                    validLength = 2;
                } else { // 모두 차 있는 경우
                    validLength = 3;
                }
            }
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onPadding(byte[] readBuffer) throws IOException {
    }

    @Override
    public int read() throws IOException, Base64FormatException {
        int result = read(singleByte, 0, 1);
        if (result < 0) {
            return -1;
        }
        // Masking to 0xFF keeps byte values 128 to 255 from being mistaken for the -1
        // end-of-stream value.
        return singleByte[0] & 0xFF;
    }
    /** ***********************************************************************
     * quartet로부터 24비트(4바이트치 Base64 코드)를 얻어(unpack) index번째 8비트(1바이트)를 반환한다.
     * 
     * @param quartet Base64 코드
     * @param index 알고자 하는 바이트 순서 코드
     */
    private final static int decodeByte(byte[] quartet, int index) {
        // Takes 6+2 bits, then 4+4, then 2+6 bits from the four 6-bit values to rebuild three
        // bytes. Indexes outside 1 to 3 return 0.
        switch (index) {
        case 1:
            return (((quartet[0] & 0x3F) << 2) | ((quartet[1] & 0x30) >>> 4));
        case 2:
            return (((quartet[1] & 0x0F) << 4) | ((quartet[2] & 0x3C) >>> 2));
        case 3:
            return (((quartet[2] & 0x03) << 6) | ((quartet[3] & 0x3F)));
        }
        return 0;
    }

    /**
     * Base64 디코드 테이블을 초기화 한다
     */
    private static void initDecodeTable(int[] decodeTable) {
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = INVALID_MARKER;
        }
        byte[] bytes = Base64OutputStream.ENCODE_TABLE;
        for (int i = 0; i < bytes.length; i++) {
            // Each encode-table character maps to its index, so the entry at index 64, if present,
            // is the padding value the read loop checks for.
            decodeTable[bytes[i]] = i;
        }
        // Only CR and LF are marked as whitespace, so spaces and tabs count as illegal characters.
        decodeTable[(byte) '\r'] = WHITESPACE_MARKER;
        decodeTable[(byte) '\n'] = WHITESPACE_MARKER;
    }

}
