/*
 * Drives the family-account flow end to end through the app's screens against the local
 * ThinServer: a master logs in, adds a sub-user through the register screen's profile step,
 * switches to it and back, then deletes it. Each step reopens the family list from the "my" tab
 * with openFamily, which waits for a given nickname's cell, and cell and find locate that cell by
 * walking the window's views. The server's login reply, fetched by masterLogin, is checked for the
 * sub-user's nickname after adding and again after deleting.
 */
package com.valrara.thin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.FamilyAccountActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.RegisterActivity;
import com.valrara.thin.fragment.MyFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyAccountTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void loggedOut() {
        // Each test starts with no one logged in, so UserManager's state from an earlier test
        // cannot carry over.
        UserManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSubUserIsAddedSwitchedToAndDeleted() {
        String phone = "13900000721";
        // loginToHome registers the nickname "user" plus the phone from index 7, so "13900000721"
        // gives "user0721", the master cell that the later openFamily calls wait for.
        MainActivity main = TestSupport.loginToHome(phone, "secret21");
        // Kept so the test can check that switching to a sub-user leaves the logged-in id as the
        // master's.
        String masterId = UserManager.getUserId();
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.await(() -> true);
        FamilyAccountActivity family = openFamily(main, "user0721");
        // The head of the family list starts RegisterActivity, built here from that intent; only
        // its profile step is filled, and no phone is verified.
        family.findViewById(R.id.family_head_layout).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(family).getNextStartedActivity()).setup().get();
        RegisterTest.fillProfile(register, "孩子0721");
        TestSupport.await(register::isFinishing);
        assertTrue(masterLogin(phone).contains("孩子0721"));

        // Adding, switching and the master's own switch each return to the home screen (CLEAR_TOP).
        family = openFamily(main, "孩子0721");
        // Tapping a sub-user's cell makes it the active user; the success toast is waited for
        // before the checks run.
        cell(family, "孩子0721").performClick();
        TestSupport.await(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("孩子0721", UserManager.getActiveUser().nickName);
        assertFalse(UserManager.getActiveUser().master);
        assertEquals(masterId, UserManager.getUserId());

        family = openFamily(main, "user0721");
        cell(family, "user0721").performClick();
        assertTrue(UserManager.getActiveUser().master);

        family = openFamily(main, "孩子0721");
        // The right-hand action of the list's first fragment changes what the next cell tap does:
        // as the toast awaited next shows, that tap deletes the account instead of switching to
        // it.
        family.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_text_right).performClick();
        cell(family, "孩子0721").performClick();
        TestSupport.await(() -> "家庭账号已经删除成功了!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(masterLogin(phone).contains("孩子0721"));
        family = openFamily(main, "user0721");
        assertNull(cell(family, "孩子0721"));
    }

    /** Opens the family accounts from the "my" tab and waits until the account with this nickname shows. */
    private static FamilyAccountActivity openFamily(MainActivity main, String nickname) {
        MyFragment my = (MyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        my.getView().findViewById(R.id.personal_family).performClick();
        FamilyAccountActivity family = Robolectric.buildActivity(FamilyAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The list fills from a server reply, so the cell is waited for rather than looked up at
        // once.
        TestSupport.await(() -> cell(family, nickname) != null);
        return family;
    }

    /** The account's login data on the server, with its sub-users. */
    private static String masterLogin(String phone) {
        // Logs in directly over HTTP with the MD5 of the fixed password this class registers, and
        // returns the raw reply text, which names the sub-users.
        return TestSupport.post("user/login", "phone", phone, "password", TestSupport.md5("secret21"));
    }

    /** The shown account cell with this nickname, or null. */
    static View cell(Activity family, String nickname) {
        return find(family.getWindow().getDecorView(), nickname);
    }

    private static View find(View v, String nickname) {
        // Hidden subtrees are skipped, so a cell inside a hidden view never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // A view tagged with R.id.position counts as a cell; it matches only if its name text
        // equals the nickname, and its children are not searched either way.
        if (v.getTag(R.id.position) != null) {
            TextView name = v.findViewById(R.id.main_button_name);
            return name != null && nickname.equals(name.getText().toString()) ? v : null;
        }
        // The search runs depth-first over the children in order, and the first matching cell
        // wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), nickname);
                if (found != null) return found;
            }
        }
        return null;
    }
}
