/*
 * Follows one of the user's own shares into its continue screen and leaves that screen unsent, so
 * the content becomes a draft. The draft is then reopened from the Me tab and sent. The app's
 * Draft table is queried directly to check that the draft is stored after leaving and gone after
 * sending.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.DraftActivity;
import com.valrara.thin.activity.InformationShareDetailActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.images.Media;
import com.valrara.thin.provider.ThinContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A continued share left unsent is kept as a draft; the Me tab's drafts reopen it filled in, and once sent it leaves the drafts. */
    @Test
    public void saveAndReopenADraft() throws Exception {
        Media.install();
        // pickPhoto needs a photo in the gallery. It waits for the picker grid to hold more than
        // one cell and taps cell 1.
        Media.photo("DCIM/Camera", "run.jpg", 1000, Color.RED);
        MainActivity main = TestSupport.loginToHome("13900970001", "secret1");
        // approve sets the topic's status to 1 in the server's topics table, so the shares tab
        // below can show it as its one row.
        Community.approve(Community.topic(UserManager.getToken(), "3", "跑步一个月", "每天五公里的变化"));
        PersonDetailNewActivity person = Community.ownPage(main);
        ListView shares = Community.shares(person, 1);
        assertEquals(1, Community.rows(shares));
        Community.pick(shares, 0);
        InformationShareDetailActivity share = TestSupport.next(person, InformationShareDetailActivity.class);
        TestSupport.awaitRunning(() -> share.findViewById(R.id.rl_continue).isShown());
        share.findViewById(R.id.rl_continue).performClick();

        PublicForumActivity forum = TestSupport.next(share, PublicForumActivity.class);
        Forum.pickPhoto(forum);
        ((EditText) forum.findViewById(R.id.et_content)).setText("第二个月继续");
        // Backing out with unsent content raises a dialog. Its positive button is the choice that
        // keeps the draft, as the count of one below shows.
        forum.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        TestSupport.awaitRunning(forum::isFinishing);
        try (Cursor c = main.getContentResolver().query(ThinContract.Draft.contentUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // ownPage left the main screen on the Me tab, so the drafts entry is on screen here.
        main.findViewById(R.id.person_draft).performClick();
        DraftActivity drafts = TestSupport.next(main, DraftActivity.class);
        ListView list = drafts.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        Community.pick(list, 0);
        PublicForumActivity reopened = TestSupport.next(drafts, PublicForumActivity.class);
        assertEquals("跑步一个月", ((EditText) reopened.findViewById(R.id.et_title)).getText().toString());
        assertEquals("第二个月继续", ((EditText) reopened.findViewById(R.id.et_content)).getText().toString());
        GridView images = reopened.findViewById(R.id.gridView);
        // Two cells: the photo picked before the draft was saved, and the add cell, which
        // pickPhoto taps as the last cell.
        assertEquals(2, images.getAdapter().getCount());

        // Sending the reopened draft must remove its row, so the Draft table ends up empty.
        reopened.findViewById(R.id.action_text_right).performClick();
        TestSupport.awaitRunning(reopened::isFinishing);
        try (Cursor c = main.getContentResolver().query(ThinContract.Draft.contentUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
