package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.valrara.thin.R;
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
        View banner = main.findViewById(R.id.banner_image);
        TestSupport.await(() -> banner.getVisibility() == View.VISIBLE);

        shadowOf(main).clearNextStartedActivities(); // the request to turn Bluetooth on
        long t = android.os.SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewWithNumberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("article_id"));
        assertEquals("减脂知识", intent.getStringExtra("title"));
        WebViewWithNumberActivity article = Robolectric.buildActivity(WebViewWithNumberActivity.class, intent).setup().get();
        assertEquals(TestSupport.server().baseUrl() + "/static/article11.html", shadowOf((android.webkit.WebView) HomeSupport.find(article.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }
}
