/*
 * Checks deletion in the weight manager screen. Two server weights are seeded, from two days ago
 * and one day ago. The Me tab's weight data entry opens DataManagerActivity, the top-right action
 * is pressed, and the 70.0 row is selected and deleted once the dialog is confirmed. Afterwards
 * exactly one row remains on screen, one local record and one server record, and all of them read
 * 69.5.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.DataManagerActivity;
import com.valrara.thin.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The rows that the weight list shows, as the weights they read. */
    private static java.util.List<View> rows(DataManagerActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.my_list);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.data_weight) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String weightOf(View row) {
        return ((TextView) row.findViewById(R.id.data_weight)).getText().toString();
    }

    @Test
    public void aSelectedWeightRecordIsDeletedOnBothSides() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900000831", "secret1");
        // Pairs of days ago and kilograms: 70.0 two days ago and 69.5 one day ago.
        HomeSupport.serverFixtureWeights(2, 70.0, 1, 69.5);
        main.findViewById(R.id.indicator_four).performClick();
        shadowOf(main).clearNextStartedActivities(); // the request to turn Bluetooth on
        main.findViewById(R.id.personal_weight_data).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DataManagerActivity screen = Robolectric.buildActivity(DataManagerActivity.class, intent).setup().get();
        // Runs a frame per poll until both seeded weights show as rows.
        TestSupport.await(() -> HomeSupport.afterFrame(() -> rows(screen).size() == 2));

        // The top-right action is pressed before any row is clicked; the row click and data_delete
        // that follow rely on this order.
        screen.findViewById(R.id.action_text_right).performClick();
        View row = rows(screen).stream().filter(r -> weightOf(r).equals("70.0")).findFirst().get();
        row.performClick();
        screen.findViewById(R.id.data_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick(); // 确定
        // Both sides must change in the same poll: the server must hold one record and the screen
        // must show one row.
        TestSupport.await(() -> HomeSupport.afterFrame(() -> HomeSupport.serverWeights().length() == 1 && rows(screen).size() == 1));

        assertEquals("69.5", weightOf(rows(screen).get(0)));
        assertEquals(1, HomeSupport.localWeights().size());
        assertEquals(69.5, HomeSupport.serverWeights().getJSONObject(0).getDouble("weight"), 0.01);
    }
}
