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

    /** A record's reply opened from the record's detail, and answered in the reply's own box. */
    @Test
    public void openAReplyAndReplyToIt() throws Exception {
        String token = Community.author("13900120001");
        String id = Community.topic(token, "1", "第二周", "又瘦了一斤");
        String reply = Community.reply(token, id, "继续努力");
        MainActivity main = TestSupport.loginToHome("13900120002", "secret1");
        Community.pick(Community.communityTab(main, 1), 0);
        SocialDetailActivity detail = TestSupport.next(main, SocialDetailActivity.class);
        ListView replies = detail.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Community.rows(replies) == 1);

        Community.pick(replies, 0);
        ReplyDetailActivity replyDetail = TestSupport.next(detail, ReplyDetailActivity.class);
        TextView content = replyDetail.findViewById(R.id.topic_detail_content);
        TestSupport.awaitRunning(() -> "继续努力".contentEquals(content.getText()));
        ((EditText) replyDetail.findViewById(R.id.et_input)).setText("谢谢鼓励");
        replyDetail.findViewById(R.id.btn_send).performClick();
        ListView list = replyDetail.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Community.rows(list) == 1);
        TextView row = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_reply1);
        assertEquals("user0002: 谢谢鼓励", row.getText().toString().split("  ")[0]);
        JSONObject onServer = new JSONObject(TestSupport.post("topic/query_reply", "id", reply)).getJSONObject("data");
        assertEquals("谢谢鼓励", new JSONObject(onServer.getJSONObject("replies").getJSONArray("rows").getJSONObject(0).getString("content")).getString("text"));
    }
}
