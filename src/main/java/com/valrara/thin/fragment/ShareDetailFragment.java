/*
 * Shows one shared recommendation topic and its follow-ups as a list under a header card with
 * author name, avatar, title and share count. requestData fetches a page of topics for the master
 * id tagId, or the user's own dynamics when opened from that user's list. handleResponse hands the
 * data object to saveTopics, which bulk-inserts users and then topics into the provider. The
 * cursor loader reads those topic rows back, and onLoadFinished fills the header from the first
 * row and keeps the title, master id and image used by the share dialog and the continue button.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.activity.ReplyActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.adapter.ShareDetailAdapter;
import com.valrara.thin.adapter.ShareCountCallback;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.ShareModel;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.ShareDialogNew;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDetailFragment extends BaseListFragment implements PlatformActionListener {

    /**
     * Request code for the posting screen opened by the continue button.
     */
    private static final int REPLY_REQUEST_CODE = 1231;
    private boolean isFromMy = false;
    private String userId = "";

    private TextView nameView;
    /**
     * Static, so it is shared by every instance; onDestroyView sets it back to null once this view
     * is gone.
     */
    static TextView shareCountView;
    private TextView titleView3;
    private ImageView avatarView;
    private RelativeLayout continueLayout;
    /**
     * topicTitle, masterId and imageUrl are filled from the first cursor row in onLoadFinished and
     * stay null until then.
     */
    private String topicTitle;
    private String topicContent;
    private String masterId;
    private String imageUrl;
    /**
     * Comes from the arg_share_number argument and is shown, formatted, in the header.
     */
    private int shareCount;
    /**
     * Status of the first topic in the last page saved. 0 hides the continue button and leaves the
     * right-hand more icon unset.
     */
    private int topicStatus;
    protected ImageLoader imageLoader;// 加载图片管理器
    protected BitmapCache imageOptions;
    static JsonCallback shareCallback = new ShareCountCallback();

    private void showShareDialog() {
        // The count and id are copied into locals, so the listener keeps the values current when
        // the dialog opens.
        int shareCode = shareCount;
        String id = masterId;
        // The dialog's item callback does nothing; share results go to the ShareActionListener set
        // on the next line.
        ShareDialogNew shareDialogNew = new ShareDialogNew(activity, index -> {});
        shareDialogNew.setPlatformActionListener(new ShareActionListener(this, id, shareCode));
        ShareModel model = new ShareModel();
        model.setImageUrl(imageUrl);
        model.setText("");
        model.setTitle(topicTitle);
        // The link ends with masterId, so it needs onLoadFinished to have run first.
        model.setUrl("http://api.example/thin/api/v1/topic/page/3/" + masterId);
        shareDialogNew.initShareParams(model);
        shareDialogNew.show();
    }

    @Override
    protected void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        // The token is sent only when logged in, so guests can still load the list.
        if (CommonUtils.isLoggedIn()) {
            map.put("token", UserManager.getToken());
        }
        map.put("page", String.valueOf(pageNo));
        map.put("channel", "3");
        // tagId, the topic id passed to newInstance, is sent as master_id.
        map.put("master_id", tagId);
        map.put("size", String.valueOf(20));
        if (isFromMy) map.put("user_id", userId);
        String url = "https://api.example/thin/api/v1/topic/list_topic.json";
        // From the user's own list, the user dynamics endpoint is used instead and user_id is
        // added.
        if (isFromMy) url = "https://api.example/thin/api/v1/topic/list_user_dynamic.json";
        RequestHelper.requestJson(activity, url, map, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showToast("暂时没有您的数据呢");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shareCountView = null;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {

        imageLoader = new ImageLoader(activity);
        imageOptions = ThinApp.instance.getCache();
        imageLoader.setBitmapCache(imageOptions);
        imageLoader.setCacheEnabled(true);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setLeftImage(R.drawable.icon_back);
        setTitle("推荐详情");
        View header = inflater.inflate(R.layout.fragment_share_detail_header_layout, null);
        listView.addHeaderView(header);
        nameView = (TextView) header.findViewById(R.id.tv_name);
        shareCountView = (TextView) header.findViewById(R.id.tv_share);
        titleView3 = (TextView) header.findViewById(R.id.tv_title);
        avatarView = (ImageView) header.findViewById(R.id.person_icon);
        continueLayout = (RelativeLayout) header.findViewById(R.id.rl_continue);
        continueLayout.setOnClickListener(this);
        // These arguments are written by putArguments. A missing user id gives null and a missing
        // count gives 0.
        isFromMy = getArguments().getBoolean("arg_is_from_my");
        userId = getArguments().getString("arg_user_id");
        shareCount = getArguments().getInt("arg_share_number");
        shareCountView.setText(CommonUtils.formatCount(shareCount));
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.rl_continue) {
            if (CommonUtils.isLoggedIn()) {
                Intent intent = new Intent(this.activity, PublicForumActivity.class).putExtra("isShare", true).putExtra("isContinue", true);
                intent.putExtra("mTitle", topicTitle).putExtra("master_id", masterId);
                startActivityForResult(intent, REPLY_REQUEST_CODE);
            } else {
                DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // -1 is DialogInterface.BUTTON_POSITIVE and only closes the dialog. The
                        // other button clears the task and restarts at SplashActivity with
                        // login=true.
                        if (index == -1) {
                            dialog.dismiss();
                        } else {
                            Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            JSONObject dataObj = response.optJSONObject("data");
            // A response without a data object counts as not handled. Any exception thrown while
            // saving also gives false.
            if (dataObj == null) return false;
            return saveTopics(dataObj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onRightClick(View v) {
        showShareDialog();
    }

    @Override
    protected boolean needsRequest(boolean isSuccess, boolean accessEnable, long currentTime) {
        return true;
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        // Tapping a row opens ReplyActivity for that row's topic_id. The position is not needed.
        String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
        activity.startActivity(new Intent(activity, ReplyActivity.class).putExtra("topic_id", topicId));
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Matches the rows saveTopics tags with list_type 4 and category_type "4" + tagId, so tag
        // "57" gives "457". Rows are in ascending _ID order, so the first row is the first topic
        // saved.
        return new CursorLoader(activity, ThinContract.TopicIds.contentUri, null, "list_type=? AND category_type=? ", new String[]{String.valueOf(4), "4" + tagId}, "B._ID ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The base class handles the cursor first; the header is then filled from the first row
        // only.
        super.onLoadFinished(loader, cursor);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("nick_name"));
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            // Continue is shown only when the first row's author is the logged-in user. The local
            // userId hides the field of the same name.
            continueLayout.setVisibility(TextUtils.equals(userId, UserManager.getUserId()) ? View.VISIBLE : View.GONE);
            topicTitle = cursor.getString(cursor.getColumnIndex("title"));
            topicContent = cursor.getString(cursor.getColumnIndex("content"));
            masterId = cursor.getString(cursor.getColumnIndex("master_id"));
            // When the row has no master id, its own topic_id is used in its place.
            if (TextUtils.isEmpty(masterId)) masterId = cursor.getString(cursor.getColumnIndex("topic_id"));
            String img = cursor.getString(cursor.getColumnIndex("images"));
            // images holds urls that each end in "::", so "a.jpg::b.jpg::" gives "a.jpg". A value
            // without "::" leaves imageUrl as it was.
            if (!TextUtils.isEmpty(img) && !img.equals("null") && img.contains("::")) imageUrl = img.split("::")[0];
            // topicStatus comes from the most recent saveTopics run. 0 hides continue even for the
            // author.
            if (topicStatus == 0) continueLayout.setVisibility(View.GONE);
            nameView.setText(name);
            titleView3.setText(topicTitle);
            String avatar = cursor.getString(cursor.getColumnIndex("head_icon"));
            int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            // The default avatar (sex 1, or any other value) stays until the remote image loads.
            avatarView.setImageResource(sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female);
            if (!TextUtils.isEmpty(avatar) && imageLoader != null) {
                // The image is loaded square at the chat head width minus 2 pixels and cached
                // under picDir by the url's file name.
                int screenWidth = getResources().getDimensionPixelOffset(R.dimen.chat_head_width) - 2;
                String filePath = PathConfig.picDir + CommonUtils.getFileName(avatar);
                imageLoader.loadImage(avatar, avatarView, screenWidth, screenWidth, filePath, 3);
            }
        }
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int layout) {
        return new ShareDetailAdapter(activity, null);
    }

    public static BaseListFragment newInstance(int shareCount, String topicId, boolean isFromMy, String userId) {
        ShareDetailFragment fragment = new ShareDetailFragment();
        putArguments(shareCount, userId, isFromMy, 39, topicId, R.layout.fragment_base_item_with_title_layout, fragment);
        return fragment;
    }

    /**
     * Writes the six argument keys in one bundle. initViews2 reads the user id, the from-my flag
     * and the share count. A null fragment comes back null with nothing set.
     */
    public static BaseListFragment putArguments(int shareCount, String userId, boolean isFromMy, int loaderId, String tagId, int layoutResId, BaseListFragment fragment) {
        if (fragment != null) {
            Bundle bundle = new Bundle(6);
            bundle.putString("tagId", tagId);
            bundle.putString("arg_user_id", userId);
            bundle.putBoolean("arg_is_from_my", isFromMy);
            bundle.putInt("arg_share_number", shareCount);
            bundle.putInt("loaderId", loaderId);
            bundle.putInt("layoutResId", layoutResId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Takes the response's data object, and both topics and users must be present or false is
     * returned. User rows go into the User table first. The fields read in onLoadFinished, such as
     * nick_name, head_icon and sex, are written only there. Topic rows then go into TopicIds, and
     * any exception is caught and gives false.
     */
    protected boolean saveTopics(JSONObject response) {
        try {
            JSONObject dataObj = response.optJSONObject("topics");
            if (dataObj == null) return false;
            JSONArray users = response.optJSONArray("users");
            if (users == null) return false;
            int len = users.length();
            JSONArray topicArray = dataObj.optJSONArray("rows");
            ContentResolver resolver = activity.getContentResolver();
            if (len > 0) {
                Map<String, String> records = new HashMap<String, String>();
                ContentValues[] userRecords = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    JSONObject userObj = users.getJSONObject(i);
                    ContentValues cv = new ContentValues(4);
                    String userId = userObj.optString("id");
                    if (userObj.has("type")) {
                        cv.put("is_staff", userObj.optString("type"));
                    }
                    String niickName = userObj.optString("nickname");
                    String name = userObj.optString("name");
                    // Maps each user id to the nickname, or to the name when the nickname is
                    // empty.
                    records.put(userId, TextUtils.isEmpty(niickName) ? name : niickName);
                    cv.put("user_id", userId);
                    cv.put("nick_name", niickName);
                    cv.put("name", name);
                    cv.put("sex", userObj.optString("sex"));
                    cv.put("head_icon", userObj.optString("head_image"));
                    if (userObj.has("tags")) {
                        String tags = userObj.optString("tags");
                        if (!TextUtils.isEmpty(tags)) {
                            // Only the first comma-separated tag is kept, prefixed with "t", so
                            // "5,8" gives "t5". With no tags key, type is "", and an empty tags
                            // value leaves type unset.
                            String tag = "t" + tags.split(",")[0];
                            cv.put("type", tag);
                        }
                    } else {
                        cv.put("type", "");
                    }
                    userRecords[i] = cv;
                }
                if (resolver != null) {
                    resolver.bulkInsert(ThinContract.User.contentUri, userRecords);
                }
            }
            len = topicArray.length();
            if (len > 0) {
                ContentValues[] topicRecords = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    JSONObject topicObj = topicArray.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    String topicId = topicObj.optString("id");
                    cv.put("topic_id", topicId);
                    cv.put("category_id", "3");
                    cv.put("title", topicObj.optString("title"));
                    cv.put("topic_type", topicObj.optString("channel"));
                    cv.put("create_time", topicObj.optString("created_at"));
                    cv.put("update_time", topicObj.optString("updated_at"));
                    cv.put("view_size", topicObj.optString("view_num"));
                    cv.put("reward_num", topicObj.optString("reward_num"));
                    cv.put("reply_size", topicObj.optString("reply_num"));
                    cv.put("praise_size", topicObj.optString("like_num"));
                    // topicStatus is read from the first topic of the page only.
                    if (i == 0) {
                        topicStatus = topicObj.optInt("status");
                    }
                    // Checked on every row, so the more icon is set as soon as the first topic's
                    // status is non-zero.
                    if (topicStatus != 0) {
                        setRightImage(R.drawable.more);
                    }
                    cv.put("liked", topicObj.optString("liked"));
                    cv.put("debased_size", topicObj.optString("dislike_num"));
                    cv.put("user_id", topicObj.optString("user_id"));
                    cv.put("summary", topicObj.optString("summary"));
                    String texts = topicObj.optString("content");
                    // content is itself a JSON string holding text, an optional data object and
                    // images. A value that is not JSON throws and drops the whole save.
                    JSONObject texObj = new JSONObject(texts);
                    cv.put("content", texObj.optString("text"));
                    if (texObj.has("data")) {
                        cv.put("other", texObj.optJSONObject("data").optString("signin_group_id"));
                    }
                    cv.put("master_id", topicObj.optString("master_id"));
                    JSONArray images = texObj.optJSONArray("images");
                    if (images != null) {
                        int imgLen = images.length();
                        if (imgLen > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int index = 0; index < imgLen; index++) {
                                JSONObject imgObj = images.optJSONObject(index);
                                if (imgObj.has("url")) {
                                    String url = imgObj.getString("url");
                                    if (!TextUtils.isEmpty(url)) {
                                        // Each url is followed by "::", so two urls give "a::b::".
                                        // Entries with no url or an empty one are skipped.
                                        sb.append(url).append("::");
                                    }
                                }
                            }
                            cv.put("images", sb.toString());
                        }
                    }
                    cv.put("user_id", topicObj.optString("user_id"));
                    cv.put("list_ids", topicId);
                    // Only the first row carries list_type 4 and category_type "4" + tagId, plus
                    // first_page when on page 1. The loader's selection matches these values.
                    if (i == 0) {
                        if (pageNo == 1) {
                            cv.put("first_page", true);
                        }
                        cv.put("list_type", 4);
                        cv.put("category_type", "4" + tagId);
                    }
                    topicRecords[i] = cv;
                }
                // Returns true only when the insert reports at least one row; a null resolver
                // gives false.
                if (resolver != null && resolver.bulkInsert(ThinContract.TopicIds.contentUri, topicRecords) > 0) {
                    return true;
                }
            } else {
                // An empty rows array shows the no-data toast and falls through to false.
                onNoData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The three PlatformActionListener callbacks do nothing; share results are handled by the
     * listener set in showShareDialog.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

}
