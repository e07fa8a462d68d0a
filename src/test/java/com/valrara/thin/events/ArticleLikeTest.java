/*
 * Checks liking an article from its detail screen: the count shown, the toast, and the count the
 * server reports through query_article. Each test logs in to the test server, which is started
 * once for the class, then opens the detail screen directly with the extras the article list would
 * pass. The second test shows that the screen replaces the like_number extra with the server's
 * count before a tap adds to it.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.InformationDetailActivity;
import com.valrara.thin.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleLikeTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A tap likes the article and counts it up; a second tap takes the like back. */
    @Test
    public void likeAnArticle() {
        MainActivity main = TestSupport.loginToHome("13900001551", "secret1");
        // As the advisor tab's article list opens it.
        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, new Intent(main, InformationDetailActivity.class)
                .putExtra("article_id", "13").putExtra("name", "顾问说：平台期怎么办").putExtra("isSample", true).putExtra("like_number", 0)).setup().get();
        TextView likes = detail.findViewById(R.id.tv_like_num);
        // The detail's opening requests are left to finish before the first tap.
        TestSupport.awaitReplies();
        detail.findViewById(R.id.ll_like).performClick();
        // Liking shows 点赞成功 and raises the shown count from 0 to 1. The server's reply is checked
        // for like_num 1 as raw text, with the reply itself as the failure message.
        TestSupport.awaitRunning(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", likes.getText().toString());
        String onServer = TestSupport.post("article/query_article", "token", UserManager.getToken(), "id", "13");
        assertTrue(onServer, onServer.contains("\"like_num\":1"));

        // A second tap on the same control removes the like: the toast reads 取消成功, and the count
        // is back to 0 on screen and on the server.
        detail.findViewById(R.id.ll_like).performClick();
        TestSupport.awaitRunning(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", likes.getText().toString());
        onServer = TestSupport.post("article/query_article", "token", UserManager.getToken(), "id", "13");
        assertTrue(onServer, onServer.contains("\"like_num\":0"));
    }

    /** A like counts on from the server's count, which another reader's like raised after the list was loaded. */
    @Test
    public void aLikeCountsOnFromTheServersCount() throws Exception {
        // A second account, registered here, likes article 12 with the token from its registration
        // reply; state 1 is a like.
        String other = TestSupport.post("user/register", "phone", "13900001553", "password", TestSupport.md5("secret1"), "nickname", "user1553");
        TestSupport.post("article/like_article", "token", new JSONObject(other).getJSONObject("data").getString("token"), "id", "12", "state", "1");
        MainActivity main = TestSupport.loginToHome("13900001552", "secret1");
        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, new Intent(main, InformationDetailActivity.class)
                .putExtra("article_id", "12").putExtra("name", "早餐怎么吃").putExtra("like_number", 0)).setup().get();
        TextView likes = detail.findViewById(R.id.tv_like_num);
        // The extra says 0, but the screen shows 1 once the server's count arrives, and the tap
        // then counts on to 2.
        TestSupport.awaitRunning(() -> "1".contentEquals(likes.getText()));
        assertEquals("1", likes.getText().toString());
        detail.findViewById(R.id.ll_like).performClick();
        TestSupport.awaitRunning(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", likes.getText().toString());
    }
}
