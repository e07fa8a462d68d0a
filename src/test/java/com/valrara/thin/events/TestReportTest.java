/*
 * Tests the trial report. openProcess posts an application, walks from the 我 tab to the trial's
 * progress screen and taps the write link. write answers the text question in its own writing
 * screen and passes the result back. The first test fills in score, choice and text, sends the
 * report, and checks the report map stored on the application row and the progress screen after
 * the result. The second test shows that a missing choice, or a score of 0, keeps the report from
 * being sent.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ApplyUseActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MyApplyListActivity;
import com.valrara.thin.activity.ProductDesNewActivity;
import com.valrara.thin.activity.TestReportActivity;
import com.valrara.thin.widget.RatingBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestReportTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any test.
        TestSupport.server();
    }

    /** A chosen applicant opens the trial from 我的试用, rates it, answers the choice and the text question and sends the report. */
    @Test
    public void sendATrialReport() {
        ApplyUseActivity process = openProcess("13900001571");
        // The write link's Intent is kept so that the same Intent can carry the report's result
        // back to the progress screen.
        Intent reportIntent = TestSupport.started(process, TestReportActivity.class);
        TestReportActivity report = Robolectric.buildActivity(TestReportActivity.class, reportIntent).setup().get();
        ListView questions = report.findViewById(R.id.my_list);
        // The questions load after the screen starts, so the test waits for the text question's
        // row.
        TestSupport.awaitRunning(() -> Events.inList(questions, "使用感受") != null);
        ((RatingBar) report.findViewById(R.id.apply_use_rating_bar)).setRating(4);
        ((RadioButton) Events.inList(questions, "很好")).setChecked(true);
        write(report, questions, "口感细腻，饱腹感强，一周下来体重轻了一斤多");
        report.findViewById(R.id.action_text_right).performClick();

        TestSupport.awaitRunning(report::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The sent report is stored as a map under report on the user's application row.
        Map<?, ?> sent = (Map<?, ?>) Events.rows("trial_applies", "user_id", UserManager.getCurrentUserId()).get(0).get("report");
        // The score arrives as text, so setRating(4) is checked as "4".
        assertEquals("4", sent.get("score"));
        // group_id carries 601, the product id the application was made for.
        assertEquals("601", sent.get("group_id"));
        String content = String.valueOf(sent.get("answers"));
        assertTrue(content, content.contains("很好") && content.contains("饱腹感强"));
        TextView edit = process.findViewById(R.id.apply_process_edit);
        // After the result, the progress screen's link reads as published and is no longer
        // clickable.
        shadowOf(process).receiveResult(reportIntent, shadowOf(report).getResultCode(), null);
        assertEquals("发布成功", edit.getText().toString());
        assertFalse(edit.isClickable());
    }

    /** A report is sent only with every question answered and a score given. */
    @Test
    public void reportNeedsAllAnswersAndAScore() {
        ApplyUseActivity process = openProcess("13900001572");
        TestReportActivity report = TestSupport.next(process, TestReportActivity.class);
        ListView questions = report.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Events.inList(questions, "使用感受") != null);
        ((RatingBar) report.findViewById(R.id.apply_use_rating_bar)).setRating(3);
        write(report, questions, "每天早餐喝一杯，口味有点偏甜，总体来说还算满意");
        // The choice question is still unanswered, so the all-questions check refuses first.
        report.findViewById(R.id.action_text_right).performClick();
        assertEquals("请先完成所有问题", ShadowToast.getTextOfLatestToast());

        ((RatingBar) report.findViewById(R.id.apply_use_rating_bar)).setRating(0);
        ((RadioButton) Events.inList(questions, "一般")).setChecked(true);
        report.findViewById(R.id.action_text_right).performClick();
        // With every question answered and the score set back to 0, only the score check is left
        // to refuse.
        assertEquals("请打分！", ShadowToast.getTextOfLatestToast());
        // No report key was written, so neither refused attempt reached the server.
        assertFalse(Events.rows("trial_applies", "user_id", UserManager.getCurrentUserId()).get(0).containsKey("report"));
    }

    /** Applies as a fixture, then goes 我 -> 我的试用 -> the trial -> its progress, where writing the report is open. */
    private static ApplyUseActivity openProcess(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        // A direct application for product 601 is what makes the trial appear under 我的试用.
        TestSupport.post("product/create_apply", "token", UserManager.getToken(), "product_id", "601", "name", "赵六",
                "phone", phone, "age", "3", "address", "北京市海淀区2号");
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.awaitRunning(() -> main.findViewById(R.id.ll_apply) != null);
        main.findViewById(R.id.ll_apply).performClick();
        MyApplyListActivity mine = TestSupport.next(main, MyApplyListActivity.class);
        ListView applies = mine.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Events.inList(applies, "代餐奶昔") != null);
        // getHeaderViewsCount() is the position of the first data row, after any header views.
        applies.performItemClick(null, applies.getHeaderViewsCount(), 0);
        ApplyUseActivity trial = TestSupport.next(mine, ApplyUseActivity.class);
        TextView applyButton = trial.findViewById(R.id.apply_button);
        // The trial screen reads as applied only after its load; this label is what opens the
        // progress screen.
        TestSupport.awaitRunning(() -> "已完成申请，点击查看进度".contentEquals(applyButton.getText()));
        applyButton.performClick();
        ApplyUseActivity process = TestSupport.next(trial, ApplyUseActivity.class);
        TextView edit = process.findViewById(R.id.apply_process_edit);
        // The write link reads 点击填写 while the report is still open to write.
        TestSupport.awaitRunning(() -> "点击填写".contentEquals(edit.getText()));
        edit.performClick();
        return process;
    }

    /** Answers the text question in the writing screen that its row opens. */
    private static void write(TestReportActivity report, ListView questions, String text) {
        ((View) Events.inList(questions, "使用感受").getParent()).findViewById(R.id.tv_answer).performClick();
        // The row's answer view opens the writing screen, which is fetched as the activity started
        // next.
        ProductDesNewActivity writing = TestSupport.next(report, ProductDesNewActivity.class);
        ((EditText) writing.findViewById(R.id.use_des_edit)).setText(text);
        writing.findViewById(R.id.action_text_right).performClick();
        // Passes the writing screen's result Intent, which carries the text, back to the report as
        // the answer to the request that started it.
        shadowOf(report).receiveResult(writing.getIntent(), shadowOf(writing).getResultCode(), shadowOf(writing).getResultIntent());
    }
}
