package com.valrara.thin.widget;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * Chinese lunar dates for the calendar grids.
 */
public class LunarCalendar {

	private static final String[] CHINESE_NUMBER = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
	private static final String[] CHINESE_TEN = {"初", "十", "廿", "三"};
	private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

	/** The leap month (1-12) of the lunar year of the last date asked for, 0 when it has none. */
	public int leapMonth = 0;

	/** The animal of the year, e.g. 2020 gives 鼠. */
	public String animalsYear(int year) {
		return ANIMALS[((year - 4) % 12 + 12) % 12];
	}

	/** The stem-branch name of the year, e.g. 1900 gives 庚子. */
	public String cyclical(int year) {
		int num = year - 1900 + 36;
		return GAN[(num % 10 + 10) % 10] + ZHI[(num % 12 + 12) % 12];
	}

	public static String getChinaDayString(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		int n = day % 10 == 0 ? 9 : day % 10 - 1;
		return CHINESE_TEN[day / 10] + CHINESE_NUMBER[n];
	}

	/**
	 * The lunar date of a solar date (month 1-12; days and months out of range roll over). Without
	 * isday the first day of a lunar month gives the month's name and other days the day's name;
	 * with isday the month and day are given together.
	 */
	public String getLunarDate(int year, int month, int day, boolean isday) {
		GregorianCalendar solar = new GregorianCalendar(year, month - 1, day);
		ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
		int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		leapMonth = leapMonthOf(lunar);
		String monthName = (leap ? "闰" : "") + CHINESE_NUMBER[lunarMonth - 1] + "月";
		if (isday) {
			return monthName + getChinaDayString(lunarDay);
		}
		return lunarDay == 1 ? monthName : getChinaDayString(lunarDay);
	}

	private static int leapMonthOf(ChineseCalendar date) {
		ChineseCalendar c = (ChineseCalendar) date.clone();
		int lunarYear = c.get(ChineseCalendar.EXTENDED_YEAR);
		c.set(ChineseCalendar.MONTH, 0);
		c.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		c.set(ChineseCalendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 13 && c.get(ChineseCalendar.EXTENDED_YEAR) == lunarYear; i++) {
			if (c.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				return c.get(ChineseCalendar.MONTH) + 1;
			}
			c.add(ChineseCalendar.MONTH, 1);
		}
		return 0;
	}
}
