/*
 * Reaches the post screen the way an event participant does. The user applies to the event through
 * the API, then taps the first task's photo button on the event page. One test posts with a picked
 * photo and checks the toast, the button turning disabled and the stored post. The other sends
 * text only and checks that nothing reaches the server. Each test logs in with its own phone
 * number, so it has its own account and topic list.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.EventActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.images.Media;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The post screen of the event page's "show a photo" button, for a user who joined the event. */
    private static PublicForumActivity openPost(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        // The event application goes through the API before the event page is built, so the page
        // loads with the user already applied.
        TestSupport.post("activity/apply", "token", UserManager.getToken(), "name", "王五", "phone", phone, "store_id", "1001", "initial_weight", "70");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, new Intent(main, EventActivity.class)).setup().get();
        photoTask(event, true).performClick();
        return TestSupport.next(event, PublicForumActivity.class);
    }

    /** The first task's photo button on the event page, once the page shows it enabled (photo not yet sent) or not. */
    private static View photoTask(EventActivity event, boolean enabled) {
        ListView tasks = event.findViewById(R.id.my_list);
        View[] button = new View[1];
        // Waits until the task list has its three rows and the first row's tv_send_topic has the
        // wanted enabled state. The button is kept in an array because the lambda can assign only
        // through a captured effectively final reference. Row 0 sits at adapter position
        // getHeaderViewsCount().
        TestSupport.awaitRunning(() -> tasks.getAdapter() != null && Community.rows(tasks) == 3
                && (button[0] = tasks.getAdapter().getView(tasks.getHeaderViewsCount(), null, tasks).findViewById(R.id.tv_send_topic)).isEnabled() == enabled);
        return button[0];
    }

    /** A picked photo is uploaded and the post lands with it. */
    @Test
    public void postWithAnImage() throws Exception {
        Media.install();
        Media.photo("DCIM/Camera", "meal.jpg", 1000, Color.GREEN);
        PublicForumActivity forum = openPost("13900950001");
        Forum.pickPhoto(forum);
        GridView images = forum.findViewById(R.id.gridView);
        // Two cells: the picked photo and the add cell.
        assertEquals(2, images.getAdapter().getCount());

        ((EditText) forum.findViewById(R.id.et_content)).setText("第一周瘦了两斤");
        forum.findViewById(R.id.action_text_right).performClick();
        TestSupport.awaitRunning(forum::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // A freshly built event page must show the first task's photo button disabled once the
        // post is sent.
        photoTask(Robolectric.buildActivity(EventActivity.class, new Intent(forum, EventActivity.class)).setup().get(), false);
        JSONObject content = Forum.newestPost(UserManager.getUserId());
        // The server stores the post with the event's name as a #…# tag ahead of the typed text.
        // The image URL containing /files/ shows the photo was uploaded.
        assertEquals("#示例万人减肥PK大赛#第一周瘦了两斤", content.getString("text"));
        assertTrue(content.getJSONArray("images").getJSONObject(0).getString("url").contains("/files/"));
    }

    /** A post needs a photo: without one nothing is sent. */
    @Test
    public void aPostWithoutAnImageIsRefused() throws Exception {
        PublicForumActivity forum = openPost("13900950002");
        ((EditText) forum.findViewById(R.id.et_content)).setText("只有文字");
        forum.findViewById(R.id.action_text_right).performClick();
        // The refusal toast is read right after the click, without waiting, and the server's list
        // of the user's topics must stay empty.
        assertEquals("至少要上传一张图！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(TestSupport.post("topic/list_topic", "user_id", UserManager.getUserId()))
                .getJSONObject("data").getJSONObject("topics").getJSONArray("rows").length());
    }
}
