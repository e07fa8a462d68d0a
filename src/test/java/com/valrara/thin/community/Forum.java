package com.valrara.thin.community;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MultiImageSelectorActivity;
import com.valrara.thin.activity.PublicForumActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps on the post screen (PublicForumActivity). */
final class Forum {
    private Forum() {
    }

    /** Taps the add cell and picks the gallery's newest photo in the picker it opens. */
    static void pickPhoto(PublicForumActivity forum) {
        GridView images = forum.findViewById(R.id.gridView);
        images.performItemClick(null, images.getAdapter().getCount() - 1, 0);
        Intent pick = shadowOf(forum).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        TestSupport.awaitRunning(() -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 1, 0);
        shadowOf(forum).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The content of the user's newest post, as the server stand-in holds it. */
    static JSONObject newestPost(String userId) throws Exception {
        String id = new JSONObject(TestSupport.post("topic/list_topic", "user_id", userId))
                .getJSONObject("data").getJSONObject("topics").getJSONArray("rows").getJSONObject(0).getString("id");
        return new JSONObject(Community.topicOnServer(id).getString("content"));
    }
}
