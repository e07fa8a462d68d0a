/*
 * Static byte helpers for the scale protocol: byte to unsigned int, hex, binary and ASCII
 * conversions, two-byte big-endian values, tenths decoding, and time and date strings.
 * assembleFrame keeps static state (firstByte, lastByte, cachedFrame) between calls so a frame
 * split over two notifications can be joined. Because that state is static, every caller in the
 * process shares one cache, and a merge clears it through resetState.
 */
package com.valrara.thin.bodyfat;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ByteUtil {
    private final static String HEX = "0123456789ABCDEF";
    /**
     * Holds the marker byte at bleIndex from the latest assembleFrame call, while firstByte keeps
     * the first such byte until the next reset.
     */
    private static int lastByte = -1;
    private static int firstByte = -1;
    /**
     * First part of a split frame, waiting for the packet that follows it; null when nothing is
     * pending.
     */
    private static byte[] cachedFrame;// 缓存的分帧数据

    /**
     * 将字节转为10进制无符号整数（用于解析各种整形数据）;
     */
    public static int toUnsignedInt(byte b) {
        // The binary string always has 8 digits, so parsing gives 0..255; for example (byte)0xF1
        // gives "11110001" and then 241.
        String binaryStr = ByteUtil.toBinaryString(b);
        int intVal = Integer.parseInt(binaryStr, 2);
        return intVal;
    }

    /**
     * 将字节转为16进制字符串（通常用于打印字节）;
     */
    public static String toHexString(byte b) {
        String binaryStr = ByteUtil.toBinaryString(b);
        int intVal = Integer.parseInt(binaryStr, 2);
        // No zero padding is added: 0x05 gives "5" and 0x1A gives "1A".
        String hexString = Integer.toHexString(intVal);
        return hexString.toUpperCase();
    }

    /**
     * 将byte转为二进制字符串
     */
    public static String toBinaryString(byte b) {
        // Each term isolates one bit after the shift, so sign extension from negative bytes is
        // masked off; bits are emitted most significant first.
        return "" +
                (byte) ((b >> 7) & 0x1) +
                (byte) ((b >> 6) & 0x1) +
                (byte) ((b >> 5) & 0x1) +
                (byte) ((b >> 4) & 0x1) +
                (byte) ((b >> 3) & 0x1) +
                (byte) ((b >> 2) & 0x1) +
                (byte) ((b >> 1) & 0x1) +
                (byte) ((b >> 0) & 0x1);
    }

    /**
     * 将16进制字符串转为字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = null;
        // Null or empty input returns null; an odd-length string drops its last character because
        // length/2 rounds down.
        if (hexString != null && !hexString.equals("")) {
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // The first char gives the high nibble: "1F" gives 1<<4 | 15 = 31. Lowercase works
                // because of the earlier toUpperCase.
                bytes[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
            }
        }
        return bytes;
    }

    /**
     * 将 16 进制字符串转为 ascii 字符串
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        // 49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hexStr.length() - 1; i += 2) {
            // grab the hex in pairs
            String output = hexStr.substring(i, (i + 2));
            // convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            // convert the decimal to character
            sb.append((char) decimal);
            temp.append(decimal);
        }
        return sb.toString();
    }

    /**
     * 将 16 进制字符转为字节
     *
     * @param ch
     * @return byte
     */
    private static byte hexCharToByte(char ch) {
        // The position in HEX is the nibble value; a character not found gives -1.
        return (byte) HEX.indexOf(ch);
    }

    /**
     * 将整数拆分为高位和低位两个字节
     */
    public static byte[] intToTwoBytes(int index) {
        // Splits into high and low bytes: 300 gives {1, 44}. The byte casts keep only the low 8
        // bits of each part.
        int i1 = index / 256;
        int i2 = index % 256;
        return new byte[] { (byte) i1,
                (byte) i2 };
    }

    /**
     * 二进制字符串转为byte 11110001 =-15 11111001=-7
     *
     * @param binString
     * @return byte
     */
    public static byte binaryStringToByte(String binString) {
        // Any input that is null or not 4 or 8 characters long yields 0.
        if (binString == null)
            return 0;
        int len = binString.length();
        if (len != 4 && len != 8)
            return 0;
        byte result;
        if (len == 8) {
            if (binString.charAt(0) == '0') {
                result = (byte) Integer.parseInt(binString, 2);
            } else {
                // A leading 1 means negative in two's complement: "11110001" parses to 241, and
                // 241-256 = -15.
                result = (byte) (Integer.parseInt(binString, 2) - 256);
            }
        } else {
            // A 4-bit string is always in 0..15 and is never treated as signed.
            result = (byte) Integer.parseInt(binString, 2);
        }
        return result;
    }

    /**
     * 解析一位小数
     *
     * @param from
     * @param to
     * @param b
     * @return double
     */
    public static double readOneDecimal(int from, int to, byte[] b) {
        // The bytes at from and to are read as a big-endian unsigned 16-bit value in tenths:
        // 0x02,0x58 gives 600 and then 60.0.
        int one = toUnsignedInt(b[from]);
        int two = toUnsignedInt(b[to]);
        float sum = one * 256 + two;
        // The float quotient carries binary noise, so BigDecimal rounds it half-up to one decimal
        // place.
        BigDecimal bg = new BigDecimal(sum / 10.0F);
        double value = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return value;
    }

    /**
     * 取当前系统时间
     * getCurrentTime
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * start is inclusive and stop is exclusive; each byte becomes its unsigned decimal value
     * padded to at least two digits, so 0x05,0x17 gives "0523", and values over 99 stay three
     * digits.
     */
    public static String bytesToDigits(int start, int stop, byte b[]) {

        Log.i("" + ByteUtil.class, "getSequenceId");
        StringBuffer buff = new StringBuffer();
        for (int i = start; i < stop; i++) {
            String str = addZero(String.valueOf(toUnsignedInt(b[i])));
            buff.append(str);
        }
        return buff.toString();
    }

    /**
     * 拼接两个字节数组
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 数字长度不足两位数时在其前面补零 addZero
     *
     * @param str
     * @return String
     */
    public static String addZero(String str) {
        Log.i("" + ByteUtil.class, "addZero");
        StringBuffer buff = new StringBuffer();
        // Only one-digit strings are padded; longer strings, including an empty one, are returned
        // unchanged.
        if (str.length() == 1) {
            buff.append("0").append(str);
            return buff.toString();
        } else {
            return str;
        }
    }

    /**
     * This clears the first/last markers and cachedFrame, so no cached frame stays set after a
     * merge.
     */
    private static void resetState(byte[] b1) {
        lastByte = -1;
        firstByte = -1;
        cachedFrame = null;
    }

    /**
     * 组合字节帧，返回组合后的合法数据帧, 为了解决分帧问题，兼容手机分帧和设备分帧
     */
    public static  byte[] assembleFrame(byte[] b1, int bleIndex) {
        // Null input, a negative index or an index past the end returns the input with no change
        // to the cached state.
        if (b1 == null || bleIndex < 0 || b1.length <= bleIndex) {
            return b1;
        }
        lastByte = b1[bleIndex];
        if (firstByte == -1) {
            firstByte = lastByte;
        }
            // With marker index 0, byte 2 is read as a length; a value from 20 to 39 (len/20 == 1)
            // marks a frame that spans more than one 20-byte packet, so this packet is cached.
            if (bleIndex == 0) {
                if (b1.length <= 2) {
                    return b1;
                }
                int len = b1[2];
                int cate = len / 20;
                if (cate == 1) {
                    cachedFrame = b1;
                }
            } else if (bleIndex == 3) {
                // With marker index 3, byte 3 == 0 and byte 4 == 2 mark the first part of a split
                // history frame.
                if (b1.length > 4 && b1[4] == 2 && b1[3] == 0) {
                    cachedFrame = b1;
                }
            }

            // A packet is merged only when its first byte is exactly one more than the cached byte
            // at bleIndex. For example, cached[0] = 0x10 and an incoming b1[0] = 0x11 give diff 1,
            // so the two are joined. A packet that was only cached comes back unmerged.
            if (cachedFrame != null && cachedFrame.length > bleIndex) {

                byte temp = b1[0];
                int diff = temp - cachedFrame[bleIndex];
                if (diff == 1) {
                    b1 = ByteUtil.concat(cachedFrame, b1);
                    // Clearing here makes the next packet start a new frame instead of joining
                    // onto a finished one.
                    resetState(cachedFrame);
                }
            }
            return b1;
    }


    /**
     * Returns null only when the UTF-8 charset is unavailable.
     */
    public static String decodeUtf8(byte[] b1) {
        try {
            return new String(b1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 大于100时视为无效，返回0
     */
    public static double sanitizeValue(double size) {
        // A value of exactly 100 is kept; only larger values become 0.
        if (size > 100d) {
            size = 0;
        }
        return size;
    }
}
