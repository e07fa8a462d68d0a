/*
 * Drives the debate screen end to end. A logged-in user applies to debate 31 through the API, and
 * every row of the applications table is edited to mark it approved. The debate is then opened
 * from the community tab's banner. The test votes for the positive side and posts a reply,
 * checking both the screen and the server's own answers.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.CompetitionActivity;
import com.valrara.thin.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebateTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The seed's debate 31, opened from the community tab's banner by an approved debater: a vote for the positive side and a reply. */
    @Test
    public void voteInADebate() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900020001", "secret1");
        TestSupport.post("debate/create_apply", "token", UserManager.getToken(), "id", "31", "content", "[]");
        // Setting apply_state to 2 on every row approves the application without a review step,
        // and the vote and reply below rely on it.
        TestSupport.table("debate_applies").forEach(a -> a.put("apply_state", 2));
        TestSupport.tapBanner(main, Community.communityTab(main, 0));
        CompetitionActivity debate = TestSupport.next(main, CompetitionActivity.class);
        TextView positive = debate.findViewById(R.id.tv_positive);
        TestSupport.awaitRunning(() -> "应该吃".contentEquals(positive.getText()));

        debate.findViewById(R.id.ll_positive).performClick();
        TestSupport.awaitRunning(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%的人选择", ((TextView) debate.findViewById(R.id.tv_positive_number)).getText().toString());
        // The screen's percentage alone does not prove the vote was stored, so the server is asked
        // too and must report vote_state 1.
        JSONObject state = new JSONObject(TestSupport.post("debate/query_user_state", "token", UserManager.getToken(), "id", "31"));
        assertEquals(1, state.getJSONObject("data").getInt("vote_state"));

        ((EditText) debate.findViewById(R.id.et_input)).setText("主食要吃，少吃点");
        debate.findViewById(R.id.btn_send).performClick();
        ListView replies = debate.findViewById(R.id.my_list);
        // Both the list and the server's reply_num must reach two once the reply is sent. rows()
        // leaves header and footer views out of the count.
        TestSupport.awaitRunning(() -> Community.rows(replies) == 2);
        assertEquals(2, Community.topicOnServer("31").optInt("reply_num"));
    }
}
