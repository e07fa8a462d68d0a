/*
 * Exercises the chat screen with bound advisor 7. It sends a text and an image, reloads the
 * history by reopening the chat, deletes a message from its long-press popup, sends an emoji, and
 * closes the emoji panel with Back. Rows are read through Advisors.chat, which maps each one to
 * its text, or to [图片] for a visible image, so checks compare plain string lists in order. The
 * image picker never runs: the test catches the intent that starts MultiImageSelectorActivity and
 * hands back a select_result list through receiveResult. Each reopen finishes the current
 * ChatActivity and opens a new one from the same MainActivity.
 */
package com.valrara.thin.advisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MultiImageSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs once before the test, ahead of its register, apply and login posts.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Logs in with advisor 7 bound and opens the chat from the advisor tab. */
    static ChatActivity chatWithAdvisor(MainActivity main) {
        // Slot one is polled with await until it names 王顾问, and only then is it tapped.
        // String.valueOf turns a null text into a string, so the check cannot throw.
        main.findViewById(R.id.indicator_three).performClick();
        TestSupport.await(() -> "王顾问".equals(String.valueOf(((TextView) main.findViewById(R.id.staff_name1)).getText())));
        main.findViewById(R.id.staff1_layout1).performClick();
        return TestSupport.next(main);
    }

    @Test
    public void sendsATextAndAnImageReadsThemBackAndDeletesOne() throws Exception {
        // Advisor 7 is bound on the server before login so the advisor tab lists it.
        String token = Advisors.register("13900001201", "secret1");
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "7");
        MainActivity main = TestSupport.loginToHome("13900001201", "secret1");
        ChatActivity chat = chatWithAdvisor(main);

        ((EditText) chat.findViewById(R.id.text_edit)).setText("你好，王老师");
        // The sent row appears asynchronously, so the list is polled for the text.
        chat.findViewById(R.id.input_commit).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        TestSupport.awaitRunning(() -> Advisors.chat(list).contains("你好，王老师"));

        // The file only needs to exist at a path the chat can be given; the test writes 2048 zero
        // bytes and never reads them back.
        File photo = new File(chat.getCacheDir(), "meal.jpg");
        Files.write(photo.toPath(), new byte[2048]);
        chat.findViewById(R.id.image_input).performClick();
        // The test asserts that tapping the image input starts MultiImageSelectorActivity before
        // it answers that intent.
        Intent selector = shadowOf(chat).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        // The picked path comes back under select_result with RESULT_OK, and the chat is then
        // expected to show an image row.
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        TestSupport.awaitRunning(() -> Advisors.chat(list).contains("[图片]"));

        // Reopening makes the new screen load its history instead of keeping the old list's rows.
        // The expected order is the text first, then the image.
        chat.finish();
        ChatActivity again = chatWithAdvisor(main);
        ListView history = again.findViewById(R.id.chat_list);
        TestSupport.awaitRunning(() -> Advisors.chat(history).size() == 2);
        assertEquals(List.of("你好，王老师", "[图片]"), Advisors.chat(history));

        // shownText searches only laid-out children, so the row must be on screen. The delete
        // button is taken from the application's latest popup window.
        TextView text = Advisors.shownText(history, "你好，王老师");
        text.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_btn).performClick();
        // The text has to leave the open list, and the next reopen checks that the deletion stuck,
        // leaving only the image.
        TestSupport.awaitRunning(() -> Advisors.chat(history).equals(List.of("[图片]")));
        again.finish();
        ChatActivity last = chatWithAdvisor(main);
        ListView left = last.findViewById(R.id.chat_list);
        TestSupport.awaitRunning(() -> Advisors.chat(left).size() == 1);
        assertEquals(List.of("[图片]"), Advisors.chat(left));

        // A tapped emoji goes into the message box and is sent.
        last.findViewById(R.id.emo_input).performClick();
        ViewPager pager = last.findViewById(R.id.emo_pager);
        // The pager builds its first GridView asynchronously. Its first cell is tapped and the
        // code [微笑] is expected in the edit box.
        TestSupport.awaitRunning(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0);
        GridView emos = (GridView) pager.getChildAt(0);
        emos.performItemClick(emos.getChildAt(0), 0, 0);
        assertEquals("[微笑]", ((EditText) last.findViewById(R.id.text_edit)).getText().toString());
        last.findViewById(R.id.input_commit).performClick();
        TestSupport.awaitRunning(() -> Advisors.chat(left).contains("[微笑]"));

        // Back closes the open emoji panel and leaves the chat open.
        last.findViewById(R.id.emo_input).performClick();
        // isShown is checked first so that the later false shows that Back closed the panel, not
        // that it never opened.
        assertTrue(last.findViewById(R.id.emo_pager).isShown());
        last.onBackPressed();
        assertFalse(last.findViewById(R.id.emo_pager).isShown());
        assertFalse(last.isFinishing());
    }
}
