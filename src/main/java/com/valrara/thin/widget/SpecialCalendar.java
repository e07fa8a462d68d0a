/*
 * Calendar helpers for laying out a month grid: a leap-year test, the day count of a month and the
 * weekday on which a month starts.
 */
package com.valrara.thin.widget;

import java.util.Calendar;

/**
 * @brief 日历计算工具类
 */
public class SpecialCalendar {

	// 判断是否闰年
	public boolean isLeapYear(int year) {
		// Gregorian rule: 2000 passes this branch, 1900 fails both branches, and 2024 passes the
		// second.
		if (year % 100 == 0 && year % 400 == 0) {
			return true;
		} else if (year % 100 != 0 && year % 4 == 0) {
			return true;
		} 
		return false;
	}

	private int daysOfMonth = 0;// 某月的天数
	private int dayOfWeek = 0;// 具体某一天是星期几

	/**
	 * Month is 1-based; a value outside 1 to 12 matches no case and returns the count left in the
	 * field by the previous call, or 0 on a new instance.
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysOfMonth = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysOfMonth = 30;
			break;
		case 2:
			if (isLeapyear)
				daysOfMonth = 29;
			else
				daysOfMonth = 28;
		}
		return daysOfMonth;
	}

	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1; subtracting 1 from DAY_OF_WEEK maps Sunday
		// to 0 through Saturday to 6.
		cal.set(year, month - 1, 1);
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return dayOfWeek;
	}

}
