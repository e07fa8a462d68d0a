/*
 * Opens the group category screen directly by intent once the app has stored its group labels. It
 * checks the category tabs, the first group of two categories, and the detail intent that a group
 * row starts. Each category's list lives in a GroupListFragment, found by its tagId argument. The
 * helpers wait for that list to fill before reading it.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.GroupActivity;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.fragment.GroupListFragment;
import com.valrara.thin.provider.ThinContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The group categories (a screen nothing in the app starts): another category shows its groups; a group opens. */
    @Test
    public void browseGroupsByCategory() {
        MainActivity main = TestSupport.loginToHome("13900970001", "secret1");
        // The category bar is built from the GroupLabel rows stored after login. The test waits
        // for all three, so the bar has its three children when the screen is created.
        TestSupport.awaitRunning(() -> {
            try (Cursor c = main.getContentResolver().query(ThinContract.GroupLabel.contentUri, null, null, null, null)) {
                return c != null && c.getCount() == 3;
            }
        });
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent(main, GroupActivity.class)).setup().get();
        LinearLayout categories = groups.findViewById(R.id.category_layout);
        assertEquals(3, categories.getChildCount());
        assertEquals("减脂打卡", ((TextView) categories.getChildAt(0)).getText().toString());
        assertEquals("21天减脂营", firstGroup(groups, "1"));

        // Tapping a category moves the ViewPager to that index and moves the selected state from
        // the first tab to the tapped one.
        categories.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) groups.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(categories.getChildAt(1).isSelected() && !categories.getChildAt(0).isSelected());
        assertEquals("运动打卡", ((TextView) categories.getChildAt(1)).getText().toString());
        assertEquals("每日万步走", firstGroup(groups, "2"));
        Community.pick(list(groups, "2"), 0);
        // The intent the row click asked for carries the group's id, 102, and its name as the
        // groupID and groupName extras.
        Intent detail = TestSupport.started(groups, GroupDetailActivity.class);
        assertEquals("102", detail.getStringExtra("groupID"));
        assertEquals("每日万步走", detail.getStringExtra("groupName"));
    }

    /** The name on the first row of the category's page, once its groups have come in. */
    private static String firstGroup(GroupActivity groups, String category) {
        // list() is called afresh on each poll, because the category's fragment or its view may
        // not exist yet, and then it answers null.
        TestSupport.awaitRunning(() -> list(groups, category) != null && list(groups, category).getAdapter() != null
                && Community.rows(list(groups, category)) > 0);
        ListView list = list(groups, category);
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Answers the list of the first GroupListFragment whose tagId argument equals the category and
     * whose view exists, or null while none does.
     */
    private static ListView list(GroupActivity groups, String category) {
        for (Fragment f : groups.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupListFragment && category.equals(f.getArguments().getString("tagId")) && f.getView() != null) {
                return f.getView().findViewById(R.id.my_list);
            }
        }
        return null;
    }
}
