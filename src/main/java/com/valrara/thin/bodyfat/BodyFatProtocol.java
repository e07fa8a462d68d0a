/*
 * Encodes 8-byte commands for the scale and decodes the frames it sends back into string-keyed
 * maps. A built frame holds 0xac, the caller's num byte, an opcode, three payload bytes and a tag
 * byte. Index 7 holds the checksum that buildCommand fills in through calcChecksum. Incoming
 * frames enter at parseDataType, which routes on the tag byte and then on the opcode or status
 * byte to the smaller parsers. History records pass through isHistoryData, which keeps the
 * previous frame in static lastByte, so results depend on the order in which frames arrive.
 */
package com.valrara.thin.bodyfat;

import android.util.Log;

import java.util.HashMap;

public class BodyFatProtocol {
	/**
	 * Holds the last frame that passed isHistoryData's first test. It is cleared by every frame
	 * that fails that test and is shared by all callers.
	 */
	private static byte[] lastByte;

	/**
	 * type selects the frame; values outside 0–8 give a bare header. Cases 0 and 1 dereference
	 * aicareUserInfos even though it is only null-checked for logging. unit is read only by type
	 * 4.
	 */
	public static byte[] buildCommand(int type,UserInfos aicareUserInfos,int unit, byte num) {
		byte[] b = null;
		Log.i(BodyFatProtocol.class + "", "initByteArray");

		String time = ByteUtil.getCurrentTime();
		String date = ByteUtil.getCurrentDate();

		if (aicareUserInfos != null) {
			Log.i(BodyFatProtocol.class + "", "users = "
					+ aicareUserInfos.toString());
		}

		switch (type) {
		case 0:
			// 1、用来读取 AiCare 现在用户的 ID
			byte[] b0 = { (byte) 0xac, num, (byte) 0xfa, (byte) aicareUserInfos.getId(), 0, 0, (byte) 0xcc, 0x00 };
			b = b0;
			break;
		// Sex, age and height are cast straight to bytes, so a height of 170 goes out as bit
		// pattern 0xAA.
		case 1:
			// 2、用来设置用户的信息
			byte[] b1 = {
					(byte) 0xac,
					num,
					(byte) 0xfb,
					(byte) aicareUserInfos.getSex(),
					(byte) aicareUserInfos.getAge(),
					(byte) aicareUserInfos.getHeight(), (byte) 0xcc, 0x00 };
			b = b1;
			break;
		// Each two-character slice of the ByteUtil date, or of the time in case 3, is parsed as
		// decimal and cut to a byte. The strings therefore need at least six characters.
		case 2:
			// 3、用来设置日期
			byte[] b2 = { (byte) 0xac, num, (byte) 0xfd,
					Integer.valueOf(date.substring(0, 2)).byteValue(),
					Integer.valueOf(date.substring(2, 4)).byteValue(),
					Integer.valueOf(date.substring(4, 6)).byteValue(),
					(byte) 0xcc, 0x00 };
			b = b2;
			break;
		case 3:
			// 4、用来设置时间
			byte[] b3 = { (byte) 0xac, num, (byte) 0xfc,
					Integer.valueOf(time.substring(0, 2)).byteValue(),
					Integer.valueOf(time.substring(2, 4)).byteValue(),
					Integer.valueOf(time.substring(4, 6)).byteValue(),
					(byte) 0xcc, 0x00 };
			b = b3;
			break;
		case 4:
			// 5、切换单位
			byte[] b4 = { (byte) 0xac, num, (byte) 0xfe, (byte) 0x06, 0x00,
					0x00, (byte) 0xcc, 0x00 };
			// A unit outside 0–3 yields -1, which leaves b4[4] at 0x00, the same code as unit 0.
			byte unitCode = toUnitCode(unit);
			if (unitCode != -1) {
				b4[4] = unitCode;
			}
			b = b4;
			break;
		case 5:
			// 6、关机
			byte[] b5 = { (byte) 0xac, num, (byte) 0xff, 0x00, 0x00, 0x00, (byte) 0xcf, 0x00 };
			b = b5;
			break;
		case 6: {
			// 获取两组历史数据的最新一组（体重 ADC，体脂肪详细数据）
			byte[] historyData = { (byte) 0xac, num, (byte)0xfd, (byte)0x02, 0x00, 0x00,(byte) 0xcf, 0x00 };
			b = historyData;
		}
			break;

		case 7: {
			// 获取详细数据
			byte[] getDetailData = { (byte) 0xac, num, (byte) 0xfd,
					(byte) 0x00, 0x00, 0x00,(byte) 0xcf, 0x00 };
			b = getDetailData;
		}
			break;
		case 8: {
			// 获取全部数据
			byte[] getAllData = { (byte) 0xac, num, (byte) 0xfd,
					(byte) 0x03, 0x00, 0x00,(byte) 0xcf, 0x00 };
			b = getAllData;
		}
			break;
		default:
			// 未知类型只保留包头
			b = new byte[] { (byte) 0xac, num, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			break;
		}
		// 最后一位是校验位
		b[b.length - 1] = calcChecksum(b);
		for (int j = 0; j < b.length; j++) {
			Log.i(BodyFatProtocol.class + "", "b[" + j + "] = "
					+ ByteUtil.toHexString(b[j]));
		}
		return b;
	}

	/**
	 * Units 0–3 map to the same byte value. Anything else returns -1, which buildCommand takes as
	 * "keep 0x00".
	 */
	public static byte toUnitCode(int unit) {
		Log.i(BodyFatProtocol.class + "", "changeUnitCmd");

		byte type = 0x03;
		if (unit == 0) {
			type = 0x00;
		} else if (unit == 1) {
			type = 0x01;
		} else if (unit == 2) {
			type = 0x02;
		} else if (unit == 3) {
			type = 0x03;
		} else {
			type = -1;
		}

		return type;
	}


	/**
	 * Adds b[2] through b[6] as signed bytes; masking with 0xFF keeps the same low eight bits an
	 * unsigned sum would have. For example, 0xff (-1) plus 0xcf (-49) is -50, which masks to 206.
	 * A frame without the 0xac header returns (byte) -1.
	 */
	public static byte calcChecksum(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getByte7");
		int capacity = 0;
		int result = -1;
		// 判断包头
		if (b[0] == (byte) 0xac) {
			// 计算校验位, 只将 b[2] - b[6] 相加后存入 b[7]
			for (int i = 2; i < 7; i++) {
				capacity += b[i];
			}
			result = capacity & 0xFF;
		}
		return (byte) result;
	}

	/**
	 * Repeats calcChecksum's sum and compares it with b[7] read unsigned, so both sides lie in
	 * 0–255. A frame with a header other than 0xac is always rejected.
	 */
	public static boolean checkData(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "2------------checkData");
		if (b[0] == (byte) 0xac) {
			int capacity = 0;
			for (int i = 2; i < 7; i++) {
				capacity += b[i];
			}
			int result = capacity & 0xFF;
			Log.i(BodyFatProtocol.class + "", "result = " + result);
			Log.i(BodyFatProtocol.class + "", "b[7] = "
					+ ByteUtil.toUnsignedInt(b[7]));
			if (result == ByteUtil.toUnsignedInt(b[7])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Routes on opcode b[2], and an unknown opcode returns an empty map. 0xfa passes type 1 (':'
	 * joined) to getDateOrTime and 0xfb passes type 0 ('-' joined).
	 */
	public static HashMap<String, Object> parseData(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "3----------------getData");
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (b[2]) {
		case (byte) 0xfa:
			map = getDateOrTime(1, "mcu_time", b);
			break;
		case (byte) 0xfb:
			map = getDateOrTime(0, "mcu_date", b);
			break;
		case (byte) 0xfc:
			map = getUserId(b);
			break;
		case (byte) 0xfd:
			map = getADC(b);
			break;
		case (byte) 0xfe:
			map = getBodyFatData(b);
			break;
		default:
			break;
		}
		return map;
	}

	/**
	 * get the id of the current device user
	 * 
	 * @param b
	 * @return
	 */
	public static HashMap<String, Object> getUserId(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getUserId");
		HashMap map = new HashMap();
		// 0x7f means no matching user. Any other byte is reported unsigned, so 0x85 becomes
		// "user_id 133".
		if (b[3] == (byte) 0x7f) {
			map.put("user_id", "no matching user");
		} else {
			map.put("user_id",
					"user_id " + String.valueOf(ByteUtil.toUnsignedInt(b[3])));
		}
		return map;
	}

	public static HashMap<String, Object> getDateOrTime(int type, String key,
			byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getDateOrTime");
		HashMap map = new HashMap();
		StringBuffer sBuffer = new StringBuffer();
		// Bytes 3–5 are read unsigned and padded through ByteUtil.addZero. A type other than 0 or
		// 1 returns an empty map.
		String index1 = String.valueOf(ByteUtil.toUnsignedInt(b[3]));
		String index2 = String.valueOf(ByteUtil.toUnsignedInt(b[4]));
		String index3 = String.valueOf(ByteUtil.toUnsignedInt(b[5]));

		switch (type) {
		case 0:
			sBuffer.append(ByteUtil.addZero(index1)).append("-")
					.append(ByteUtil.addZero(index2)).append("-")
					.append(ByteUtil.addZero(index3));
			Log.i(BodyFatProtocol.class + "",
					"sBuffer.toString() = " + sBuffer.toString());
			map.put("mcu_date", "mcu_date " + sBuffer.toString());
			break;
		case 1:
			sBuffer.append(ByteUtil.addZero(index1)).append(":")
					.append(ByteUtil.addZero(index2)).append(":")
					.append(ByteUtil.addZero(index3));
			Log.i(BodyFatProtocol.class + "",
					"sBuffer.toString() = " + sBuffer.toString());
			map.put("mcu_time", "mcu_time " + sBuffer.toString());
			break;
		}
		return map;
	}

	public static HashMap<String, Object> getDeviceStatus(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "-----------------getDeviceStatus");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The status code sits in b[3], and codes outside 0–10 give an empty map. Code 6 swaps in
		// the unit-change result, which is read from b[4].
		switch (b[3]) {
		case 0:
			map.put("weighing_ok", "weighing_ok");
			break;
		case 1:
			map.put("low_power", "low_power");
			break;
		case 2:
			map.put("low_voltage", "low_voltage");
			break;
		case 3:
			map.put("weighing_error", "weighing_error");
			break;
		case 4:
			map.put("weighing_timeout", "weighing_timeout");
			break;
		case 5:
			map.put("weighing_unstabale", "weighing_unstabale");
			break;
		case 6:
			map = getChangeUnitStatus(b);
			break;
		case 7:
			map.put("set_time_success", "set_time_success");
			break;
		case 8:
			map.put("set_time_failed", "set_time_failed");
			break;
		case 9:
			map.put("set_user_success", "set_user_success");
			break;
		case 10:
			map.put("set_user_failed", "set_user_failed");
			break;
		}
		return map;
	}

	public static HashMap<String, Object> getChangeUnitStatus(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "-----------------getChangeUnitStatus");
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (b[4]) {
		case (byte) 0xff:
			map.put("change_unit_failed", "change_unit_failed");
			break;
		case (byte) 0xfe:
			map.put("change_unit_success", "change_unit_success");
			break;
		}
		return map;
	}

