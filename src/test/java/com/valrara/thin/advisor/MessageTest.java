/*
 * Delivers IM messages to the app through IMServer.send while the app is in the background and
 * checks the results. These are the notifications, the screen a tap opens, the unread count on the
 * advisor tab, and the system notices kept in the ThinContract message table. Private messages
 * carry the sender's name, head and sex as JSON in the TextMessage extra. System messages carry a
 * title, a message_type and a nested user, and the annotation message also carries a diagnosisLog.
 * Every test clears the receiver's listener first and marks the process as background. It then
 * opens screens by building the activity from a notification's saved intent.
 */
package com.valrara.thin.advisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.StaffReplyActivity;
import com.valrara.thin.activity.SystemNotifyActivity;
import com.valrara.thin.activity.SystemNotifyDetailActivity;
import com.valrara.thin.connection.RongMessageReceiver;
import com.valrara.thin.provider.ThinContract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Runs once before any test, ahead of the registers, posts and logins they make.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** No chat screen of an earlier test claims the messages. */
    @Before
    public void noOpenChat() {
        // The listener is static state on the receiver, so it outlives the activities of earlier
        // tests unless it is reset here.
        RongMessageReceiver.setListener(null);
    }

    /** The app goes to the background, where the receiver notifies. */
    private static void toBackground() {
        // The shadow's process list is replaced with one entry for the app's package at
        // IMPORTANCE_BACKGROUND. Code that reads the running processes then finds the app in the
        // background.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    /** Sends a text over IM from the given sender to the logged-in user. */
    private static void send(String from, Conversation.ConversationType type, String text, JSONObject extra) {
        // The target id is the logged-in user's, so the message is addressed to the current
        // account. The extra JSON is stored as a string in the text content.
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(UserManager.getUserId());
        TextMessage content = TextMessage.obtain(text);
        content.setExtra(extra.toString());
        message.setContent(content);
        IMServer.send(from, message);
    }

    /** The notification posted last, and the screen that tapping it opens. */
    private static <T extends Activity> T openNotification(String expectedText) {
        // Waits for any notification, then reads index 0. The expected text joins sender and
        // message, for example 王顾问 and 今天记得称重 give 王顾问今天记得称重.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.awaitRunning(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(expectedText, shadowOf(n).getContentText().toString());
        // The content PendingIntent's saved intent names the screen a tap opens. That activity is
        // built and set up with the intent in place of a real tap.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        try {
            // The cast is unchecked, so a caller whose type argument does not match the intent's
            // class fails only with a ClassCastException at its assignment.
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named by the intent that does not exist fails the test without the helper
            // having to declare a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aMessageFromTheAdvisorIsNotifiedAndOpensTheChat() throws Exception {
        // Advisor 7 is bound and the tab is waited on before going to the background, so slot one
        // exists when the message arrives.
        String token = Advisors.register("13900001301", "secret1");
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "7");
        MainActivity main = TestSupport.loginToHome("13900001301", "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        TextView name = main.findViewById(R.id.staff_name1);
        TestSupport.awaitRunning(() -> "王顾问".equals(name.getText().toString()));
        toBackground();

        // Only the name field appears in the checked text. The empty head and sex 2 are sent as
        // the rest of the sender fields.
        send("7", Conversation.ConversationType.PRIVATE, "今天记得称重", new JSONObject().put("name", "王顾问").put("head", "").put("sex", 2));

        ChatActivity chat = openNotification("王顾问今天记得称重");
        // After the chat opens, slot one of the main screen is expected to still show one unread
        // and the message as its preview.
        TextView dot = main.findViewById(R.id.dot_new1);
        assertEquals("1", dot.getText().toString());
        assertEquals("今天记得称重", ((TextView) main.findViewById(R.id.staff_content1)).getText().toString());
        ListView list = chat.findViewById(R.id.chat_list);
        TestSupport.awaitRunning(() -> Advisors.chat(list).contains("今天记得称重"));
    }

    /**
     * Two senders post one after the other. The test waits for the first notification, then for
     * index 0 to carry the second text, and expects the tap to open the chat with 8, the later
     * sender.
     */
    @Test
    public void theNotificationOpensTheChatOfTheLatestSender() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001305", "secret1");
        toBackground();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        send("7", Conversation.ConversationType.PRIVATE, "早上好", new JSONObject().put("name", "王顾问").put("head", "").put("sex", 2));
        TestSupport.awaitRunning(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        send("8", Conversation.ConversationType.PRIVATE, "记得喝水", new JSONObject().put("name", "李顾问").put("head", "").put("sex", 1));
        TestSupport.awaitRunning(() -> {
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            // The leading "" makes + join the two CharSequence values as text, so the check passes
            // whichever field holds 记得喝水.
            return ("" + shadowOf(n).getContentTitle() + shadowOf(n).getContentText()).contains("记得喝水");
        });

        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("8", tapped.getStringExtra("chat_room_user_id"));
    }

    /**
     * Two messages with the chat closed make the dot read 2, and opening the chat shows both. A
     * third message goes into the open chat, and the latest notification still reads 第二条, so the
     * third posted none. The dot ends INVISIBLE.
     */
    @Test
    public void unreadMessagesCountUntilTheChatIsOpenAndAnOpenChatTakesTheNext() throws Exception {
        String token = Advisors.register("13900001304", "secret1");
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "7");
        MainActivity main = TestSupport.loginToHome("13900001304", "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        TextView name = main.findViewById(R.id.staff_name1), dot = main.findViewById(R.id.dot_new1);
        TestSupport.awaitRunning(() -> "王顾问".equals(name.getText().toString()));
        toBackground();
        JSONObject from = new JSONObject().put("name", "王顾问").put("head", "").put("sex", 2);

        send("7", Conversation.ConversationType.PRIVATE, "第一条", from);
        send("7", Conversation.ConversationType.PRIVATE, "第二条", from);
        TestSupport.awaitRunning(() -> "2".equals(dot.getText().toString()));
        assertEquals(View.VISIBLE, dot.getVisibility());

        main.findViewById(R.id.staff1_layout1).performClick();
        ChatActivity chat = TestSupport.next(main);
        ListView list = chat.findViewById(R.id.chat_list);
        TestSupport.awaitRunning(() -> Advisors.chat(list).size() == 2);
        send("7", Conversation.ConversationType.PRIVATE, "第三条", from);
        TestSupport.awaitRunning(() -> Advisors.chat(list).contains("第三条"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("王顾问第二条", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    /**
     * A SYSTEM message of type 21 is expected to be stored once for the user, to be notified as
     * nickname plus message, and to open the notice list.
     */
    @Test
    public void aSystemNotificationOpensItsDetail() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001302", "secret1");
        toBackground();

        send("10000", Conversation.ConversationType.SYSTEM, "您的会员已续期一年", new JSONObject().put("title", "会员通知")
                .put("message_type", 21).put("created_at", "1700000000000").put("user", new JSONObject().put("nickname", "瘦啦")));

        SystemNotifyActivity notices = openNotification("瘦啦您的会员已续期一年");
        // The selection filters by user and system_type 21, so a count of 1 shows that the notice
        // was stored exactly once.
        Cursor stored = main.getContentResolver().query(ThinContract.MessageNotify.contentUri, null, "userId=? AND system_type=21", new String[]{UserManager.getUserId()}, null);
        assertEquals(1, stored.getCount());
        stored.close();
        // The notice is picked by its content column and its detail screen must show the message.
        Advisors.pick(notices.findViewById(R.id.my_list), "content", "您的会员已续期一年");
        SystemNotifyDetailActivity detail = TestSupport.next(notices);
        assertTrue(((TextView) detail.findViewById(R.id.system_notify_text)).getText().toString().contains("您的会员已续期一年"));

        // A long press deletes the notice that was pressed (list positions count the header row).
        ListView list = notices.findViewById(R.id.my_list);
        // The listener is called directly at the first data row, whose position equals the header
        // count, with a null view and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        Advisors.confirm();
        // This second query filters only by user, so no notice of any type may remain after the
        // confirm.
        Cursor left = main.getContentResolver().query(ThinContract.MessageNotify.contentUri, null, "userId=?", new String[]{UserManager.getUserId()}, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    /**
     * A SYSTEM message of type 27 that names diagnosis log 301 is expected to open
     * StaffReplyActivity. That thread is expected to load the annotation text for log 301.
     */
    @Test
    public void repliesToAStaffAnnotation() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001303", "secret1");
        toBackground();

        send("10000", Conversation.ConversationType.SYSTEM, "王顾问批注了您的日志", new JSONObject().put("title", "顾问批注").put("message_type", 27)
                .put("created_at", "1700300000000").put("user", new JSONObject().put("nickname", "王顾问"))
                .put("diagnosisLog", new JSONObject().put("id", "301").put("customerId", UserManager.getUserId())));

        StaffReplyActivity thread = openNotification("王顾问王顾问批注了您的日志");
        ListView list = thread.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Advisors.rows(list, "content").contains("本周体重下降明显，继续保持"));
        // getView at the header count builds the first data row. Its tv_reply1 is expected to
        // start with the author and role, as in 王顾问(营养师): followed by the text.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String shown = ((TextView) row.findViewById(R.id.tv_reply1)).getText().toString();
        assertTrue(shown, shown.startsWith("王顾问(营养师): 本周体重下降明显"));
        // The row's reply control is tapped before typing, and send posts the reply.
        row.findViewById(R.id.tv_reply).performClick();
        ((EditText) thread.findViewById(R.id.et_input)).setText("谢谢王老师");
        thread.findViewById(R.id.btn_send).performClick();

        // Success is checked on the server by polling the postils of log 301 until the reply text
        // appears.
        TestSupport.awaitRunning(() -> TestSupport.post("diagnosis_postil/query_postil", "token", UserManager.getToken(), "log_id", "301").contains("谢谢王老师"));
    }
}
