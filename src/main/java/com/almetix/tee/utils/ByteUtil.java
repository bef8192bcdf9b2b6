/*
 * Converts between byte arrays and hex strings or integers, in big-endian ("high front") and
 * little-endian ("low front") order. The array decoders keep only the last four (or two) bytes of
 * longer input. Each byte is masked with 0xFF, so it counts as 0 to 255 rather than as a signed
 * value. All methods are static and stateless, and null input throws NullPointerException
 * everywhere except in byteToHex.
 */
package com.almetix.tee.utils;

import java.util.Arrays;

/**
 * 字节转码
 */
public class ByteUtil {
    /**
     * 字节转换为十六进制的字符串
     * 
     * @param b
     * @return
     */
    public static String byteToHex(byte[] b) {
        // A null array returns the text "null" rather than throwing.
        if (b == null)
            return "null";
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // The mask stops sign extension, since (byte)0xFF would otherwise print as "ffffffff".
            // Single digits are zero-padded, so {0x0A, (byte)0xFF} becomes "0AFF".
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase(); // 转成大写
    }

    /**
     * 16进制直接转换成为字节（字节去符号）
     * 
     * @param hex
     */
    public static byte[] hexToByte(String hex) {
        // Odd-length input returns null. A non-hex pair makes parseInt throw
        // NumberFormatException.
        if (hex.length() % 2 != 0) {
            return null;
        }
        char[] arr = hex.toCharArray();
        byte[] b = new byte[hex.length() / 2];
        // i advances twice per pass (once inside swap and once in the loop header) while j
        // advances once. For example, "0AFF" gives {0x0A, (byte)0xFF}.
        for (int i = 0, j = 0, l = hex.length(); i < l; i++, j++) {
            String swap = "" + arr[i++] + arr[i];
            // parseInt yields 0 to 255, and the cast turns values above 127 negative, so "FF" is
            // stored as -1.
            b[j] = (byte) Integer.parseInt(swap, 16);
        }
        return b;
    }

    /**
     * 把一个int类型的数据转为一个byte[]数据，起高位在前，低位在后
     * 
     * @param num 需要转换的int类型的数据
     * @return byte[]类型的数据
     */
    public static byte[] intToHighFrontBytes(int num) {
        // Writes big-endian, so 0x01020304 gives {1, 2, 3, 4}.
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (0xff & (num >> 0));
        bytes[2] = (byte) (0xff & (num >> 8));
        bytes[1] = (byte) (0xff & (num >> 16));
        bytes[0] = (byte) (0xff & (num >> 24));
        return bytes;
    }

    /**
     * 把一个int类型的数据转为一个byte[]数据，起低位在前，高位在后
     * 
     * @param num 需要转换的int类型的数据
     * @return byte[]类型的数据
     */
    public static byte[] intToLowFrontBytes(int num) {
        // Writes little-endian, so 0x01020304 gives {4, 3, 2, 1}.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & (num >> 0));
        bytes[1] = (byte) (0xff & (num >> 8));
        bytes[2] = (byte) (0xff & (num >> 16));
        bytes[3] = (byte) (0xff & (num >> 24));
        return bytes;
    }

