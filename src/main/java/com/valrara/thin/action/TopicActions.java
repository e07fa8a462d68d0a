/*
 * Sends like, dislike, cancel and unlike requests for a topic to the same like_topic endpoint, and
 * opens share dialogs for a topic. The vote methods share the static requesting flag: each one
 * sets it before issuing its request, and each refuses with a wait toast while it is set. Nothing
 * in this class resets the flag. The methods differ in the state value they send (1, -1 or 0), in
 * which fields they include, and in which shared callback handles the reply.
 */
package com.valrara.thin.action;

import android.content.Context;
import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.model.ShareModel;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ShareDialogNew;

import java.util.HashMap;
import java.util.Map;

public class TopicActions {

    /**
     * One instance of each callback is created once and shared by every request of its kind.
     */
    private static JsonCallback topicListener = new EmptyApiCallback();
    private static JsonCallback dislikeListener = new DislikeCallback();
    private static JsonCallback likeListener = new UpvoteCallback();
    private static JsonCallback cancelLikeListener = new CancelVoteCallback();
    private static JsonCallback unlikeListener = new CancelPraiseCallback();
    private static JsonCallback localLikeListener = new PraiseCallback();
    // Set while a like request is in flight, so that a second tap is rejected
    volatile static boolean requesting;

    /**
     * Sends a dislike with state -1. The token is added only for logged-in users, so a guest's
     * request goes out without one.
     */
    public static void dislikeTopic(final Context context, String content_id, String titile, String vote, String post_time) {
        if (!requesting) {
            requesting = true;
            Map<String, String> params = new HashMap<>();
            if (CommonUtils.isLoggedIn()) {
                params.put("token", UserManager.getToken());
            }
            params.put("id", content_id);
            params.put("n", titile);
            // The caller's vote count goes in dis_num and the post time goes in org_state.
            params.put("dis_num", vote);
            params.put("state", "-1");
            params.put("org_state", post_time);
            com.valrara.thin.net.RequestHelper.requestJson(context, "https://app.example/thin/api/v1/topic/like_topic.json", params, dislikeListener, false);
        } else {
            // A call made while another request is pending is dropped, not queued.
            ToastUtil.show(ThinApp.instance, "正在请求，别着急");
        }
    }

    /**
     * Sends the same request as dislikeTopic, but with state 1 and answered by the upvote
     * callback.
     */
    public static void likeTopic(final Context context, String content_id, String n, String vote, String post_time) {
        if (!requesting) {
            requesting = true;
            Map<String, String> params = new HashMap<>();
            if (CommonUtils.isLoggedIn()) {
                params.put("token", UserManager.getToken());
            }
            params.put("id", content_id);
            params.put("n", n);
            params.put("dis_num", vote);
            params.put("state", "1");
            params.put("org_state", post_time);
            com.valrara.thin.net.RequestHelper.requestJson(context, "https://app.example/thin/api/v1/topic/like_topic.json", params, likeListener, false);
        } else {
            ToastUtil.show(ThinApp.instance, "正在请求，别着急");
        }
    }

    public static void unlikeTopic(final Context context, String content_id, String n) {
        // Unlike requires a login. A guest call falls to the else branch and gets the same wait
        // toast even when nothing is pending.
        if (!requesting && CommonUtils.isLoggedIn()) {
            requesting = true;
            Map<String, String> params = new HashMap<>();
            // An unlike sends neither dis_num nor org_state.
            params.put("token", UserManager.getToken());
            params.put("id", content_id);
            params.put("n", n);
            params.put("state", "0");
            com.valrara.thin.net.RequestHelper.requestJson(context, "https://app.example/thin/api/v1/topic/like_topic.json", params, unlikeListener, false);
        } else {
            ToastUtil.show(ThinApp.instance, "正在请求，别着急");
        }
    }

