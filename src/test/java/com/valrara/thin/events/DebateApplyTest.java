/*
 * Checks the debate application form for topic 31. The form lists the topic's questions, each with
 * an answer field, and refuses to send until all of them are answered. Once sent, the answers are
 * stored on the server, and the form shows the application as pending when reopened. Answers are
 * typed through answer, which finds a question's row in the list.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.CompetitionApplyActivity;
import com.valrara.thin.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebateApplyTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The form lists the debate's questions; it is sent only with every answer, and once it is sent it reads 待审核. */
    @Test
    public void applyAsADebater() {
        MainActivity main = TestSupport.loginToHome("13900001521", "secret1");
        CompetitionApplyActivity apply = Robolectric.buildActivity(CompetitionApplyActivity.class,
                new Intent(main, CompetitionApplyActivity.class).putExtra("topic_id", "31")).setup().get();
        ListView list = apply.findViewById(R.id.my_list);
        TextView submit = apply.findViewById(R.id.btn_submit);
        // Loading counts as done once the last question is listed and the button reads 提交.
        TestSupport.awaitRunning(() -> Events.inList(list, "你支持哪一方，为什么？") != null && "提交".contentEquals(submit.getText()));
        answer(list, "你的减肥经历？", "瘦了五公斤");
        submit.performClick();
        // With one answer missing, a toast asks for all answers, and no debate_applies row exists
        // for this user.
        assertEquals("请先完成所有问题！", ShadowToast.getTextOfLatestToast());
        assertTrue(Events.rows("debate_applies", "user_id", UserManager.getCurrentUserId()).isEmpty());

        answer(list, "你支持哪一方，为什么？", "应该吃，少吃");
        submit.performClick();
        TestSupport.awaitRunning(() -> !Events.rows("debate_applies", "user_id", UserManager.getCurrentUserId()).isEmpty());
        // Both answers are stored together in the row's content field, and the screen then
        // finishes.
        String content = String.valueOf(Events.rows("debate_applies", "user_id", UserManager.getCurrentUserId()).get(0).get("content"));
        assertTrue(content, content.contains("瘦了五公斤") && content.contains("应该吃，少吃"));
        TestSupport.awaitRunning(apply::isFinishing);

        CompetitionApplyActivity again = Robolectric.buildActivity(CompetitionApplyActivity.class,
                new Intent(main, CompetitionApplyActivity.class).putExtra("topic_id", "31")).setup().get();
        TextView state = again.findViewById(R.id.btn_submit);
        // Reopened for the same topic, the submit button reads 待审核 instead of 提交.
        TestSupport.awaitRunning(() -> "待审核".contentEquals(state.getText()));
    }

    private static void answer(ListView list, String question, String text) {
        // The view found by the question's text sits inside the row, so its parent holds that
        // question's answer field.
        View row = (View) Events.inList(list, question).getParent();
        ((EditText) row.findViewById(R.id.et_content)).setText(text);
    }
}