    /**
     * Reads the bytes big-endian as an unsigned 32-bit value, so the result is never negative:
     * four 0xFF bytes give 4294967295, not -1.
     */
    public static long highFronByteToLong(byte[] bytes) {
        // byte数组大于4，缩减为数组的后四个数组
        if (bytes.length > 4) {
            // Only the last four bytes count, so {9, 0, 0, 1, 2} is read as {0, 0, 1, 2}.
            bytes = Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length);
        }
        // byte数组小于4，扩展为4个长度数组,不足的数组补空
        if (bytes.length < 4) {
            byte[] by = new byte[4];
            // Short input is right-aligned behind zero high bytes, so {1, 2} becomes {0, 0, 1, 2},
            // which is 258.
            System.arraycopy(bytes, 0, by, 4 - bytes.length, bytes.length);
            bytes = by;
        }
        long byte0 = bytes[0] & 0xff;
        long byte1 = bytes[1] & 0xff;
        long byte2 = bytes[2] & 0xff;
        long byte3 = bytes[3] & 0xff;
        byte0 = byte0 << 24;
        byte1 = byte1 << 16;
        byte2 = byte2 << 8;
        return byte0 | byte1 | byte2 | byte3;
    }

    /**
     * 起高位在前
     * 
     * @param bytes
     * @return
     */
    public static int highFrontByteToInt(byte[] bytes) {
        // byte数组大于4，缩减为数组的后四个数组
        if (bytes.length > 4) {
            // Longer input keeps only its last four bytes.
            bytes = Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length);
        }
        // byte数组小于4，扩展为4个长度数组,不足的数组补空
        if (bytes.length < 4) {
            byte[] by = new byte[4];
            System.arraycopy(bytes, 0, by, 4 - bytes.length, bytes.length);
        }
        int value = 0;

        // The shift uses the array's own length, so a shorter array still reads big-endian: {1, 0}
        // gives 256. With four bytes, a first byte of 0x80 or more wraps to a negative int; for
        // example, four 0xFF bytes give -1.
        for (int i = 0; i < bytes.length; i++) {
            value += (bytes[i] & 0xff) << (8 * (bytes.length - 1 - i));
        }
        return value;
    }

    /**
     * 起低位在前
     * 
     * @param bytes
     * @return
     */
    public static int lowFrontByteToInt(byte[] bytes) {
        // byte数组大于4，缩减为数组的后四个数组
        if (bytes.length > 4) {
            // Only the last four bytes of longer input are read, so {7, 1, 0, 0, 0} is read as {1,
            // 0, 0, 0}, which is 1.
            bytes = Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length);
        }
        // byte数组小于4，扩展为4个长度数组,不足的数组补空
        if (bytes.length < 4) {
            byte[] by = new byte[4];
            System.arraycopy(bytes, 0, by, 0, bytes.length);
        }
        int value = 0;

        // Byte i is weighted by 256 to the power i, so {0, 1} gives 256 and a shorter array needs
        // no padding.
        for (int i = 0; i < bytes.length; i++) {
            value += (bytes[i] & 0xff) << (8 * i);
        }
        return value;
    }

    /**
     * 把一个int类型的数据转为一个byte[]数据，起高位在前，低位在后(保存2个字节)
     * 
     * @param num 需要转换的int类型的数据
     * @return byte[]类型的数据
     */
    public static byte[] intToHighTwoBytes(int num) {
        // Keeps only the low 16 bits, written big-endian, so 0x12345 gives {0x23, 0x45}.
        byte[] bytes = new byte[2];
        bytes[1] = (byte) (0xff & (num >> 0));
        bytes[0] = (byte) (0xff & (num >> 8));
        return bytes;
    }

    /**
     * 
     * 将byte数组转换为int数据,高位在前，低位在后
     * 
     * @param bytes
     * @return
     */
    public static int highTwoByteToInt(byte[] bytes) {
        // byte数组大于2，缩减为数组的后2个数组
        if (bytes.length > 2) {
            bytes = Arrays.copyOfRange(bytes, bytes.length - 2, bytes.length);
        }
        // byte数组小于2，扩展为2个长度数组,不足的数组补空
        if (bytes.length < 2) {
            byte[] by = new byte[2];
            System.arraycopy(bytes, 0, by, 2 - bytes.length, bytes.length);
        }
        int value = 0;
        // The result is 0 to 65535 and never negative: {0xFF, 0xFF} gives 65535, and a single byte
        // {5} gives 5.
        for (int i = 0; i < bytes.length; i++) {
            value += (bytes[i] & 0xff) << (8 * (bytes.length - 1 - i));
        }
        return value;
    }

    /**
     * Returns the byte as an unsigned value, so (byte)-1 gives 255.
     */
    public static int byteToInt(byte data) {
        return data & 0xFF;
    }
}
