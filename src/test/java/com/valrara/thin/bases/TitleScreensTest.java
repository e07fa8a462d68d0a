/*
 * Opens three screens that carry a title bar and checks their title text, the left image that
 * finishes the activity, a pull-down that reloads a list, and a footer that loads the next page of
 * replies. Test data goes to the server through TestSupport.post calls before each screen is
 * opened. Each screen is reached by clicking through MainActivity and taking the started activity
 * from TestSupport.next. The page and list helpers find a fragment's view and its list. awaitRows
 * runs the main looper's clock while polling, and pullDown sends a synthetic drag.
 */
package com.valrara.thin.bases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.DataManagerActivity;
import com.valrara.thin.activity.Help2Activity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.fragment.MineFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleScreensTest {

    /**
     * Started once for the class, because every test registers, logs in or posts data to it.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Help2Activity is a BaseActivity that nothing starts in the code: opened by its intent. */
    @Test
    public void baseActivityScreenShowsItsTitleBarAndTheLeftImageClosesIt() {
        Help2Activity help = Robolectric.buildActivity(Help2Activity.class).setup().get();

        // Help2Activity has no fragment, so the title is read from the activity's own views rather
        // than through page().
        assertEquals("连接说明", ((TextView) help.findViewById(R.id.activity_title)).getText().toString());
        View back = help.findViewById(R.id.action_image_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking the left image only marks the activity as finishing; isFinishing reports that
        // mark.
        back.performClick();
        assertTrue(help.isFinishing());
    }

    /** 个人中心 → 体重数据: DataManagerFragment, a BaseListFragment in its activity. */
    @Test
    public void listScreenShowsItsTitleBarRefreshesOnPullDownAndTheLeftImageClosesIt() {
        MainActivity main = TestSupport.loginToHome("13900004001", "secret1");
        // Read once, so the first three weights come before the later one: the rows fall 60, 59
        // and 58 minutes before now, and the fourth falls at now.
        long now = System.currentTimeMillis();
        addWeights(now - 3_600_000L, 3);
        // The personal tab's view is built later, so the test waits for the weight-data entry
        // before clicking it.
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.await(() -> main.findViewById(R.id.personal_weight_data) != null);
        main.findViewById(R.id.personal_weight_data).performClick();
        DataManagerActivity screen = TestSupport.next(main, DataManagerActivity.class);
        View page = page(screen);
        ListView list = page.findViewById(R.id.my_list);
        // Rows load asynchronously, so the titles are asserted only after all three rows are
        // shown.
        awaitRows(list, 3);

        assertEquals("数据管理", ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("编辑", ((TextView) page.findViewById(R.id.action_text_right)).getText().toString());

        // A weight measured elsewhere shows after a pull-down.
        addWeights(now, 1);
        // The drag adds no rows by itself; the count becomes 4 only if the refresh fetches the
        // weight posted just above.
        pullDown(list);
        awaitRows(list, 4);

        View back = page.findViewById(R.id.action_image_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    /** A topic opened from the community tab: its replies come 20 a page, the footer loads the next. */
    @Test
    public void listScreenLoadsTheNextPageFromItsFooter() throws Exception {
        // A separate author account writes the topic; its token is read from data.token in the
        // register reply.
        String token = new JSONObject(TestSupport.post("user/register", "phone", "13900004101", "password",
                TestSupport.md5("secret9"), "nickname", "author4101")).getJSONObject("data").getString("token");
        // The create reply's data field is the new topic's id, which every reply below needs.
        String id = new JSONObject(TestSupport.post("topic/create_topic", "token", token, "channel", "1", "title", "第一周",
                "content", new JSONObject().put("text", "今天瘦了一斤").toString())).getString("data");
        // Twenty-one replies fill one page of 20 and leave exactly one for the next page.
        for (int i = 1; i <= 21; i++) {
            TestSupport.post("topic/reply_topic", "token", token, "topic_id", id, "content", "加油" + i);
        }
        // A second account reads the topic, so the tests do not depend on the author's own view of
        // it.
        MainActivity main = TestSupport.loginToHome("13900004002", "secret1");
        main.findViewById(R.id.indicator_two).performClick();
        // After the tab click, the topic list is found in whichever MineFragment has a view.
        ListView topics = list(main, MineFragment.class);
        awaitRows(topics, 1);
        // Position getHeaderViewsCount() is the first real row, which comes after any header
        // views.
        topics.performItemClick(null, topics.getHeaderViewsCount(), 0);
        SocialDetailActivity screen = TestSupport.next(main, SocialDetailActivity.class);
        View page = page(screen);
        ListView replies = page.findViewById(R.id.my_list);
        awaitRows(replies, 20);

        assertEquals("记录详情", ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
        // The adapter's last item is the footer; getView with a null convertView builds it fresh
        // for reading its text.
        TextView footer = (TextView) replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies);
        assertEquals("查看更多", footer.getText().toString());
        footer.performClick();
        awaitRows(replies, 21);
    }

    /**
     * Posts count readings one minute apart, starting at from, weighing 60, 61, … kg: count 3
     * gives 60, 61 and 62 kg at from, from + 60 s and from + 120 s. The token comes from
     * UserManager, so a user must already be logged in. JSON errors are rethrown as
     * AssertionError, so callers need no throws clause.
     */
    private static void addWeights(long from, int count) {
        try {
            JSONArray data = new JSONArray();
            for (int i = 0; i < count; i++) {
                data.put(new JSONObject().put("created_at", from + i * 60_000L).put("weight", 60 + i));
            }
            TestSupport.post("weight/add_weight", "token", UserManager.getToken(), "body_data", data.toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment's view: the activity's own title bar stays hidden, the fragment's layout carries one. */
    private static View page(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static ListView list(FragmentActivity screen, Class<? extends Fragment> cls) {
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand out the list it finds.
        ListView[] list = new ListView[1];
        TestSupport.await(() -> {
            // All fragments are scanned on each poll; if several match, the last one wins.
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.my_list);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** Waits with the clock running, as a list's loader reloads at most every 300 ms. */
    private static void awaitRows(ListView list, int n) {
        // Each poll moves the looper clock by 100 ms, so a reload delayed by up to 300 ms runs
        // within a few polls. Only data rows are counted: header and footer views are subtracted
        // from the adapter's count.
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
        });
    }

    /** A finger drawn down the list from its top. */
    private static void pullDown(ListView list) {
        // Every event shares the down time t. The finger goes down at y 10, moves to 200, 400 and
        // 600 at 20 ms steps, and lifts at 600 after 100 ms, always at x 50.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 600, 0));
    }
}
