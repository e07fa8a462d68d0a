/*
 * Creates a record for the logged-in user and a reply from another account. A matching system
 * message is then pushed through the IM library and checked in the Me tab's 我的消息 screen. The row's
 * text comes from the message's extra JSON, and picking the row opens the record's detail, which
 * must show the record's text.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MessageActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.fragment.SystemMessageFragment;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Another user's comment on the user's record, pushed as a system message, listed under 我的消息 and opening the record. */
    @Test
    public void aCommentOnMyRecordShowsAndOpensIt() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900140001", "secret1");
        String id = Community.topic(UserManager.getToken(), "1", "第一周", "今天瘦了一斤");
        String other = Community.author("13900140002");
        Community.reply(other, id, "加油");
        // The message is a SYSTEM conversation message addressed to the user's id. Its extra JSON
        // carries message_type 12, the sender's nickname and sex, and the record as the server
        // returns it.
        Message message = new Message();
        message.setConversationType(Conversation.ConversationType.SYSTEM);
        message.setTargetId(UserManager.getUserId());
        TextMessage content = TextMessage.obtain("加油");
        // The nickname author140002 matches the account author("13900140002") registered: "author"
        // followed by the phone from index 5, "140002".
        content.setExtra(new JSONObject().put("message_type", 12).put("created_at", String.valueOf(System.currentTimeMillis()))
                .put("user", new JSONObject().put("nickname", "author140002").put("sex", 1)).put("topic", Community.topicOnServer(id)).toString());
        message.setContent(content);
        IMServer.send("system", message);

        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.awaitRunning(() -> main.findViewById(R.id.my_message) != null);
        main.findViewById(R.id.my_message).performClick();
        MessageActivity messages = TestSupport.next(main, MessageActivity.class);
        ListView[] list = new ListView[1];
        // The list is held in a one-element array because the lambda can capture only effectively
        // final variables. Each poll looks the fragment up again until its list has one row.
        TestSupport.awaitRunning(() -> (list[0] = systemList(messages)) != null && list[0].getAdapter() != null && Community.rows(list[0]) == 1);
        TextView name = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]).findViewById(R.id.notify_name);
        // Message type 12 is shown as the sender's nickname followed by 评论了你的动态.
        assertEquals("author140002评论了你的动态", name.getText().toString());

        Community.pick(list[0], 0);
        SocialDetailActivity detail = TestSupport.next(messages, SocialDetailActivity.class);
        TextView text = detail.findViewById(R.id.topic_detail_content);
        TestSupport.awaitRunning(() -> "今天瘦了一斤".contentEquals(text.getText()));
    }

    /**
     * Answers the list of the first SystemMessageFragment whose view exists, or null before any
     * does.
     */
    private static ListView systemList(MessageActivity messages) {
        for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
            if (f instanceof SystemMessageFragment && f.getView() != null) return f.getView().findViewById(R.id.my_list);
        }
        return null;
    }
}
