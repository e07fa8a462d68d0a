/*
 * Starts the launcher activity on a first run and checks that the application object is ThinApp's
 * instance with a cache, and that a privacy MaterialDialog is showing with the expected title and
 * a content text that mentions the agreements.
 */
package com.valrara.thin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrara.thin.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Before the application is created, so that its start reaches the server stand-in too. */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void firstRunShowsThePrivacyDialog() {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The static instance must be the very application object Robolectric created for this
        // run.
        assertSame(RuntimeEnvironment.getApplication(), ThinApp.instance);
        assertNotNull(ThinApp.instance.getCache());
        // The most recently created dialog must be the privacy one, still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        assertTrue(dialog.isShowing());
        MaterialDialog privacy = (MaterialDialog) dialog;
        assertEquals("个人信息保护指引", privacy.getTitleView().getText().toString());
        TextView content = privacy.getContentView();
        assertTrue(content.getText().toString().contains("用户协议和隐私政策"));
    }
}
