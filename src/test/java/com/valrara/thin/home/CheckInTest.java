/*
 * Follows a check-in from end to end. A weight of 66.2 kg is entered by hand on the home tab, and
 * the home screen is paused and stopped. Group 103's detail screen is opened, and its check-in
 * button leads to VisitorActivity, where today's weight row is picked and sent. Finally, the
 * server's sign-in calendar for the group, queried at the current time, must contain today's day
 * of the month.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.VisitorActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void checkInModeSendsTodaysWeightWithTheCheckIn() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900000851", "secret1");
        // 66 and 2 are the picker values for kilograms and tenths, so the row checked later reads
        // 66.2kg.
        HomeSupport.enterWeight(main, "66", "2");
        HomeSupport.cover(main);
        Intent group = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("groupID", "103");
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, group).setup().get();
        shadowOf(detail).clearNextStartedActivities(); // the home tab's request to turn Bluetooth on
        // The click is repeated on every poll, and the wait ends at the first queued activity, so
        // no fixed delay is needed while the group loads.
        TestSupport.await(() -> {
            detail.findViewById(R.id.btn_signed).performClick(); // 打卡, once the group has loaded
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), intent.getComponent().getClassName());

        // The controller is kept, not just the activity, so the screen can later be driven through
        // pause, stop and destroy.
        ActivityController<VisitorActivity> screen = Robolectric.buildActivity(VisitorActivity.class, intent).setup();
        VisitorActivity checkIn = screen.get();
        ListView list = checkIn.findViewById(R.id.fragment_container).findViewById(R.id.my_list);
        CheckedTextView[] row = new CheckedTextView[1];
        // Each poll runs a frame first so the list lays out its rows, then scrolls past the
        // headers and takes the first CheckedTextView it finds.
        TestSupport.await(() -> HomeSupport.afterFrame(() -> {
            list.setSelection(list.getHeaderViewsCount()); // scrolled down to today's weights
            return (row[0] = HomeSupport.find(list, CheckedTextView.class)) != null;
        }));
        // endsWith leaves unchecked whatever comes before the weight in the row text.
        assertTrue(row[0].getText().toString().endsWith("66.2kg"));
        // performItemClick is given the adapter position and item id that the list itself would
        // pass for this row.
        int position = list.getPositionForView(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position)); // today's weight picked
        TextView checkInButton = checkIn.findViewById(R.id.fragment_container).findViewById(R.id.action_text_right);
        assertEquals("打卡", checkInButton.getText().toString());
        checkInButton.performClick();
        TestSupport.await(checkIn::isFinishing);
        screen.pause().stop().destroy(); // Android ends the finished screen, which leaves check-in mode

        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        // The calendar is asked for at the current time. The reply's data array must contain
        // today's day-of-month number somewhere in its text.
        JSONObject days = new JSONObject(TestSupport.post("signin/list_signin_calender", "token", UserManager.getToken(),
                "group_id", "103", "time", String.valueOf(System.currentTimeMillis())));
        assertTrue(days.toString(), days.getJSONArray("data").toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
    }
}
