/*
 * Walks from the splash screen to the main tabs only through tap, which passes each check only
 * when the view is shown with a size, lies inside its window and actually receives the touch sent
 * to the window root. The walk accepts the privacy dialog, jumps to the last guide page, opens the
 * register and forgot-password screens, logs in with an account registered for the test, closes
 * two first-start dialogs and the record dialog, then checks every bottom tab. shown finds dialogs
 * by exact class because others may be on screen at once.
 */
package com.valrara.thin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.RegisterActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.HorizontalListView;
import com.valrara.thin.widget.PrizeDetailDialog;
import com.valrara.thin.widget.ViewableTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The way in from the first screen by touch, on a phone of 360 by 740 dp: each control touched shows, with a size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void fromTheFirstScreenThroughLoginToEveryTab() {
        UserManager.logout(RuntimeEnvironment.getApplication());
        TestSupport.grantDevice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Accepts the privacy dialog that a first run shows.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        TestSupport.await(() -> splash.findViewById(R.id.iv_splash) != null);
        // Runs main-looper work posted up to two seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HorizontalListView guide = splash.findViewById(R.id.logo_paper);
        // Jumps straight to the third guide page (index 2), without animation.
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // Each page has a guide_start view; only the one on the current page is shown.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View s = guide.getChildAt(i).findViewById(R.id.guide_start);
            if (s.isShown()) start = s;
        }
        tap(start);
        TestSupport.awaitRunning(() -> splash.findViewById(R.id.login_btn) != null);

        tap(splash.findViewById(R.id.register_btn));
        assertNotNull(TestSupport.started(splash, RegisterActivity.class));
        tap(splash.findViewById(R.id.forget_password));
        TestSupport.register("13900009901", "secret1", "user9901");
        ((EditText) splash.findViewById(R.id.et_phone)).setText("13900009901");
        ((ViewableTextView) splash.findViewById(R.id.et_password)).setText("secret1");
        tap(splash.findViewById(R.id.login_btn));
        MainActivity main = TestSupport.next(splash, MainActivity.class);

        // The first start's update offer and prize notice lie over the home tab: each is closed by touch.
        Dialog[] over = new Dialog[2];
        // Waits until both dialogs show; the arrays let the lambda hand back the dialogs it found.
        TestSupport.awaitRunning(() -> (over[0] = shown(AlertDialog.class)) != null && (over[1] = shown(PrizeDetailDialog.class)) != null);
        tap(((AlertDialog) over[0]).getButton(DialogInterface.BUTTON_NEGATIVE));
        tap(over[1].findViewById(R.id.prize_detail_close));
        tap(main.findViewById(R.id.add_circle));
        Dialog[] record = new Dialog[1];
        TestSupport.await(() -> (record[0] = shown(ChooseDataDialog.class)) != null);
        tap(record[0].findViewById(R.id.btn_right));
        assertFalse(record[0].isShowing());
        // indicator_one comes last so each tap selects a tab that was not already checked.
        for (int tab : new int[]{R.id.indicator_two, R.id.indicator_three, R.id.indicator_four, R.id.indicator_one}) {
            tap(main.findViewById(tab));
            TestSupport.await(() -> main.<RadioButton>findViewById(tab).isChecked());
        }
    }

    /** The dialog of just that class that shows now, or null (a request's progress dialog may have shown after it). */
    private static Dialog shown(Class<? extends Dialog> type) {
        // Comparing the exact class rather than using instanceof keeps a ProgressDialog, itself an
        // AlertDialog, from matching AlertDialog.class.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == type && d.isShowing()).findFirst().orElse(null);
    }

    /** Touches the middle of the view through its window as a finger does, once it shows there with a size. */
    private static void tap(View view) {
        // Idling first lets pending layout and posted work finish before the view is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The id's name labels the failure messages, so the view needs a resource id.
        String name = view.getResources().getResourceEntryName(view.getId());
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " is 0 px", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // The view must lie wholly inside the root, or part of it is off the screen.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        boolean[] reached = {false};
        // The listener only records that the touch reached this view; returning false leaves the
        // view's own handling, and so its click, intact.
        view.setOnTouchListener((v, event) -> {
            reached[0] = true;
            return false;
        });
        // Centre in window coordinates, which match the root's: a 280 by 96 view at (40, 600) is
        // touched at (180, 648).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the root, so a view covering the target would take the touch and reached
        // stays false.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.setOnTouchListener(null);
        assertTrue(name + " is covered", reached[0]);
        // Lets the work posted by the click handler run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
