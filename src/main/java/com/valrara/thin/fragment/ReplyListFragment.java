/*
 * Shows one main reply or answer as a header, with its sub-replies listed below it. Two loaders
 * feed it: loaderId + 100 reads the main reply (reply_type 1, reply_id equal to tagId) from the
 * Reply table into the header views. The list loader reads ReplyIds rows with list_type 6 and
 * category_type tagId. requestData fetches a page of replies, and handleResponse writes users,
 * sub-replies and the main reply into the provider, which the loaders then pick up. onReply and
 * onCommit share the prefs_send_reply preference to decide whether a posted reply quotes someone.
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

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.adapter.ReplyDetailAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyListFragment extends TopicDetailFragment3 implements ReplyDetailAdapter.OnReplyActionListener {

    /**
     * Kept so that createAdapter can register this fragment as the adapter's reply listener.
     */
    private ReplyDetailAdapter replyAdapter;
    /**
     * Set only in onOtherCursorLoaded from the header row's category_id column, and sent as
     * article_id by onCommit; it stays null until the header cursor has loaded.
     */
    private String articleId;
    /**
     * Read from the "data" argument in initViews2; when non-empty, a right-hand "查看主帖" text
     * appears, and onRightClick opens SocialDetailActivity with this id.
     */
    private String topicId;

    /**
     * Stores loader id 19, the tag id, the data string and the topic detail layout as arguments
     * through putArguments.
     */
    public static BaseListFragment newInstance(String tagId, int loaderType, String data) {
        ReplyListFragment fragment = new ReplyListFragment();
        int layoutResId = R.layout.fragment_topic_detail_layout;
        putArguments(19, tagId, data, layoutResId, fragment);
        return fragment;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        // The superclass builds the inherited views first, so the views hidden and padded below
        // already exist.
        super.initViews2(inflater, rootView);
        setRightImage(0);
        // Loader id 19 is the reply-detail form: it hides the first divider, indents the second
        // divider and the content by detail_head_padding_left, and shows the tv_reply entry, whose
        // click is routed to onOtherClick. Any other id shows the first divider instead.
        if (loaderId == 19) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.detail_head_padding_left);
            rootView.findViewById(R.id.detail_line_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.detail_line_2).setPadding(padding, 0, 0, 0);
            topicContentView.setPadding(padding, 0, 0, 0);
            rootView.findViewById(R.id.tv_reply).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_reply).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.detail_line_1).setVisibility(View.VISIBLE);
        }
        topicId = getArguments().getString("data");
        if (!TextUtils.isEmpty(topicId)) {
            setRightText("查看主帖");
        }
        // 不需要点赞，点踩,title
        replyButton.setVisibility(View.GONE);
        viewCountView.setVisibility(View.GONE);
        titleView4.setVisibility(View.GONE);
        // Loader id 19 gets the reply-detail title; any other id gets the answer-detail title.
        setTitle(loaderId == 19 ? "回复详情" : "答案详情");
        // likeLayout is null-checked here, unlike the other views hidden above.
        if (likeLayout != null) {
            likeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReply(String id, String userId, String userName) {
        // 回复某人
        PrefsHelper.putString(ThinApp.instance, "prefs_send_reply", "1");
        inputFragment.prepareReply(id, userId, userName);
    }

    /** 提交回复内容或者评论内容 */
    @Override
    public void onCommit(String content, String id, String userName) {
        // Posting needs a logged-in user; otherwise a login prompt is shown and nothing is sent.
        if (CommonUtils.isLoggedIn()) {
            if (activity != null && inputFragment != null) {
                // The input is cleared before the content is validated, so rejected empty text is
                // also cleared. If activity or inputFragment is null, the method returns without
                // sending.
                inputFragment.clearInput();
            } else {
                return;
            }

            // Empty text and the literal "{}" are both rejected with a toast.
            if (TextUtils.isEmpty(content) || content.equals("{}")) {
                ToastUtil.show(activity, "发送内容不能为空");
                return;
            }

            // Defaults to "0" when onReply has never stored the flag, meaning a plain reply with
            // no quote fields.
            String sendReply = PrefsHelper.getString(ThinApp.instance, "prefs_send_reply", "0");
            String token = UserManager.getToken();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("token", token);
            paramsMap.put("article_id", articleId);
            // parent_id is tagId, the same id the header loader uses as reply_id for the main
            // reply.
            paramsMap.put("parent_id", tagId);

            // 回复某人
            if (TextUtils.equals(sendReply, "1")) {
                paramsMap.put("quote_id", id);
                paramsMap.put("quote_name", userName);
            }

            try {
                // The text is wrapped in a JSON object; for example, content "hi" is sent as
                // {"text":"hi"}. A failure to build it leaves the content parameter out.
                JSONObject contentJson = new JSONObject();
                contentJson.put("text", content);
                paramsMap.put("content", contentJson.toString());
            } catch (Exception e) {
            }

            // 提交完成后将reply标志复原
            PrefsHelper.putString(ThinApp.instance, "prefs_send_reply", "0");
            RequestHelper.requestJson(activity, "https://api.example/app/api/v1/article/reply_article", paramsMap,
                    replyCallback, true);
        } else {
            // The positive button only dismisses the dialog. Any other button starts
            // SplashActivity with login set to true and kick set to false, then dismisses.
            DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", (dialogInterface, i) -> {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    dialogInterface.dismiss();
                } else {
                    Intent intent = new Intent(activity, SplashActivity.class);
                    intent.putExtra("login", true);
                    intent.putExtra("kick", false);
                    // NEW_TASK together with CLEAR_TASK starts SplashActivity as the root of a
                    // fresh task and clears the activities already in that task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    dialogInterface.dismiss();
                }
            });
        }
    }

    @Override
    protected void onOtherClick(View v) {
        // The superclass handles its own ids first. tv_reply opens the keyboard for a logged-in
        // user; otherwise it shows the login prompt through ReloginDialogListener3.
        super.onOtherClick(v);
        switch (v.getId()) {
            case R.id.tv_reply:
                if (CommonUtils.isLoggedIn()) {
                    inputFragment.showKeyboard();
                } else {
                    DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                            new ReloginDialogListener3(this));
                }
                break;
        }
    }

    @Override
    protected void bindData(int loadId, Cursor cursor) {
    }

    public void onReplyAction(String id, String userId, String userName, String content) {
    }

    @Override
    protected void onOtherCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Only the header loader's cursor is handled here; the reply list cursor goes to the
        // adapter.
        if (loader.getId() == loaderId + 100) {
            // Avatar size is the chat_head_width offset minus 2 px; for example, 90 px gives 88 px
            // for both width and height.
            int size = getResources().getDimensionPixelOffset(R.dimen.chat_head_width) - 2;
            // Only the first row is read; an empty or null cursor leaves the header unchanged.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
                authorUserId = cursor.getString(cursor.getColumnIndex("user_id"));
                // An empty nick_name falls back to the name column.
                if (TextUtils.isEmpty(nickName)) {
                    nickName = cursor.getString(cursor.getColumnIndex("name"));
                }
                topicTitle = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String praiseSize = cursor.getString(cursor.getColumnIndex("praise_size"));
                String dislikeSize = cursor.getString(cursor.getColumnIndex("dislike_size"));
                String liked = cursor.getString(cursor.getColumnIndex("liked"));
                String rewarded = cursor.getString(cursor.getColumnIndex("rewarded"));
                articleId = cursor.getString(cursor.getColumnIndex("category_id"));

                // The old text is compared before rawContent is overwritten, so renderContent
                // rebuilds the answer layout only when the text has changed.
                boolean replace = !TextUtils.equals(content, rawContent);
                rawContent = content;
                nickNameView.setText(nickName);
                // In reply mode the content is shown as spans in topicContentView. In answer mode
                // the title is shown in titleView4 and the content is rendered into contentLayout.
                if (loaderId == 19) {
                    topicContentView.setText(ContentSpanUtil.buildSpan(activity, rawContent, topicContentView));
                } else {
                    titleView4.setText(ContentSpanUtil.buildSpan(activity, topicTitle, titleView4));
                    if (replace) {
                        renderContent(contentLayout, rawContent);
                    }
                }
                long time = cursor.getLong(cursor.getColumnIndex("create_time"));
                timeView.setText(CommonUtils.getTimeAgo(time));
                viewCountView.setText(cursor.getString(cursor.getColumnIndex("praise_size")));
                String headIcon = cursor.getString(cursor.getColumnIndex("head_icon"));
                int sex = cursor.getInt(cursor.getColumnIndex("sex"));
                int isStaff = cursor.getInt(cursor.getColumnIndex("is_staff"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String userType = cursor.getString(cursor.getColumnIndex("type"));
                // type holds "t" plus the first tag written by handleResponse. "t1" and "t2" show
                // the two VIP icons, and any other value hides the icon.
                if (TextUtils.equals(userType, "t1")) {
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setImageResource(R.drawable.icon_vip);
                } else if (TextUtils.equals("t2", userType)) {
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setImageResource(R.drawable.icon_vip_confirm);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                int defaultResId;
                // The default avatar is chosen in this order: is_staff 2 gives the consultant
                // image, then sex 1 gives the male image, and everything else, including 0, gives
                // the female image. It is set before any remote image loads.
                if (isStaff == 2) {
                    defaultResId = R.drawable.default_header_consultant;
                } else if (sex == 1) {
                    defaultResId = R.drawable.default_header_male;
                } else {
                    defaultResId = R.drawable.default_header_female;
                }

                personIcon.setImageResource(defaultResId);
                // Both the avatar and the nick name open the author's detail page for the same
                // userId.
                personIcon.setOnClickListener(new UserDetailClickListener(this, userId));
                nickNameView.setOnClickListener(v -> PersonDetailNewActivity.start(activity, userId));
                // A remote avatar is loaded only when head_icon is non-empty and an imageLoader
                // exists. The second path passed is picDir followed by the file name taken from
                // head_icon.
                if (!TextUtils.isEmpty(headIcon) && imageLoader != null) {
                    String iconUrl = PathConfig.picDir + CommonUtils.getFileName(headIcon);
                    imageLoader.loadImage(headIcon, personIcon, size, size, iconUrl, 3);
                }
                // The praise and dislike counts are parsed with CommonUtils.toInt. likeState 1
                // highlights praise, -1 highlights dislike, and any other value leaves both in the
                // default colour.
                if (praiseButton != null && dislikeButton != null) {
                    praiseButton.setText("顶" + praiseSize);
                    praiseCount = CommonUtils.toInt(praiseSize);
                    dislikeButton.setText("踩" + dislikeSize);
                    dislikeCount = CommonUtils.toInt(dislikeSize);
                    likeState = CommonUtils.toInt(liked);
                    rewardedState = CommonUtils.toInt(rewarded);
                    if (likeState == 1) {
                        praiseButton.setTextColor(getResources().getColor(R.color.btn_like_checked_color));
                        dislikeButton.setTextColor(getResources().getColor(R.color.btn_like_default_color));
                    } else if (likeState == -1) {
                        praiseButton.setTextColor(getResources().getColor(R.color.btn_like_default_color));
                        dislikeButton.setTextColor(getResources().getColor(R.color.btn_like_checked_color));
                    } else {
                        praiseButton.setTextColor(getResources().getColor(R.color.btn_like_default_color));
                        dislikeButton.setTextColor(getResources().getColor(R.color.btn_like_default_color));
                    }
                }
            }
        }
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            JSONObject dataObject = json.optJSONObject("data");
            // Without a data object, nothing is stored.
            if (dataObject == null) {
                return false;
            }
            JSONObject replyObject = dataObject.optJSONObject("reply");
            JSONObject replysObject = dataObject.optJSONObject("replies");
            JSONArray replyRows = replysObject == null ? null : replysObject.optJSONArray("rows");
            JSONArray userArray = dataObject.optJSONArray("users");
            // A missing users array returns before any replies or the main reply are stored; an
            // empty array skips only the user insert.
            if (userArray == null) {
                return false;
            }
            int userLen = userArray.length();
            Map<String, String> userNameMap = new HashMap<>();
            if (userLen > 0) {
                Map<String, String> map = new HashMap<>();
                ContentValues[] userRows = new ContentValues[userLen];
                for (int i = 0; i < userLen; i++) {
                    JSONObject userObject = userArray.getJSONObject(i);
                    ContentValues values = new ContentValues(4);
                    String userId = userObject.optString("id");
                    String nickName = userObject.optString("nickname");
                    String name = userObject.optString("name");
                    // The display name is nickname, falling back to name. userNameMap supplies
                    // quote_user_name for the sub-replies below.
                    String saveNickName = TextUtils.isEmpty(nickName) ? name : nickName;
                    map.put(userId, saveNickName);
                    userNameMap.put(userId, TextUtils.isEmpty(nickName) ? name : nickName);
                    values.put("user_id", userId);
                    values.put("nick_name", nickName);
                    values.put("name", name);
                    values.put("sex", userObject.optString("sex"));
                    values.put("head_icon", userObject.optString("head_image"));
                    // type becomes "t" plus the first comma-separated tag; for example, tags "2,5"
                    // gives "t2". Without a tags key, type is stored as empty, and an empty tags
                    // value adds no type key.
                    if (userObject.has("tags")) {
                        String userTag = userObject.optString("tags");
                        if (!TextUtils.isEmpty(userTag)) {
                            values.put("type", "t" + userTag.split(",")[0]);
                        }
                    } else {
                        values.put("type", "");
                    }
                    // is_staff is added only when the user object has a non-empty type.
                    if (userObject.has("type")) {
                        String userType = userObject.optString("type");
                        if (!TextUtils.isEmpty(userType)) {
                            values.put("is_staff", userType);
                        }
                    }
                    userRows[i] = values;
                }
                if (contentResolver != null) {
                    contentResolver.bulkInsert(ThinContract.User.contentUri, userRows);
                }
            }
            // Missing replies or missing rows count as zero, which leads to onNoData.
            int len = replyRows == null ? 0 : replyRows.length();
            if (len > 0) {
                ContentValues[] rows = new ContentValues[len];
                for (int index = 0; index < len; index++) {
                    ContentValues values = new ContentValues();
                    int replyLength = replyRows == null ? 0 : replyRows.length();
                    if (replyLength > 0) {
                        for (int i = 0; i < replyLength; i++) {
                            // Each row is built from the entry at the outer index. reply_type "2"
                            // marks a sub-reply, while the main reply uses "1".
                            JSONObject replyJson = replyRows.getJSONObject(index);
                            values.put("reply_id", replyJson.optString("id"));
                            values.put("reply_type", "2");
                            values.put("user_id", replyJson.optString("user_id"));
                            values.put("create_time", replyJson.optString("created_at"));
                            values.put("floor", replyJson.optString("floor"));
                            values.put("reply_size", replyJson.optString("reply_num"));
                            values.put("praise_size", replyJson.optString("like_num"));
                            values.put("dislike_size", replyJson.optString("dislike_num"));
                            String userId = replyJson.optString("quote_user_id");
                            String userName = "";
                            // An empty quote_user_id gives an empty name; an id that is absent
                            // from userNameMap gives null.
                            if (!TextUtils.isEmpty(userId)) {
                                userName = userNameMap.get(userId);
                            }
                            values.put("quote_id", replyJson.optString("quote_id"));
                            values.put("quote_user_id", userId);
                            values.put("quote_user_name", userName);
                            values.put("list_ids", replyJson.optString("id"));
                            String content = replyJson.optString("content");
                            values.put("content", CommonUtils.replyText(content));
                        }
                    }
                    // Only the first row of each page carries list_type 6 and category_type tagId,
                    // and first_page only on page 1. The list loader filters on that same
                    // list_type and tagId.
                    if (index == 0) {
                        if (pageNo == 1) {
                            values.put("first_page", true);
                        }
                        values.put("list_type", 6);
                        values.put("category_type", tagId);
                    }
                    rows[index] = values;
                }
                if (contentResolver != null) {
                    contentResolver.bulkInsert(ThinContract.ReplyIds.contentUri, rows);
                }
            } else {
                onNoData();
            }
            // 更新主回复
            if (replyObject != null) {
                // The main reply is written with update, not insert, keyed on its reply_id and
                // reply_type "1". This is the row the header loader reads when that id equals
                // tagId.
                ContentValues replyValues = new ContentValues();
                String replyId = replyObject.optString("id");
                replyValues.put("reply_id", replyObject.optString("id"));
                replyValues.put("reply_type", "1");
                replyValues.put("user_id", replyObject.optString("user_id"));
                replyValues.put("title", replyObject.optString("title"));
                replyValues.put("create_time", replyObject.optString("created_at"));
                replyValues.put("floor", replyObject.optString("floor"));
                replyValues.put("dislike_size", replyObject.optString("dislike_num"));
                replyValues.put("praise_size", replyObject.optString("like_num"));
                replyValues.put("liked", replyObject.optString("liked"));
                replyValues.put("rewarded", replyObject.optString("rewarded"));
                replyValues.put("user_id", replyObject.optString("user_id"));
                String content = replyObject.optString("content");
                // content is itself a JSON string: its text goes to content, and non-empty image
                // urls are joined with ";". For example, "a.jpg" and "b.jpg" give "a.jpg;b.jpg;".
                // Unparseable JSON throws, is caught, and skips the update.
                if (!TextUtils.isEmpty(content)) {
                    JSONObject contentObject = new JSONObject(content);
                    replyValues.put("content", contentObject.optString("text"));
                    JSONArray images = contentObject.optJSONArray("images");
                    if (images != null) {
                        int imageLen = images.length();
                        if (imageLen > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < imageLen; i++) {
                                JSONObject imageObject = images.optJSONObject(i);
                                if (imageObject.has("url")) {
                                    String url = imageObject.getString("url");
                                    if (!TextUtils.isEmpty(url)) {
                                        sb.append(url).append(";");
                                    }
                                }
                            }
                            replyValues.put("images", sb.toString());
                        }
                    }
                }
                replyValues.put("user_id", replyObject.optString("user_id"));
                if (contentResolver != null) {
                    contentResolver.update(ThinContract.Reply.contentUri, replyValues, "reply_id=? AND reply_type=?",
                            new String[]{replyId, "1"});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void requestData() {
        // Requests the sub-replies of reply tagId, 20 per page, for the current pageNo.
        Map<String, String> map = new HashMap<>();
        map.put("id", tagId);
        map.put("page", String.valueOf(pageNo));
        map.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "https://api.example/app/api/v1/article/query_reply.json", map,
                requestCallback, false);
    }

    @Override
    protected void onRightClick(View view) {
        // Does nothing when no topic id was passed in the "data" argument.
        if (!TextUtils.isEmpty(topicId)) {
            activity.startActivity(new Intent(activity, SocialDetailActivity.class)
                    .putExtra("type", 1).putExtra("id", topicId));
        }
    }

    /**
     * Puts the arguments for newInstance, with the extra "data". The capacity 3 is only a hint;
     * four keys are stored.
     */
    public static BaseListFragment putArguments(int loaderType, String tag,
                                                String data, int layoutId, BaseListFragment fragment) {
        // A null fragment is returned as null, with no arguments set.
        if (fragment != null) {
            Bundle args = new Bundle(3);
            args.putString("tagId", tag);
            args.putString("data", data);
            args.putInt("loaderId", loaderType);
            args.putInt("layoutResId", layoutId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected CursorAdapter createAdapter(int type) {
        // Registers this fragment so that the adapter's reply actions reach onReply and onCommit.
        replyAdapter = new ReplyDetailAdapter(activity, null);
        replyAdapter.setReplyListener(this);
        return replyAdapter;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // The header loader selects the main reply by reply_id tagId and reply_type "1", which
        // matches the row that handleResponse updates.
        if (id == loaderId + 100) {
            return new CursorLoader(activity, ThinContract.Reply.contentUri, null
                    , "reply_id=? AND reply_type=?"
                    , new String[]{tagId, "1"}, null);
        }
        String sortOrder = "B._ID ASC";
        return new CursorLoader(activity, ThinContract.ReplyIds.contentUri, null
                , "list_type=? AND category_type=? "
                , new String[]{String.valueOf(6), tagId}, sortOrder);
    }
}
