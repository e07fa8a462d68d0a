/*
 * Covers shares, the topics in channel "3" listed on the person page's 分享 tab. A user's own
 * approved share opens its detail, is shared to WeChat moments and gets a comment; both counts are
 * then checked on the server. Another case opens the reward dialog from a share's row. A last case
 * shows that other users can tap a share still under review but not open it, and see no 继续 on an
 * approved one.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.activity.InformationShareDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.ReplyActivity;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedPostTest {

    /**
     * Once per class; each test uses its own accounts so the share lists don't overlap.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A share from the person page's 分享 tab: shared to WeChat moments, then commented on. */
    @Test
    public void shareAndCommentASharedPost() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900150001", "secret1");
        // Posted with the logged-in user's own token, so the share shows on their own page.
        String id = Community.topic(UserManager.getToken(), "3", "坚持一个月", "每天快走一小时");
        // Approved first, so the share is listed and can open.
        Community.approve(id);
        PersonDetailNewActivity person = Community.ownPage(main);
        ListView mine = Community.shares(person, 1);
        assertEquals(1, Community.rows(mine));
        Community.pick(mine, 0);

        InformationShareDetailActivity share = TestSupport.next(person, InformationShareDetailActivity.class);
        ListView list = share.findViewById(R.id.my_list);
        // The list gets its adapter only after the detail loads, so the null check guards the row
        // count.
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        assertEquals("坚持一个月", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes the device look as if WeChat is
        // installed, so sharing to it can proceed.
        shadowOf(share.getPackageManager()).installPackage(wechat);
        // The page's own title bar (the activity's is hidden) holds the share button.
        share.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_image_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView platforms = dialog.findViewById(R.id.share_gridview);
        // Taps the grid's third cell, with position and id both 2.
        platforms.performItemClick(null, 2, 2);
        TestSupport.awaitRunning(() -> "完成".equals(ShadowToast.getTextOfLatestToast()));
        // The server counts the share once the 完成 toast has shown.
        assertEquals(1, Community.topicOnServer(id).getInt("share_count"));

        // Tapping the detail's first row opens the comment screen.
        Community.pick(list, 0);
        ReplyActivity comments = TestSupport.next(share, ReplyActivity.class);
        ((EditText) comments.findViewById(R.id.et_input)).setText("一起加油");
        comments.findViewById(R.id.btn_send).performClick();
        ListView replies = comments.findViewById(R.id.my_list);
        // The new comment appears once the list has an adapter and one row.
        TestSupport.awaitRunning(() -> replies.getAdapter() != null && Community.rows(replies) == 1);
        assertEquals(1, Community.topicOnServer(id).getInt("reply_num"));
    }

    /** The reward button on a share's row opens the reward dialog, which shows the points balance. */
    @Test
    public void theRewardButtonOfAShareOpensTheRewardDialog() {
        MainActivity main = TestSupport.loginToHome("13900150004", "secret1");
        // Creates and approves the user's own share in one step; only its row's pay box matters
        // here.
        Community.approve(Community.topic(UserManager.getToken(), "3", "打卡一周", "每天跑步"));
        PersonDetailNewActivity person = Community.ownPage(main);
        Community.pick(Community.shares(person, 1), 0);
        InformationShareDetailActivity share = TestSupport.next(person, InformationShareDetailActivity.class);
        ListView list = share.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        // Header offset to the first data row.
        int position = list.getHeaderViewsCount();
        list.getAdapter().getView(position, null, list).findViewById(R.id.ll_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title must show the balance stored in preferences, in this exact format, whatever
        // its value.
        assertEquals("(您总共有" + PrefsHelper.getString(share, "prefs_user_point", "0") + "个打赏分)",
                ((TextView) dialog.findViewById(R.id.title_tag2)).getText().toString());
    }

    /** Another user's shares: one under review only says so; an approved one opens, without 继续 (the author's own). */
    @Test
    public void othersSeeOnlyApprovedShares() {
        String token = Community.author("13900150002");
        // A channel "1" record must not appear among the shares, so the count below is exactly
        // two.
        Community.topic(token, "1", "今天的早餐", "全麦面包");
        Community.approve(Community.topic(token, "3", "三十天打卡", "每天一杯豆浆"));
        // Left unapproved; created last, it is row 0 in the list.
        Community.topic(token, "3", "新的分享", "还在审核");
        MainActivity main = TestSupport.loginToHome("13900150003", "secret1");
        PersonDetailNewActivity person = Community.openAuthor(main, "author150002");
        ListView shares = Community.shares(person, 2);
        assertEquals(2, Community.rows(shares));

        Community.pick(shares, 0);
        assertEquals("该帖子正在审核", ShadowToast.getTextOfLatestToast());
        // Tapping a share under review only shows the toast and starts no screen.
        assertNull(shadowOf(person).peekNextStartedActivity());
        Community.pick(shares, 1);
        InformationShareDetailActivity share = TestSupport.next(person, InformationShareDetailActivity.class);
        ListView list = share.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        assertEquals("三十天打卡", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        // The 继续 row stays hidden for someone who is not the author.
        assertFalse(share.findViewById(R.id.rl_continue).isShown());
    }
}
