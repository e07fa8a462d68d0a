/*
 * Covers applying for a product trial. The first test opens the trial screen for product 601, goes
 * to the form it starts and runs the form's checks. It then checks the stored application and the
 * result handed back to the trial screen. The second test seeds two more products and posts
 * applications directly, showing how an earlier application blocks a new one, first while under
 * review and then while its report is due. Each activity is built from the Intent a click started,
 * and results are passed back by hand with receiveResult.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ApplyUseActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MyApplyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductTrialTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any test.
        TestSupport.server();
    }

    /** From the trial page (as a product banner opens it) to the form: it needs an 11-digit phone and an age group; a complete form is sent with the default age group (31-40岁, the 3rd). */
    @Test
    public void applyForAProductTrial() {
        MainActivity main = TestSupport.loginToHome("13900001541", "secret1");
        ApplyUseActivity trial = Robolectric.buildActivity(ApplyUseActivity.class,
                new Intent(main, ApplyUseActivity.class).putExtra("type", 1).putExtra("product_id", "601")).setup().get();
        TextView applyButton = trial.findViewById(R.id.apply_button);
        // Waits for both the label and the enabled state, which the button gets only after its
        // load.
        TestSupport.awaitRunning(() -> applyButton.isEnabled() && "我要申请".contentEquals(applyButton.getText()));
        applyButton.performClick();
        // started returns the Intent, and the form is built from it, so the form receives the
        // trial's extras.
        Intent form = TestSupport.started(trial, MyApplyActivity.class);
        MyApplyActivity apply = Robolectric.buildActivity(MyApplyActivity.class, form).setup().get();
        ((EditText) apply.findViewById(R.id.edit_apply_name)).setText("王五");
        ((EditText) apply.findViewById(R.id.edit_apply_phone)).setText("1390000154");
        ((EditText) apply.findViewById(R.id.edit_apply_address)).setText("北京市朝阳区1号");
        // The phone has only ten digits and no age group is chosen yet, so the submission is
        // refused with the incomplete-form toast.
        apply.findViewById(R.id.apply_submit_button).performClick();
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());

        ((EditText) apply.findViewById(R.id.edit_apply_phone)).setText("13900001541");
        apply.findViewById(R.id.img_apply_age).performClick();
        // Confirms the age dialog without moving it; the default group is the third, and it is
        // stored as 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("31-40岁", ((android.widget.TextView) apply.findViewById(R.id.edit_apply_age)).getText().toString());
        apply.findViewById(R.id.apply_submit_button).performClick();
        // Polls until the server holds an application row for this user.
        TestSupport.awaitRunning(() -> !Events.rows("trial_applies", "user_id", UserManager.getCurrentUserId()).isEmpty());
        List<Map<String, Object>> applied = Events.rows("trial_applies", "user_id", UserManager.getCurrentUserId());
        // Exactly one row is present, so the refused submission sent nothing.
        assertEquals(1, applied.size());
        assertEquals("王五", applied.get(0).get("name"));
        assertEquals("3", String.valueOf(applied.get(0).get("age")));
        TestSupport.awaitRunning(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        // Accepts either a dialog without that message view, or one whose message reads the
        // success text.
        assertTrue(done.findViewById(R.id.dialog_message) == null
                || "申请成功\n请等待结果公布".contentEquals(((android.widget.TextView) done.findViewById(R.id.dialog_message)).getText()));
        done.dismiss();
        TestSupport.awaitRunning(apply::isFinishing);
        // receiveResult hands the form's result code to the trial screen; the button then reads as
        // applied.
        shadowOf(trial).receiveResult(form, shadowOf(apply).getResultCode(), null);
        assertEquals("已完成申请，点击查看进度", applyButton.getText().toString());
    }

    /** While the last application is under review (602, chosen later) or owes its report (601), the apply button tells so instead of opening the form. */
    @Test
    public void lastApplicationHoldsBackANewOne() {
        MainActivity main = TestSupport.loginToHome("13900001542", "secret1");
        // 602 gets a large select_at, which keeps its application under review; 603 gets 0 and is
        // the product applied for next.
        TestSupport.table("trial_products").add(TestSupport.row(Map.of("id", 602, "product_name", "燕麦片", "quota", 10, "select_at", 4102444800000L)));
        TestSupport.table("trial_products").add(TestSupport.row(Map.of("id", 603, "product_name", "蛋白棒", "quota", 10, "select_at", 0)));
        // The application for 602, posted straight to the server, is what blocks 603.
        TestSupport.post("product/create_apply", "token", UserManager.getToken(), "product_id", "602", "name", "王五", "phone", "13900001542", "age", "3", "address", "1号");
        ApplyUseActivity trial = Robolectric.buildActivity(ApplyUseActivity.class,
                new Intent(main, ApplyUseActivity.class).putExtra("type", 1).putExtra("product_id", "603")).setup().get();
        TextView applyButton = trial.findViewById(R.id.apply_button);
        TestSupport.awaitRunning(() -> applyButton.isEnabled() && "我要申请".contentEquals(applyButton.getText()));
        applyButton.performClick();
        // Looks for the refusal text anywhere in the dialog's view tree.
        TestSupport.awaitRunning(() -> Events.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您上一次申请还在审核中") != null);

        // A later application for 601 is posted and its response kept, so the ids can be compared;
        // now it is the latest application, and its report is due.
        String chosen = TestSupport.post("product/create_apply", "token", UserManager.getToken(), "product_id", "601", "name", "王五", "phone", "13900001542", "age", "3", "address", "1号");
        applyButton.performClick();
        TestSupport.awaitRunning(() -> Events.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您上一次申请还没有填写试用报告") != null);
        // The dialog's positive button opens the progress screen of the application that owes its
        // report.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent process = TestSupport.started(trial, ApplyUseActivity.class);
        assertEquals(2, process.getIntExtra("type", 0));
        // The apply_id extra must appear as the id in the 601 response, so the progress screen is
        // the one for that application.
        assertTrue(chosen, chosen.contains("\"id\":" + process.getStringExtra("apply_id")));
        assertTrue(trial.isFinishing());
    }
}
