/*
 * Logs a user in, sets that user's points in the fixtures to 120, opens the fourth tab and checks
 * that the points line reads the whole sentence with 120.
 */
package com.valrara.thin.points;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void meTabShowsThePoints() {
        MainActivity main = TestSupport.loginToHome("13900001201", "secret1");
        Fixtures.setPoints("13900001201", 120);
        main.findViewById(R.id.indicator_four).performClick();
        // Waits both for the view to exist and for its text to contain 120, because the tab is
        // built after the click and the count may arrive later; only then is the exact sentence
        // compared.
        TestSupport.await(() -> main.findViewById(R.id.tv_point) != null
                && ((TextView) main.findViewById(R.id.tv_point)).getText().toString().contains("120"));
        assertEquals("您共有120积分！", ((TextView) main.findViewById(R.id.tv_point)).getText().toString());
    }
}
