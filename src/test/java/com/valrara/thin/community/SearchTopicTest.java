/*
 * Tests the topic search screen, which the tests start by its intent because no screen launches
 * it. A private helper types a keyword and waits until exactly one question is listed. One case
 * opens that row and checks that the detail carries the matching topic id. The other checks that
 * an answer made only of an image is summed up by a placeholder.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SearchTopicActivity;
import com.valrara.thin.activity.SocialDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTopicTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** SearchTopicActivity, which nothing starts, by its intent: a keyword finds the matching question only. */
    @Test
    public void searchATopic() {
        String token = Community.author("13900030001");
        // Only this question contains the keyword; the second one shares none of its words, so a
        // correct search lists exactly one row.
        String id = Community.topic(token, "2", "喝水能减肥吗", "每天八杯水");
        Community.topic(token, "2", "跑步多久有效果", "每次半小时");
        SearchTopicActivity search = search(TestSupport.loginToHome("13900030002", "secret1"), "喝水");
        ListView list = search.findViewById(R.id.my_list);

        // The row's detail must carry the id of the question that matched.
        Community.pick(list, 0);
        SocialDetailActivity detail = TestSupport.next(search, SocialDetailActivity.class);
        assertEquals(id, detail.getIntent().getStringExtra("id"));
    }

    /** A question whose answer is a picture only shows the picture placeholder as its answer. */
    @Test
    public void anImageAnswerShowsThePlaceholder() throws Exception {
        String token = Community.author("13900030003");
        String id = Community.topic(token, "2", "燕麦片怎么吃", "早餐还是晚餐");
        // The answer has empty text and a single image, with content sent as a JSON string like
        // the app's own posts.
        TestSupport.post("topic/reply_topic", "token", token, "topic_id", id, "content", new JSONObject().put("text", "")
                .put("images", new JSONArray().put(new JSONObject().put("url", "http://img.example/oat.jpg"))).toString());
        ListView list = search(TestSupport.loginToHome("13900030004", "secret1"), "燕麦片").findViewById(R.id.my_list);

        // Headers come first in the adapter's positions, so this is the first question row.
        int position = list.getHeaderViewsCount();
        TextView answer = list.getAdapter().getView(position, null, list).findViewById(R.id.tv_content);
        // With no text in the answer, the row shows the picture placeholder.
        assertEquals("[图片]", answer.getText().toString());
    }

    /** SearchTopicActivity, which nothing starts, by its intent, once the keyword has found one question. */
    private static SearchTopicActivity search(MainActivity main, String keyword) {
        SearchTopicActivity search = Robolectric.buildActivity(SearchTopicActivity.class,
                new Intent(main, SearchTopicActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        ListView list = search.findViewById(R.id.my_list);
        // The helper expects a keyword that matches exactly one question.
        TestSupport.awaitRunning(() -> Community.rows(list) == 1);
        return search;
    }
}
