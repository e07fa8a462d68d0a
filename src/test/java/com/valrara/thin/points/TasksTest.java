/*
 * Robolectric tests of the missions screen, reached through the fourth tab of the home screen. One
 * test switches between the two radio tabs and opens the sign-in mission; the other backdates the
 * automatic sign-in and checks that signing in moves the day count, the day marks and the points.
 * Rows are looked up through Views.lists, which collects every ListView under the window. Each
 * follow-on screen is built by Robolectric from what TestSupport.started returns for the previous
 * screen and the target class.
 */
package com.valrara.thin.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MissionActivity;
import com.valrara.thin.activity.SignInActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to move the user's sign-in
     * record back by a day.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The Me tab's missions, on the activity tab, once its list has come. */
    private static MissionActivity openMissions(MainActivity main) {
        main.findViewById(R.id.indicator_four).performClick();
        // person_mission is null until the tab has built its view, so the click below waits for
        // it.
        TestSupport.awaitRunning(() -> main.findViewById(R.id.person_mission) != null);
        main.findViewById(R.id.person_mission).performClick();
        // The click does not create the next screen here, so it is built from the started intent
        // and brought up with setup().
        MissionActivity missions = Robolectric.buildActivity(MissionActivity.class, TestSupport.started(main, MissionActivity.class)).setup().get();
        // Returns only once the sign-in row is present, so openSignIn can use signInRow's result
        // without a null check.
        TestSupport.awaitRunning(() -> signInRow(missions) != null);
        return missions;
    }

    /** The list and position of the sign-in mission (task 60), or null. */
    private static Object[] signInRow(MissionActivity missions) {
        for (ListView list : Views.lists(missions)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Only Cursor rows are checked, and the column index is tested first, so rows
                // without a mission_id column are skipped rather than read at index -1.
                if (item instanceof Cursor && ((Cursor) item).getColumnIndex("mission_id") >= 0
                        && "60".equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("mission_id")))) {
                    return new Object[]{list, i};
                }
            }
        }
        return null;
    }

    private static SignInActivity openSignIn(MissionActivity missions) {
        Object[] found = signInRow(missions);
        ListView list = (ListView) found[0];
        int row = (Integer) found[1];
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        return Robolectric.buildActivity(SignInActivity.class, TestSupport.started(missions, SignInActivity.class)).setup().get();
    }

    private static boolean shows(MissionActivity missions, String text) {
        // True if any list on the screen, shown or not, has a row with this exact text.
        return Views.lists(missions).stream().anyMatch(l -> Views.inList(l, text) != null);
    }

    @Test
    public void openAMission() {
        MissionActivity missions = openMissions(TestSupport.loginToHome("13900001241", "secret1"));
        // The right tab lists the daily weighing mission worth 5 points; the test then switches
        // back to the left tab before clicking the sign-in row, which openMissions found while
        // that tab was showing.
        missions.findViewById(R.id.radio_right).performClick();
        TestSupport.awaitRunning(() -> shows(missions, "每日称重"));
        assertTrue(shows(missions, "5积分"));
        missions.findViewById(R.id.radio_left).performClick();
        SignInActivity signIn = openSignIn(missions);
        assertEquals("签到", ((TextView) signIn.findViewById(R.id.activity_title)).getText().toString());
    }

    /** The home tab signs the user in by itself; that sign-in is moved to yesterday, so that today is still open. */
    @Test
    public void signInTodayMarksTheDay() {
        String phone = "13900001242";
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        // The id is turned into a string so it matches task_log's user_id whatever type that
        // column holds.
        String uid = String.valueOf(Fixtures.user(phone).get("id"));
        Fixtures.awaitHomeSignIn(phone);
        long yesterday = System.currentTimeMillis() - DAY;
        for (Map<String, Object> l : TestSupport.table("task_log")) {
            if (uid.equals(String.valueOf(l.get("user_id")))) {
                // Both the day key (yyyyMMdd) and the created_at time are moved back, so a check
                // on either one sees no sign-in today.
                l.put("day", new SimpleDateFormat("yyyyMMdd").format(new Date(yesterday)));
                l.put("created_at", yesterday);
            }
        }
        // Taken before signing in, so the 5-point reward can be checked as a difference.
        long before = Fixtures.points(phone);

        SignInActivity signIn = openSignIn(openMissions(main));
        Button button = signIn.findViewById(R.id.btn_sign_in);
        TextView days = signIn.findViewById(R.id.tv_days);
        // After backdating, the count is 1 and the button enabled; only day one is marked.
        TestSupport.awaitRunning(() -> "1".equals(days.getText().toString()) && button.isEnabled());
        assertMarked(signIn.findViewById(R.id.iv_day1), true);
        assertMarked(signIn.findViewById(R.id.iv_day2), false);

        button.performClick();
        // Signing in raises the count from 1 to 2, marks day two, and leaves later days such as
        // day four unmarked.
        TestSupport.awaitRunning(() -> "2".equals(days.getText().toString()));
        assertEquals("已签到", button.getText().toString());
        assertFalse(button.isEnabled());
        assertMarked(signIn.findViewById(R.id.iv_day2), true);
        assertMarked(signIn.findViewById(R.id.iv_day4), false);
        assertEquals(before + 5, Fixtures.points(phone));
    }

    private static void assertMarked(Button day, boolean done) {
        // A marked day has the finish icon and white text; an unmarked one has the undo icon and
        // the sign text color, read from the resource the background was created from.
        assertEquals(done ? R.drawable.icon_day_finish : R.drawable.icon_day_undo, shadowOf(day.getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(day.getContext(), done ? R.color.white : R.color.sign_text_color), day.getCurrentTextColor());
    }
}