    /**
     * Cancels a like or dislike with state 0, sending the same fields as likeTopic, and is
     * answered by the cancel-vote callback.
     */
    public static void cancelLikeTopic(final Context context, String content_id, String titile, String vote, String post_time) {
        if (!requesting) {
            requesting = true;
            Map<String, String> params = new HashMap<>();
            if (CommonUtils.isLoggedIn()) {
                params.put("token", UserManager.getToken());
            }
            params.put("id", content_id);
            params.put("n", titile);
            params.put("dis_num", vote);
            params.put("state", "0");
            params.put("org_state", post_time);
            com.valrara.thin.net.RequestHelper.requestJson(context, "https://app.example/thin/api/v1/topic/like_topic.json", params, cancelLikeListener, false);
        } else {
            ToastUtil.show(ThinApp.instance, "正在请求，别着急");
        }
    }

    /**
     * A like variant without the vote count or post time, answered by the praise callback.
     */
    public static void likeTopicLocally(final Context context, String content_id, String n) {
        if (!requesting) {
            requesting = true;
            Map<String, String> params = new HashMap<>();
            if (CommonUtils.isLoggedIn()) {
                params.put("token", UserManager.getToken());
            }
            params.put("id", content_id);
            params.put("n", n);
            params.put("state", "1");
            // The request is issued first; a guest's local flag is then written regardless of how
            // the server later answers.
            com.valrara.thin.net.RequestHelper.requestJson(context, "https://app.example/thin/api/v1/topic/like_topic.json", params, localLikeListener, false);
            // Guests have no account, so the like is remembered on the device
            if (!CommonUtils.isLoggedIn()) {
                // The key is "like" plus the id; for example, content id 42 gives the key like42.
                PrefsHelper.putBoolean(ThinApp.instance, "like" + content_id, true);
            }
        } else {
            ToastUtil.show(ThinApp.instance, "正在请求，别着急");
        }
    }

    /**
     * Opens a share dialog for a topic. The dialog's click listener is empty, and platform results
     * go to ShareFeedbackListener.
     */
    public static void shareTopic(final Context context, String title, String content, String url, String pic_url, String content_id) {
        ShareDialogNew shareDialog = new ShareDialogNew(context,new ShareDialogNew.OnClickListener() {
		@Override
		public void onClick(int position) {
			
		}
        });
        shareDialog.setPlatformActionListener(new ShareFeedbackListener());
        ShareModel shareModel = new ShareModel();
        shareModel.setImageUrl(pic_url);
        shareModel.setText(content);
        shareModel.setTitle(title);
        // A null or empty url falls back to a fixed default link, so the model always has a
        // non-empty URL.
        shareModel.setUrl(TextUtils.isEmpty(url) ? "http://app.example" : url);
        // With a content id, the two-argument setup is used; otherwise the single-argument one is
        // used.
        if (TextUtils.isEmpty(content_id)) {
            shareDialog.initShareParams(shareModel);
        } else {
            shareDialog.initShareParams(shareModel, content_id);
        }
        shareDialog.show();
    }

    /**
     * Works like shareTopic, but reports to ShareResultListener and can preselect a platform.
     */
    public static void shareTopicWithPlatform(Context context, String title, String content, String url, String picUrl, String platform, String id) {
        ShareDialogNew shareDialog = new ShareDialogNew(context,new ShareDialogNew.OnClickListener() {
		@Override
		public void onClick(int position) {
			
		}
        });
        shareDialog.setPlatformActionListener(new ShareResultListener());
        ShareModel shareModel = new ShareModel();
        shareModel.setImageUrl(picUrl);
        shareModel.setText(content);
        shareModel.setTitle(title);
        shareModel.setUrl(TextUtils.isEmpty(url) ? "http://app.example" : url);
        // No platform gives the plain setup; a platform plus an id gives the three-argument form;
        // a platform alone gives the two-argument form.
        if (TextUtils.isEmpty(platform)) {
            shareDialog.initShareParams(shareModel);
        } else if (!TextUtils.isEmpty(id)) {
            shareDialog.initShareParams(shareModel, platform, id);
        } else {
            shareDialog.initShareParams(shareModel, platform);
        }
        shareDialog.show();
    }


}
