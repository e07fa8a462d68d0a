/*
 * Builds outgoing scale commands as byte arrays and parses hex-string replies. Every command built
 * here has the same frame. Byte 0 is 13, byte 1 is the total length, byte 2 is the command code,
 * then comes the payload, and the last byte is the XOR of every byte from index 1 up to the one
 * before it, so any payload change needs a matching checksum change. User commands combine
 * intToBytes, toByte and toUnitCode, while replies are read as hex text at fixed character
 * offsets, two characters per byte.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.common.EnumBleUserOpt;
import com.fenvatia.blesdk.external.BleUserBase;
import com.fenvatia.blesdk.log.Log;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class ByteUtils {
    
    /**
     * byte to hex string
     * @param data byte data
     * @return string
     */
    public static String toHexString(byte[] data) {
        // Null or empty input gives an empty string; %02X prints a negative byte as its unsigned
        // value, so (byte)-1 becomes FF.
        String hexStr = "";
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder(data.length);
            for (byte byteChar : data) {
                sb.append(String.format("%02X", byteChar));
            }
            hexStr = sb.toString();
        }

        return hexStr;
    }
    
    /**
     * int to set byte
     * @param data int
     * @return byte
     */
    public static byte toByte(int data){
        // Values above 256 map to 0. Otherwise the remainder is shifted into the signed byte
        // range: 200 becomes 200-256=-56 and -200 becomes -200+256=56, which are the same low
        // eight bits.
        if(data > 0x100)
            return 0x00;
        
        byte result = 0x00;
        int val = data % 0x100;
        
        if(data < 0){
           if(val < Byte.MIN_VALUE){
               val += 0x100;
            }
        }else{
            if(val > Byte.MAX_VALUE){
                val -= 0x100;
            }
        }
        
        result = (byte) val;
        return result;
    }
    
 
    /**
     * build set cmd for device
     * @return byte set cmd
     */
    public static byte[] buildSettingCmd(){
        // The settings command is the one five-byte fixed frame; its extra payload byte 0x03 is
        // included in the checksum.
        byte[] dst = new byte[5];
        dst[0] = 13;
        dst[1] = (byte) dst.length;
        dst[2] = 22;
        dst[3] = 0x03;
        dst[4] = (byte) (dst[1] ^ dst[2] ^ dst[3]);
        
        return dst;
    }
    
    /**
     * query cmd
     * @return byte
     */
    public static byte[] buildQueryCmd(){
        byte[] dst = new byte[4];
        dst[0] = 13;
        dst[1] = (byte) dst.length;
        dst[2] = 18;
        // Checksum example: 4 ^ 18 = 22.
        dst[3] = (byte) (dst[1] ^ dst[2]);
       
        return dst;
    }
    
    /**
     * device reset cmd
     * @return byte
     */
    public static byte[] buildResetCmd(){
        byte[] data = new byte[4];
        data[0] = 13;
        data[1] = (byte) data.length;
        data[2] = 19;
        data[3] = (byte) (data[1] ^ data[2]);
        
        return data;
    }
    
    
    /**
     * device sync data cmd
     * @return byte
     */
    public static byte[] buildSyncCmd(){
        byte[] data = new byte[4];
        data[0] = 13;
        data[1] = (byte) data.length;
        data[2] = 23;
        data[3] = (byte) (data[1] ^ data[2] );
        return data;
    }
    
    
    /**
     * device status cmd
     * @return byte
     */
    public static byte[] buildStatusCmd(){
        byte[] data = new byte[4];
        data[0] = 13;
        data[1] = (byte) data.length;
        data[2] = 20;
        data[3] = (byte) (data[1] ^ data[2] );
        return data;
    }
    
    
    /**
     * device mode cmd
     * @return byte
     */
    public static byte[] buildModeCmd(){
        byte[] data = new byte[4];
        data[0] = 13;
        data[1] = (byte) data.length;
        data[2] = 21;
        data[3] = (byte) (data[1] ^ data[2] );
        return data;
    }
    
    /**
     * parse weight data
     * @param val String
     * @return weight in kg
     */
    public static float parseWeight(String val){
        // Reads the four hex characters at offsets 16 to 20, reply bytes 8 and 9, as a big-endian
        // value in hundredths: 1F40 is 8000, giving 80.00. A null or too-short string, or non-hex
        // text, ends in the catch and returns 0.
        float kg = 0.0f;
        
        try {
            if ((val.length() * 2) >= (8 + 6 * 2)) {
                String strSplit = val.substring(8 + 4 * 2, 8 + 6 * 2);
                int intVal = Integer.parseInt(strSplit, 16);
                float floatValue = intVal * 0.01f;
                kg = roundFloat(floatValue, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return kg;
    }
    /**
     * parse body fat data
     * @param val String
     * @return body fat data
     */
    public static float parseBodyFat(String val){
       
        float fat = 0.0f;
        
        try {
            if ((val.length() * 2) >= (8 + 16 * 2)) {
                // Same hundredths encoding as parseWeight, taken from character offsets 26 to 30,
                // reply bytes 13 and 14.
                String strSplit = val.substring(8 + 9 * 2, 8 + 11 * 2);
                int intVal = Integer.parseInt(strSplit, 16);
                float floatValue = intVal * 0.01f;
                fat = roundFloat(floatValue, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return fat;
    }
    
    
    /**
     * hex to byte[]
     * 
     * @param hex
     *            string
     * @return
     */
    public static byte[] hexToBytes(String hex) {

        // Expects an even number of hex digits in either case; each pair is combined high nibble
        // first, so "1a" gives 0x1A.
        byte[] bts = new byte[hex.length() / 2];
        char[] hexChars = hex.toCharArray();

        int[] multiplier = new int[2];

        for (int i = 0, j = 0; i < hexChars.length; i += 2, j++) {

            for (int k = 0; k < 2; k++) {
                if ((hexChars[i + k] >= '0') && (hexChars[i + k] <= '9')) {
                    multiplier[k] = (hexChars[i + k] - 48);
                } else {
                    if ((hexChars[i + k] >= 'A') && (hexChars[i + k] <= 'F')) {
                        multiplier[k] = (hexChars[i + k] - 65 + 10);
                    } else {
                        if ((hexChars[i + k] >= 'a') && (hexChars[i + k] <= 'f')) {
                            multiplier[k] = (hexChars[i + k] - 97 + 10);
                        }
                    }
                }
            }
            multiplier[0] = ((multiplier[0] & 0x0F) << 4);
            multiplier[1] = (multiplier[1] & 0x0F);
            bts[j] = (byte) (multiplier[0] | multiplier[1]);
        }

        return bts;
    }
    
    
    
    /**
     * int to byte[]
     * @param param int
     * @param length byte[] length
     */
    public static byte[] intToBytes(int param, int length) {

         // ByteBuffer writes big-endian from index 0, so 7500 with length 4 gives 00 00 1D 4C.
         // With a length under 4 the put throws BufferOverflowException, and bytes beyond the
         // fourth stay 0.
         ByteBuffer bb = ByteBuffer.wrap(new byte[length]);  
         bb.asIntBuffer().put(param);

        return bb.array();
    }
    
    /**
     * build user unit cmd
     * @param action int
     * @param user User
     * @return byte
     */
    public static byte[] buildUserUnitCmd(byte action, BleUserBase user) {

        byte[] dst = null;
        
        // Basis weight is sent in hundredths and only its low two bytes are copied below: 75.0
        // becomes 7500, sent as 1D 4C, and weights over 655.35 wrap.
        byte[] weightBuffer = intToBytes((int)(user.getBasisWeight() * 100), 4);
        byte[] userIdBuffer = intToBytes(user.getUserId(), 4);
        
        int length = 17;
       
        dst = new byte[length];
        dst[0] = 13;
        dst[1] = (byte) dst.length;
        dst[2] = 16;
        dst[3] = action;
       

        dst[4] = userIdBuffer[0];
        dst[5] = userIdBuffer[1];
        dst[6] = userIdBuffer[2];
        dst[7] = userIdBuffer[3];
        
        dst[8] = ByteUtils.toByte(user.getHeight());
        dst[9] = ByteUtils.toByte(user.getSex());
        
        // Ages under 18 are sent as 0.
        dst[10] = ByteUtils.toByte(user.getAge() < 18 ? 0 : user.getAge());
        dst[11] = ByteUtils.toByte(user.getWaistLine());
        dst[12] = ByteUtils.toByte(user.getBust());
        dst[13] = weightBuffer[2];
        dst[14] = weightBuffer[3];
        
        dst[15] = toUnitCode(user.getUnit());
        // XOR of indices 1 to 15; the leading 13 is not covered.
        dst[16] = (byte) (dst[1] ^ dst[2] ^ dst[3] ^ dst[4] ^ dst[5] 
                ^ dst[6] ^ dst[7] ^ dst[8] ^ dst[9] ^ dst[10] 
                ^ dst[11] ^ dst[12] ^ dst[13] ^ dst[14] ^ dst[15]);
        
        Log.debug("ByteUtils", "setuserunit userid:" + user.getUserId() + " unit:" + (int) user.getUnit());
        
        return dst;
    }
    
    /**
     * build weight cmd
     * @param userId int
     * @param weightValue float
     * @return byte
     */
    public static byte[] buildWeightCmd(int userId, float weightValue) {

        byte[] dst = null;
        
        byte[] userIdBuffer = intToBytes(userId, 4);
        // Only the lowest byte of the truncated weight is sent, so the fraction is dropped and 300
        // (0x12C) goes out as 0x2C.
        byte[] weightValueBuffer = intToBytes((int)(weightValue), 4);
        
        
        dst = new byte[9];
        dst[0] = 13;
        dst[1] = (byte) dst.length;
        dst[2] = 17;
        

        dst[3] = userIdBuffer[0];
        dst[4] = userIdBuffer[1];
        dst[5] = userIdBuffer[2];
        dst[6] = userIdBuffer[3];
        dst[7] = weightValueBuffer[3];
        
        dst[8] = (byte) (dst[1] ^ dst[2] ^ dst[3] ^ 
                         dst[4] ^dst[5]   ^ dst[6] ^ dst[7]);
        
        return dst;
    }
    
    
    /**
     * weight data to scale unit type
     * @param unit int
     * @return byte
     */
    public static byte toUnitCode(int unit){
        // Units 1 and 2 pass through as codes 1 and 2; every other value, 0 included, becomes 3.
        byte code = 3;
        
        switch (unit) {
        case 1:
            code = 1;
            break;
        case 2:
            code = 2;
            break;
        default:
            break;
        }
        
        return code;
    }
    
    /**
     * parse device version
     * @param data String
     * @return versionV2XXX  return || 999:error
     */
    public static int parseDeviceType(String data){
        
        // The input is a hex string. Characters 4 to 6 hold the frame length in bytes, which must
        // equal half the string length, so a 20-character reply must carry 0A there, and
        // characters 6 to 8 select the type. Short, mismatched or unknown input returns 999, while
        // a non-hex length field throws NumberFormatException out of the method.
        int versionV2XXX = 999;
        if(data == null || data.length() <= 6)
            return versionV2XXX;
        String lenHex = new String(data.substring(4, 6));
        int dataLen = Integer.valueOf(lenHex, 16);
        if(data.length() != dataLen * 2 || data.length() <= 8)
            return versionV2XXX;
        
        String devType = new String(data.substring(6, 8));
        if("01".equals(devType))
            versionV2XXX = 1013;
        else if("02".equals(devType))
            versionV2XXX = 1014;
        else if("03".equals(devType))
            versionV2XXX = 1005;
        else if("04".equals(devType))
            versionV2XXX = 1015;
        else if("05".equals(devType))
            versionV2XXX = 1019;
        else if("06".equals(devType)){
            // For type 06 the result depends on characters 2 to 4 read as hex: 15 (21) or higher
            // gives 1017, anything lower leaves 999.
            String tempStr = new String(data.substring(2, 4));
            int version = Integer.parseInt(tempStr, 16);
            if(version >= 21)
                versionV2XXX = 1017;
            Log.debug("ByteUtils", "positionToInt:data version:" + version);
        }
        else if("17".equals(devType))
            versionV2XXX = 1016;
        
        return versionV2XXX;
    }
    
    /**
     * scale device different from health unit sync data
     * @param user User
     * @param weight float
     * @return byte[]
     */
    public static byte[] buildUserSyncCmd(BleUserBase user, float weight){

        // Mutates the passed user. A zero basis weight on an unsynced user is replaced by the
        // given weight, and every matching branch leaves the sync flag set. Unsynced users get an
        // add-or-update command and already-synced users an add-or-query. A negative basis weight
        // matches no branch and returns null, as a null user does.
        byte[] dst = null;
        if (user != null) {
            if (user.getBasisWeight() == 0 && !user.isSyncBle()) {
                user.setBasisWeight(weight);
                user.setSyncBle(true);
                dst = ByteUtils.buildUserUnitCmd(EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal(), user);
            } else if (user.getBasisWeight() > 0 && user.isSyncBle()) {
                user.setSyncBle(true);
                dst = ByteUtils.buildUserUnitCmd(EnumBleUserOpt.USER_ADD_OR_QUERY.getVal(), user);
                
            } else if (user.getBasisWeight() > 0 && !user.isSyncBle()) {
                user.setSyncBle(true);
                dst = ByteUtils.buildUserUnitCmd(EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal(), user);
            } else if (user.getBasisWeight() == 0 && user.isSyncBle()) {
                user.setSyncBle(true);
                dst = ByteUtils.buildUserUnitCmd(EnumBleUserOpt.USER_ADD_OR_QUERY.getVal(), user);
            }
        }
        return dst;
    }
    
    /**
     * format float
     * @param value float
     * @param coinNum digit
     * @return float
     */
    public static float roundFloat(float value, int coinNum) {
        // NaN and zero are returned unchanged. The value goes through its decimal string, so
        // 1.005f rounds half up to 1.01 rather than by its binary expansion; infinities make the
        // BigDecimal constructor throw.
        if (Float.isNaN(value) || value == 0)
            return value;
        
        BigDecimal dec = new BigDecimal(value + "");
        return dec.setScale(coinNum, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
