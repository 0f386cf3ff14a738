/*
 * Reads and writes whole files as byte arrays through HSJUtil; writeFile passes the data first,
 * then the name and a fixed false flag.
 */
package com.aldetor.servertoolkit;

import com.normerio.hsjpki.toolkit.HSJUtil;

/**
 * File 입출력 유틸리티 클래스. 파일 Binary Read/Write
 *
 */
public class FileUtil {
    public static byte[] readFile(String fileName) throws Exception {
        return HSJUtil.readFile(fileName);
    }

    public static boolean writeFile(String fileName, byte[] data) throws Exception {
        return HSJUtil.writeFile(data, fileName, false);
    }
}
