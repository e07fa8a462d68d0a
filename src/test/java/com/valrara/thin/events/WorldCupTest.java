/*
 * Opens the match-guess screen for a logged-in user and checks both team names of the current
 * session. It votes for the second team through the confirmation dialog. It then checks that both
 * buttons are disabled and that the server's current session records the vote.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.WorldCupGussActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any test.
        TestSupport.server();
    }

    /** The current match shows its two teams; a confirmed pick is voted once and both buttons lock. */
    @Test
    public void voteInASession() {
        MainActivity main = TestSupport.loginToHome("13900001531", "secret1");
        WorldCupGussActivity guess = Robolectric.buildActivity(WorldCupGussActivity.class, new Intent(main, WorldCupGussActivity.class)).setup().get();
        // The teams come from a load, so the test waits for the second name before checking the
        // first.
        TestSupport.awaitRunning(() -> "阿根廷".contentEquals(((TextView) guess.findViewById(R.id.tv_country2)).getText()));
        assertEquals("法国", ((TextView) guess.findViewById(R.id.tv_country1)).getText().toString());

        guess.findViewById(R.id.btn_country2).performClick();
        // The tap only opens a confirmation dialog; the vote is sent from its positive button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        TestSupport.awaitRunning(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(guess.findViewById(R.id.btn_country1).isEnabled());
        assertFalse(guess.findViewById(R.id.btn_country2).isEnabled());
        String session = TestSupport.post("worldcup/current_session", "token", UserManager.getToken());
        // vote_state 2 and people_num2 1 match one vote for the second team; the session text is
        // the failure message.
        assertTrue(session, session.contains("\"vote_state\":2") && session.contains("\"people_num2\":1"));
    }
}
