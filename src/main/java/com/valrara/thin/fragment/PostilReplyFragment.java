/*
 * Shows the annotation (批注) thread for one diagnosis log, whose id is tagId, and lets the user
 * post replies to it. requestData asks the server for one page of 20 postils. handleResponse turns
 * the returned users into a name and position map, builds one row per reply with a ready-made
 * title, and bulk-inserts the rows into ThinContract.Annotation. The cursor loader from
 * createCursorLoader reads those rows back, filtered by the current user and the log. initViews2
 * adds an InputFragment as a child and calls refresh; quote clicks from the adapter prime that
 * input, and onCommitReply posts the typed text through postilCallback.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.ReplyCursorAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊后跟踪  批注页面
 */
public class PostilReplyFragment extends BaseListFragment implements ReplyCursorAdapter.ReplyListener,InputFragment.OnCommitListener{

    private ReplyCursorAdapter adapter2;

    /**
     * Registers the log id and the staff reply layout through BaseListFragment.newInstance and
     * returns the same instance that was passed in.
     */
    public static BaseListFragment newInstance(String id) {
        BaseListFragment fragment = new PostilReplyFragment();
        BaseListFragment.newInstance(33,
                id, R.layout.fragment_staff_reply_layout, fragment);
        return fragment;

    }

    @Override
    protected void requestData() {
        // The page comes from pageNo, the size is fixed at 20, log_id is tagId, and the token is
        // taken from UserManager on every call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("log_id", tagId);

        RequestHelper.requestJson(activity, "https://api.example/api/v1/diagnosis_postil/query_postil",
                params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("还没有批注!");
    }

    @Override
    protected void onLeftClick(View v) {
        // inputFragment is null until initViews2 has run, hence the check; the keyboard is hidden
        // before the base class handles the click.
        if (inputFragment != null) {
            inputFragment.hideKeyboard();
        }
        super.onLeftClick(v);
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
    }

    @Override
    protected void onOtherClick(View v) {
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View contentView) {
        contentView.setBackgroundResource(R.color.white);

        listView.setDividerHeight(0);
        listView.setDivider(null);

        // The input panel is added through the child fragment manager into R.id.input_container.
        // The listener is set on the instance itself, so it does not depend on when the
        // asynchronous commit runs.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        inputFragment = InputFragment.newInstance(false, 5);
        fragmentTransaction.add(R.id.input_container, inputFragment);
        fragmentTransaction.show(inputFragment);// 显示fragment
        fragmentTransaction.commit();
        inputFragment.setOnCommitListener(this);
        refresh();// 刷新
    }

    @Override
    protected CursorAdapter createAdapter(int viewType) {
        // The adapter starts with a null cursor, which the loader supplies later; this fragment
        // receives its quote clicks.
        adapter2 = new ReplyCursorAdapter(activity, null);
        adapter2.setReplyListener(this);
        return adapter2;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle bundle) {
        // These columns match what handleResponse writes: user_id is the current user and log_id
        // is tagId, so rows cached for another user or another log stay hidden.
        String select = "user_id=? AND log_id=? ";                                               //'=?'为填入的值
        String[] args = {UserManager.getUserId(), tagId};

        return new CursorLoader(activity, ThinContract.Annotation.CONTENT_URI,
                null, select, args, null);
    }



    @Override
    public void onQuoteClick(String quoteTag, String quoteId, String quoteName) {
        // Passes the quoted reply's tag, id and name to the input, so the next commit carries them
        // back to onCommitReply.
        inputFragment.prepareReplyFull(quoteTag, quoteId, quoteName, false);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        ContentResolver resolver = activity.getContentResolver();
        // A response without "data" returns false and leaves the database untouched.
        JSONObject dataObj = response.optJSONObject("data");
        if (dataObj == null) {
            return false;
        }
        JSONObject replys = dataObj.optJSONObject("replies");          // 评论列表
        JSONArray array = replys.optJSONArray("rows");              // 评论列表
        JSONArray users = dataObj.optJSONArray("users");
        int size = array.length();
        int size_user =users.length();
        // Rebuilt on every response, with two keys per user: for example, id "7" with nickname "A"
        // and position "B" gives "7"→"A" and "7position"→"B".
        userNames = new HashMap<String, String>();
        try {
            if (size_user > 0){
                for (int i = 0; i < size_user; i++) {
                    JSONObject user = users.getJSONObject(i);
                    String _id = user.optString("id");
                    String _nickname = user.optString("nickname");
                    String _position = user.optString("position");
                    userNames.put(_id,_nickname);
                    userNames.put(_id+"position",_position);
                }
            }

            if (size > 0) {

                ContentValues[] valuesArray = new ContentValues[size];

                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    JSONObject commit = array.getJSONObject(i);
                    // advisor_id, quote_id and quote_user_id are stored as "" when empty, and both
                    // content fields pass through CommonUtils.replyText before storage.
                    values.put("id", commit.optString("id"));
                    String advisor_id = commit.optString("advisor_id");
                    values.put("advisor_id", TextUtils.isEmpty(advisor_id) ? "" : advisor_id);

                    values.put("create_time", commit.optString("created_at"));
                    values.put("log_id", tagId);// 帖子id  和tagId对应
                    String content = commit.optString("content");                 // 回复内容
                    values.put("content", CommonUtils.replyText(content));


                    // 引用评论的信息
                    String quote_id = commit.optString("quote_id");                 // 被引用的回复id
                    values.put("quote_id", TextUtils.isEmpty(quote_id) ? "" : quote_id);
                    String quote_user_id = commit.optString("quote_user_id");       // 被引用的回复人的id
                    values.put("quote_user_id", TextUtils.isEmpty(quote_user_id) ? "" : quote_user_id);
                    String quote_content = commit.optString("quote_content");
                    values.put("quote_content", CommonUtils.replyText(quote_content));

                    String title = "";
                    String advisor_position = "";
                    String quote_name = "";
                    String quote_position = "";
                    String quote_user_name = "";
                    // Scans every key, including the "position" keys. A match on quote_user_id
                    // fills the quoted name and position, and a match on advisor_id fills
                    // quote_user_name and advisor_position. Each position is wrapped in
                    // parentheses only when it is non-empty.
                    for (Iterator it = userNames.keySet().iterator(); it.hasNext();) {          //获取HashMap中的key组成的set集合，并使用迭代器遍历
                        String key = (String) it.next();

                        if (TextUtils.equals(quote_user_id, key)) {
                            quote_name = userNames.get(key);
                            String quote_position_1 = userNames.get(key+"position");
                            if(!TextUtils.isEmpty(quote_position_1)){
                                quote_position = "("+userNames.get(key+"position")+")";
                            }
                        }

                        if (TextUtils.equals(advisor_id, key)) {
                            quote_user_name = userNames.get(key);
                            String advisor_position_1 = userNames.get(key+"position");
                            if(!TextUtils.isEmpty(advisor_position_1)){
                                advisor_position = "("+userNames.get(key+"position")+")";
                            }
                        }
                    }
                    values.put("quote_user_name", quote_user_name);
                    // Example: advisor name "A" with position "P" quoting "B", who has no
                    // position, gives "A(P) 回复B"; without a quoted name the title is just "A(P)".
                    if(!TextUtils.isEmpty(quote_name)) {
                        title = quote_user_name + advisor_position + " 回复" + quote_name+quote_position;
                    }else{
                        title = quote_user_name + advisor_position;
                    }
                    values.put("title", title);


                    // Only the first row of page 1 carries first_page.
                    if (i == 0 && pageNo == 1) {
                        values.put("first_page", true);
                    }
                    values.put("user_id", (UserManager.getUserId()));

                    valuesArray[i] = values;
                }

                // Returns true only when bulkInsert reports inserted rows; otherwise control falls
                // through to false.
                if(resolver != null){
                    int insertCount = resolver.bulkInsert(                 // 插入多条记录
                            ThinContract.Annotation.CONTENT_URI, valuesArray);
                    if (insertCount > 0) {
                        return true;
                    }
                }

            } else {
                // An empty first page deletes the cached rows for this user and log, so stale
                // annotations disappear before the empty view is shown. An empty later page leaves
                // the cache as it is.
                if (pageNo == 1) {
                    activity.getContentResolver().delete(ThinContract.Annotation.CONTENT_URI,
                            "user_id=? AND log_id=?", new String[]{UserManager.getUserId(), tagId});
                    onNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    private InputFragment inputFragment;

    @Override
    public void onCommitReply(String data, String json, String name, String id) {
        // clearInput runs before validation, so rejected text is also cleared from the box. An
        // empty string or "{}" counts as empty content.
        if (activity != null && inputFragment != null) {

            inputFragment.clearInput();
            if (TextUtils.isEmpty(data) || data.equals("{}")) {
                ToastUtil.showMessage(activity, "发送内容不能为空");
                return;
            }
            String token = UserManager.getToken();
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("log_id",tagId);
            params.put("quote_id",id);
            params.put("quote_name",name);

            try {
                // The text is sent wrapped as {"text": data}; quote_id and quote_name are whatever
                // the input passed back.
                JSONObject replyContent = new JSONObject();
                replyContent.put("text",data);
                params.put("content",replyContent.toString());
            } catch (Exception e) {
            }
            RequestHelper.requestJson(activity,
                    "https://api.example/api/v1/diagnosis_postil/postil", params,
                    postilCallback, true);

        }
    }

    @Override
    public void onCommitPop(String data, String json, String id) {

    }

    /**
     * Built once at field initialisation around this fragment; userNames is filled by
     * handleResponse.
     */
    public JsonCallback postilCallback = new ReplyCallback(this);
    HashMap<String, String> userNames;
}
