/*
 * Enters 72.5 kg by hand on the home tab. It then waits until the server holds one record and the
 * newest local row's uploaded column reads 1. After that, the balance view, the local row and the
 * server record must all hold 72.5, and the BMI text must read 25.1.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.widget.BalanceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeighInTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void aWeightEnteredByHandIsShownStoredAndUploaded() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900000811", "secret1");

        HomeSupport.enterWeight(main, "72", "5");
        TestSupport.await(() -> HomeSupport.serverWeights().length() == 1 && "1".equals(HomeSupport.localWeights().get(0)[1]));

        assertEquals(72.5f, ((BalanceView) main.findViewById(R.id.my_balance)).getWeight(), 0.01f);
        assertEquals("72.5", HomeSupport.localWeights().get(0)[0]);
        assertEquals(72.5, HomeSupport.serverWeights().getJSONObject(0).getDouble("weight"), 0.01);
        assertEquals("25.1", ((TextView) main.findViewById(R.id.tv_bmi)).getText().toString());
    }
}
