/*
 * Checks that a period entered on the calendar shades the right days, reaches the server, and
 * changes only the signed-in user's local row. openCalendar registers a woman's account and opens
 * the screen from the Me tab. cell maps a day of the shown month to its grid position, and marked
 * reads which drawable resource a cell's background was created from; PeriodRulesTest uses both.
 * Local Period rows are counted through the content provider, and the server's copy is read with
 * query_physiology_info.
 */
package com.valrara.thin.diet;

import static com.valrara.thin.diet.DietSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PeriodActivity;
import com.valrara.thin.adapter.PeriodCalendarAdapter;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.PickerView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class PeriodTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A woman's account (the Me tab shows the period entry to women only), logged in, its calendar open. */
    static PeriodActivity openCalendar(String phone) {
        // The nickname takes the phone's digits from index 7 on: 13900001321 gives user1321.
        TestSupport.post("user/register", "phone", phone, "password", TestSupport.md5("secret1"), "nickname", "user" + phone.substring(7), "sex", "2");
        return DietSupport.openFromMe(phone, R.id.personal_menstrual_period, PeriodActivity.class);
    }

    @Test
    public void aStartDayAndDurationMarkTheCalendarAndAreSent() throws Exception {
        PeriodActivity period = openCalendar("13900001321");
        GridView grid = period.findViewById(R.id.calendar_grid);
        int first = cell(grid, 1);
        // Day 1 of the current month is chosen as the start, and the picker below sets a 6-day
        // duration.
        grid.performItemClick(grid.getChildAt(first), first, first);
        period.findViewById(R.id.monthly_duration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((PickerView) dialog.findViewById(R.id.first_picker)).setSelected("6");
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("6天", ((TextView) period.findViewById(R.id.tv_duration)).getText().toString());
        period.findViewById(R.id.btn_start).performClick();

        // Start saves one local row. The grid is then looked up again and must be full before its
        // cells are read.
        TestSupport.await(() -> rows(ThinContract.Period.contentUri, null) == 1);
        GridView shown = period.findViewById(R.id.calendar_grid);
        TestSupport.await(() -> shown.getChildCount() == 42);
        // Days 1 to 6 are shaded, and day 7, the first day past the duration, is not.
        for (int day = 1; day <= 6; day++) {
            assertTrue(marked(shown, cell(shown, day)));
        }
        assertFalse(marked(shown, cell(shown, 7)));
        JSONObject sent = new JSONObject(TestSupport.post("user/query_physiology_info", "token", UserManager.getToken())).getJSONObject("data");
        assertEquals("6", sent.getString("continue_date"));
        // The server keeps the start as the epoch milliseconds of local midnight on the first of
        // this month.
        assertEquals(LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), sent.getLong("start_date"));
    }

    /** Moving her period's start by two days updates her own row; another account's period on the phone stays. */
    @Test
    public void aNearDayMovesTheUsersOwnPeriodOnly() throws Exception {
        // A row for another user id is written straight into the provider before login; it must
        // outlive both the sync and the change below.
        ContentValues other = new ContentValues();
        other.put("userId", "999");
        other.put("start_time", "1500000000000");
        other.put("duration", "5");
        other.put("period_date", "28");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ThinContract.Period.contentUri, other);
        LocalDate today = LocalDate.now();
        TestSupport.post("user/register", "phone", "13900001322", "password", TestSupport.md5("secret1"), "nickname", "user1322", "sex", "2");
        MainActivity main = TestSupport.loginToHome("13900001322", "secret1");
        TestSupport.post("user/set_physiology_info", "token", UserManager.getToken(), "continue_date", "5", "cycle_date", "28", "remind_date", "3",
                "start_date", String.valueOf(today.minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        PeriodActivity period = DietSupport.openFromMe(main, R.id.personal_menstrual_period, PeriodActivity.class);
        // After the screen syncs, the other user's row and her own synced row make two.
        TestSupport.await(() -> rows(ThinContract.Period.contentUri, null) == 2);

        GridView grid = period.findViewById(R.id.calendar_grid);
        int cell = cell(grid, today.getDayOfMonth());
        // Today is two days after her stored start; choosing it and pressing Start moves her start
        // to today.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        period.findViewById(R.id.btn_start).performClick();

        String todayMillis = String.valueOf(today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // Her row now starts at today's local midnight, while the other user's row keeps its
        // original start.
        assertEquals(1, rows(ThinContract.Period.contentUri, "userId=? AND start_time=?", UserManager.getUserId(), todayMillis));
        assertEquals(1, rows(ThinContract.Period.contentUri, "userId=? AND start_time=?", "999", "1500000000000"));
    }

    /** The cell of the shown month's day: day 1 is the first label "1" (earlier cells end the month before). */
    static int cell(GridView grid, int day) {
        for (int i = 0; ; i++) {
            // Labels may carry a part after a dot, so only the part before the first dot is
            // compared. For example, if "1" sits at index 3, day 6 is at index 3 + 6 - 1 = 8.
            if (((PeriodCalendarAdapter) grid.getAdapter()).getDayLabel(i).split("\\.")[0].equals("1")) {
                return i + day - 1;
            }
        }
    }

    /** Whether the cell has the period shading. */
    static boolean marked(GridView grid, int position) {
        Drawable bg = grid.getChildAt(position).getBackground();
        // A cell with no background counts as unmarked. Otherwise the resource its drawable was
        // created from is compared with the passed and future period shadings.
        int res = bg == null ? 0 : shadowOf(bg).getCreatedFromResId();
        return res == R.drawable.period_passed_bg || res == R.drawable.period_future_bg;
    }
}
