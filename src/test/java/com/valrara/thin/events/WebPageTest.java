/*
 * Signs a user up directly on the server, then opens EventActivity and waits for its day counter
 * to read 1. It checks that the rules link opens WebViewActivity with the rules title and the
 * first rules page.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.EventActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any test.
        TestSupport.server();
    }

    /** The event page's rules link opens the first rules page (event_time 1) in the web page screen. */
    @Test
    public void openTheEventRulesPage() {
        MainActivity main = TestSupport.loginToHome("13900001561", "secret1");
        // The application is posted first, so the event screen has a sign-up to load.
        TestSupport.post("activity/apply", "token", UserManager.getToken(), "name", "赵六", "phone", "13900001561", "store_id", "1001", "initial_weight", "70");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, new Intent(main, EventActivity.class)).setup().get();
        // The day counter reading 1 shows the event data has loaded before the rules link is
        // tapped.
        TestSupport.awaitRunning(() -> "1".contentEquals(((android.widget.TextView) event.findViewById(R.id.tv_underway_day)).getText()));
        event.findViewById(R.id.tv_rule).performClick();

        WebViewActivity page = TestSupport.next(event, WebViewActivity.class);
        assertEquals("活动规则", page.getTitleText());
        // The rules page is loaded from a different host from the other event pages.
        assertEquals("http://server.example/thin/static/activity/rules.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
