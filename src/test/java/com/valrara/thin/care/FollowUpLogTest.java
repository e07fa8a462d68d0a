/*
 * Tests staff filling a follow-up log on LogPreferenceActivity. The first test registers a
 * customer, seeds a finished archive for them and logs in with a second phone. It opens the log by
 * intent with the customer's user id, answers question "21", attaches a photo through preference
 * "23" and sends. The saved diagnosis_logs row must then carry status 1, the answer and an
 * uploaded image URL. The second test reaches the log through the Me tab and checks two refusals:
 * first a missing required answer, then an archive whose finishing stays 0. In both cases no
 * answers may reach the server. QuickRegisterTest reuses answerFirst, showing and openLog.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.DiagnosisListFragmentActivity;
import com.valrara.thin.activity.LogPreferenceActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MultiImageSelectorActivity;
import com.valrara.thin.fragment.MyFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FollowUpLogTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static String userId(String phone) {
        // The id is read from the server's users table and turned into text. replaceAll strips a
        // trailing ".0", so an id held as the number 5.0 becomes "5".
        return String.valueOf(TestSupport.table("users").stream().filter(u -> phone.equals(u.get("phone"))).findFirst().get().get("id"))
                .replaceAll("\\.0$", "");
    }

    /** Types the answer of the first question; it is saved half a second after the last key, before the list lays itself out again. */
    static void answerFirst(LogPreferenceActivity log, String answer) {
        ListView list = log.getListView();
        shadowOf(list).populateItems();
        // The choreographer stays paused while 600 ms of looper time pass, just over the
        // half-second delay. Nothing can lay out the rows again before the typed answer is saved.
        ShadowChoreographer.setPaused(true);
        ((EditText) list.getChildAt(0).findViewById(R.id.preference_edit)).setText(answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The pause is static state, so it is lifted here, before anything else lays out.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void staffFillsAndSendsAFollowUpLogWithAPhoto() throws Exception {
        TestSupport.register("13900001421", "secret", "customer");
        String archive = DiagnosisLogTest.archiveFor("13900001421", "21天减脂课程");
        // Setting finishing to 1 on the seeded archive lets the send go through. The second test
        // keeps 0 and gets the archive prompt instead.
        TestSupport.table("archives").stream().filter(a -> archive.equals(a.get("id"))).findFirst().get().put("finishing", 1);
        String customer = userId("13900001421");
        // The log is filled in by a second account, not by the customer. It is opened straight by
        // intent with type 1 and the customer's id.
        TestSupport.loginToHome("13900001422", "secret");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), LogPreferenceActivity.class).putExtra("type", 1).putExtra("userId", customer);
        LogPreferenceActivity log = Robolectric.buildActivity(LogPreferenceActivity.class, open).setup().get();
        // The screen holds three preferences once its questions have loaded.
        TestSupport.awaitRunning(() -> log.getPreferenceScreen().getPreferenceCount() == 3);
        answerFirst(log, "-3");
        // The answer reaches preference "21" only after the delay, so the test waits for its
        // value.
        TestSupport.awaitRunning(() -> "-3".equals(((com.valrara.thin.widget.MyPreference) log.findPreference("21")).getValue()));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // Clicking preference "23" starts the image selector. Its result is delivered below the
        // same way as in ConsultingRecordTest.
        Care.clickPreference(log, "23");
        Intent pick = TestSupport.started(log, MultiImageSelectorActivity.class);
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(log).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        log.findViewById(R.id.action_text_right).performClick();
        // A successful send finishes the activity. The saved row is then looked up by archive id
        // and by the name "随诊日志".
        TestSupport.awaitRunning(log::isFinishing);
        Map<String, Object> saved = TestSupport.table("diagnosis_logs").stream()
                .filter(l -> archive.equals(l.get("archive_id")) && "随诊日志".equals(l.get("name"))).findFirst().get();
        assertEquals("1", String.valueOf(saved.get("status")));
        assertEquals("-3", ((Map<?, ?>) saved.get("answers")).get("21"));
        assertEquals(1, ((List<?>) saved.get("images")).size());
        // The stored image starts with "http" rather than being the local path, so the file was
        // uploaded before the log was saved.
        assertTrue(String.valueOf(((List<?>) saved.get("images")).get(0)).startsWith("http"));
    }

    static boolean showing(String text) {
        // A dialog counts only while it is still showing and its decor view holds a shown TextView
        // with exactly this text.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && Care.withText(d.getWindow().getDecorView(), text) != null);
    }

    /** The user's log list (随诊日志), then the first follow-up log in it, its questions shown. */
    static LogPreferenceActivity openLog(String phone) {
        MainActivity main = DiagnosisLogTest.home(phone);
        ((MyFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).findFirst().get())
                .getView().findViewById(R.id.my_log).performClick();
        DiagnosisListFragmentActivity logs = TestSupport.next(main, DiagnosisListFragmentActivity.class);
        ListView rows = logs.findViewById(R.id.my_list);
        // At least two data rows are needed, as in DiagnosisLogTest, before the rows are laid out
        // and searched.
        TestSupport.awaitRunning(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() >= 2);
        shadowOf(rows).populateItems();
        // Every laid-out row whose detail view is not tagged with log type 5 gets clicked. Rows
        // without a detail view are skipped, and TestSupport.next then takes the started log
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View open = rows.getChildAt(i).findViewById(R.id.diagnosis_log_detail);
            // Calling equals on Integer.valueOf(5) makes a missing tag compare as unequal, with no
            // unboxing of null.
            if (open != null && !Integer.valueOf(5).equals(open.getTag(R.id.log_type_id))) {
                open.performClick();
            }
        }
        LogPreferenceActivity log = TestSupport.next(logs, LogPreferenceActivity.class);
        TestSupport.awaitRunning(() -> log.getPreferenceScreen().getPreferenceCount() == 3);
        return log;
    }

    @Test
    public void aMissingAnswerOrAnUnfinishedArchiveHoldsTheLogBack() {
        String archive = DiagnosisLogTest.archiveFor("13900001423", "21天减脂课程");
        LogPreferenceActivity log = openLog("13900001423");
        // Sending with no answer must show the required-question dialog straight away, with no
        // wait.
        log.findViewById(R.id.action_text_right).performClick();
        assertTrue(showing("还有必填的问题没有回答"));

        answerFirst(log, "-3");
        log.findViewById(R.id.action_text_right).performClick();
        // Once the answer is given, the archive with finishing 0 brings up the prompt to complete
        // the customer archive, and no log row may gain answers.
        TestSupport.awaitRunning(() -> showing("顾客档案还未完善，是否现在填写？"));
        assertTrue(TestSupport.table("diagnosis_logs").stream().noneMatch(l -> archive.equals(l.get("archive_id")) && l.containsKey("answers")));
    }
}
