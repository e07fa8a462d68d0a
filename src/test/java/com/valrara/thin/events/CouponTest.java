/*
 * Walks a member from the weight event to a coupon: she applies with a start weight, records a new
 * weight, sees the points earned, exchanges them in the points shop and finds the coupon in her
 * list. Each screen is reached with TestSupport.next from the one before it, and the server's
 * stored coupons are read back through Events.rows.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.EventActivity;
import com.valrara.thin.activity.EventCouponActivity;
import com.valrara.thin.activity.EventItemDetailActivity;
import com.valrara.thin.activity.EventPointShopActivity;
import com.valrara.thin.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A member who lost 1.5 kg has the first level's 10 points and spends them on the store coupon. */
    @Test
    public void exchangeACoupon() {
        MainActivity main = TestSupport.loginToHome("13900001511", "secret1");
        TestSupport.post("activity/apply", "token", UserManager.getToken(), "name", "李四", "phone", "13900001511", "store_id", "1001", "initial_weight", "70");
        // Going from 70 kg to 68.5 kg is the 1.5 kg loss that the event shows as 10 points.
        TestSupport.post("activity/weighed", "token", UserManager.getToken(), "weight", "68.5");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, new Intent(main, EventActivity.class)).setup().get();

        TestSupport.awaitRunning(() -> "10".equals(((TextView) event.findViewById(R.id.tv_current_point)).getText().toString()));
        event.findViewById(R.id.btn_change).performClick();

        EventPointShopActivity shop = TestSupport.next(event, EventPointShopActivity.class);
        ListView grid = shop.findViewById(R.id.my_list);

        // The shop list is polled until the coupon's cell appears, and then that cell is clicked
        // to open its detail.
        TestSupport.awaitRunning(() -> Events.inList(grid, "门店体验券") != null);
        Events.clickCell(Events.inList(grid, "门店体验券"));
        EventItemDetailActivity detail = TestSupport.next(shop, EventItemDetailActivity.class);
        assertEquals("门店体验券", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        detail.findViewById(R.id.btn_change).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // After the exchange button, the test presses the confirm dialog's negative button, waits
        // for a different dialog and presses its single button. The detail then finishes.
        confirm.findViewById(R.id.dialog_negative_button).performClick();
        TestSupport.awaitRunning(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_solo_button).performClick();
        TestSupport.awaitRunning(detail::isFinishing);
        // The detail's result code and intent are handed to the shop by hand, because activities
        // built with Robolectric.buildActivity do not pass results to each other. The shop then
        // shows 0 points left.
        shadowOf(shop).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("当前金币: 0", ((TextView) shop.findViewById(R.id.tv_my_point)).getText().toString());

        // The server's coupons table holds the exchanged coupon for this user.
        Map<String, Object> coupon = Events.rows("coupons", "user_id", UserManager.getCurrentUserId()).get(0);
        assertEquals("门店体验券", coupon.get("name"));
        shop.findViewById(R.id.tv_my_coupon).performClick();
        EventCouponActivity mine = TestSupport.next(shop, EventCouponActivity.class);
        ListView list = mine.findViewById(R.id.my_list);
        // Header and footer rows are not counted, so exactly one coupon row must be listed.
        TestSupport.awaitRunning(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first data row is built through the adapter at the index just past the headers, and
        // its time label must begin with 有效期至.
        TextView expiry = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_time);
        assertTrue(expiry.getText().toString(), expiry.getText().toString().startsWith("有效期至"));
    }
}
