/*
 * Drives the advisor tab of the home screen against the shared test server: listing bound
 * advisors, binding one found by store or by name, and unbinding then binding again from a chat.
 * Accounts are set up with server posts (Advisors.register plus advisor/apply_advisor), or only
 * logged in, before the app is touched. Each test then clicks through the screens, takes each
 * started activity with TestSupport.next, and polls with awaitRunning for text that loads
 * asynchronously. Results are checked both on screen, by labels and visibility, and on the server
 * through the advisor/list_user_advisor reply for the logged-in token.
 */
package com.valrara.thin.advisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.AddStaffActivity;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SearchActivity;
import com.valrara.thin.activity.UserDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvisorTest {

    /**
     * Runs once before any test in the class, ahead of the posts and logins that every test makes.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Logs in with the password that the tests also give Advisors.register, then taps the third
     * tab indicator. Callers read the advisor slots from the returned MainActivity.
     */
    private static MainActivity advisorTab(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        return main;
    }

    /**
     * Uses the token UserManager holds after login and returns the raw reply text, so callers test
     * it with contains on an advisor name.
     */
    private static String myAdvisors() {
        return TestSupport.post("advisor/list_user_advisor", "token", UserManager.getToken());
    }

    @Test
    public void listsMyAdvisors() throws Exception {
        // The account and its bindings to advisors 7 and 8 are made on the server before the app
        // logs in, so the tab loads an already filled list.
        String token = Advisors.register("13900001101", "secret1");
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "7");
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "8");
        // A third advisor has no slot: the first two stay.
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "9");

        MainActivity main = advisorTab("13900001101");

        TextView first = main.findViewById(R.id.staff_name1), second = main.findViewById(R.id.staff_name2);
        // Names arrive asynchronously, so the test polls for the first slot before it reads the
        // second slot once.
        TestSupport.awaitRunning(() -> "王顾问".equals(first.getText().toString()));
        assertEquals("李顾问", second.getText().toString());
        // The test expects the applying marker to be hidden on slot one and shown on slot two, and
        // the add row to be gone while both slots are filled.
        assertEquals(View.GONE, main.findViewById(R.id.applying1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.applying2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.staff_add_layout).getVisibility());
    }

    /**
     * The store is narrowed by alternating the two menu lists, first for 北京市 and then for 朝阳区 and
     * the store, before the advisor is picked from the add screen's list.
     */
    @Test
    public void addsAnAdvisorByStore() {
        MainActivity main = advisorTab("13900001102");
        main.findViewById(R.id.staff_add_layout).performClick();
        AddStaffActivity add = TestSupport.next(main);

        View menu = add.findViewById(R.id.select_menu);
        menu.findViewById(R.id.ll_subject).performClick();
        // A null column makes pick compare String.valueOf of each item. Each pick waits for its
        // row, so a list that fills only after the previous pick is waited for.
        Advisors.pick(menu.findViewById(R.id.listView1), null, "北京市");
        Advisors.pick(menu.findViewById(R.id.listView2), null, "北京市");
        Advisors.pick(menu.findViewById(R.id.listView1), null, "朝阳区");
        Advisors.pick(menu.findViewById(R.id.listView2), null, "瘦啦朝阳门体验店");
        ListView list = add.findViewById(R.id.my_list);
        Advisors.pick(list, "name", "王顾问");

        UserDetailActivity detail = TestSupport.next(add);
        Button button = detail.findViewById(R.id.btn_ok);
        // The label is polled because it is set after the detail loads; 申请绑定 means the user is not
        // bound yet.
        TestSupport.awaitRunning(() -> "申请绑定".equals(button.getText().toString()));
        assertEquals("瘦啦朝阳门体验店", ((TextView) detail.findViewById(R.id.tv_store)).getText().toString());
        // Clicking opens a confirm dialog, and the application is sent only after confirm. The
        // label then turns to 正在申请 and the server list names the advisor.
        button.performClick();
        Advisors.confirm();
        TestSupport.awaitRunning(() -> "正在申请".equals(button.getText().toString()));
        assertTrue(myAdvisors().contains("王顾问"));
    }

    /**
     * Runs the same bind flow, but the advisor is found by typing in the search screen opened from
     * the add screen's second right action image.
     */
    @Test
    public void addsAnAdvisorByName() {
        MainActivity main = advisorTab("13900001103");
        main.findViewById(R.id.staff_add_layout).performClick();
        AddStaffActivity add = TestSupport.next(main);
        add.findViewById(R.id.action_image_right2).performClick();
        SearchActivity search = TestSupport.next(add);

        EditText input = search.findViewById(R.id.et_search);
        ListView list = search.findViewById(R.id.my_list);
        // Every setText starts a search whose results replace the list, so the test waits on list
        // contents instead of timing.
        input.setText("李");
        TestSupport.awaitRunning(() -> Advisors.rows(list, "name").contains("李顾问"));
        // A search without a match clears the earlier results.
        input.setText("张");
        TestSupport.awaitRunning(() -> Advisors.rows(list, "name").isEmpty());
        // 李 is typed again so that pick can wait until its row returns.
        input.setText("李");
        Advisors.pick(list, "name", "李顾问");

        UserDetailActivity detail = TestSupport.next(search);
        Button button = detail.findViewById(R.id.btn_ok);
        TestSupport.awaitRunning(() -> "申请绑定".equals(button.getText().toString()));
        button.performClick();
        Advisors.confirm();
        TestSupport.awaitRunning(() -> "正在申请".equals(button.getText().toString()));
        assertTrue(myAdvisors().contains("李顾问"));
    }

    /**
     * Advisor 7 is bound up front, and the detail screen is reached from the chat's right action,
     * so the button starts as 解除绑定.
     */
    @Test
    public void unbindsAndBindsAgainFromTheChat() throws Exception {
        String token = Advisors.register("13900001104", "secret1");
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "7");
        MainActivity main = advisorTab("13900001104");
        TextView first = main.findViewById(R.id.staff_name1);
        TestSupport.awaitRunning(() -> "王顾问".equals(first.getText().toString()));
        main.findViewById(R.id.staff1_layout1).performClick();
        ChatActivity chat = TestSupport.next(main);
        chat.findViewById(R.id.action_image_right).performClick();
        UserDetailActivity detail = TestSupport.next(chat);

        Button button = detail.findViewById(R.id.btn_ok);
        TestSupport.awaitRunning(() -> "解除绑定".equals(button.getText().toString()));
        // Confirming the unbind turns the label back to 申请绑定 and removes 王顾问 from the server list.
        button.performClick();
        Advisors.confirm();
        TestSupport.awaitRunning(() -> "申请绑定".equals(button.getText().toString()));
        assertTrue(!myAdvisors().contains("王顾问"));

        // The same button then sends a new application and ends at 正在申请, as in the add flows.
        button.performClick();
        Advisors.confirm();
        TestSupport.awaitRunning(() -> "正在申请".equals(button.getText().toString()));
        assertTrue(myAdvisors().contains("王顾问"));
    }
}
