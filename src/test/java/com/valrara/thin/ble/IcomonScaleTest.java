/*
 * Weighs a user in end to end on a simulated Icomon scale. WBYService is made bindable before the
 * home screen opens. The scale advertises until the balance shows the connecting state, and only
 * then is the app's start command delivered to the service, which leads to the user's profile
 * being written to the scale. A live weighing must reach the balance, and a history record dated
 * today must be stored on the phone and on the server.
 */
package com.valrara.thin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.bodyfat.WBYService;
import com.valrara.thin.device.IcomonScale;
import com.valrara.thin.widget.BalanceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so the app starts as a fresh process (the scanner and the BLE SDK are process-wide singletons).
@Config(application = ScaleHostApp.class, instrumentedPackages = "scale.icomon")
public class IcomonScaleTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The home tab finds the scale, sets the user on it, shows the weighing and stores the record the scale syncs. */
    @Test
    public void weighInSyncsTheRecord() {
        IcomonScale scale = new IcomonScale("C8:B2:1E:00:00:01", "icomon BF");
        // Created before the home screen opens, so a bind from the app already receives this
        // service's binder.
        ServiceController<WBYService> service = Host.serviceFor(WBYService.class);
        MainActivity main = Scales.userOnHome("13900000901");
        BalanceView balance = main.findViewById(R.id.my_balance);
        TestSupport.await(Host::scanning);
        Host.inRange(() -> "正在连接沃莱称".equals(Host.state(balance)), scale);
        // The start command is delivered only once the connecting state is shown, when the app has
        // queued it.
        Host.deliverStart(service, WBYService.class);
        // The scale's height stays -1 until the user's profile is written, so this marks the end
        // of the user sync.
        TestSupport.await(() -> scale.height != -1);
        assertEquals("已连接蓝牙秤", Host.state(balance));
        assertEquals(1, scale.userId);
        assertEquals(1, scale.sex);
        assertEquals(172, scale.height);
        assertEquals(UserManager.getCurrentUser().age, scale.age);
        Calendar now = Calendar.getInstance();

        scale.weigh(64.4, 21.8, 20.0, 17.5, 7, 42.1, 1480, 2.6, 55.2, 30, 17.4);
        TestSupport.await(() -> balance.getWeight() == 64.4f);

        // The record is dated today at 08:30:00, with a two-digit year and a month shifted by one
        // because Calendar.MONTH counts from 0 (March gives 3).
        scale.sendHistory(new int[]{now.get(Calendar.YEAR) % 100, 1 + now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 8, 30, 0},
                64.4, 21.8, 20.0, 17.5, 7, 42.1, 1480, 2.6, 55.2, 17, 30);
        TestSupport.await(() -> !Scales.storedWeights().isEmpty());
        assertTrue(Scales.storedWeights(), Scales.storedWeights().startsWith("64.4/"));
        TestSupport.await(() -> TestSupport.post("weight/get_weight", "token", UserManager.getToken()).contains("64.4"));
    }
}
