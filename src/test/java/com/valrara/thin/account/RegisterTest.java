/*
 * Tests the two screens that verify a phone by SMS code: registering a new account through the
 * code step and the profile step, resetting a password, and the checks the code step makes before
 * it sends anything. The code is read from ThinServer.lastCode once the get-code button has turned
 * disabled. verifyPhone and fillProfile are shared with FamilyAccountTest, which uses fillProfile
 * alone for a sub-user. Each test ends by logging in or by checking the stored user row, to show
 * what the server and the app kept.
 */
package com.valrara.thin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.RegisterActivity;
import com.valrara.thin.activity.ResetPasswordActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.server.ThinServer;
import com.valrara.thin.widget.ViewableTextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server once, before any test in the class runs.
        TestSupport.server();
    }

    @Before
    public void loggedOut() {
        // Each test begins with no one logged in.
        UserManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerCreatesAnAccountThatCanLogIn() {
        String phone = "13900000711";
        SplashActivity splash = TestSupport.startForLogin();
        splash.findViewById(R.id.register_btn).performClick();
        // The register button starts RegisterActivity, which is built from that intent as Android
        // would.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        verifyPhone(register, phone, "secret11", true);
        // Passing the code step brings up the profile step, whose nickname field is waited for.
        TestSupport.await(() -> register.findViewById(R.id.et_nickname) != null);
        fillProfile(register, "小林0711");
        TestSupport.await(register::isFinishing);
        // Finishing the registration starts the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        try (Cursor c = register.getContentResolver().query(ThinContract.User.contentUri, new String[]{"nick_name", "sex", "height", "is_master"},
                "phone=?", new String[]{phone}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("小林0711", c.getString(0));
            // fillProfile taps the female header, which is stored as "2", and accepts the height
            // picker as offered, which is expected to give "160"; is_master 1 marks a main
            // account.
            assertEquals("2", c.getString(1));
            assertEquals("160", c.getString(2));
            assertEquals(1, c.getInt(3));
        }

        UserManager.logout(register);
        // Logging out and back in on a fresh splash shows that the server kept the new password.
        Intent main = TestSupport.login(TestSupport.startForLogin(), phone, "secret11");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void resetPasswordLetsTheNewPasswordLogIn() {
        String phone = "13900000712";
        TestSupport.register(phone, "oldpass1", "user0712");
        SplashActivity splash = TestSupport.startForLogin();
        splash.findViewById(R.id.forget_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The reset screen shares the code step's ids; the policy box is left unticked here, and
        // the reset still finishes.
        verifyPhone(reset, phone, "newpass2", false);
        TestSupport.await(reset::isFinishing);
        // The success toast is checked after the screen has finished.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        // The splash stayed open under the reset screen, so it is reused for the login.
        Intent main = TestSupport.login(splash, phone, "newpass2");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void theCodeStepChecksPhoneCodePasswordAndPolicy() {
        TestSupport.register("13900000714", "secret14", "user0714");
        SplashActivity splash = TestSupport.startForLogin();
        splash.findViewById(R.id.register_btn).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        EditText phone = register.findViewById(R.id.et_phone);
        TextView phoneTag = register.findViewById(R.id.phone_tag);
        phone.setText("13900000714");
        phone.requestFocus();
        register.findViewById(R.id.et_code).requestFocus();
        // The phone registered above is typed and focus moves from it to the code field; the tag
        // that then shows must report the number as taken.
        TestSupport.await(() -> phoneTag.getVisibility() == View.VISIBLE);
        assertEquals("*电话号码已被注册！", phoneTag.getText().toString());

        phone.setText("13900000713");
        // A free number is sent for a code, and the button turning disabled is the sign waited on
        // before the code is read.
        register.findViewById(R.id.btn_getcode).performClick();
        TestSupport.await(() -> !register.findViewById(R.id.btn_getcode).isEnabled());
        String code = ThinServer.lastCode("13900000713");
        // Builds a code in the same 4-digit form that differs from the real one: "0421" gives 422
        // and then "0422", and "9999" wraps to 0 and then "0000".
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        // Each row holds a phone, a code, a password, whether the policy is ticked, and the toast
        // expected. A 12-digit phone, a 3-digit code, a 5-character password and an unticked
        // policy each fail their own check. The wrong code shows no toast at all, hence null.
        Object[][] cases = {
                {"139000007131", code, "secret13", true, "请输入正确的手机号"},
                {"13900000713", "123", "secret13", true, "请输入4位验证码"},
                {"13900000713", code, "12345", true, "密码至少为6位"},
                {"13900000713", code, "secret13", false, "请阅读同意并勾选《用户协议和隐私政策》"},
                {"13900000713", wrong, "secret13", true, null}};
        for (Object[] c : cases) {
            ShadowToast.reset();
            ((EditText) register.findViewById(R.id.et_phone)).setText((String) c[0]);
            ((EditText) register.findViewById(R.id.et_code)).setText((String) c[1]);
            ((ViewableTextView) register.findViewById(R.id.et_password)).setText((String) c[2]);
            ((CheckBox) register.findViewById(R.id.cbPolicy)).setChecked((Boolean) c[3]);
            register.findViewById(R.id.login_btn).performClick();
            // Waits until the latest dialog is closed before the toast is read.
            TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // No case may reach the profile step.
            assertNull(register.findViewById(R.id.et_nickname));
        }
    }

    @Test
    public void aWrongCodeLeavesThePasswordAsItWas() {
        String phone = "13900000715";
        TestSupport.register(phone, "oldpass5", "user0715");
        SplashActivity splash = TestSupport.startForLogin();
        splash.findViewById(R.id.forget_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone)).setText(phone);
        reset.findViewById(R.id.btn_getcode).performClick();
        TestSupport.await(() -> !reset.findViewById(R.id.btn_getcode).isEnabled());
        // The same off-by-one code as in the code-step test, so "9999" wraps to "0000".
        String wrong = String.format("%04d", (Integer.parseInt(ThinServer.lastCode(phone)) + 1) % 10000);
        ((EditText) reset.findViewById(R.id.et_code)).setText(wrong);
        ((ViewableTextView) reset.findViewById(R.id.et_password)).setText("newpass5");
        reset.findViewById(R.id.login_btn).performClick();
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The refused code leaves the reset screen open.
        assertFalse(reset.isFinishing());
        // The old password still logs in, so the password was not changed.
        assertEquals(MainActivity.class.getName(), TestSupport.login(splash, phone, "oldpass5").getComponent().getClassName());
    }

    /** Sends for the SMS code, types it as the user reads it, with the password, and goes on. */
    static void verifyPhone(Activity screen, String phone, String password, boolean acceptPolicy) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.btn_getcode).performClick();
        // The code is read only once the get-code button is disabled, the sign that the request
        // went through.
        TestSupport.await(() -> !screen.findViewById(R.id.btn_getcode).isEnabled());
        ((EditText) screen.findViewById(R.id.et_code)).setText(ThinServer.lastCode(phone));
        ((ViewableTextView) screen.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cbPolicy)).setChecked(acceptPolicy);
        // login_btn is the submit button on both code-step screens.
        screen.findViewById(R.id.login_btn).performClick();
    }

    /** The profile step: nickname, sex, birthday, height and target as the pickers offer them, then finish. */
    static void fillProfile(Activity screen, String nickname) {
        ((EditText) screen.findViewById(R.id.et_nickname)).setText(nickname);
        // Female is chosen, and the year, height and target pickers are each accepted with the
        // values they open on.
        screen.findViewById(R.id.header_female).performClick();
        screen.findViewById(R.id.person_year).performClick();
        // The year picker confirms with dialog_positive_button, while the height and target
        // pickers confirm with btn_right.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        screen.findViewById(R.id.person_height).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        screen.findViewById(R.id.person_target).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Finishing sends the profile, and callers then wait for the screen to finish.
        screen.findViewById(R.id.finish_btn).performClick();
    }
}
