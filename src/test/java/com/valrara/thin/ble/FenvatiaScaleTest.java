package com.valrara.thin.ble;

import static org.junit.Assert.assertEquals;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.device.FenvatiaScale;
import com.valrara.thin.widget.BalanceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so the app starts as a fresh process (the scanner and the BLE SDK are process-wide singletons).
@Config(application = ScaleHostApp.class, instrumentedPackages = "scale.fenvatia")
public class FenvatiaScaleTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The home tab finds the scale, binds the user on it through the vendor service, and stores the parsed weighing. */
    @Test
    public void weighIn() {
        FenvatiaScale scale = new FenvatiaScale("7C:EC:79:00:00:02", "FENVATIA-SIGNAL-MW");
        MainActivity main = Scales.userOnHome("13900000911");
        BalanceView balance = main.findViewById(R.id.my_balance);
        TestSupport.await(Host::scanning);
        Host.inRange(() -> scale.userId != -1, scale);
        assertEquals("已连接蓝牙秤", Host.state(balance));
        assertEquals(172, scale.height);
        assertEquals(1, scale.sex);
        assertEquals(UserManager.getCurrentUser().age, scale.age);

        scale.weigh(70.3, 22.5);
        TestSupport.await(() -> !Scales.storedWeights().isEmpty());
        assertEquals(70.3f, balance.getWeight(), 0.001);
        assertEquals("70.3/22.5", Scales.storedWeights());
        TestSupport.await(() -> TestSupport.post("weight/get_weight", "token", UserManager.getToken()).contains("70.3"));
    }
}
