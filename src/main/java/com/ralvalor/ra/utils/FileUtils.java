package com.ralvalor.ra.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件读取工具类
 */
public class FileUtils {

    /**
     * 以UTF-8文本读取文件
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static String read(String path) throws IOException {
        return new String(readByBinary(path), StandardCharsets.UTF_8);
    }

    /**
     * 以二进制读取文件
     *
     * @param path 文件路径
     * @return 文件字节
     */
    public static byte[] readByBinary(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }
}
