/*
 * Covers a customer's way from the Me tab to the diagnosis log list and on to a course archive's
 * detail. archiveFor seeds the server's tables with one archive and one follow-up log for a phone,
 * and home logs in and switches to the tab that holds MyFragment. FollowUpLogTest and
 * QuickRegisterTest reuse both helpers. The test checks that the list shows the agreement and
 * follow-up notices with the agreement marked unsigned, then opens the course history and its
 * first course.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.CourseDetailActivity;
import com.valrara.thin.activity.CourseHistoryFragmentActivity;
import com.valrara.thin.activity.DiagnosisListFragmentActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.fragment.MyFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisLogTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** An archive with an agreement and one follow-up log for the phone, as the store's staff create them. */
    static String archiveFor(String phone, String course) {
        // Map.of is immutable, so the values are copied into a HashMap before the id is added.
        // FollowUpLogTest changes finishing to 1 when a log has to be sent. With 0, sending
        // instead brings up the archive-form prompt.
        Map<String, Object> archive = new HashMap<>(Map.of("phone", phone, "course", course, "advisor_id", "7",
                "start_date", 1577836800000L, "end_date", 0, "finishing", 0, "agreement_id", "401", "original_weight", "70", "target_weight", "60"));
        // The id is "9" followed by the phone from index 5 on. For example, "13900001411" gives
        // "9" + "001411" = "9001411", so phones that differ in those digits get their own ids.
        String id = "9" + phone.substring(5);
        archive.put("id", id);
        TestSupport.table("archives").add(TestSupport.row(archive));
        // The log's id is the archive id with "1" appended, for example "90014111". It points back
        // to its archive through archive_id.
        TestSupport.table("diagnosis_logs").add(TestSupport.row(Map.of("id", id + "1", "archive_id", id, "advisor_id", "7", "group_id", "1", "status", "1",
                "name", "第一周随访", "created_at", 1700300000000L, "updated_at", 1700300000000L)));
        return id;
    }

    static MainActivity home(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret");
        // indicator_four selects the tab whose MyFragment callers look up next.
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.await(() -> true);
        return main;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.my_list);
    }

    @Test
    public void aCustomerOpensTheLogListThenAnArchiveDetail() {
        archiveFor("13900001411", "21天减脂课程");
        MainActivity main = home("13900001411");
        MyFragment my = (MyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        my.getView().findViewById(R.id.my_log).performClick();
        // Robolectric only records the activity that the click starts. Building it from the
        // recorded intent and calling setup() takes it through create, start and resume.
        DiagnosisListFragmentActivity logs = Robolectric.buildActivity(DiagnosisListFragmentActivity.class,
                TestSupport.started(main, DiagnosisListFragmentActivity.class)).setup().get();
        // Waits for at least two data rows, with header and footer views left out of the count.
        TestSupport.awaitRunning(() -> list(logs).getCount() - list(logs).getHeaderViewsCount() - list(logs).getFooterViewsCount() >= 2);
        // populateItems lays out the rows as children, so withText can find the text views inside
        // them.
        shadowOf(list(logs)).populateItems();
        assertNotNull(Care.withText(list(logs), "减肥协议通知"));
        assertNotNull(Care.withText(list(logs), "未签署"));
        assertNotNull(Care.withText(list(logs), "随诊日志通知"));

        // The list's right-hand action opens the course history.
        logs.findViewById(R.id.action_text_right).performClick();
        CourseHistoryFragmentActivity history = Robolectric.buildActivity(CourseHistoryFragmentActivity.class,
                TestSupport.started(logs, CourseHistoryFragmentActivity.class)).setup().get();
        ListView courses = list(history);
        TestSupport.awaitRunning(() -> courses.getCount() > courses.getHeaderViewsCount() + courses.getFooterViewsCount());
        shadowOf(courses).populateItems();
        // Data rows come after the header views, so the first one sits at index
        // getHeaderViewsCount().
        int first = courses.getHeaderViewsCount();
        courses.performItemClick(courses.getChildAt(first), first, 0);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                TestSupport.started(history, CourseDetailActivity.class)).setup().get();
        TextView name = detail.findViewById(R.id.tv_course_name);
        TestSupport.awaitRunning(() -> "21天减脂课程".equals(name.getText().toString()));
        assertEquals("待签字", ((TextView) detail.findViewById(R.id.tv_personal_send_protocol)).getText().toString());
        // The detail screen is opened with the logged-in user's own id as its "id" extra.
        assertEquals(UserManager.getUserId(), detail.getIntent().getStringExtra("id"));
        GridView grid = detail.findViewById(R.id.community_grid_group);
        TestSupport.awaitRunning(() -> grid.getAdapter() != null);
        // The grid has to hold exactly one item.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
