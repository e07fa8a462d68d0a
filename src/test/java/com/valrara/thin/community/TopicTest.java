/*
 * Covers a record opened from the community tab. One test likes it and replies. Another rewards it
 * through the pay dialog, then shows that a second reward is refused. A third shows that with too
 * few points no reward reaches the server. Authors and points are seeded through the server's
 * endpoints; the rewarding user then logs in and acts through the UI, and each outcome is checked
 * on the screen and on the server.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.config.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    /**
     * Once per class; every test seeds its own authors so each record is the first row for the
     * user who opens it.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A record from the community tab, opened and liked, then answered in its reply box. */
    @Test
    public void openATopicLikeItAndReply() {
        String id = Community.topic(Community.author("13900010001"), "1", "第一周", "今天瘦了一斤");
        MainActivity main = TestSupport.loginToHome("13900010002", "secret1");
        Community.pick(Community.communityTab(main, 1), 0);
        SocialDetailActivity detail = TestSupport.next(main, SocialDetailActivity.class);
        TextView nick = detail.findViewById(R.id.tv_nick_name);
        // The author's nickname is waited for, so the content read next has already loaded.
        TestSupport.awaitRunning(() -> "author010001".contentEquals(nick.getText()));
        assertEquals("今天瘦了一斤", ((TextView) detail.findViewById(R.id.topic_detail_content)).getText().toString());

        // The like must produce its toast and a like_num of 1 on the server.
        detail.findViewById(R.id.ll_like).performClick();
        TestSupport.awaitRunning(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Community.topicOnServer(id).optInt("like_num"));

        ((EditText) detail.findViewById(R.id.et_input)).setText("加油！");
        // Sends the reply typed into the detail's own input box.
        detail.findViewById(R.id.btn_send).performClick();
        ListView list = detail.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Community.rows(list) == 1);
        // One row in the list and one reply counted on the server.
        assertEquals(1, Community.topicOnServer(id).optInt("reply_num"));
    }

    /** Points given to a record's author through the pay box, once; a second reward is refused on the device. */
    @Test
    public void rewardARecord() {
        String id = Community.topic(Community.author("13900010003"), "1", "打卡第三天", "坚持就是胜利");
        String other = Community.author("13900010007");
        Community.earn(other);
        // A reward from another account seeds the record with one reward, so the header count
        // starts at "1".
        TestSupport.post("topic/reward_topic", "token", other, "target_id", id, "coin", "10");
        Community.earn(Community.author("13900010004", "secret1"));
        MainActivity main = TestSupport.loginToHome("13900010004", "secret1");
        // The balance is waited for in the preferences before the record opens, so the dialog
        // works from the earned points.
        TestSupport.awaitRunning(() -> "15".equals(PrefsHelper.getString(main, "prefs_user_point", "0")));
        Community.pick(Community.communityTab(main, 1), 0);
        SocialDetailActivity detail = TestSupport.next(main, SocialDetailActivity.class);
        TextView payNumber = detail.findViewById(R.id.tv_pay_number_header);
        // The header count loads with the detail; it is waited for so the rise to "2" can be seen.
        TestSupport.awaitRunning(() -> "1".contentEquals(payNumber.getText()));

        detail.findViewById(R.id.ll_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_plus5)).setChecked(true);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        // The count going from "1" to "2" shows that the reward went through.
        TestSupport.awaitRunning(() -> "2".contentEquals(payNumber.getText()));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", PrefsHelper.getString(main, "prefs_user_point", "0"));
        // Both rewards now show on the server, the seeded one and this one.
        assertEquals(2, Community.topicOnServer(id).optInt("reward_num"));

        detail.findViewById(R.id.ll_pay).performClick();
        // The second tap gives a refusal toast; it is read right away with no wait.
        assertEquals("您已打赏过该帖", ShadowToast.getTextOfLatestToast());
    }

    /** With fewer points than the smallest reward, nothing is sent. */
    @Test
    public void aRewardAboveTheBalanceIsRefused() {
        String id = Community.topic(Community.author("13900010005"), "1", "打卡", "第一天");
        MainActivity main = TestSupport.loginToHome("13900010006", "secret1");
        // No points are earned first, so the balance the account starts with is the one waited
        // for.
        TestSupport.awaitRunning(() -> "5".equals(PrefsHelper.getString(main, "prefs_user_point", "0")));
        Community.pick(Community.communityTab(main, 1), 0);
        SocialDetailActivity detail = TestSupport.next(main, SocialDetailActivity.class);
        // Waits until the record's reward_num is stored on the device, so the detail has loaded
        // before the pay box is tapped.
        TestSupport.awaitRunning(() -> Community.local(main, id, "reward_num") != null);

        detail.findViewById(R.id.ll_pay).performClick();
        // Confirms without checking any option, so the dialog's default choice is the one refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals("打赏分不足", ShadowToast.getTextOfLatestToast());
        // The server still counts no rewards, so nothing was sent.
        assertEquals(0, Community.topicOnServer(id).optInt("reward_num"));
    }
}
