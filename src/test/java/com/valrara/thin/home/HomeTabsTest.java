/*
 * Checks the bottom tabs of MainActivity. Each tab button must move the ViewPager to its page and
 * leave that page's fragment resumed with a view. A system-message broadcast that arrives while
 * the fourth tab is selected must keep that tab's top drawable as the very same object.
 */
package com.valrara.thin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.fragment.AdvisorFragment;
import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.fragment.MineFragment;
import com.valrara.thin.fragment.MyFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void everyTabOpensItsPage() {
        MainActivity main = TestSupport.loginToHome("13900000801", "secret1");
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The tabs are visited from the second onward, with the first last, so every click changes
        // the page. pages lists the fragment class expected for each tab, in the same order.
        int[] tabs = {R.id.indicator_two, R.id.indicator_three, R.id.indicator_four, R.id.indicator_one};
        Class<?>[] pages = {MineFragment.class, AdvisorFragment.class, MyFragment.class, MainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            RadioButton tab = main.findViewById(tabs[i]);
            tab.performClick();
            TestSupport.await(() -> true);

            // The page index is the loop index shifted by one. For the second tab i is 0, so index
            // is 1; on the last pass i is 3, for the first tab, and the index wraps to 0.
            int index = (i + 1) % 4;
            assertEquals(index, pager.getCurrentItem());
            assertTrue(tab.isChecked());
            // The fragment is looked up by class among every fragment the manager holds; get()
            // fails the test if none matches.
            Fragment page = main.getSupportFragmentManager().getFragments().stream().filter(pages[i]::isInstance).findFirst().get();
            assertTrue(page.isResumed() && page.getView() != null);
        }
    }

    /** A system message that comes in while the user is on the fourth tab leaves that tab's icon as it is. */
    @Test
    public void aSystemMessageOnTheFourthTabLeavesItsIcon() {
        MainActivity main = TestSupport.loginToHome("13900000802", "secret1");
        RadioButton four = main.findViewById(R.id.indicator_four);
        four.performClick();
        // Index 1 of getCompoundDrawables is the top drawable. It is compared by identity, so even
        // an equal replacement would fail.
        Drawable icon = four.getCompoundDrawables()[1];
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("intent.action.receive.new.system.message"));
        // The local broadcast is delivered through the main looper, so idling it runs the receiver
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(icon, four.getCompoundDrawables()[1]);
    }
}
