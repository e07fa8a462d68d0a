/*
 * Robolectric tests of the lottery screen reached from the home tab's lottery icon. They read the
 * remaining-draw label, press the wheel's go button, and check the win dialog and the draw log
 * against rows in the server's lottery_draws table. The second test seeds three draws with
 * Fixtures.add first, then expects a count of zero, a refusal toast and no new row. Each test logs
 * in with its own phone number and filters draws by that user's id.
 */
package com.valrara.thin.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.LotteryActivity;
import com.valrara.thin.activity.LotteryLogActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.widget.StaffNoticeDialog;
import com.valrara.thin.widget.lottery.LotteryView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so both tests share one server.
        TestSupport.server();
    }

    @Test
    public void drawAPrizeAndSeeItInTheLog() {
        MainActivity main = TestSupport.loginToHome("13900001221", "secret1");
        // The icon appears only after home loads, so the wait comes before the click.
        TestSupport.awaitRunning(() -> main.findViewById(R.id.ivLottery) != null && main.findViewById(R.id.ivLottery).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ivLottery).performClick();
        // Robolectric does not launch the started intent itself, so the activity is built from it
        // here.
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, TestSupport.started(main, LotteryActivity.class)).setup().get();
        TextView count = lottery.findViewById(R.id.tvCount);
        // A fresh account shows 3 remaining draws.
        TestSupport.awaitRunning(() -> "您的剩余次数：3次".equals(count.getText().toString()));

        ((LotteryView) lottery.findViewById(R.id.lotteryView)).getBtnGo().performClick();
        // The win dialog only shows after the draw response arrives.
        TestSupport.awaitRunning(() -> ShadowDialog.getLatestDialog() instanceof StaffNoticeDialog && ShadowDialog.getLatestDialog().isShowing());
        Object uid = Fixtures.user("13900001221").get("id");
        // Both ids go through String.valueOf, so a numeric id and a string id compare equal.
        List<Map<String, Object>> draws = TestSupport.table("lottery_draws").stream().filter(d -> String.valueOf(uid).equals(String.valueOf(d.get("user_id")))).collect(Collectors.toList());
        assertEquals(1, draws.size());
        Map<String, Object> draw = draws.get(0);
        Dialog won = ShadowDialog.getLatestDialog();
        // The expected title is built from the stored draw's level_name, so the test holds
        // whichever prize is drawn.
        assertEquals("恭喜您中了" + draw.get("level_name"), ((TextView) won.findViewById(R.id.tvTitle)).getText().toString());
        won.dismiss();
        // One draw takes the count from 3 to 2.
        TestSupport.awaitRunning(() -> "您的剩余次数：2次".equals(count.getText().toString()));

        lottery.findViewById(R.id.btnLog).performClick();
        LotteryLogActivity log = Robolectric.buildActivity(LotteryLogActivity.class, TestSupport.started(lottery, LotteryLogActivity.class)).setup().get();
        RecyclerView list = log.findViewById(R.id.recyclerView);
        TestSupport.awaitRunning(() -> list.getAdapter().getItemCount() == 1);
        // The log row shows the prize name and its code from the same draw row.
        assertTrue(Views.inRecycler(list, 0, (String) draw.get("name")));
        assertTrue(Views.inRecycler(list, 0, "兑换码：" + draw.get("code")));
    }

    @Test
    public void noDrawIsLeftOnceTheChancesAreUsed() {
        String phone = "13900001222";
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        Object uid = Fixtures.user(phone).get("id");
        for (int i = 0; i < 3; i++) {
            // Three rows with ids 9000 to 9002 use up the chances: a label that started at 3 now
            // reads 0.
            Fixtures.add("lottery_draws", "id", 9000L + i, "user_id", uid, "name", "运动毛巾", "created_at", System.currentTimeMillis());
        }
        TestSupport.awaitRunning(() -> main.findViewById(R.id.ivLottery) != null && main.findViewById(R.id.ivLottery).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ivLottery).performClick();
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, TestSupport.started(main, LotteryActivity.class)).setup().get();
        TestSupport.awaitRunning(() -> "您的剩余次数：0次".equals(((TextView) lottery.findViewById(R.id.tvCount)).getText().toString()));

        ((LotteryView) lottery.findViewById(R.id.lotteryView)).getBtnGo().performClick();
        // With an always-true condition, this wait only lets pending work run before the toast is
        // read.
        TestSupport.awaitRunning(() -> true);
        assertEquals("您的抽奖次数已用完！", ShadowToast.getTextOfLatestToast());
        // Still exactly 3 rows, so the refused draw added none.
        assertEquals(3, TestSupport.table("lottery_draws").stream().filter(d -> String.valueOf(uid).equals(String.valueOf(d.get("user_id")))).count());
    }
}
