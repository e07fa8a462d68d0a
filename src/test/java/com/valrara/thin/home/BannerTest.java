package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.WebViewWithNumberActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewWithNumberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("article_id"));
        assertEquals("减脂知识", intent.getStringExtra("title"));
        WebViewWithNumberActivity article = Robolectric.buildActivity(WebViewWithNumberActivity.class, intent).setup().get();
        assertEquals(TestSupport.server().baseUrl() + "/static/article11.html", shadowOf((android.webkit.WebView) HomeSupport.find(article.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }
}
