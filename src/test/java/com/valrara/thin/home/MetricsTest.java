/*
 * Checks that MetricsActivity, opened from the home tab's BMI circle, charts three days. Two
 * weights are seeded on the server, 70.0 from two days ago and 69.5 from one day ago, and 69.0 is
 * entered by hand today. The chart's drawn text must include each day's MM/dd label and all three
 * weights.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MetricsActivity;
import com.valrara.thin.widget.ChartView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void theMetricsScreenDrawsTheDaysRecorded() {
        MainActivity main = TestSupport.loginToHome("13900000821", "secret1");
        HomeSupport.serverFixtureWeights(2, 70.0, 1, 69.5);
        HomeSupport.enterWeight(main, "69", "0");

        shadowOf(main).clearNextStartedActivities(); // the request to turn Bluetooth on
        main.findViewById(R.id.bmi_circle).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MetricsActivity.class.getName(), intent.getComponent().getClassName());
        MetricsActivity metrics = Robolectric.buildActivity(MetricsActivity.class, intent).setup().get();
        ChartView chart = HomeSupport.find(metrics.getWindow().getDecorView(), ChartView.class);
        // The array holder lets the lambda keep the most recently drawn texts, and the checks
        // below read what the last poll recorded.
        List<String>[] texts = new List[1];
        // The chart is redrawn on every poll until the oldest weight shows up among its texts.
        TestSupport.await(() -> (texts[0] = HomeSupport.drawnTexts(chart)).contains("70.0"));

        SimpleDateFormat day = new SimpleDateFormat("MM/dd");
        // ago runs 2, 1, 0, matching the two seeded days and today. noon gives the same calendar
        // day that the seeding used.
        for (int ago = 2; ago >= 0; ago--) {
            assertTrue(texts[0].toString(), texts[0].contains(day.format(new Date(HomeSupport.noon(ago)))));
        }
        assertTrue(texts[0].contains("69.5") && texts[0].contains("69.0"));
    }
}
