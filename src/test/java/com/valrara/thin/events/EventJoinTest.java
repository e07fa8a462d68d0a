/*
 * Drives event sign-up end to end under Robolectric. After a login, the EventJoinActivity form is
 * filled and the city dialog confirmed. Its next button leads to EventJoin3Activity, where a
 * body-fat reading is pushed into the hosted fragment. The upload is then checked in three places:
 * the toast, the applications table read through Events.rows, and the screen started next. Each
 * step waits on what the one before it produced, so the calls must run in this order.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.EventActivity;
import com.valrara.thin.activity.EventJoin3Activity;
import com.valrara.thin.activity.EventJoinActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.bodyfat.BodyFatData;
import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.widget.BalanceView;
import com.valrara.thin.widget.ChooseDataDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventJoinTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any test, so every test below starts after it.
        TestSupport.server();
    }

    /** The sign-up form takes a name and a store, the event weigh-in takes the scale's weight, the upload signs the user up. */
    @Test
    public void signUpAndWeighIn() {
        MainActivity main = TestSupport.loginToHome("13900001501", "secret1");
        EventJoinActivity join = Robolectric.buildActivity(EventJoinActivity.class, new Intent(main, EventJoinActivity.class)).setup().get();
        EditText name = join.findViewById(R.id.et_name);
        // Waits until the form has loaded text into the name field; only then is the phone checked
        // and the name replaced, so a late load cannot overwrite the typed name.
        TestSupport.await(() -> name.getText().length() > 0);
        assertEquals("13900001501", ((TextView) join.findViewById(R.id.et_phone)).getText().toString());
        name.setText("张三");

        join.findViewById(R.id.rl_city).performClick();
        ((ChooseDataDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_right).performClick();
        assertEquals("北京市", ((TextView) join.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("瘦啦朝阳门体验店", ((TextView) join.findViewById(R.id.tv_store)).getText().toString());
        join.findViewById(R.id.btn_next).performClick();

        EventJoin3Activity weighIn = TestSupport.next(join);
        MainFragment home = Events.fragment(weighIn);
        // Feeds the reading straight into the fragment's callback with a weight of 68.4; the same
        // 68.4 is expected below in the balance view and as initial_weight on the server.
        home.onBodyFatData((byte) 0, 4, new BodyFatData("", 68.4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 1, 170, 0, 0, 0));
        // Both conditions must hold: the balance view shows the weight, and Events.localWeights
        // counts at least one row from the weight content URI (it counts 0 when the cursor is
        // null).
        TestSupport.await(() -> ((BalanceView) weighIn.findViewById(R.id.my_balance)).getWeight() == 68.4f && Events.localWeights() > 0);
        assertEquals(View.VISIBLE, weighIn.findViewById(R.id.btn_next).getVisibility());
        weighIn.findViewById(R.id.btn_next).performClick();

        // The screen finishing marks the end of the upload; only then are the toast and the stored
        // row checked.
        TestSupport.await(weighIn::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Events.rows compares field and value through String.valueOf, so the user id matches
        // whether the row keeps it as a number or as text.
        Map<String, Object> applied = Events.rows("applications", "user_id", UserManager.getCurrentUserId()).get(0);
        assertEquals("张三", applied.get("name"));
        assertEquals("1001", String.valueOf(applied.get("store_id")));
        assertEquals(68.4, ((Number) applied.get("initial_weight")).doubleValue(), 0.01);
        assertTrue(TestSupport.next(weighIn) instanceof EventActivity);
    }
}
