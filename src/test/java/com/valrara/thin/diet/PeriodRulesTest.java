/*
 * Checks two rules of the period calendar: a stored cycle shades the same days in every month from
 * its start on, and a day after today cannot start a period. The first test stores the cycle on
 * the server before the screen opens. It then compares each day's shading, read through
 * PeriodTest's cell and marked helpers, with the same rule worked out in plain date arithmetic.
 */
package com.valrara.thin.diet;

import static com.valrara.thin.diet.PeriodTest.cell;
import static com.valrara.thin.diet.PeriodTest.marked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.GridView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PeriodActivity;
import com.valrara.thin.provider.ThinContract;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class PeriodRulesTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A stored period of 5 days every 28 days from the first of last month shades those days in every month from it on. */
    @Test
    public void theCycleRepeatsFromItsStartDay() {
        LocalDate start = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        // Registration and login are done here instead of through openCalendar, so that the cycle
        // is stored on the server before the screen loads it.
        TestSupport.post("user/register", "phone", "13900001331", "password", TestSupport.md5("secret1"), "nickname", "user1331", "sex", "2");
        MainActivity main = TestSupport.loginToHome("13900001331", "secret1");
        // start_date is the epoch milliseconds of local midnight on the start day.
        TestSupport.post("user/set_physiology_info", "token", UserManager.getToken(), "continue_date", "5", "cycle_date", "28", "remind_date", "3",
                "start_date", String.valueOf(start.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        PeriodActivity period = DietSupport.openFromMe(main, R.id.personal_menstrual_period, PeriodActivity.class);
        // Opening the screen copies the server's cycle into one local Period row.
        TestSupport.await(() -> DietSupport.rows(ThinContract.Period.contentUri, null) == 1);

        // The loop checks the current month and the two before it; the earliest of these comes
        // before the start.
        for (int back = 0; back < 3; back++) {
            LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(back);
            // A full grid has 42 cells, six weeks of seven days. Waiting for it covers the reload
            // after each press of the previous-month button.
            TestSupport.await(() -> ((GridView) period.findViewById(R.id.calendar_grid)).getChildCount() == 42);
            GridView grid = period.findViewById(R.id.calendar_grid);
            for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
                long days = ChronoUnit.DAYS.between(start, d);
                // A day is expected to be shaded when it is on or after the start and within the
                // first 5 days of a 28-day cycle. Days 0 to 4 and 28 to 32 are shaded and days 5
                // to 27 are not; in the month before the start, days is negative, so no day is
                // shaded.
                assertEquals(d.toString(), days >= 0 && days % 28 < 5, marked(grid, cell(grid, d.getDayOfMonth())));
            }
            period.findViewById(R.id.btn_prev_month).performClick();
        }
    }

    @Test
    public void aDayAfterTodayCannotStartAPeriod() throws Exception {
        PeriodActivity period = PeriodTest.openCalendar("13900001332");
        // Every day of next month is after today.
        period.findViewById(R.id.btn_next_month).performClick();
        TestSupport.await(() -> ((GridView) period.findViewById(R.id.calendar_grid)).getChildCount() == 42);
        GridView grid = period.findViewById(R.id.calendar_grid);
        // Tapping that day only raises the unable_select toast. With no day chosen, Start asks for
        // a date, and the server's query returns no data object.
        grid.performItemClick(grid.getChildAt(cell(grid, 1)), cell(grid, 1), 0);
        assertEquals(period.getString(R.string.unable_select), ShadowToast.getTextOfLatestToast());
        period.findViewById(R.id.btn_start).performClick();
        assertEquals(period.getString(R.string.pls_select_date), ShadowToast.getTextOfLatestToast());
        assertNull(new JSONObject(TestSupport.post("user/query_physiology_info", "token", UserManager.getToken())).optJSONObject("data"));
    }
}