	public static HashMap<String, Object> getADC(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "-----------------getADC");
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (b[3]) {
		case 0:
			map.put("adc_measured_ing", "adc_measured_ing");
			break;
		case 1:
			double adc = ByteUtil.readOneDecimal(4, 5, b) * 10;
			map.put("adc", adc);
			break;
		case (byte) 0xff:
			map.put("adc_error", "adc_error");
			break;
		}
		return map;
	}

	public static HashMap<String, Object> getBodyFatData(byte[] b) {
		Log.i(BodyFatProtocol.class + "",
				"4-----------------getBodyFatData");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Each frame carries one metric, chosen by b[3] (0–10), with its value in bytes 4–5, so a
		// full set takes several frames. Codes 0xfc–0xff are progress and error markers.
		switch (b[3]) {
		case 0:
			map.put("wei", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 1:
			map.put("bmi", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 2:
			map.put("bfr", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 3:
			map.put("sfr", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 4:
			map.put("uvi", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 5:
			map.put("rom", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 6:
			map.put("bmr", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 7:
			map.put("bm", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 8:
			map.put("vwc", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 9:
			map.put("age", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case 10:
			map.put("pp", ByteUtil.readOneDecimal(4, 5, b));
			break;
		case (byte) 0xfd:
			map.put("data_start_send", "data_start_send");
			break;
		case (byte) 0xff:
			map.put("data_error", "data_error");
			break;
		case (byte) 0xfe:
			map.put("data_measured_ing", "data_measured_ing");
			break;
		case (byte) 0xfc:
			map.put("over", "over");
			break;
		}
		return map;
	}

	/**
	 * The first test accepts a frame longer than 8 bytes that starts with 0xac plus opcode 0xff,
	 * or starts with 1, and stores that frame. A frame failing the test is accepted only if it
	 * starts with 1 and the stored frame was 0xac/0xff with b[3]==0. The stored frame is cleared
	 * in both fallback cases. Calling this twice on one frame can therefore change the answer.
	 */
	public static boolean isHistoryData(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "isHistoryData");
		if (((b[0] == (byte) 0xac && b[2] == (byte) 0xff) || (b[0] == 1)) && b.length > 8) {
			lastByte = b;
			return true;
		} else {
			if (lastByte != null) {
				if (lastByte[0] == (byte) 0xac && lastByte[2] == (byte) 0xff
						&& lastByte[3] == 0x00 && (b[0] == 1)) {
					lastByte = null;
					return true;
				} else {
					lastByte = null;
					return false;
				}
			} else {
				lastByte = null;
				return false;
			}
		}
	}

	/**
	 * Pack 1 with b[3]==0 gives a WeiRecord under "aicare_wei", and pack 2 gives BodyFatData under
	 * "aicare_fat". Any other pack number, including -1 from a rejected frame, returns an empty
	 * map. Each call advances isHistoryData's state.
	 */
	public static HashMap<String, Object> getHistoryData(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getHistroyData");
		HashMap<String, Object> map = new HashMap<String, Object>();
		int n = getDataPackNumber(b);
		switch (n) {
		case 1:

			if (b[3] == 0x00) {
				map = getHistoryWeiData(b);
			}

			break;
		case 2:
			// The first 20-byte half also arrives alone; only the joined 40-byte record parses.
			if (b.length >= 40) {
				map = getHistoryFatData(b);
			}
			break;
		}
		return map;
	}

	public static int getDataPackNumber(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getDataPackNumber");
		int n = -1;
		if (isHistoryData(b)) {
			if (b[4] == 0x01) {
				n = 1;
			} else if (b[4] == 0x02) {
				n = 2;
			}
		}
		return n;
	}

	public static HashMap<String, Object> getHistoryWeiData(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getHistoryWeiData");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Time digits start at index 7, weight is at 13–14, temperature at 15–16, ADC at 17–18 and
		// the id at 19, so the frame needs 20 bytes.
		String time = ByteUtil.bytesToDigits(7, 13, b);
		double wei = ByteUtil.readOneDecimal(13, 14, b);
		double temp = parseTemp(15,16,b);
		double adc = ByteUtil.readOneDecimal(17, 18, b);
		int id = ByteUtil.toUnsignedInt(b[19]);

		WeiRecord aicareWei = new WeiRecord(time, wei, temp, adc, id);
		map.put("aicare_wei", aicareWei);
		Log.i(BodyFatProtocol.class + "", aicareWei.toString());
		return map;
	}

	/**
	 * The upper nibble of b[high] is the sign flag. The lower nibble is the high byte paired with
	 * b[decimal] for readOneDecimal. The substrings require an eight-character binary string. The
	 * sign is prepended as text and the result parsed back to a double.
	 */
	public static double parseTemp(int high,int decimal,byte[] b){
		Log.i(BodyFatProtocol.class + "", "getTemp");
		StringBuffer sBuffer = new StringBuffer();
		String temp = ByteUtil.toBinaryString(b[high]);
		byte tempFlag = ByteUtil.binaryStringToByte(temp.substring(0, 4));
		byte tempHigh = ByteUtil.binaryStringToByte(temp.substring(4, 8));
		double tempLow = ByteUtil.readOneDecimal(0, 1, new byte[]{tempHigh,b[decimal]});
		Log.i(BodyFatProtocol.class + "", "temp unit = "
				+ tempFlag);
		Log.i(BodyFatProtocol.class + "", "temp high = "
				+ tempHigh);
		// 高四位为 0xf 时表示负温度
		if(tempFlag == 0xf){
			sBuffer.append("-");
		}
		sBuffer.append(tempLow);
		return Double.parseDouble(sBuffer.toString());
	}
	
	public static HashMap<String, Object> getHistoryFatData(byte[] b) {
		Log.i(BodyFatProtocol.class + "", "getHistoryFatData");
		Log.i(BodyFatProtocol.class + "", "b.length = " + b.length);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Reads up to b[39] and skips index 20. uvi, bmr and bee are scaled by 10, bfr, rom and
		// vwc pass through sanitizeValue, and pp, sex, height, whc and mc are single unsigned
		// bytes.
		String time = ByteUtil.bytesToDigits(6, 12, b);
		double wei = ByteUtil.readOneDecimal(12, 13, b);
		double bmi = ByteUtil.readOneDecimal(14, 15, b);
		// 身体 - 脂肪
		double bfr = ByteUtil.sanitizeValue(ByteUtil.readOneDecimal(16, 17, b));
		double sfr = ByteUtil.readOneDecimal(18, 19, b);
		// 可見内脏脂肪
		double uvi = ByteUtil.readOneDecimal(21, 22, b)*10;
		double rom = ByteUtil.sanitizeValue(ByteUtil.readOneDecimal(23, 24, b));
		// 基礎代謝
		double bmr = ByteUtil.readOneDecimal(25, 26, b)*10;
		double bm = ByteUtil.readOneDecimal(27, 28, b);
		double vwc = ByteUtil.sanitizeValue(ByteUtil.readOneDecimal(29, 30, b));
		double pp = ByteUtil.toUnsignedInt(b[31]);
		double age = ByteUtil.readOneDecimal(32, 33, b);
		int sex = ByteUtil.toUnsignedInt(b[34]);
		int height = ByteUtil.toUnsignedInt(b[35]);
		// 体重控制
		float whc = ByteUtil.toUnsignedInt(b[36]);
		// 肌肉控制
		float mc = ByteUtil.toUnsignedInt(b[37]);
		// 能源
		double bee = ByteUtil.readOneDecimal(38, 39, b)*10;
		BodyFatData aicareFat = new BodyFatData(time, wei, bmi, bfr, sfr, uvi,
				rom, bmr, bm, vwc, pp, age, sex, height, whc, mc,bee);
		map.put("aicare_fat", aicareFat);
		return map;
	}
	public static HashMap<String, Object> parseHistoryStatus(byte[] b){
		Log.i(BodyFatProtocol.class + "","getHistoryStatus");
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		// Codes 0–2 report missing records and 3–4 the start and end of sending. Other codes give
		// an empty map.
		switch (b[3]) {
		case 0x00:
			map.put("no_aicare_wei_and_adc", "no_aicare_wei_and_adc");
			break;
		case 0x01:
			map.put("no_aicare_fat_data", "no_aicare_fat_data");
			break;
		case 0x02:
			map.put("no_aicare_datas", "no_aicare_datas");
			break;
		case 0x03:
			map.put("history_data_start_send", "history_data_start_send");
			break;
		case 0x04:
			map.put("history_data_send_over", "history_data_send_over");
			break;
		}
		
		return map;
		
	} 
	public static HashMap<String, Object> parseDataType(byte[] b){
		Log.i(BodyFatProtocol.class + "","parseDataType");
		HashMap<String, Object>  map = new HashMap<String, Object>();
		
		// The tag byte chooses the decoder. 0xcf reaches parseHistoryStatus only with opcode 0xfe,
		// and any other pairing returns an empty map. 0xca and 0xce read a weight from bytes 2–3.
		// The checksum is not checked here, so checkData is a separate call.
		switch (b[6]) {
		case (byte)0xcc://设置状态
			Log.i(BodyFatProtocol.class + "", "SETTING");
			map = getDeviceStatus(b);
			break;
		case (byte)0xcf://获取历史数据
			Log.i(BodyFatProtocol.class + "", "GET_HISTORY_DATA");
			if(b[2] == (byte)0xfe)
				map = parseHistoryStatus(b);
			break;
		case (byte)0xcb:
			//测量数据
			Log.i(BodyFatProtocol.class + "", "DATA");
			map = parseData(b);
			break;
		case (byte)0xca:
			//稳定体重
			Log.i(BodyFatProtocol.class + "", "WEI_STA");
			double stable = ByteUtil.readOneDecimal(2, 3, b);
			map.put("stable", stable);
			break;
		case (byte)0xce:
			//实时显示
			Log.i(BodyFatProtocol.class + "", "WEI_CHANGE");
			double change = ByteUtil.readOneDecimal(2, 3, b);
			map.put("change", change);
			break;
		}
		
		return map;
	}
}
