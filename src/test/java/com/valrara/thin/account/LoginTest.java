/*
 * Exercises the login screen and what follows it against the local ThinServer. The tests cover a
 * full login to the home tab, with the local user row and the IM connection checked, and the
 * first-run path from the privacy dialog through splash and guide to the login form. They also
 * cover field checks and refused logins, logout from settings, and being sent back to login when
 * the same account signs in to the IM service elsewhere. Accounts are created over HTTP with
 * TestSupport.register, and each test uses its own phone number so they do not clash in the shared
 * server's store. Screens are built by hand from the intents that each step starts.
 */
package com.valrara.thin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SettingsActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.fragment.MyFragment;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.ViewableTextView;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.widget.HorizontalListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server once for the class and points the app at it through the
        // thin.server system property.
        TestSupport.server();
    }

    /** Nobody is logged in on a fresh start (the user is kept in statics that outlive a test). */
    @Before
    public void loggedOut() {
        UserManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginWithARegisteredAccountOpensTheHomeTab() {
        MainActivity main = TestSupport.loginToHome("13900000001", "secret1");
        assertNotNull(main);
        assertNotNull(UserManager.getToken());
        // The account is also written to the app's own content provider: its nickname, the same
        // token UserManager holds, and is_master 1 for a main account.
        try (Cursor user = main.getContentResolver().query(ThinContract.User.contentUri, new String[]{"nick_name", "token", "is_master"},
                "phone=?", new String[]{"13900000001"}, null)) {
            assertTrue(user.moveToFirst());
            // user0001 comes from loginToHome: "user" plus the phone from index 7, which is
            // "0001".
            assertEquals("user0001", user.getString(0));
            assertEquals(UserManager.getToken(), user.getString(1));
            assertEquals(1, user.getInt(2));
        }
        // The IM connection follows the login asynchronously, so its current user id is waited on
        // until it matches the app's.
        TestSupport.await(() -> UserManager.getUserId().equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    @Test
    public void firstRunGoesFromThePrivacyDialogThroughSplashAndGuideToLogin() {
        // The intent carries no login extra, so the splash takes its first-run path, where the
        // privacy dialog comes before the splash image.
        TestSupport.grantDevice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertNull(splash.findViewById(R.id.iv_splash));

        ((MaterialDialog) privacy).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.await(() -> splash.findViewById(R.id.iv_splash) != null);
        assertFalse(privacy.isShowing());
        // The splash's syncs: its image setting, the food list, the stores and the version statistics.
        TestSupport.await(() -> PrefsHelper.getInt(splash, "prefs_statistic_version", 0) == 3080
                && PrefsHelper.getString(splash, "pref_food_timestamp", null) != null
                && PrefsHelper.getString(splash, "pref_store_timestamp", null) != null);
        assertTrue(PrefsHelper.getString(splash, "prefs_splash_url", "").endsWith("/static/splash.png"));
        try (Cursor foods = splash.getContentResolver().query(ThinContract.FoodList.contentUri, null, null, null, null)) {
            assertTrue(foods.getCount() > 0);
        }

        // Two seconds on the main looper's clock let the splash's delayed step run, and that step
        // replaces the splash image with the guide pager, as the next checks show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HorizontalListView guide = splash.findViewById(R.id.logo_paper);
        assertNotNull(guide);
        assertNull(splash.findViewById(R.id.iv_splash));
        // Jumps to the third page, index 2, without animation; idling then lays out its pages.
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager holds more than one page as children, so the start button is taken from the
        // page where it is visible; if no page shows it, start stays null and the click below
        // throws.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View s = guide.getChildAt(i).findViewById(R.id.guide_start);
            if (s.getVisibility() == View.VISIBLE) start = s;
        }
        start.performClick();
        // A short idle lets the click replace the guide with the login form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(splash.findViewById(R.id.login_btn));
        assertNull(splash.findViewById(R.id.logo_paper));
    }

    @Test
    public void loginChecksPhoneAndPasswordAndAWrongPasswordIsRefused() {
        TestSupport.register("13900000702", "secret2", "user0702");
        SplashActivity splash = TestSupport.startForLogin();
        // Each row holds a phone, a password and the toast expected. A 10-digit phone and a
        // 12-digit phone fail the phone check, and a 5-character password fails the length check.
        // The unregistered 13900000799 and a wrong password for the registered account are each
        // refused with their own toast.
        String[][] cases = {
                {"1390000070", "secret2", "请输入正确的手机号"},
                {"139000007021", "secret2", "请输入正确的手机号"},
                {"13900000702", "12345", "密码至少为6位"},
                {"13900000799", "secret2", "该手机号未注册"},
                {"13900000702", "secret3", "手机号或密码错误"}};
        for (String[] c : cases) {
            // Clearing the toasts keeps the previous case's toast from satisfying this case's
            // wait.
            ShadowToast.reset();
            ((EditText) splash.findViewById(R.id.et_phone)).setText(c[0]);
            ((ViewableTextView) splash.findViewById(R.id.et_password)).setText(c[1]);
            splash.findViewById(R.id.login_btn).performClick();
            TestSupport.await(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            // A refused login starts no screen and leaves the splash open.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        }
        // After all five refusals there is still no token.
        assertNull(UserManager.getToken());
        // Six characters are enough.
        TestSupport.register("13900000703", "123456", "user0703");
        // The 6-character password passes the length check, and a started screen shows that the
        // login went through.
        assertNotNull(TestSupport.login(splash, "13900000703", "123456"));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        MainActivity main = TestSupport.loginToHome("13900000704", "secret4");
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.await(() -> true);
        MyFragment my = (MyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        // The right-hand action on the my tab starts SettingsActivity, which is built here from
        // that intent.
        my.getView().findViewById(R.id.action_text_right).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        // populateItems creates the list's child views, so the item with the prefs_quit key can be
        // clicked together with its view.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && "prefs_quit".equals(((Preference) item).getKey())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The quit confirmation is the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Title first, the buttons in their row below it; no extra button, no number pickers.
        ViewGroup root = (ViewGroup) confirm.findViewById(R.id.dialog_title).getParent();
        // The title's parent must also hold the positive button's row, and the title must come
        // before that row.
        assertTrue(root.indexOfChild(confirm.findViewById(R.id.dialog_title)) < root.indexOfChild((View) confirm.findViewById(R.id.dialog_positive_button).getParent()));
        assertEquals(View.GONE, confirm.findViewById(R.id.dialog_solo_button).getVisibility());
        assertNull(confirm.findViewById(R.id.np_data1));
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        // Confirming finishes settings, clears the token and starts the splash for login.
        assertTrue(settings.isFinishing());
        assertNull(UserManager.getToken());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        SplashActivity splash = openLogin(login);
        // The login form comes prefilled with the phone of the account that logged out.
        assertEquals("13900000704", ((EditText) splash.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void aSecondLoginElsewhereKicksBackToLoginWithAnAlert() {
        TestSupport.loginToHome("13900000705", "secret5");
        String userId = UserManager.getUserId();
        // Waits until the IM client is connected before the second login, so that login has a
        // session to displace.
        TestSupport.await(() -> RongIMClient.getInstance().getCurrentUserId() != null);
        // The same account logs in to the IM service on another device.
        IMServer.login(userId + "@im", status -> { }, (message, left) -> false);
        // Being displaced logs the app out, and the token turning null is the sign waited on.
        TestSupport.await(() -> UserManager.getToken() == null);
        // The login screen is started from the application context, so it is taken from the
        // application's shadow, not from an activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        SplashActivity splash = openLogin(login);
        // The latest dialog must be the showing alert with the displaced-login message.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("您的账号已在其他设备登录", ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
    }

    /** Starts the login screen from its intent, accepting the privacy dialog (shown until the guide has run). */
    static SplashActivity openLogin(Intent login) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, login).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof MaterialDialog && privacy.isShowing()) {
            ((MaterialDialog) privacy).getActionButton(DialogAction.POSITIVE).performClick();
        }
        // The form comes in only after the dialog is handled, so the login button is waited for
        // rather than looked up at once.
        TestSupport.await(() -> splash.findViewById(R.id.login_btn) != null);
        return splash;
    }
}
