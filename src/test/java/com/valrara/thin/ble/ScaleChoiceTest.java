/*
 * Puts an Icomon scale and a Fenvatia scale in range together and waits for the home tab's choice
 * dialog. Clicking the dialog's negative button must leave the balance in the Icomon connecting
 * state. The started-service queue must then hold a WBYService intent that carries the Icomon
 * scale's address.
 */
package com.valrara.thin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.device.FenvatiaScale;
import com.valrara.thin.device.IcomonScale;
import com.valrara.thin.widget.BalanceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// A sandbox of its own, so the app starts as a fresh process (the scanner and the BLE SDK are process-wide singletons).
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleHostApp.class, instrumentedPackages = "scale.choice")
public class ScaleChoiceTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** With both kinds of scale in range the home tab asks which one; picking the Icomon one connects to it. */
    @Test
    public void bothScalesAskWhichOne() {
        IcomonScale icomon = new IcomonScale("C8:B2:1E:00:00:03", "icomon BF");
        FenvatiaScale fenvatia = new FenvatiaScale("7C:EC:79:00:00:04", "FENVATIA-SIGNAL-MW");
        MainActivity main = Scales.userOnHome("13900000921");
        BalanceView balance = main.findViewById(R.id.my_balance);
        TestSupport.await(Host::scanning);
        // Both scales advertise until a dialog is showing; getLatestDialog is null before any
        // dialog is shown.
        Host.inRange(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), icomon, fenvatia);
        Dialog choose = ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the Icomon choice, as the assertions below
        // require.
        choose.findViewById(R.id.dialog_negative_button).performClick();
        TestSupport.await(() -> !choose.isShowing());
        assertEquals("正在连接沃莱称", Host.state(balance));
        // Started intents for other services are skipped until a WBYService one turns up; the loop
        // ends with null when the queue runs out.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().endsWith("WBYService")) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertTrue(started != null);
        assertEquals("C8:B2:1E:00:00:03", started.getStringExtra("com.icare.itmp.EXTRA_DEVICE_ADDRESS"));
    }
}
