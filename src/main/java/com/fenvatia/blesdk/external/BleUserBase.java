/*
 * Holds the body profile of one scale user and converts it to and from JSON using the keys
 * fenvatiaUserId, sex, basisWeight, height and birthday. Setting the birthday also recomputes age
 * from the current date. The JSON constructor calls setBirthday last, so the age it produces is
 * derived rather than the default of 20. Bust, waist line and the sync flag are not in the JSON
 * and keep their defaults or setter values.
 */
package com.fenvatia.blesdk.external;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ble用户基础类
 *
 */
public class BleUserBase {
	
	//用户id[表示唯一的用户]
	private int userId;
	//身高
	private int height=0;
	//基础体重
	private float basisWeight=0F;	
	//胸围  default 90 表示 90cm
	private short bust=90;
	//性别  1-男 2-女  default 1
	private short sex=1 ;
	//单位 默认为 1
	private short unit=1 ;
	//年龄
	private int age=20;
	//腰围  default 85 表示85cm
	private short waistLine=85;
	//是否用蓝牙同步, 默认 关
	private boolean isSyncBle=false;
	
	//生日 yyyy-MM-dd
	private String birthday ;

	public BleUserBase() {
	}

	public int getAge() {
		return age;
	}

	public float getBasisWeight() {
		return basisWeight;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Only five fields are written; on JSONException the trace is printed and the partly filled
	 * object is still returned.
	 */
	public String getBleUserBaseJSON() {
		JSONObject ubody = new JSONObject();
		try {
			ubody.put("fenvatiaUserId", userId);
			ubody.put("sex", sex);
			ubody.put("basisWeight", basisWeight);
			ubody.put("height", height);
			ubody.put("birthday", birthday);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ubody.toString();
	}

	public short getBust() {
		return bust;
	}

	public int getHeight() {
		return height;
	}

	public short getSex() {
		return sex;
	}

	public short getUnit() {
		return unit;
	}

	public int getUserId() {
		return userId;
	}

	public short getWaistLine() {
		return waistLine;
	}

	public boolean isSyncBle() {
		return isSyncBle;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBasisWeight(float basisWeight) {
		this.basisWeight = basisWeight;
	}

	/**
	 * Age is the year difference, minus one when this year's birthday is still ahead, checked by
	 * month and then by day. For example, a birthday month two months after the current month
	 * subtracts one. If the string does not parse as yyyy-MM-dd, the birthday is still stored but
	 * age keeps its previous value.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
		int birthyear = 0;
		int nowyear;

		Calendar cal = Calendar.getInstance();

		// 当前日期的年
		nowyear = cal.get(Calendar.YEAR);
		int nowmonth = cal.get(Calendar.MONTH);
		int nowday = cal.get(Calendar.DAY_OF_MONTH);


		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			cal.setTime(format.parse(birthday));
			// 传入日期的年
			birthyear = cal.get(Calendar.YEAR);

			age = nowyear - birthyear;
			if (cal.get(Calendar.MONTH) > nowmonth
					|| (cal.get(Calendar.MONTH) == nowmonth && cal.get(Calendar.DAY_OF_MONTH) > nowday)) {
				age--;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}


	}

	public void setBust(short bust) {
		this.bust = bust;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSex(short sex) {
		this.sex = sex;
	}

	public void setSyncBle(boolean isSyncBle) {
		this.isSyncBle = isSyncBle;
	}

	public void setUnit(short unit) {
		this.unit = unit;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setWaistLine(short waistLine) {
		this.waistLine = waistLine;
	}

	/**
	 * sex and basisWeight go through Short.valueOf and Float.valueOf on optString, which returns
	 * an empty string for a missing key. Both must therefore be present and numeric, or a
	 * NumberFormatException is thrown. Missing int keys default to 0.
	 */
	public BleUserBase(JSONObject ubody){
		this.setUserId(ubody.optInt("fenvatiaUserId"));
		this.setSex(Short.valueOf(ubody.optString("sex")));
		this.setBasisWeight(Float.valueOf(ubody.optString("basisWeight")));
		this.setHeight(ubody.optInt("height"));
		this.setUnit((short) 1);
		this.setBirthday(ubody.optString("birthday"));
	}
}
