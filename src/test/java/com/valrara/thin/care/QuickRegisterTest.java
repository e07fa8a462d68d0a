/*
 * Tests registering a customer from the staff's side. open seeds an archive for the staff phone
 * with saved customer answers and sends a follow-up log, which the unfinished-archive prompt
 * stops. It then confirms the prompt, waits for the five-item customer form and taps register. The
 * first test gets a code from the server and enters it. The new user must carry the birthday and
 * height from the archive answers, and the archive's phone must now be the customer's. The second
 * test checks that a short phone, a short code and a wrong code all leave no user behind.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.LogPreferenceActivity;
import com.valrara.thin.activity.QuickRegisterActivity;
import com.valrara.thin.server.ThinServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {
    /**
     * Holds the id of the archive seeded by the latest call to open; the test that called open
     * reads it afterwards.
     */
    private static String archive;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The staff's way to the register screen: a log of an unfinished archive, 提交, its customer form, 注册. */
    private static QuickRegisterActivity open(String staff, String customer) {
        // The archive is seeded for the staff phone because openLog logs in with that phone and
        // opens its log list.
        archive = DiagnosisLogTest.archiveFor(staff, "21天减脂课程");
        // The customer's archive as the staff saved it earlier.
        TestSupport.table("archives").stream().filter(a -> archive.equals(a.get("id"))).findFirst().get()
                .put("answers", Map.of("11", customer, "12", "165", "13", "1990-01-01", "14", "2", "15", "55"));
        LogPreferenceActivity log = FollowUpLogTest.openLog(staff);
        FollowUpLogTest.answerFirst(log, "-3");
        log.findViewById(R.id.action_text_right).performClick();
        TestSupport.awaitRunning(() -> FollowUpLogTest.showing("顾客档案还未完善，是否现在填写？"));
        // Tapping "确定" in the latest dialog accepts the prompt and starts the customer form as
        // another LogPreferenceActivity.
        Care.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        LogPreferenceActivity form = TestSupport.next(log, LogPreferenceActivity.class);
        // The form is ready once it holds five preferences.
        TestSupport.awaitRunning(() -> form.getPreferenceScreen().getPreferenceCount() == 5);
        form.findViewById(R.id.btn_register).performClick();

        return TestSupport.next(form, QuickRegisterActivity.class);
    }

    @Test
    public void staffRegistersTheCustomerOfAnArchive() {
        QuickRegisterActivity register = open("13900001481", "13900001482");
        // The phone field is filled in from answer "11" of the archive.
        assertEquals("13900001482", ((EditText) register.findViewById(R.id.et_phone)).getText().toString());
        register.findViewById(R.id.btn_getcode).performClick();
        // The test treats the get-code button turning disabled as the point after which the server
        // holds a code for this phone.
        TestSupport.awaitRunning(() -> !register.findViewById(R.id.btn_getcode).isEnabled());
        ((EditText) register.findViewById(R.id.et_code)).setText(ThinServer.lastCode("13900001482"));
        register.findViewById(R.id.btn_register).performClick();
        TestSupport.awaitRunning(register::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> customer = TestSupport.table("users").stream().filter(u -> "13900001482".equals(u.get("phone"))).findFirst().get();
        // Birthday and height come from answers "13" and "12" seeded in open.
        assertEquals("1990-01-01", customer.get("birthday"));
        assertEquals("165", customer.get("height"));
        assertEquals("13900001482", TestSupport.table("archives").stream().filter(a -> archive.equals(a.get("id"))).findFirst().get().get("phone"));
    }

    @Test
    public void aWrongPhoneOrCodeRegistersNobody() {
        QuickRegisterActivity register = open("13900001483", "13900001484");
        EditText phone = register.findViewById(R.id.et_phone), code = register.findViewById(R.id.et_code);
        Button getCode = register.findViewById(R.id.btn_getcode);
        // Ten digits are refused by a toast.
        phone.setText("1390000148");
        getCode.performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        phone.setText("13900001484");
        getCode.performClick();
        TestSupport.awaitRunning(() -> !getCode.isEnabled());
        // A two-digit code is refused by a toast.
        code.setText("12");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入四位验证码", ShadowToast.getTextOfLatestToast());
        // Picks a four-digit code that surely differs from the last one sent: "1111" if the server
        // sent "0000", otherwise "0000".
        code.setText("0000".equals(ThinServer.lastCode("13900001484")) ? "1111" : "0000");
        register.findViewById(R.id.btn_register).performClick();
        // Waits until the latest dialog is gone; the activity must still be open and no user may
        // exist.
        TestSupport.awaitRunning(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(register.isFinishing());
        assertTrue(TestSupport.table("users").stream().noneMatch(u -> "13900001484".equals(u.get("phone"))));
    }
}
