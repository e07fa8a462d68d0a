/*
 * Checks where a tap on the home banner leads. With an article id, a WebViewWithNumberActivity
 * opens carrying that id and title, loads the article page from the test server and fills in its
 * like and view counts. With the seed's article id blanked, the banner's link still opens the same
 * page. The second test edits the shared seed map in place and puts the old value back in finally.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.WebViewWithNumberActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void aBannerTapOpensItsArticle() {
        MainActivity main = TestSupport.loginToHome("13900000841", "secret1");
        TestSupport.tapBanner(main);
        // getNextStartedActivity consumes the intent, which is then built into a real activity
        // below so the test can see what the article screen does with it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewWithNumberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("article_id"));
        assertEquals("减脂知识", intent.getStringExtra("title"));
        WebViewWithNumberActivity article = Robolectric.buildActivity(WebViewWithNumberActivity.class, intent).setup().get();
        // The expected URL is built from the server's baseUrl, so the assertion holds wherever the
        // test server listens.
        assertEquals(TestSupport.server().baseUrl() + "/static/article11.html", shadowOf((android.webkit.WebView) HomeSupport.find(article.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        TextView likes = article.findViewById(R.id.tv_like_num);
        // Waits until the like count holds any text at all; the view count is only checked for
        // visibility.
        TestSupport.awaitRunning(() -> likes.length() > 0);
        assertTrue(likes.isShown() && article.findViewById(R.id.tv_view_num).isShown());
    }

    /** A banner with a link and no article opens its web page. */
    @Test
    @SuppressWarnings("unchecked")
    public void aLinkBannerOpensItsPage() {
        // Walks the seed as nested maps (config, banners, value), then takes the first entry of
        // the main list, which is the banner tapped below.
        Map<String, Object> banners = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) TestSupport.seed().get("config")).get("banners")).get("value");
        Map<String, Object> banner = ((List<Map<String, Object>>) banners.get("main")).get(0);
        // put returns the previous article id, which is kept so that finally can restore it for
        // other tests that read the same seed.
        Object articleId = banner.put("article_id", "");
        try {
            MainActivity main = TestSupport.loginToHome("13900000842", "secret2");
            TestSupport.tapBanner(main);
            WebViewWithNumberActivity page = TestSupport.next(main, WebViewWithNumberActivity.class);
            assertEquals(TestSupport.server().baseUrl() + "/static/article11.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            banner.put("article_id", articleId);
        }
    }
}
