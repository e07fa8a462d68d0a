package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SearchTopicActivity;
import com.valrara.thin.activity.SocialDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTopicTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** SearchTopicActivity, which nothing starts, by its intent: a keyword finds the matching question only. */
    @Test
    public void searchATopic() {
        String token = Community.author("13900030001");
        String id = Community.topic(token, "2", "喝水能减肥吗", "每天八杯水");
        Community.topic(token, "2", "跑步多久有效果", "每次半小时");
        MainActivity main = TestSupport.loginToHome("13900030002", "secret1");
        SearchTopicActivity search = Robolectric.buildActivity(SearchTopicActivity.class,
                new Intent(main, SearchTopicActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("喝水");
        ListView list = search.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> Community.rows(list) == 1);

        Community.pick(list, 0);
        SocialDetailActivity detail = TestSupport.next(search, SocialDetailActivity.class);
        assertEquals(id, detail.getIntent().getStringExtra("id"));
    }
}
