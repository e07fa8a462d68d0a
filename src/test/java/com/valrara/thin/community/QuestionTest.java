/*
 * Drives the question flow against the server that TestSupport starts once for the class. A
 * logged-in user posts a question, finds it on their own page, opens its detail and answers it
 * there. A second case checks that a question that is too short never reaches the server. Each
 * test checks the screen (toasts, list rows) and also the record on the server, read back through
 * its endpoints, so the two must agree.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.PublicQuestionActivity;
import com.valrara.thin.activity.SocialDetailActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /**
     * Runs once before both tests, so they share one server and its data; each test logs in with
     * its own phone number so their topics stay apart.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A question asked by the intent of its only starter (the unreached points task list), opened from the asker's page, answered. */
    @Test
    public void askAndAnswerAQuestion() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900110001", "secret1");
        // The screen is built straight from a plain Intent with main as the context and no extras,
        // which is how the test reaches it without the task list.
        PublicQuestionActivity ask = Robolectric.buildActivity(PublicQuestionActivity.class,
                new Intent(main, PublicQuestionActivity.class)).setup().get();
        ((EditText) ask.findViewById(R.id.et_content)).setText("晚上吃水果会胖吗？");
        // The right-hand title-bar action submits the question; the test waits for the screen to
        // finish before it reads the toast.
        ask.findViewById(R.id.action_text_right).performClick();
        TestSupport.awaitRunning(ask::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        PersonDetailNewActivity page = Community.ownPage(main);
        ListView questions = Community.questions(page, 1);
        // With header views, the list's adapter counts headers first, so position
        // getHeaderViewsCount() is the first question row.
        TextView title = questions.getAdapter().getView(questions.getHeaderViewsCount(), null, questions).findViewById(R.id.tv_title);
        assertEquals("晚上吃水果会胖吗？", title.getText().toString());
        Community.pick(questions, 0);
        // The detail is built from the intent the page actually started, so its "id" extra is the
        // one the page chose for the picked row.
        ActivityController<SocialDetailActivity> shown = Robolectric.buildActivity(SocialDetailActivity.class,
                TestSupport.started(page, SocialDetailActivity.class)).setup();
        SocialDetailActivity detail = shown.get();
        String id = detail.getIntent().getStringExtra("id");
        assertEquals("2", Community.topicOnServer(id).getString("channel"));
        // The server keeps content as a JSON string, so it is parsed again and its "text" field is
        // compared with what was typed.
        assertEquals("晚上吃水果会胖吗？", new JSONObject(Community.topicOnServer(id).getString("content")).getString("text"));

        detail.findViewById(R.id.question_reply).performClick();
        // The reply button on the detail opens the same question screen, this time to answer.
        PublicQuestionActivity answer = TestSupport.next(detail, PublicQuestionActivity.class);
        ((EditText) answer.findViewById(R.id.et_content)).setText("适量就不会，少吃高糖的");
        answer.findViewById(R.id.action_text_right).performClick();
        TestSupport.awaitRunning(answer::isFinishing);
        // The server's reply_num must be 1 before the UI is checked, so a failure here points at
        // the post and not at the list.
        assertEquals(1, Community.topicOnServer(id).optInt("reply_num"));
        // The test relies on a pause and resume of the detail to bring the new answer into its
        // list, then waits for the row instead of reading it at once.
        shown.pause().resume();
        ListView answers = detail.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Community.rows(answers) == 1);
        TextView row = answers.getAdapter().getView(answers.getHeaderViewsCount(), null, answers).findViewById(R.id.tv_content);
        assertEquals("适量就不会，少吃高糖的", row.getText().toString());
    }

    /** A question of fewer than five characters is refused on the device. */
    @Test
    public void aShortQuestionIsRefused() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900110002", "secret1");
        PublicQuestionActivity ask = Robolectric.buildActivity(PublicQuestionActivity.class,
                new Intent(main, PublicQuestionActivity.class)).setup().get();
        ((EditText) ask.findViewById(R.id.et_content)).setText("吃啥好");
        ask.findViewById(R.id.action_text_right).performClick();
        // Read right after the click with no wait, so the refusal must be decided on the device
        // before any request.
        assertEquals("内容不可以少于5个字符哦", ShadowToast.getTextOfLatestToast());
        // Asks the server for this user's channel "2" topics; an empty rows array shows that
        // nothing was posted.
        JSONObject mine = new JSONObject(TestSupport.post("topic/list_user_dynamic", "user_id", UserManager.getUserId(), "channel", "2"));
        assertEquals(0, mine.getJSONObject("data").getJSONObject("topics").getJSONArray("rows").length());
    }
}
