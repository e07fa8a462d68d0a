/*
 * Seeds one channel-6 topic by a separate author, logs in as another user and opens the third tab.
 * Its second tab label has to read "常见问题". After a click on that label, the test searches the
 * AdvisorFragment's child fragments for the TopicListFragment's list and checks that its single
 * row shows the seeded question.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.fragment.AdvisorFragment;
import com.valrara.thin.fragment.TopicListFragment;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvisorTopicTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The consultant tab's 常见问题 page lists the channel-6 topics. */
    @Test
    public void listsCommonQuestions() {
        Community.topic(Community.author("13900130001"), "6", "晚饭几点吃合适", "睡前三小时");
        MainActivity main = TestSupport.loginToHome("13900130002", "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        ViewGroup tabs = main.findViewById(R.id.tabs);
        // Waits until the first child of the tab strip holds exactly two children; the second one
        // is the label checked next.
        TestSupport.awaitRunning(() -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 2);
        TextView tab = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals("常见问题", tab.getText().toString());
        tab.performClick();

        // A one-cell array lets the lambda store the list it finds, since a lambda can capture
        // only effectively final locals.
        ListView[] list = new ListView[1];
        TestSupport.awaitRunning(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only an added AdvisorFragment is searched, and child fragments with no view yet
                // are passed over.
                if (!(f instanceof AdvisorFragment) || !f.isAdded()) continue;
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof TopicListFragment && c.getView() != null) list[0] = c.getView().findViewById(R.id.my_list);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && Community.rows(list[0]) == 1;
        });
        // The first data row sits after the header views. getView builds that row from the adapter
        // directly, so no layout is needed.
        int position = list[0].getHeaderViewsCount();
        TextView question = list[0].getAdapter().getView(position, null, list[0]).findViewById(R.id.tv_question);
        assertEquals("晚饭几点吃合适", question.getText().toString());
    }
}
