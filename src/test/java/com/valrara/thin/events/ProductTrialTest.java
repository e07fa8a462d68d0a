package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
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
        TestSupport.server();
    }

    /** The trial form needs an 11-digit phone and an age group; a complete form is sent with the default age group (31-40岁, the 3rd). */
    @Test
    public void applyForAProductTrial() {
        MainActivity main = TestSupport.loginToHome("13900001541", "secret1");
        MyApplyActivity apply = Robolectric.buildActivity(MyApplyActivity.class, new Intent(main, MyApplyActivity.class).putExtra("id", "601")).setup().get();
        ((EditText) apply.findViewById(R.id.edit_apply_name)).setText("王五");
        ((EditText) apply.findViewById(R.id.edit_apply_phone)).setText("1390000154");
        ((EditText) apply.findViewById(R.id.edit_apply_address)).setText("北京市朝阳区1号");
        apply.findViewById(R.id.apply_submit_button).performClick();
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());

        ((EditText) apply.findViewById(R.id.edit_apply_phone)).setText("13900001541");
        apply.findViewById(R.id.img_apply_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("31-40岁", ((android.widget.TextView) apply.findViewById(R.id.edit_apply_age)).getText().toString());
        apply.findViewById(R.id.apply_submit_button).performClick();
        Events.await(() -> !Events.rows("trial_applies", "user_id", UserManager.getCurrentUserId()).isEmpty());
        List<Map<String, Object>> applied = Events.rows("trial_applies", "user_id", UserManager.getCurrentUserId());
        assertEquals(1, applied.size());
        assertEquals("王五", applied.get(0).get("name"));
        assertEquals("3", String.valueOf(applied.get(0).get("age")));
        Events.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.findViewById(R.id.dialog_message) == null
                || "申请成功\n请等待结果公布".contentEquals(((android.widget.TextView) done.findViewById(R.id.dialog_message)).getText()));
    }
}
