/*
 * Builds 20-byte setup frames for the scale and turns its replies into maps keyed "result".
 * buildSetupCommand puts 0x00 at index 0 and an opcode from 0xf0 to 0xf3 at index 1. It then adds
 * user fields or the current time taken from currentDateString. parseResponse takes the same what
 * code and a reply whose byte 2 gives the payload length.
 */
package com.valrara.thin.bodyfat;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 获取设置项的命令
 */
public class BodyFatCommands {

    /**
     * 构建设置指令
     */
    public static byte[] buildSetupCommand(int what, UserInfos userInfos) {
        // Unused positions stay 0, so a what outside 0–3 returns twenty zero bytes. Only case 1
        // reads userInfos.
        byte[] commands = new byte[20];//指令
        commands[0] = 0x00;
        switch (what) {
            case 0:
                commands[1] = (byte) 0xf0;
                break;
            case 1://设置用户相关信息
                commands[1] = (byte) 0xf1;
                commands[2] = 0x05; // byte length(byte[2] - byte[5] )
                commands[3] = (byte) userInfos.getId();//id
                // Sex is turned into hex text and then parsed as decimal, so 0 and 1 give bytes 0
                // and 1. A value of 10 or more gives a letter, and parseByte throws
                // NumberFormatException.
                commands[4] = Byte.parseByte(Integer.toHexString(userInfos.getSex()));//性别
                commands[5] = (byte) userInfos.getAge();//年龄
                byte[] bhigh = ByteUtil.intToTwoBytes((int) userInfos.getHeight());
                commands[6] = bhigh[0];//高
                commands[7] = bhigh[1];//低
                break;
            case 2://写入当前日期时间
                commands[1] = (byte) 0xf2;
                commands[2] = 0x06;
                // The pattern yields six two-digit fields, each parsed as decimal. A time of
                // 14:05:09 therefore lands as bytes 14, 5 and 9 at indexes 6–8.
                final String date = currentDateString();
                commands[3] = Byte.parseByte(date.substring(0, 2));
                commands[4] = Byte.parseByte(date.substring(2, 4));
                commands[5] = Byte.parseByte(date.substring(4, 6));
                commands[6] = Byte.parseByte(date.substring(6, 8));
                commands[7] = Byte.parseByte(date.substring(8, 10));
                commands[8] = Byte.parseByte(date.substring(10, 12));
                break;
            case 3:
                commands[1] = (byte) 0xf3;
                break;
        }
        return commands;
    }

    /**
     * 解析设备的返回值
     */
    public static HashMap<String, Object> parseResponse(int what, byte[] bytes) {
        Log.i(BodyFatCommands.class + "", "parseResult");
        // bytes[2] is read for every what, so a reply needs at least three bytes. The value is
        // signed: anything above 0x7f is negative, and case 0 then reads nothing.
        int n = Integer.valueOf(bytes[2]);
        Log.i(BodyFatCommands.class + "", "n = " + n);
        HashMap<String, Object> map = new HashMap<>();
        switch (what) {
            case 0:
                StringBuffer b = new StringBuffer();
                // Copies payload bytes 3 through n+2 as hex text and converts that text to ASCII.
                // For example, n=4 reads indexes 3–6.
                for (int i = 3; i <= n + 2; i++) {
                    Log.i(BodyFatCommands.class + "", "b[" + i + "] = " + bytes[i]);
                    b.append(ByteUtil.toHexString(bytes[i]));
                }
                String result1 = ByteUtil.hexToAscii(b.toString());
                Log.i(BodyFatCommands.class + "", "sBuffer = " + b.toString());
                Log.i(BodyFatCommands.class + "", "hexStr = " + result1);
                map.put("result", result1);
                break;
            case 1:
                // Cases 1 and 2 store true only when the status byte is 0. Any other status leaves
                // the map empty rather than storing false.
                if (Integer.valueOf(bytes[3]) == 0) {
                    map.put("result", true);
                }
                break;
            case 2:
                int result = Integer.valueOf(bytes[3]);
                // result == 0, success;
                if (result == 0) {
                    map.put("result", true);
                }
                break;
            case 3:
                break;
            case 4:
                parseExtendedFat(map, bytes);
                break;
        }
        return map;
    }

    /**
     * 读取扩展体脂数据，读取的值不写入 map，原样返回 map
     */
    public static HashMap<String, Object> parseExtendedFat(HashMap<String, Object> map, byte[] b) {
        // Reads offsets up to b[31], so the frame needs at least 32 bytes. The decoded values live
        // only in locals.
        String time = ByteUtil.bytesToDigits(3, 9, b);
        double wei = ByteUtil.readOneDecimal(9, 10, b);
        double bmi = ByteUtil.readOneDecimal(11, 12, b);
        // 身体 - 脂肪
        double bfr = ByteUtil.sanitizeValue(ByteUtil.readOneDecimal(13, 14, b));
        double sfr = ByteUtil.readOneDecimal(15, 16, b);
        // 可見内脏脂肪
        double uvi = ByteUtil.readOneDecimal(17, 18, b);
        double rom = ByteUtil.sanitizeValue(ByteUtil.readOneDecimal(19, 21, b));
        // 基礎代謝
        double bmr = ByteUtil.readOneDecimal(22, 23, b);
        double bm = ByteUtil.readOneDecimal(24, 25, b);
        double vwc = ByteUtil.sanitizeValue(ByteUtil.readOneDecimal(26, 27, b));
        int pp = ByteUtil.toUnsignedInt(b[28]);
        double age = ByteUtil.readOneDecimal(29, 30, b);
        int sex = ByteUtil.toUnsignedInt(b[31]);
        return map;
    }

    /**
     * Returns twelve digits, two per field, formatted in the default time zone, which is the
     * layout buildSetupCommand case 2 slices.
     */
    public static String currentDateString() {
        return new SimpleDateFormat("yyMMddHHmmss").format(new
                Date(System.currentTimeMillis()));
    }
}
