/*
 * Walks from another member's group check-in in the community feed to the group's page, where the
 * user checks in with a photo and a text. The result is then checked three ways: the server's
 * check-in state and newest post, the screen listing groups the user has checked in to, and the
 * group's calendar. Each screen opened by a click is fetched with TestSupport.next from the screen
 * that started it.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MySignedGroupActivity;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.images.Media;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupCheckInTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The group tag on another member's check-in opens the group; the user checks in there with a photo and a text, and finds the day marked in the group's calendar. */
    @Test
    public void checkInToAGroup() throws Exception {
        Media.install();
        Media.photo("DCIM/Camera", "scale.jpg", 1000, Color.BLUE);
        // The other account checks in to group 101 through the API, with an empty title, before
        // the user logs in. This gives the community tab the one row that communityTab waits for.
        TestSupport.post("signin/signin", "token", Community.author("13900960001"), "group_id", "101", "title", "",
                "content", new JSONObject().put("text", "第一天").toString());
        MainActivity main = TestSupport.loginToHome("13900960002", "secret1");
        ListView list = Community.communityTab(main, 1);
        TextView text = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_content);
        // The row shows the group's name as a #…# tag ahead of the check-in's text, and the first
        // clickable span in that text is the link that opens the group.
        assertEquals("#21天减脂营#第一天", text.getText().toString());
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);

        GroupDetailActivity group = TestSupport.next(main, GroupDetailActivity.class);
        TextView button = group.findViewById(R.id.btn_signed);
        TestSupport.awaitRunning(() -> button.isClickable());
        button.performClick();
        PublicForumActivity forum = TestSupport.next(group, PublicForumActivity.class);
        Forum.pickPhoto(forum);
        ((EditText) forum.findViewById(R.id.et_content)).setText("今天称重");
        TextView checkIn = forum.findViewById(R.id.action_text_right);
        // On a screen opened from a group, the send button reads 打卡. Its send counts as a
        // check-in, so a first check-in brings total_days to 1.
        assertEquals("打卡", checkIn.getText().toString());
        checkIn.performClick();
        TestSupport.awaitRunning(forum::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        JSONObject state = new JSONObject(TestSupport.post("signin/query_group", "token", UserManager.getToken(), "group_id", "101"))
                .getJSONObject("data").getJSONObject("signin_state");
        assertEquals(1, state.getInt("total_days"));
        JSONObject post = Forum.newestPost(UserManager.getUserId());
        // The server stores the post with the group's tag ahead of the typed text. The image URL
        // containing /files/ shows the picked photo was uploaded.
        assertEquals("#21天减脂营#今天称重", post.getString("text"));
        assertTrue(post.getJSONArray("images").getJSONObject(0).getString("url").contains("/files/"));

        // The user's checked-in groups (a screen nothing in the app starts) list the group, now checked in today.
        MySignedGroupActivity mine = Robolectric.buildActivity(MySignedGroupActivity.class, new Intent(main, MySignedGroupActivity.class)).setup().get();
        assertEquals("我打过卡的小组", ((TextView) mine.findViewById(R.id.activity_title)).getText().toString());
        ListView groups = mine.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> groups.getAdapter() != null && Community.rows(groups) == 1);
        Community.pick(groups, 0);
        GroupDetailActivity signedGroup = TestSupport.next(mine, GroupDetailActivity.class);
        TextView signed = signedGroup.findViewById(R.id.btn_signed);
        // The group page reached from this list now reads 已打卡 for a group checked in today.
        TestSupport.awaitRunning(() -> "已打卡".contentEquals(signed.getText()));

        // 打卡记录 opens this month's calendar, where today carries the check-in's dot.
        signedGroup.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_text_right).performClick();
        // The 打卡记录 button opens the calendar in a dialog, so the grid is read from the latest
        // dialog and not from the activity.
        GridView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_grid);
        TestSupport.awaitRunning(() -> calendar.getAdapter() != null);
        // The index of today's cell depends on the current month, so it is found by scanning cell
        // labels from index 0 and not computed.
        int today = 0;
        while (!"今天".contentEquals(((TextView) calendar.getAdapter().getView(today, null, calendar).findViewById(R.id.tvtext)).getText())) {
            today++;
        }
        // The visible dot on today's cell is the calendar's mark for the check-in made above.
        assertEquals(View.VISIBLE, calendar.getAdapter().getView(today, null, calendar).findViewById(R.id.dot_view).getVisibility());
    }
}
