/*
 * Logs a user in, opens the turntable draw screen straight from its intent and spins it once. The
 * prize dialog is checked against the single draw row stored for that user in turntable_draws. The
 * prize record screen is then opened and its list must hold that prize's name and code.
 */
package com.valrara.thin.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MyPrizeRecordActivity;
import com.valrara.thin.activity.TurntableDrawActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TurntableTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Nothing in the app starts the wheel: it is opened by its intent, once logged in. */
    @Test
    public void spinTheWheelAndSeeThePrize() {
        TestSupport.loginToHome("13900001231", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TurntableDrawActivity.class);
        TurntableDrawActivity wheel = Robolectric.buildActivity(TurntableDrawActivity.class, intent).setup().get();
        // The draw button is clicked only after draw_layout is shown.
        TestSupport.awaitRunning(() -> wheel.findViewById(R.id.draw_layout).isShown());

        wheel.findViewById(R.id.click_draw_img).performClick();
        // The latest dialog must be showing and hold prize_name_tv2, so a different dialog without
        // that view is not taken for the prize.
        TestSupport.awaitRunning(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.prize_name_tv2) != null);
        Object uid = Fixtures.user("13900001231").get("id");
        // user_id is compared as a string, so it matches whatever type the row stores; one spin
        // must leave exactly one row.
        List<Map<String, Object>> draws = TestSupport.table("turntable_draws").stream().filter(d -> String.valueOf(uid).equals(String.valueOf(d.get("user_id")))).collect(Collectors.toList());
        assertEquals(1, draws.size());
        Map<String, Object> draw = draws.get(0);
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals(draw.get("name"), ((TextView) won.findViewById(R.id.prize_name_tv2)).getText().toString());
        // Clicks the dialog's self_receive_tv option before leaving the dialog.
        won.findViewById(R.id.self_receive_tv).performClick();

        wheel.findViewById(R.id.draw_record_tv).performClick();
        MyPrizeRecordActivity record = Robolectric.buildActivity(MyPrizeRecordActivity.class, TestSupport.started(wheel, MyPrizeRecordActivity.class)).setup().get();
        ListView list = record.findViewById(R.id.my_list);
        // The list's rows are waited for by the prize name; the code, which may not be stored as a
        // string, is then looked for as text.
        TestSupport.awaitRunning(() -> Views.inList(list, (String) draw.get("name")) != null);
        assertNotNull(Views.inList(list, String.valueOf(draw.get("code"))));
    }
}
