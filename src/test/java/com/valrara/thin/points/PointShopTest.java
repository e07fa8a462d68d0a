/*
 * Tests exchanging point-shop items. openItem logs in, sets the balance with Fixtures.setPoints,
 * and walks from the Me tab to the shop to the item's detail. Along the way it waits until the
 * list and the shown balance have loaded. exchange confirms the exchange and fills in the delivery
 * dialog. The tests cover three outcomes: a success that deducts the price, saves the address and
 * opens the success screen; a refusal when the balance is below the price; and a server refusal
 * when the balance was cut after the detail screen loaded.
 */
package com.valrara.thin.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.ItemDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PointShopActivity;
import com.valrara.thin.activity.PurchaseSuccessActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointShopTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so each test uses its own phone number.
        TestSupport.server();
    }

    /** Logs in with the points granted, opens the shop from the Me tab and the item's detail from the shop. */
    private static ItemDetailActivity openItem(String phone, long points, String item) {
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        // setPoints first waits for the home sign-in to earn its points, so that reward cannot
        // change the figure set here afterwards.
        Fixtures.setPoints(phone, points);
        // The fourth indicator opens the Me tab, which holds my_point.
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.awaitRunning(() -> main.findViewById(R.id.my_point) != null);
        main.findViewById(R.id.my_point).performClick();
        Intent shopIntent = TestSupport.started(main, PointShopActivity.class);
        PointShopActivity shop = Robolectric.buildActivity(PointShopActivity.class, shopIntent).setup().get();
        ListView list = shop.findViewById(R.id.my_list);
        // This waits for both the item and a balance text equal to the granted points, e.g. "120",
        // so a stale balance is not accepted.
        TestSupport.awaitRunning(() -> Views.inList(list, item) != null
                && String.valueOf(points).equals(((TextView) shop.findViewById(R.id.tv_points)).getText().toString()));
        Views.clickCell(Views.inList(list, item));
        // The intent the click started is built into the activity by hand, as Robolectric does not
        // launch it.
        Intent detail = TestSupport.started(shop, ItemDetailActivity.class);
        ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, detail).setup().get();
        TestSupport.awaitRunning(() -> item.equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        return activity;
    }

    /** Confirms the exchange and fills in the delivery address. */
    private static void exchange(ItemDetailActivity detail, String phone) {
        detail.findViewById(R.id.btn_change).performClick();
        // The first dialog is the confirmation; its positive button opens the address dialog,
        // which then becomes the latest.
        Views.click(ShadowDialog.getLatestDialog(), R.id.dialog_positive_button);
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.goods_address_edit)).setText("上海市徐汇区1号");
        ((EditText) address.findViewById(R.id.goods_contact_edit)).setText("张三");
        ((EditText) address.findViewById(R.id.goods_phone_edit)).setText(phone);
        // Submitting the address dialog sends the exchange.
        Views.click(address, R.id.dialog_positive_button);
    }

    @Test
    public void exchangeAnItemForPoints() {
        ItemDetailActivity detail = openItem("13900001211", 120, "运动水杯");
        // The cup costs 50.
        assertEquals("50", ((TextView) detail.findViewById(R.id.tv_point)).getText().toString());
        exchange(detail, "13900001211");
        Intent next = TestSupport.started(detail, PurchaseSuccessActivity.class);
        // The detail screen finishes once the exchange succeeds.
        assertTrue(detail.isFinishing());
        // 120 − 50 = 70 on the server's record.
        assertEquals(70, Fixtures.points("13900001211"));
        // The address is stored on the user record as a map under "address".
        assertEquals("上海市徐汇区1号", ((java.util.Map<?, ?>) Fixtures.user("13900001211").get("address")).get("address"));
        Activity success = Robolectric.buildActivity(PurchaseSuccessActivity.class, next).setup().get();
        success.findViewById(R.id.btn_ok).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void exchangeIsRefusedWithoutEnoughPoints() {
        // 20 is below the 50-point price, so the checks that follow run straight after the click,
        // without waiting.
        ItemDetailActivity detail = openItem("13900001212", 20, "运动水杯");
        detail.findViewById(R.id.btn_change).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Views.click(confirm, R.id.dialog_positive_button);
        assertFalse(confirm.isShowing());
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertTrue(Views.noneStarted(detail));
        // The balance is untouched at 20.
        assertEquals(20, Fixtures.points("13900001212"));
    }

    /** The shop showed enough points, but they were spent meanwhile: the server refuses and no order is made. */
    @Test
    public void theServerRefusesPointsSpentMeanwhile() {
        ItemDetailActivity detail = openItem("13900001213", 120, "运动水杯");
        // The detail screen already showed 120, but the server now holds 10, below the 50-point
        // price, so only the server can refuse.
        Fixtures.setPoints("13900001213", 10);
        exchange(detail, "13900001213");
        // The toast follows the server's answer, hence the wait.
        TestSupport.awaitRunning(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertTrue(Views.noneStarted(detail));
        // The refused exchange leaves the balance at 10.
        assertEquals(10, Fixtures.points("13900001213"));
    }
}
