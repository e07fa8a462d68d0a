/*
 * Checks that a customer can sign the agreement. An archive is created through
 * DiagnosisLogTest.archiveFor and the customer logs in before LoseWeightAgreementActivity opens.
 * Once the sign button is wired, the test draws on the SignView in the dialog it opens and
 * confirms. It then calls the web view's "sendObj" bridge method "send" by reflection and waits
 * for the server's signatures table to hold this archive with status "2" and an http signature
 * address. Finally the screen's state text must change.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.LoseWeightAgreementActivity;
import com.valrara.thin.widget.SignView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * xy holds x,y pairs: the finger goes down at the first pair, moves through the rest and lifts
     * at the last. With 8 values it goes down at (10,10), moves through (40,30), (80,20) and
     * (120,40), and lifts at (120,40) at t + 8. At least one pair is needed.
     */
    private static void stroke(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void aCustomerSignsTheAgreement() throws Exception {
        String archive = DiagnosisLogTest.archiveFor("13900001431", "21天减脂课程");
        TestSupport.loginToHome("13900001431", "secret");
        LoseWeightAgreementActivity agreement = Robolectric.buildActivity(LoseWeightAgreementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoseWeightAgreementActivity.class)).setup().get();
        View sign = agreement.findViewById(R.id.sign_tv);
        // The click listener is attached only after the screen has loaded, so clicking earlier
        // would do nothing.
        TestSupport.awaitRunning(sign::hasOnClickListeners);
        sign.performClick();
        // Looks for the shown dialog that holds a SignView; get() throws if no such dialog is
        // open.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> Care.find(d.getWindow().getDecorView(), SignView.class) != null).findFirst().get();
        SignView pad = (SignView) Care.find(dialog.getWindow().getDecorView(), SignView.class);
        // Until the pad is laid out its width is 0, and a stroke could not land inside it.
        TestSupport.awaitRunning(() -> pad.getWidth() > 0);
        stroke(pad, 10, 10, 40, 30, 80, 20, 120, 40);
        Care.withText(dialog.getWindow().getDecorView(), "确定").performClick();
        // Hiding the sign button is the visible sign that the confirmed signature was taken.
        TestSupport.awaitRunning(() -> !sign.isShown());

        Object bridge = shadowOf((WebView) agreement.findViewById(R.id.webview)).getJavascriptInterface("sendObj");
        // The bridge is known only as an Object here, so send is looked up and invoked by
        // reflection.
        bridge.getClass().getMethod("send").invoke(bridge);
        TestSupport.awaitRunning(() -> TestSupport.table("signatures").stream().anyMatch(s -> archive.equals(String.valueOf(s.get("archive_id")))
                && "2".equals(String.valueOf(s.get("status")))));
        // The first row for this archive is taken, and its signature value must be a URL.
        Map<String, Object> signed = TestSupport.table("signatures").stream().filter(s -> archive.equals(String.valueOf(s.get("archive_id")))).findFirst().get();
        assertTrue(String.valueOf(signed.get("signature")).startsWith("http"));
        android.widget.TextView state = agreement.findViewById(R.id.state_tv);
        TestSupport.awaitRunning(() -> "审核中".equals(state.getText().toString()));
    }
}
