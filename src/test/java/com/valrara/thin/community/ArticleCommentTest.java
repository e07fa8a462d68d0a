/*
 * Follows an article from the home banner to its comments. A comment is typed and sent, and it has
 * to show as the list's only row and as the first reply of article "11" on the server, whose
 * content is JSON with a "text" field. A reply is then posted straight to the server under that
 * comment. The comment's page has to show the comment text and one reply row.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.ReplyActivity;
import com.valrara.thin.activity.ReplyDetailNewActivity;
import com.valrara.thin.activity.WebViewWithNumberActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The home banner's article: its comments, a comment sent there, and the comment's own page. */
    @Test
    public void commentAnArticleAndOpenTheComment() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900160001", "secret1");
        TestSupport.tapBanner(main);
        WebViewWithNumberActivity article = TestSupport.next(main, WebViewWithNumberActivity.class);

        article.findViewById(R.id.ll_view).performClick();
        ReplyActivity comments = TestSupport.next(article, ReplyActivity.class);
        ((EditText) comments.findViewById(R.id.et_input)).setText("很有用，收藏了");
        comments.findViewById(R.id.btn_send).performClick();
        ListView list = comments.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        // The article is queried from the server; each reply's content is itself a JSON string and
        // is parsed a second time below.
        JSONObject onServer = new JSONObject(TestSupport.post("article/query_article", "id", "11")).getJSONObject("data");
        assertEquals("很有用，收藏了", new JSONObject(onServer.getJSONObject("replies").getJSONArray("rows").getJSONObject(0).getString("content")).getString("text"));

        // The next started activity has to be the comment's page; the reply is posted before that
        // page loads, so it must show up there.
        Community.pick(list, 0);
        // A line under the comment, written as plain text that holds the word "text".
        String comment = onServer.getJSONObject("replies").getJSONArray("rows").getJSONObject(0).getString("id");
        // The reply is posted with the logged-in user's token and the comment's id as parent_id.
        TestSupport.post("article/reply_article", "token", UserManager.getToken(), "article_id", "11", "parent_id", comment, "content", "read the text");
        ReplyDetailNewActivity detail = TestSupport.next(comments, ReplyDetailNewActivity.class);
        TextView content = detail.findViewById(R.id.topic_detail_content);
        // contentEquals compares with the CharSequence directly, with no toString.
        TestSupport.awaitRunning(() -> "很有用，收藏了".contentEquals(content.getText()));
        ListView lines = detail.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> lines.getAdapter() != null && Community.rows(lines) == 1);
    }
}
