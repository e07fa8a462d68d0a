/*
 * Checks the screen for a single reply. One author seeds a record, a reply to it and a line under
 * that reply straight through the server's endpoints. A second user then opens the reply through
 * the UI and answers that line. The test ends by reading the reply from the server to check that
 * the new line quotes the seeded one.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.ReplyDetailActivity;
import com.valrara.thin.activity.SocialDetailActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyDetailTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A record's reply opened from the record's detail, and another user's line in it answered from its 回复. */
    @Test
    public void openAReplyAndReplyToIt() throws Exception {
        // The token returned here authorizes the seeding posts that follow; the account's nickname
        // is "author" plus the phone's last six digits, which is why the hint check below reads
        // author120001.
        String token = Community.author("13900120001");
        String id = Community.topic(token, "1", "第二周", "又瘦了一斤");
        String reply = Community.reply(token, id, "继续努力");
        // Sending a parent_id puts this line under the reply; its id from data.id is kept so
        // quote_id can be compared at the end.
        String line = new JSONObject(TestSupport.post("topic/reply_topic", "token", token, "topic_id", id, "parent_id", reply,
                "content", "{\"text\":\"一起加油\"}")).getJSONObject("data").getString("id");
        MainActivity main = TestSupport.loginToHome("13900120002", "secret1");
        Community.pick(Community.communityTab(main, 1), 0);
        SocialDetailActivity detail = TestSupport.next(main, SocialDetailActivity.class);
        ListView replies = detail.findViewById(R.id.my_list);
        // Only the reply itself is a row in the record's detail; the line under it appears in the
        // reply's own screen.
        TestSupport.awaitRunning(() -> Community.rows(replies) == 1);

        Community.pick(replies, 0);
        ReplyDetailActivity replyDetail = TestSupport.next(detail, ReplyDetailActivity.class);
        TextView content = replyDetail.findViewById(R.id.topic_detail_content);
        // The reply's text arrives after the screen opens, so it is waited on before the list is
        // used.
        TestSupport.awaitRunning(() -> "继续努力".contentEquals(content.getText()));
        ListView list = replyDetail.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Community.rows(list) == 1);
        // Tapping the row's tv_reply, not the row itself, aims the input at that line.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_reply).performClick();
        EditText input = replyDetail.findViewById(R.id.et_input);
        // The hint names the line's author, which shows the next send will quote that line.
        assertEquals("回复author120001:", input.getHint().toString());
        input.setText("谢谢鼓励");
        replyDetail.findViewById(R.id.btn_send).performClick();
        // Two rows: the seeded line and the one just sent.
        TestSupport.awaitRunning(() -> Community.rows(list) == 2);
        JSONObject onServer = new JSONObject(TestSupport.post("topic/query_reply", "id", reply)).getJSONObject("data");
        // Row 1 is the sent line, after the seeded one at row 0.
        JSONObject sent = onServer.getJSONObject("replies").getJSONArray("rows").getJSONObject(1);
        assertEquals("谢谢鼓励", new JSONObject(sent.getString("content")).getString("text"));
        assertEquals(line, sent.getString("quote_id"));
    }
}
