/*
 * Builds a 42-cell month grid: the constructor resolves the shown month from a base date plus a
 * month offset, setYearMonth asks SpecialCalendar for month lengths and the first weekday, and
 * fillDays writes each cell's day number while recording which cells are today, the selected date
 * and marked days. getView then styles cells from those indices: days outside the month in grey,
 * marked days with a dot, the selected cell with a background, and today relabelled. selectDay
 * moves the selection, but only within the shown month's cells.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.LunarCalendar;
import com.valrara.thin.widget.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {
	private boolean leapYear = false;     //是否为闰年
	private int daysInMonth = 0;          //某月的天数
	private int firstWeekday = 0;         //某月第一天为星期几
	private int daysInPrevMonth = 0;      //上一个月的天数
	/**
	 * Day-number text of each cell; cells before firstWeekday hold the previous month's last days
	 * and cells after the month hold the next month's first days.
	 */
	private String[] dayLabels = new String[42];
	private Context context;

	private SpecialCalendar specialCalendar = null;
	private LunarCalendar lunarCalendar = null;

	private String displayYear = "";
	private String displayMonth = "";
	private String displayDay = "";

	private String selectedYear = "";
	private String selectedMonth = "";
	private String selectedDay = "";

	/**
	 * Pattern without zero padding, so split parts such as month "3" (not "03") match the
	 * String.valueOf comparisons in fillDays.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Stays -1 unless fillDays finds today in the shown month.
	 */
	private int todayIndex = -1;
	private int selectedIndex = -1;

	private String year = "";
	private String month = "";
	private String animalYear = "";    //生肖年
	private String leapMonth = "";     //润月
	private String cyclicalYear = "";  //天干支

	private String today = "";
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";

	/**
	 * Cell positions of marked days, appended by fillDays and checked by getView.
	 */
	private ArrayList<Integer> markedIndices = new ArrayList<>();

	/**
	 * Day-of-month numbers to mark, compared without regard to year or month.
	 */
	private ArrayList<Integer> markedDays;

	public CalendarAdapter() {
		today = dateFormat.format(new Date());
		todayYear = today.split("-")[0];
		todayMonth = today.split("-")[1];
		todayDay = today.split("-")[2];
	}

	public CalendarAdapter(Context context, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, ArrayList<Integer> markedDates) {
		this();
		this.context = context;

		specialCalendar = new SpecialCalendar();
		lunarCalendar = new LunarCalendar();

		// Example: month_c 11 with jumpMonth 3 calls toYearMonth(year_c, 14), giving year_c + 1
		// and month 2.
		int[] step = toYearMonth(year_c, month_c + jumpMonth);

		displayYear = String.valueOf(step[0]);
		displayMonth = String.valueOf(step[1]);
		displayDay = String.valueOf(day_c);

		selectedYear = String.valueOf(year_c);
		selectedMonth = String.valueOf(month_c);
		selectedDay = String.valueOf(day_c);

		markedDays = markedDates;

		setYearMonth(CommonUtils.toInt(displayYear), CommonUtils.toInt(displayMonth));
	}

	/**
	 * The year and the 1-12 month of a month counted from January of year, which may run past
	 * December or before January.
	 */
	public static int[] toYearMonth(int year, int month) {
		int stepYear;
		int stepMonth = month;

		//将跳转后的月份换算为年份和1-12的月份
		if (stepMonth > 0) {
			// Example: month 24 gives year + 1 and 12; month 14 gives year + 1 and 2.
			if (stepMonth % 12 == 0) {
				stepYear = year + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// Example: month 0 gives year - 1 and 12; month -1 gives year - 1 and 11; month -12
			// gives year - 2 and 12.
			stepYear = year - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}
		return new int[]{stepYear, stepMonth};
	}

	private int selectedPosition = -1;

	//设置日历
	public void setYearMonth(int year, int month) {
		leapYear = specialCalendar.isLeapYear(year);
		daysInMonth = specialCalendar.getDaysOfMonth(leapYear, month);
		firstWeekday = specialCalendar.getWeekdayOfMonth(year, month);
		daysInPrevMonth = specialCalendar.getDaysOfMonth(leapYear, month - 1);
		Log.d("DAY", leapYear + " ======  " + daysInMonth + "  ============  " + firstWeekday + "  =========   " + daysInPrevMonth);
		fillDays(year, month);
	}


	/**
	 * Accepts only cells of the shown month; e.g. with firstWeekday 3 and 31 days, positions 3 to
	 * 33. Otherwise it returns false and leaves the selection unchanged.
	 */
	public boolean selectDay(int position) {
		//dayLabels[selectedPosition] 描述了所对应的具体日期
		//position>= firstWeekday 确保position对应的日期在day范围内
		if ((position < daysInMonth + firstWeekday) && position >= firstWeekday) {
			selectedPosition = position;
			selectedIndex = position;
			return true;
		} else {
			return false;
		}
	}


	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public int getCount() {
		return dayLabels.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.calendar_item2, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvtext);
		View dotView = convertView.findViewById(R.id.dot_view);
		// Recycled views keep their old dot and background, so both are reset before styling.
		dotView.setVisibility(View.INVISIBLE);
		tv.setBackgroundResource(0);

		// Keeps the text before any "."; fillDays writes plain numbers, so the whole number is
		// shown.
		String d = dayLabels[position].split("\\.")[0];
		SpannableString sp = new SpannableString(d);
		tv.setText(sp);
		tv.setTextColor(Color.GRAY);
		//当前月信息显示
		if ((position < daysInMonth + firstWeekday) && (position >= firstWeekday)) {
			tv.setTextColor(Color.BLACK);
			//标注特殊日期
			if (markedIndices != null && markedIndices.contains(position)) {
				sp = new SpannableString(d);
				dotView.setVisibility(View.VISIBLE);
				tv.setText(sp);
			}
			//标注当前日期
            if (selectedIndex != -1) {
                // fillDays never sets selectedIndex on today's cell, so there today's styling wins
                // over the selection background.
                if (selectedIndex == position) {
                    tv.setBackgroundResource(R.drawable.bg_selected_day);
                }
            }

		}
		//设置今天的显示颜色
		if (todayIndex == position) {
			tv.setTextColor(context.getResources().getColor(R.color.current_day_color));
			tv.setText(new SpannableString("今天"));
		}
		return convertView;
	}

	private void fillDays(int year, int month) {
		// Example: firstWeekday 3, daysInPrevMonth 30 and daysInMonth 31 give cells 0–2 "28",
		// "29", "30", cell 3 "1", cell 33 "31", and cell 34 "1".
		for (int i = 0; i < dayLabels.length; i++) {
			if (i < firstWeekday) {
				//头一行日期
				dayLabels[i] = "" + (daysInPrevMonth - firstWeekday + 1 + i);
			} else if (i < firstWeekday + daysInMonth) {
				//当前月日期
				String n = String.valueOf(i - firstWeekday + 1);
				dayLabels[i] = "" + (i - firstWeekday + 1);
				if (todayYear.equals(String.valueOf(year)) && todayMonth.equals(String.valueOf(month)) && todayDay.equals(n)) {
					todayIndex = i;
				} else if (selectedYear.equals(String.valueOf(year)) && selectedMonth.equals(String.valueOf(month)) && selectedDay.equals(n)) {
					selectedIndex = i;
				}
				//标注特殊日期，记录特殊日期的位置
				if (markedDays != null && markedDays.contains(CommonUtils.toInt(n))) {
					markedIndices.add(markedIndices.size(), i);
				}
				// Repeated for every in-month cell with the same values, because they depend only
				// on year and month.
				setYear(String.valueOf(year));
				setMonth(String.valueOf(month));
				setAnimalYear(lunarCalendar.animalsYear(year));
				setLeapMonth(lunarCalendar.leapMonth == 0 ? "" : String.valueOf(lunarCalendar.leapMonth));
				setCyclicalYear(lunarCalendar.cyclical(year));
			} else {
				//尾部的日期
				dayLabels[i] = "" + (i - daysInMonth - firstWeekday + 1);
			}
		}

		String abc = "";
		for (int i = 0; i < dayLabels.length; i++) {
			abc = abc + dayLabels[i] + ":";
		}
		Log.d("DAYNUMBER", abc);
	}

	public String getDayLabel(int position) {
		return dayLabels[position];
	}

	public String getMonth() {
		return month;
	}

	public void setAnimalYear(String animalYear) {
		this.animalYear = animalYear;
	}

	public String getYear() {
		return year;
	}

	public void setCyclicalYear(String cyclicalYear) {
		this.cyclicalYear = cyclicalYear;
	}
}
