/*
 * Builds SocialActivity by intent with type 0 and checks that its 热门精选 list shows a topic created
 * by another account through the API. It then detaches and reattaches the list's fragment, checks
 * that the rebuilt view loads the topic again, and opens it.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SocialActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.fragment.FeaturedTopicFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotTopicTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** SocialActivity, which nothing starts, by its intent: 热门精选 lists another user's topic and opens it. */
    @Test
    public void openAHotTopic() {
        // The topic comes from a separate account, so the list shows someone else's post. Its id
        // is kept to check the detail screen at the end.
        String id = Community.topic(Community.author("13900170001"), "1", "早餐", "燕麦加鸡蛋");
        MainActivity main = TestSupport.loginToHome("13900170002", "secret1");
        SocialActivity hot = Robolectric.buildActivity(SocialActivity.class,
                new Intent(main, SocialActivity.class).putExtra("type", 0)).setup().get();
        ListView list = hot.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("燕麦加鸡蛋", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // The list's view is built again (detached, then attached) and still shows the topic.
        Fragment tab = hot.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FeaturedTopicFragment).findFirst().get();
        // commitNow runs each transaction at once, so the fragment's view is destroyed and rebuilt
        // before the next lookup.
        hot.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        hot.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The earlier ListView belonged to the destroyed view, so the list is looked up again and
        // must load its one row anew.
        ListView again = hot.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> again.getAdapter() != null && Community.rows(again) == 1);

        Community.pick(again, 0);
        SocialDetailActivity detail = TestSupport.next(hot, SocialDetailActivity.class);
        // The detail screen receives the picked topic's id as its id extra.
        assertEquals(id, detail.getIntent().getStringExtra("id"));
    }
}
