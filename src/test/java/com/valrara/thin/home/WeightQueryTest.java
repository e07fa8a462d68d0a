/*
 * Checks WeightQuery's daily, weekly and monthly averages against rows inserted directly into the
 * weight table: 80 kg last Sunday, 70 and 71 kg this Monday, and 60 and 61 kg in January 2026.
 * Days and weeks are read from the end of their lists, and months from the start.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.action.WeightQuery;
import com.valrara.thin.model.WeightInfo;
import com.valrara.thin.provider.ThinContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeightQueryTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * weight_id and create_time both take the same timestamp. Each row is stored under the active
     * user's id, which is the user logged in by the test.
     */
    private static void weigh(Calendar at, float kg) {
        ContentValues values = new ContentValues();
        values.put("weight_id", at.getTimeInMillis());
        values.put("weight", kg);
        values.put("create_time", at.getTimeInMillis());
        values.put("weight_user_id", UserManager.getActiveUser().userId);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ThinContract.Weight.contentUri, values);
    }

    /**
     * Works on a clone so the day passed in is left unchanged. Seconds and milliseconds are
     * cleared so every time falls on an exact minute.
     */
    private static Calendar at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * A fromEnd of 0 gives the last element, and 1 the one before it.
     */
    private static WeightInfo last(List<WeightInfo> list, int fromEnd) {
        return list.get(list.size() - 1 - fromEnd);
    }

    @Test
    public void dayWeekAndMonthAveragesKeepTheirOwnPeriods() {
        // The login sets the active user whose id weigh stores; the home screen it returns is not
        // needed.
        TestSupport.loginToHome("13900000861", "secret1");
        Context context = RuntimeEnvironment.getApplication();
        Calendar monday = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday at 1 to Saturday at 7, so (d + 5) % 7 is the number of days
        // since Monday. Monday (2) gives 0, Sunday (1) gives 6 and Wednesday (4) gives 2.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // this week's Monday
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, -1); // the last day of last week
        weigh(at(sunday, 12, 0), 80f);
        // 00:30 lies just after the day begins. It must be counted in Monday's average, (70 + 71)
        // / 2 = 70.5, and not in Sunday's 80, which shows the day boundary falls at midnight.
        weigh(at(monday, 0, 30), 70f);
        weigh(at(monday, 10, 0), 71f);
        Calendar january = Calendar.getInstance();
        // Only year, month and day change here; at sets the time of day. The 10th and the 20th
        // share one month, whose average is (60 + 61) / 2 = 60.5.
        january.set(2026, Calendar.JANUARY, 10);
        weigh(at(january, 9, 0), 60f);
        january.set(Calendar.DAY_OF_MONTH, 20);
        weigh(at(january, 9, 0), 61f);

        List<WeightInfo> days = WeightQuery.getDailyWeights(context);
        SimpleDateFormat md = new SimpleDateFormat("MM/dd");
        assertEquals(70.5f, last(days, 0).weight, 0.01f);
        assertEquals(md.format(monday.getTime()), last(days, 0).time);
        // Sunday's lone 80 kg must stay a separate, earlier day.
        assertEquals(80f, last(days, 1).weight, 0.01f);
        assertEquals(md.format(sunday.getTime()), last(days, 1).time);

        List<WeightInfo> weeks = WeightQuery.getWeeklyWeights(context);
        Calendar lastMonday = (Calendar) monday.clone();
        lastMonday.add(Calendar.DAY_OF_MONTH, -7);
        Calendar nextSunday = (Calendar) monday.clone();
        nextSunday.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(70.5f, last(weeks, 0).weight, 0.01f);
        // Week labels are month/day without leading zeros and run from Monday to Sunday. Sunday's
        // 80 kg belongs to the previous week, which ends on that Sunday.
        assertEquals(label(monday) + "-" + label(nextSunday), last(weeks, 0).time);
        assertEquals(80f, last(weeks, 1).weight, 0.01f);
        assertEquals(label(lastMonday) + "-" + label(sunday), last(weeks, 1).time);

        List<WeightInfo> months = WeightQuery.getMonthlyWeights(context);
        // The month list is checked at its start, where the January rows are expected; the label
        // pads the month to two digits.
        assertEquals("2026/01", months.get(0).time);
        assertEquals(60.5f, months.get(0).weight, 0.01f);
    }

    private static String label(Calendar c) {
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }
}
