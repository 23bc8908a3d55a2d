/*
 * Formats a byte array as space-separated, two-digit uppercase hex text.
 */
package com.hi1080.windmillcamera.util;

/**
 * 数据转换工具
 */
public class ConverterUtil {

    /**
     * 字节数组转16进制字符串，每个字节两位大写，以空格分隔，例如 {0x66,0x07} 得 "66 07"
     */
    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF first turns the byte into 0 to 255, so (byte) 0x99, which is -103,
            // prints as 99.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
