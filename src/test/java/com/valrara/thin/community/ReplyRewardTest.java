/*
 * Rewards an answer from the reply's own screen. Three accounts are seeded through the server: an
 * asker with a record and a question, an answerer, and a rewarder who is given points. The
 * rewarder logs in, reaches the answer through the asker's page, the question's detail and the
 * answer row, and pays from the dialog. The test then checks the shown count, the local balance
 * and the server's reward_count on the reply.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.ReplyDetailActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.config.PrefsHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyRewardTest {

    /**
     * Once per class, so the seeded accounts live on one server for the whole test.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** An answer opened from its question on the asker's page, rewarded through the pay box of its detail. */
    @Test
    public void rewardAnAnswer() throws Exception {
        String asker = Community.author("13900130001");
        // A record in channel "1" sits beside the question, so the single row checked below shows
        // that the page's question list leaves it out.
        Community.topic(asker, "1", "打卡", "第一天");
        String question = Community.topic(asker, "2", "晚上吃水果会胖吗？", "晚上吃水果会胖吗？");
        String answer = Community.reply(Community.author("13900130002"), question, "适量就不会");
        // This account is made with a password so that the same user can log in through the UI
        // next.
        Community.earn(Community.author("13900130003", "secret1"));
        MainActivity main = TestSupport.loginToHome("13900130003", "secret1");
        // The balance is waited for in the preferences before anything opens, so the pay dialog
        // works from the earned points.
        TestSupport.awaitRunning(() -> "15".equals(PrefsHelper.getString(main, "prefs_user_point", "0")));
        PersonDetailNewActivity page = Community.openAuthor(main, "author130001");
        ListView questions = Community.questions(page, 1);
        assertEquals(1, Community.rows(questions));
        Community.pick(questions, 0);
        SocialDetailActivity detail = TestSupport.next(page, SocialDetailActivity.class);
        ListView answers = detail.findViewById(R.id.my_list);
        // The answer list fills after the detail opens, so its one row is waited for before it is
        // picked.
        TestSupport.awaitRunning(() -> Community.rows(answers) == 1);
        Community.pick(answers, 0);
        ReplyDetailActivity replyDetail = TestSupport.next(detail, ReplyDetailActivity.class);
        TextView nick = replyDetail.findViewById(R.id.tv_nick_name);
        // Waiting for the answerer's nickname makes sure the reply has loaded before the pay box
        // is tapped.
        TestSupport.awaitRunning(() -> "author130002".contentEquals(nick.getText()));

        // The pay box opens the reward dialog; one option is checked and the positive button
        // confirms it.
        replyDetail.findViewById(R.id.ll_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_plus5)).setChecked(true);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        TestSupport.awaitRunning(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply's own counter now shows one reward.
        assertEquals("1", ((TextView) replyDetail.findViewById(R.id.tv_pay_number)).getText().toString());
        // The stored balance must fall from 15 to the value asserted here after the reward.
        assertEquals("5", PrefsHelper.getString(main, "prefs_user_point", "0"));
        JSONObject onServer = new JSONObject(TestSupport.post("topic/query_reply", "id", answer)).getJSONObject("data");
        // The reply on the server records the reward as well.
        assertEquals(1, onServer.getJSONObject("reply").optInt("reward_count"));
    }
}
