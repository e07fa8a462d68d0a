/*
 * Tests of the points pages other than the exchange itself: the balance and points log, the
 * missions list, the reward log, a shop item that leads to a staff chat, the points notice, the QR
 * code and the account-copy screen. spentOnACup gives a fresh account 120 points and posts an
 * exchange straight to the server, so later pages show a balance of 70, a -50 entry and the
 * sign-in's entry. open builds an activity directly from an intent, while openShop walks from the
 * Me tab to the shop without granting points.
 */
package com.valrara.thin.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.GainPointActivity;
import com.valrara.thin.activity.ItemSpeDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MyPointActivity;
import com.valrara.thin.activity.MyRewordActivity;
import com.valrara.thin.activity.PointShopActivity;
import com.valrara.thin.activity.QRCodeActivity;
import com.valrara.thin.activity.SystemMessageActivity;
import com.valrara.thin.activity.WeChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsPagesTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so each test logs in with its own phone number.
        TestSupport.server();
    }

    /** Logs in and has 50 of 120 points spent on a cup in the shop. */
    private static MainActivity spentOnACup(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        // setPoints waits for the home sign-in first, so the log already holds the sign-in entry
        // and the balance is exactly 120 before the spend.
        Fixtures.setPoints(phone, 120);
        // This posts directly with the logged-in token; the pages afterwards show a 50-point
        // exchange of the cup, leaving 120 − 50 = 70.
        TestSupport.post("shop/exchange_item", "token", UserManager.getToken(), "item_id", "21");
        return main;
    }

    /** Opens the screen cls, which nothing in the app starts, by its intent. */
    private static <T extends Activity> T open(MainActivity main, Class<T> cls) {
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(cls, new Intent(main, cls)).setup().get();
    }

    private static boolean shows(Activity activity, String text) {
        // This is true if any ListView in the activity has a cell showing the text.
        return Views.lists(activity).stream().anyMatch(l -> Views.inList(l, text) != null);
    }

    @Test
    public void myPointsShowTheBalanceThePointsLogAndTheExchanges() {
        MyPointActivity points = open(spentOnACup("13900001251"), MyPointActivity.class);
        TextView balance = points.findViewById(R.id.tv_points);
        // The wait needs both the 70 balance and the loaded log.
        TestSupport.awaitRunning(() -> "70".equals(balance.getText().toString()) && shows(points, "兑换运动水杯"));
        // get() fails the test if no list holds the exchange entry.
        ListView log = Views.lists(points).stream().filter(l -> Views.inList(l, "兑换运动水杯") != null).findFirst().get();
        assertNotNull(Views.inList(log, "-50"));
        assertNotNull(Views.inList(log, "每日签到"));
        // The sign-in entry shows +5.
        assertNotNull(Views.inList(log, "+5"));

        // The right radio button switches the pager to page 1, where the exchanged cup is listed.
        points.findViewById(R.id.radio_right).performClick();
        assertEquals(1, ((ViewPager) points.findViewById(R.id.viewPager)).getCurrentItem());
        TestSupport.awaitRunning(() -> shows(points, "运动水杯"));
    }

    @Test
    public void gainPointsListsTheMissionsWithTheBalance() {
        MyPointActivity points = open(spentOnACup("13900001252"), MyPointActivity.class);
        points.findViewById(R.id.btn_point_mission).performClick();
        GainPointActivity gain = TestSupport.next(points, GainPointActivity.class);
        // The missions screen shows the same 70 balance.
        TestSupport.awaitRunning(() -> "70".equals(((TextView) gain.findViewById(R.id.tv_my_point)).getText().toString()) && shows(gain, "每日签到"));
        assertTrue(shows(gain, "每日称重"));
    }

    @Test
    public void myRewordListsThePointsLog() {
        MyRewordActivity reword = open(spentOnACup("13900001253"), MyRewordActivity.class);
        TestSupport.awaitRunning(() -> shows(reword, "兑换运动水杯"));
        assertTrue(shows(reword, "-50"));
        assertTrue(shows(reword, "每日签到"));
    }

    /** The shop, from the Me tab. */
    private static PointShopActivity openShop(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.awaitRunning(() -> main.findViewById(R.id.my_point) != null);
        main.findViewById(R.id.my_point).performClick();
        return TestSupport.next(main, PointShopActivity.class);
    }

    @Test
    public void theContactServiceItemOpensTheServiceChat() {
        // The item is added before the shop opens so the shop's list includes it: id 9, 199
        // points, 5 left.
        Fixtures.add("items", "id", 9L, "user_type", "1", "name", "私人定制方案", "points", 199, "surplus", 5, "description", "一对一减脂指导");
        PointShopActivity shop = openShop("13900001254");
        ListView list = shop.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Views.inList(list, "私人定制方案") != null);
        Views.clickCell(Views.inList(list, "私人定制方案"));
        ItemSpeDetailActivity item = TestSupport.next(shop, ItemSpeDetailActivity.class);
        TestSupport.awaitRunning(() -> "私人定制方案".equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("199", ((TextView) item.findViewById(R.id.tv_point)).getText().toString());
        assertEquals("一对一减脂指导", ((TextView) item.findViewById(R.id.tv_description)).getText().toString());

        item.findViewById(R.id.btn_change).performClick();
        // The first tap stores "9", the added item's id, as pref_staff_id; it arrives
        // asynchronously, hence the wait.
        TestSupport.awaitRunning(() -> "9".equals(PrefsHelper.getString(item, "pref_staff_id", "")));
        // With the staff id stored, the second tap starts the chat with that id.
        item.findViewById(R.id.btn_change).performClick();
        assertEquals("9", TestSupport.started(item, ChatActivity.class).getStringExtra("chat_room_user_id"));
    }

    @Test
    public void theShopOpensThePointsNotice() {
        PointShopActivity shop = openShop("13900001255");
        // The detail entry appears only after the shop loads.
        TestSupport.awaitRunning(() -> shop.findViewById(R.id.ll_detail) != null);
        shop.findViewById(R.id.ll_detail).performClick();
        SystemMessageActivity notice = TestSupport.next(shop, SystemMessageActivity.class);
        // startsWith allows the notice text to go on past its opening.
        TestSupport.awaitRunning(() -> ((TextView) notice.findViewById(R.id.tv)).getText().toString().startsWith("积分告知内容"));
    }

    @Test
    public void qrCodeShowsTheImage() {
        QRCodeActivity qr = open(TestSupport.loginToHome("13900001256", "secret1"), QRCodeActivity.class);
        // The image is set during setup, so no wait is needed.
        assertNotNull(((ImageView) qr.findViewById(R.id.my_qr_code)).getDrawable());
    }

    @Test
    public void weChatCopiesTheAccountAndOpensWeChatWhenInstalled() {
        WeChatActivity weChat = open(TestSupport.loginToHome("13900001257", "secret1"), WeChatActivity.class);
        weChat.findViewById(R.id.action_text_right).performClick();
        // Without the package installed, a toast is shown and nothing is started.
        assertEquals("亲！还没有安装微信哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(Views.noneStarted(weChat));

        // This registers the package plus a launcher resolve entry, so its launch intent resolves
        // on the second tap.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.tencent.mm";
        shadowOf(weChat.getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(weChat.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
        weChat.findViewById(R.id.action_text_right).performClick();
        // The account name is copied to the clipboard.
        assertEquals("example_account", ((ClipboardManager) weChat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The activity started belongs to the installed package.
        assertEquals("com.tencent.mm", shadowOf(weChat).getNextStartedActivity().getComponent().getPackageName());
    }
}
