/*
 * Fills a 42-cell month grid for a calendar view and marks period days on it. The full constructor
 * works out the shown year and month from today plus a month offset, then loads the user's newest
 * period record through the content resolver. It then calls updateMonth, which computes the month
 * layout and has fillDayLabels write a "day.lunar" label for every cell. getView reads those
 * labels together with the shared layout fields (firstWeekday, daysInMonth, todayIndex,
 * selectedIndex) to colour each cell. It predicts period days from the newest start, cycle length
 * and duration, and when showPeriods is set it also colours days inside every recorded period from
 * the cursor.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.LunarCalendar;
import com.valrara.thin.widget.SpecialCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodCalendarAdapter extends BaseAdapter {
    private boolean leapYear = false;  //是否为闰年
    private int daysInMonth = 0;   //某月的天数
    private int firstWeekday = 0;   //某月第一天为星期几
    private int daysInPrevMonth = 0; //上一个月的总天数
    /**
     * Each entry is "solarDay.lunarText". Cells before firstWeekday hold the end of the previous
     * month, and cells after the shown month hold the next month counting from 1.
     */
    private String[] dayLabels = new String[42]; //一个gridview中的日期 存入此数组

    /**
     * Grid position of today's date; it stays -1 until fillDayLabels finds today inside the shown
     * month.
     */
    private int todayIndex = -1;
    private int[] markedDays = null;

    /**
     * Set from fillDayLabels for the month being shown; only the year and month have getters.
     */
    private String displayYear = "";
    private String displayMonth = "";
    private String note = "";
    private String leapLabel = "";
    private String ganzhi = "";

    /**
     * Today's parts come from the unpadded yyyy-M-d pattern, so month 3 day 7 gives "3" and "7",
     * not "03" and "07". The string comparisons in fillDayLabels depend on this.
     */
    private String today = "";
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";
    /**
     * Shown year and month after the jump offset, plus the day passed in. They are kept as strings
     * and parsed back with CommonUtils.toInt wherever numbers are needed.
     */
    private String year = "";
    private String month = "";
    private String day = "";


    /**
     * Taken from the newest period row only: start time in epoch millis, cycle length from
     * period_date, and period length from duration. While these keep their null/0 defaults,
     * getView skips the predicted marking.
     */
    private Long periodStart = null;
    private int cycleLength = 0;
    private int periodDays = 0;
    /**
     * Cursor over all of this user's period rows, newest first. It is kept open so the showPeriods
     * pass in getView can walk every row.
     */
    private Cursor periodCursor;


    /**
     * Last in-month position reported by isInCurrentMonth; that cell's text view gets the
     * selection background.
     */
    private int selectedIndex = -1;

    private Context context;
    private SpecialCalendar solarCalendar = null;
    private LunarCalendar lunarCalendar = null;
    private Resources resources = null;
    private Drawable background = null;
    /**
     * Unpadded pattern so formatted parts match String.valueOf of an int.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    private String userId;
    private boolean showPeriods;

    /**
     * Records only today's date parts; the full constructor chains here first.
     */
    public PeriodCalendarAdapter() {
        Date date = new Date();
        today = dateFormat.format(date);
        todayYear = today.split("-")[0];
        todayMonth = today.split("-")[1];
        todayDay = today.split("-")[2];
    }

    /**
     * Whole days between two epoch-millisecond times, truncated toward zero: 36 hours gives 1, and
     * a late time before early gives a negative count.
     */
    private int daysBetween(Long early, Long late) {
        Long spandays = (late - early) / (24 * 60 * 60 * 1000);
        return spandays.intValue();
    }

    /**
     * Reads the first row of a newest-first query, so only the latest period feeds the
     * predictions. With no rows, or when an exception is caught, the period fields keep their
     * defaults.
     */
    private void loadPeriodData() {
        try {
            periodCursor = context.getContentResolver().query(
                    ThinContract.Period.contentUri, null, "userId=?",
                    new String[]{userId}, "start_time DESC");
            if (periodCursor != null && periodCursor.moveToFirst()) {
                periodStart = periodCursor
                        .getLong(periodCursor
                                .getColumnIndex("start_time"));
                cycleLength = CommonUtils.toInt(
                        periodCursor.getString(periodCursor
                                .getColumnIndex("period_date")));
                periodDays = CommonUtils.toInt(
                        periodCursor.getString(periodCursor
                                .getColumnIndex("duration")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // month 0 and 13 stand for December of the previous year and January of the next year
    private boolean isDayPassed(int month, int day) {
        // Compares the shown year with today's year, then the month, then the day, and a day equal
        // to today counts as passed. Month 13 compares the year after the shown year and month 0
        // the year before, as described above.
        boolean isPassed = false;
        if (month == 13) {
            if (CommonUtils.toInt(year) + 1 < CommonUtils.toInt(todayYear)) {
                isPassed = true;
            } else if (CommonUtils.toInt(year) + 1 > CommonUtils.toInt(todayYear)) {
                isPassed = false;
            } else {
                if (month == 13) {
                    // With the years equal, month 13 is compared as January.
                    month = 1;
                }
                if (month < CommonUtils.toInt(todayMonth)) {
                    isPassed = true;
                } else if (month > CommonUtils.toInt(todayMonth)) {
                    isPassed = false;
                } else {
                    isPassed = day <= CommonUtils.toInt(todayDay);
                }
            }
        } else if (month == 0) {
            if (CommonUtils.toInt(year) - 1 < CommonUtils.toInt(todayYear)) {
                isPassed = true;
            } else if (CommonUtils.toInt(year) - 1 > CommonUtils.toInt(todayYear)) {
                isPassed = false;
            } else {
                if (month == 0) {
                    // With the years equal, month 0 is compared as December.
                    month = 12;
                }
                if (month < CommonUtils.toInt(todayMonth)) {
                    isPassed = true;
                } else if (month > CommonUtils.toInt(todayMonth)) {
                    isPassed = false;
                } else {
                    isPassed = day <= CommonUtils.toInt(todayDay);
                }
            }
        } else {
            if (CommonUtils.toInt(year) < CommonUtils.toInt(todayYear)) {
                isPassed = true;
            } else if (CommonUtils.toInt(year) > CommonUtils.toInt(todayYear)) {
                isPassed = false;
            } else {
                if (month == 0) {
                    month = 12;
                }
                if (month < CommonUtils.toInt(todayMonth)) {
                    isPassed = true;
                } else if (month > CommonUtils.toInt(todayMonth)) {
                    isPassed = false;
                } else {
                    isPassed = day <= CommonUtils.toInt(todayDay);
                }
            }
        }

        return isPassed;
    }

    /**
     * Sets up the calendars and today's parts through this(), then derives the shown month.
     * loadPeriodData runs before updateMonth, so the period fields and cursor are ready before any
     * cell is drawn.
     */
    public PeriodCalendarAdapter(Context context, Resources resources, int jumpMonth,
                           int jumpYear, int year_c, int month_c, int day_c, boolean showPeriods, String userId) {
        this();
        this.context = context;
        solarCalendar = new SpecialCalendar();
        lunarCalendar = new LunarCalendar();
        this.resources = resources;
        this.userId = userId;
        int yearOffset = 0;
        // Folds month_c + jumpMonth into a month 1..12 and a year offset. Example: 11 + 3 = 14
        // gives month 2 and offset 1. 12 + 0 = 12 leaves remainder 0, which becomes month 12 with
        // offset 12/12 - 1 = 0. 1 - 3 = -2 gives month 12 + (-2) = 10 and offset -1 + 0 = -1. 0
        // gives month 12 and offset -1.
        int monthTemp = month_c + jumpMonth;
        if (monthTemp > 0) {
            month_c = monthTemp % 12;
            if (month_c == 0) {
                month_c = 12;
                yearOffset = monthTemp / 12 - 1;
            } else {
                yearOffset = monthTemp / 12;
            }
        } else {
            month_c = 12 + monthTemp % 12;
            yearOffset = -1 + monthTemp / 12;
        }
        int year = year_c + yearOffset;

        this.year = String.valueOf(year);
        this.month = String.valueOf(month_c);
        this.day = String.valueOf(day_c);

        this.showPeriods = showPeriods;
        loadPeriodData();
        updateMonth(CommonUtils.toInt(this.year), CommonUtils.toInt(this.month));
    }

    /**
     * True only for cells from firstWeekday to firstWeekday + daysInMonth - 1; for example, with
     * firstWeekday 3 and 31 days that is positions 3..33. A true result also stores the position
     * as selectedIndex, which getView draws as selected.
     */
    public boolean isInCurrentMonth(int position) {
        if (position < daysInMonth + firstWeekday && position >= firstWeekday) {
            selectedIndex = position;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always 42 cells: six weeks of seven days.
     */
    @Override
    public int getCount() {
        return dayLabels.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position; cell text comes from getDayLabel.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Draws one cell in a fixed order: day number, grey or black text, today's mark, predicted
     * period style, selection background, then recorded periods. A later step can replace the text
     * colour or background set by an earlier one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
        } else {
            v = convertView;
        }
        TextView tv = (TextView) v.findViewById(R.id.tvtext);
        // Keeps only the solar day before the dot of the "day.lunar" label.
        String dayText = dayLabels[position].split("\\.")[0];
        SpannableString sp = new SpannableString(dayText);

        tv.setText(sp);
        tv.setTextColor(Color.GRAY);
        if (position < (daysInMonth + firstWeekday) && position >= firstWeekday) {
            tv.setTextColor(Color.BLACK);
        }

        if (markedDays != null) {
            if (markedDays.length > 0) {
                for (int i = 0; i < markedDays.length; i++) {
                    if (markedDays[i] == position) {
                        tv.setBackgroundResource(R.drawable.mark);
                    }
                }
            }
        }

        // Today gets the highlight colour and a second, smaller line. The span starts at
        // dayText.length() + 1, just past the newline, and runs to the end.
        if (todayIndex == position) {
            tv.setTextColor(this.context.getResources().getColor(R.color.current_day_color));
            sp = new SpannableString(dayText + "\n今天");
            sp.setSpan(new RelativeSizeSpan(0.75f), dayText.length() + 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(sp);

        }

        // All three values from loadPeriodData are required; a cycleLength of 0 would make the
        // modulo in isPeriodDay divide by zero.
        if (periodStart != null && cycleLength != 0 && periodDays != 0) {
            if (position < (daysInMonth + firstWeekday) && position >= firstWeekday) {
                int month = CommonUtils.toInt(this.month);
                int day = CommonUtils.toInt(dayText);
                if (isPeriodDay(month, day)) {
                    // Past days, today included, get the passed background with white text; later
                    // days get the future style.
                    if (isDayPassed(month, day)) {
                        v.setBackgroundResource(R.drawable.period_passed_bg);
                        tv.setTextColor(this.context.getResources().getColor(R.color.white));
                    } else {
                        v.setBackgroundResource(R.drawable.period_future_bg);
                        tv.setTextColor(this.context.getResources().getColor(R.color.period_furture_text_color));
                    }
                }
            } else {
                // Trailing cells hold next-month days, so the month goes up by one. December
                // becomes 13, which isDayPassed treats as January of the next year.
                if (position + 1 > (daysInMonth + firstWeekday)) {
                    int month = CommonUtils.toInt(this.month) + 1;
                    int day = CommonUtils.toInt(dayText);
                    if (isPeriodDay(month, day)) {
                        if (isDayPassed(month, day)) {
                            v.setBackgroundResource(R.drawable.period_passed_bg);
                            tv.setTextColor(this.context.getResources().getColor(R.color.white));
                        } else {
                            v.setBackgroundResource(R.drawable.period_future_bg);
                            tv.setTextColor(this.context.getResources().getColor(R.color.period_furture_text_color));
                        }
                    }
                } else {
                    // Leading cells hold previous-month days, so the month goes down by one.
                    // January becomes 0, which isDayPassed treats as December of the previous
                    // year.
                    if (position <= firstWeekday) {
                        int month = CommonUtils.toInt(this.month) - 1;
                        int day = CommonUtils.toInt(dayText);
                        if (isPeriodDay(month, day)) {
                            if (isDayPassed(month, day)) {
                                v.setBackgroundResource(R.drawable.period_passed_bg);
                                tv.setTextColor(this.context.getResources().getColor(R.color.white));
                            } else {
                                v.setBackgroundResource(R.drawable.period_future_bg);
                                tv.setTextColor(this.context.getResources().getColor(R.color.period_furture_text_color));
                            }
                        }
                    }
                }
            }
        }

        // Selection is drawn on the text view, so clearing it to transparent on other cells leaves
        // the period background on the cell root untouched.
        if (selectedIndex == position) {
            tv.setBackgroundResource(R.drawable.select_date_bg);
        } else {
            tv.setBackgroundColor(0);
        }

        // Marks each day that falls in any recorded period. The cell's day, built as a yyyyMMdd
        // time, must be at or after start_time and less than duration days later. If start_time is
        // a midnight value, a duration of 5 marks the start day and the next four.
        if (showPeriods) {
            try {
                if (periodCursor.moveToFirst()) {
                    for (int i = 0; i < periodCursor.getCount(); i++) {
                        if (periodCursor.moveToPosition(i)) {
                            Long start = periodCursor
                                    .getLong(periodCursor
                                            .getColumnIndex("start_time"));
                            int duration = CommonUtils.toInt(periodCursor.getString(periodCursor
                                    .getColumnIndex("duration")));
                            String day;
                            // Zero-pads the day so that year + month + day forms an eight-digit
                            // yyyyMMdd string.
                            if (CommonUtils.toInt(dayText) < 10) {
                                day = "0" + dayText;
                            } else {
                                day = dayText;
                            }
                            String month = formatTwoDigits(CommonUtils
                                    .toInt(this.month));
                            if (position < (daysInMonth + firstWeekday)
                                    && position >= firstWeekday) {
                                long eventDate = CommonUtils.parseTime(year + month
                                        + day, "yyyyMMdd");
                                if (0 <= (eventDate - start)
                                        && (eventDate - start) < duration * 24 * 60 * 60 * 1000) {
                                    v.setBackgroundResource(R.drawable.period_passed_bg);
                                    tv.setTextColor(this.context.getResources().getColor(R.color.white));
                                }
                            } else if ((position + 1) > (daysInMonth + firstWeekday)) {
                                // The month is already two-digit here, so it is parsed back before
                                // one is added for trailing cells.
                                month = formatTwoDigits(CommonUtils.toInt(month) + 1);
                                Long eventDate = CommonUtils.parseTime(year + month + day, "yyyyMMdd");
                                if (0 <= (eventDate - start) && (eventDate - start) < duration * 24 * 60 * 60 * 1000) {
                                    v.setBackgroundResource(R.drawable.period_passed_bg);
                                    tv.setTextColor(this.context.getResources().getColor(R.color.white));
                                }
                            } else if (position <= firstWeekday) {
                                // Leading cells use the previous month, built from the shown month
                                // minus one.
                                month = formatTwoDigits(CommonUtils.toInt(this.month) - 1);
                                Long eventDate = CommonUtils.parseTime(year + month + day, "yyyyMMdd");
                                if (0 <= (eventDate - start) && (eventDate - start) < duration * 24 * 60 * 60 * 1000) {
                                    v.setBackgroundResource(R.drawable.period_passed_bg);
                                    tv.setTextColor(this.context.getResources().getColor(R.color.white));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    /**
     * Fills the labels in three runs: the last firstWeekday days of the previous month, each day
     * of the shown month, then next-month days from 1. For example, firstWeekday 3 and a 30-day
     * previous month give 28, 29, 30, then 1..daysInMonth, then 1, 2, and so on to cell 41. It
     * relies on updateMonth having set the counts first.
     */
    private void fillDayLabels(int year, int month) {

        String dayStr = "";
        int secondDay = 1;

        for (int i = 0; i < dayLabels.length; i++) {
            if (i < firstWeekday) {  //前一个月
                String lunarStr = lunarCalendar.getLunarDate(year, month - 1, daysInPrevMonth - firstWeekday + 1 + i, false);
                dayLabels[i] = (daysInPrevMonth - firstWeekday + 1 + i) + "." + lunarStr;

            } else if (i < firstWeekday + daysInMonth) {
                dayStr = String.valueOf(i - firstWeekday + 1);

                String lunarStr = lunarCalendar.getLunarDate(year, month, i - firstWeekday + 1, false);
                dayLabels[i] = (i - firstWeekday + 1) + "." + lunarStr;

                // Today's cell is recorded only when year, month and day all match as unpadded
                // strings.
                if (todayYear.equals(String.valueOf(year)) && todayMonth.equals(String.valueOf(month)) && todayDay.equals(dayStr)) {
                    todayIndex = i;
                }
                // These setters run for every in-month cell with the same year and month, so the
                // final values describe the shown month. A leapMonth of 0 gives an empty leap
                // label.
                setDisplayYear(String.valueOf(year));
                setDisplayMonth(String.valueOf(month));


                setNote(lunarCalendar.animalsYear(year));
                setLeapLabel(lunarCalendar.leapMonth == 0 ? "" : String.valueOf(lunarCalendar.leapMonth));
                setGanzhi(lunarCalendar.cyclical(year));

            } else {
                String lunarStr = lunarCalendar.getLunarDate(year, month + 1, secondDay, false);
                dayLabels[i] = (secondDay) + "." + lunarStr;
                secondDay++;
            }
        }


        // Logs all 42 labels joined by ":" under the DAYNUMBER tag.
        String abc = "";
        for (int i = 0; i < dayLabels.length; i++) {
            abc = abc + dayLabels[i] + ":";
        }
        Log.d("DAYNUMBER", abc);


    }

    /**
     * Recomputes the four layout counts from solarCalendar and then refills the labels, which
     * depend on all four. Call it before the grid is redrawn for a new month.
     */
    public void updateMonth(int year, int month) {
        leapYear = solarCalendar.isLeapYear(year);  //是否为闰年
        daysInMonth = solarCalendar.getDaysOfMonth(leapYear, month); //某月的总天数
        firstWeekday = solarCalendar.getWeekdayOfMonth(year, month);//某月第一天为星期几
        daysInPrevMonth = solarCalendar.getDaysOfMonth(leapYear, month - 1); //上一个月的总天数
        Log.d("DAY", leapYear + " ======  " + daysInMonth + "  ============  " + firstWeekday + "  =========   " + daysInPrevMonth);
        fillDayLabels(year, month);
    }

    /**
     * Pads to two digits: 3 gives "03" and 11 gives "11".
     */
    private String formatTwoDigits(int period) {
        if (period < 10) {
            return "0" + period;
        } else {
            return String.valueOf(period);
        }
    }

    public void setDisplayMonth(String month) {
        this.displayMonth = month;
    }

    public void setDisplayYear(String displayYear) {
        this.displayYear = displayYear;
    }

    /**
     * Builds a yyyyMMdd date in the shown year and counts whole days since periodStart. The day
     * matches when the count is not negative and its remainder by cycleLength is below periodDays.
     * With a 28-day cycle and 5 period days, counts 0-4 and 28-32 match, while count 5 and any day
     * before the start do not.
     */
    private boolean isPeriodDay(int month, int day) {

        String strMonth = String.valueOf(month);
        if (month < 10) {
            strMonth = "0" + month;
        }
        String strDay = String.valueOf(day);
        if (day < 10) {
            strDay = "0" + day;
        }
        String dayDate = year + strMonth + strDay;
        Long targetDate = null;
        try {
            targetDate = CommonUtils.parseTimestamp(dayDate, "yyyyMMdd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int days = daysBetween(periodStart, targetDate);
        return (days % cycleLength < periodDays && days >= 0);
    }

    /**
     * Returns the full label, lunar part included.
     */
    public String getDayLabel(int position) {
        return dayLabels[position];
    }


    public String getDisplayYear() {
        return displayYear;
    }

    public String getDisplayMonth() {
        return displayMonth;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLeapLabel(String leapLabel) {
        this.leapLabel = leapLabel;
    }

    public void setGanzhi(String ganzhi) {
        this.ganzhi = ganzhi;
    }

}
